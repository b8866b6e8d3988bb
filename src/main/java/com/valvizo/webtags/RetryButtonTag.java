/*
 * Sets up ButtonTag as a fixed Retry button with a generated tools image, and offers static
 * helpers to detect or simulate a Retry press.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.WebRequestData;

import java.io.Serializable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class RetryButtonTag extends ButtonTag implements Serializable {
	private static final long serialVersionUID = -526021587779452907L;
	private static final String RETRY_ACTION_KEY = "Retry";
	
	public static final boolean isPressed(WebRequestData webRequestData) {
		// Also matches the Retry input written by SaveButtonTag, since it uses the same parameter
		// name; the .x form comes from image inputs.
		return webRequestData.hasParameter(RETRY_ACTION_KEY) || webRequestData.hasParameter(RETRY_ACTION_KEY + ".x");
	}

	public static final String getAsPressed() {
		return RETRY_ACTION_KEY + '=' + RETRY_ACTION_KEY;
	}
	
	public RetryButtonTag() {
        super(RETRY_ACTION_KEY, RETRY_ACTION_KEY);
        setup();
    }

    public RetryButtonTag(JspWriter jspWriter) {
        super(jspWriter);
        setup();
    }

    private void setup() {
        setActionKey(RETRY_ACTION_KEY);
        setValue(RETRY_ACTION_KEY);
        setAlt(RETRY_ACTION_KEY);
        // The text shown on the generated image comes from the action key, so both stay the same.
        setSrc("/images/button?width=65&height=24&image=tools.png&text=" + RETRY_ACTION_KEY);
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#setPageContext(javax.servlet.jsp.PageContext)
     */
    @Override
    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);
        setup();
    }

}
