/*
 * Specializes the image button as a fixed Cancel button whose key, text, alt and generated image
 * URL all use Cancel, with static helpers to detect and encode its press. setup applies these
 * values after every constructor and after each setPageContext.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.WebRequestData;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
   Render a cancel button
 */
public class CancelButtonTag
    extends ButtonTag
{
    /** PRIVATE CONSTANTS */

    private final static long serialVersionUID = 454822525712896122L;

    private static final String CANCEL_ACTION_KEY = "Cancel";


    /** PUBLIC FACTORY METHODS */

    public static final boolean isPressed(WebRequestData webRequestData)
    {
        // Checks the bare name and the .x coordinate form that image inputs submit.
        return webRequestData.hasParameter(CancelButtonTag.CANCEL_ACTION_KEY) || webRequestData.hasParameter(CancelButtonTag.CANCEL_ACTION_KEY + ".x");
    }

    public static final String getAsPressed()
    {
        // Gives Cancel=Cancel, the same pair the button submits as name and value.
        return CancelButtonTag.CANCEL_ACTION_KEY + "=" + CancelButtonTag.CANCEL_ACTION_KEY;
    }

    /** CONSTRUCTORS */

    public CancelButtonTag()
    {
        super(CANCEL_ACTION_KEY, CANCEL_ACTION_KEY);
        this.setup();
    }

    public CancelButtonTag(JspWriter jspWriter)
    {
        super(jspWriter);
        this.setup();
    }

    private void setup()
    {
        this.setActionKey(CANCEL_ACTION_KEY);
        this.setValue(CANCEL_ACTION_KEY);
        this.setAlt(CANCEL_ACTION_KEY);
        // A non-empty src makes ButtonTag use this URL, with any branding applied, instead of
        // building one from the text.
        this.setSrc("/images/button?width=75&height=24&image=delete.png&text=" + CANCEL_ACTION_KEY);
    }

    @Override
    public void setPageContext(PageContext pageContext)
    {
        // The parent's setPageContext runs init, which resets value, alt and src, so setup must
        // run after it to restore the Cancel settings.
        super.setPageContext(pageContext);
        this.setup();
    }

}
