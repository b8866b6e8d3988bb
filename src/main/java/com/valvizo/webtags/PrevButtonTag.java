/*
 * Sets up ButtonTag as a fixed Prev button with a generated left-arrow image, and offers static
 * helpers to detect or simulate a Prev press in a request.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.WebRequestData;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class PrevButtonTag extends ButtonTag {

    private static final long serialVersionUID = -3210790591282140210L;
    private static final String PREV_ACTION_KEY = "Prev";
    public static final boolean isPressed(WebRequestData webRequestData) {
        // An image input submits Prev.x and Prev.y and a plain one submits Prev, so either counts
        // as pressed.
        return webRequestData.hasParameter(PREV_ACTION_KEY) || webRequestData.hasParameter(PREV_ACTION_KEY + ".x");
    }

    /**
     * Gives Prev=Prev, a query pair that isPressed detects.
     */
    public static final String getAsPressed() {
        return PREV_ACTION_KEY + '=' + PREV_ACTION_KEY;
    }

    public PrevButtonTag() {
        super(PREV_ACTION_KEY, PREV_ACTION_KEY);
        setup();
    }

    public PrevButtonTag(JspWriter jspWriter) {
        super(jspWriter);
        setup();
    }

    private void setup() {
        setActionKey(PREV_ACTION_KEY);
        setValue(PREV_ACTION_KEY);
        setAlt(PREV_ACTION_KEY);
        setSrc("/images/button?width=60&height=24&image=left.png&text=Prev");
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#setPageContext(javax.servlet.jsp.PageContext)
     */
    @Override
    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);
        // setup runs again after the superclass call, so the fixed key, value, alt and image apply
        // for each page context.
        setup();
    }

}
