/*
 * Renders a permission-gated link. doStartTag opens an anchor carrying href, title and target
 * around an image and lets the tag body print inside it, and doEndTag then closes it. When no CSS
 * class is given, the anchor gets class nodec and the body is wrapped in a linkdec span, which
 * doEndTag closes under the same check. Without permission no markup is written and only the body
 * appears, and setPageContext resets the attributes so a reused instance starts with href Submit
 * and permission on.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.action.Action;
import com.valvizo.util.StrUtil;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
   Render a button-link control as an anchor-based href wrapping an image.
 */
public class ButtonLinkTag
    extends ValviZoBaseTag
    implements Serializable
{
    /** PRIVATE CONSTANTS */

    private final static long serialVersionUID = -5557070716196927071L;

    /** PRIVATE VARIABLES */

    private String href = "Submit";
    private String src = null;
    private String alt = null;
    private boolean hasPermission = true;
    private String target = null;

    /** PUBLIC FACTORY METHODS */

    public static final String getAsPressed(String actionKey)
    {
        // Builds a query fragment marking an action as pressed; for example, key Save gives
        // Save=pressed.
        return actionKey + "=" + "pressed";
    }

    /** CONSTRUCTORS */

    public ButtonLinkTag()
    {
        // Empty on purpose
    }
    
    public ButtonLinkTag(JspWriter jspWriter)
    {
        super(jspWriter);
    }


    /** PUBLIC METHODS */

    @Override
    public void setPageContext(PageContext pageContext)
    {
        super.setPageContext(pageContext);
        this.href = "Submit";
        this.src = null;
        this.alt = null;
        this.hasPermission = true;
        this.target = null;
    }

    @Override
    public String getTagName()
    {
        return "a";
    }
    
    @Override
    public int doStartTag()
    {
        // Without permission the body is still included, just without the surrounding link and
        // image.
        if (!this.hasPermission)
        {
            return EVAL_BODY_INCLUDE;
        }
        this.startTag();
        this.addQuoteSafeAttribute("href",this.href);
        if (this.alt != null && this.alt.length() > 0)
        {
            // The anchor title carries the plain alt text.
            this.setTitle(this.alt);
        }
        this.addAttribute("target", this.target);
        if (StrUtil.isEmpty(this.getCssClass()))
        {
            this.addAttribute("class", "nodec");
        }

        this.addBaseAttributes();
        this.tag.append(">");
        this.tag.append("<img ");
        this.addQuoteSafeAttribute("src",this.src);
        this.addAttribute("border", "0");
        if (this.alt != null && this.alt.length() > 0)
        {
            // The image alt text is bracketed, so alt Help becomes [Help].
            this.addQuoteSafeAttribute("alt", '[' + this.alt + ']');
        }
        this.addAttribute("style", "vertical-align: middle;");
        this.tag.append(">");
        // This span is closed in doEndTag, which tests the same empty-class condition, so the
        // class must not change between the two calls.
        if (StrUtil.isEmpty(this.getCssClass()))
        {
            this.tag.append(" ");
            this.tag.append("<span class='linkdec'>");
        }
        this.writeTag();
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException
    {
        // This mirrors doStartTag: nothing was opened without permission, so nothing is closed.
        if (this.hasPermission)
        {
            if (StrUtil.isEmpty(this.getCssClass()))
            {
                this.tag.append("</span>");
            }
            this.writeClosingTag();
        }
        return EVAL_PAGE;
    }


    /** PUBLIC GETTERS AND SETTERS */

    public String getHref()
    {
        return this.href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }
    
    public void setHref(Class<?> actionClass)
    {
        // Derives the link from the action class's URI instead of a literal path.
        this.href = Action.getActionURI(actionClass);
    }
    
    public String getSrc()
    {
        return this.src;
    }
    
    public void setSrc(String src)
    {
        this.src = src;
    }
    
    public String getAlt()
    {
        return this.alt;
    }
    
    public void setAlt(String alt)
    {
        this.alt = alt;
    }

    public boolean isPermission()
    {
        return this.hasPermission;
    }
    
    public void setPermission(boolean hasPermission)
    {
        this.hasPermission = hasPermission;
    }
    
    public void setPermission(Boolean hasPermission)
    {
        this.hasPermission = hasPermission;
    }

    public String getTarget()
    {
        return this.target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }
}
