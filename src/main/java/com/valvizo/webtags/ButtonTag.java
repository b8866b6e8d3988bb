/*
 * Renders a form button as an input of type image and provides static helpers to detect and clear
 * its press in request data. doStartTag either uses the supplied src or builds a generated-button
 * URL from the text value and a size taken from the style. It then applies client branding, or
 * control-center branding when no client branding is set, before writing name, value, alt, title
 * and onclick. The constructors and setPageContext call init, so reused instances start from value
 * Submit, no image and the default onclick; the tag never has a body.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.Price;
import com.valvizo.util.BrandingUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ControlCenterBranding;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
   Render an image button, using the given image or one generated from the text value.
 */
public class ButtonTag
    extends ValviZoBaseTag
    implements Serializable
{
    /** PRIVATE CONSTANTS */

    private final static long serialVersionUID = -2290571877681368900L;

    /** PRIVATE VARIABLES */

    protected final Logger log = LoggerFactory.getLogger(ButtonTag.class);

    /**
     * Written as the input name, which is the parameter isPressed looks for.
     */
    private String actionKey;
    private String value;
    private String src;
    private String alt;
    /**
     * Defaults to a script that sets a page-wide isFormSubmitting flag when clicked.
     */
    private String onclick;
    private ClientBranding clientBranding = null;
    private ControlCenterBranding controlCenterBranding = null;

    /**
    Determine if we're in the pressed state. Images convert into actionKey.x and actionKey.y values
    @param  webRequestData
    @return Is pressed
    */
    public static final boolean isPressed(final WebRequestData webRequestData, final String actionKey)
    {
        // Image inputs submit the click position as name.x and name.y rather than the bare name,
        // so either form counts as pressed.
        return (webRequestData.hasParameter(actionKey) || webRequestData.hasParameter(actionKey + ".x"));
    }

    /**
     * Remove the pressed state - image buttons can come in as actionKey.x and actionKey.y values
     * @param webRequestData
     * @param actionKey
     */
    public static final void clearPressedState(final WebRequestData webRequestData, final String actionKey)
    {
        // All three forms are removed so a later isPressed on the same request data returns false.
        webRequestData.removeParameter(actionKey);
        webRequestData.removeParameter(actionKey + ".x");
        webRequestData.removeParameter(actionKey + ".y");
    }

    public static final String getAsPressed(String actionKey)
    {
        // Uses the same key=pressed form as ButtonLinkTag.
        return ButtonLinkTag.getAsPressed(actionKey);
    }

    /** CONSTRUCTORS */

    public ButtonTag()
    {
        this.init();
    }

    public ButtonTag(String actionKey, String value)
    {
        // init runs first because it overwrites value; assigning afterwards keeps the caller's
        // value.
        this.init();
        this.actionKey = actionKey;
        this.value = value;
    }

    public ButtonTag(JspWriter jspWriter)
    {
        super(jspWriter);
        this.init();
    }


    /** PUBLIC METHODS */

    @Override
    public void setPageContext(PageContext pageContext)
    {
        super.setPageContext(pageContext);
        this.init();
    }

    private void init()
    {
        this.value = "Submit";
        this.src = null;
        this.alt = null;
        this.onclick = "window.isFormSubmitting = true;";
        this.clientBranding = null;
        this.controlCenterBranding = null;
    }

    @Override
    public int doStartTag()
    {
        this.startTag();
        if (this.src != null && this.src.length() > 0)
        {
            this.addAttribute("type", "image");
            if (this.clientBranding != null)
            {
                // The branded URL replaces src itself, and init in the next setPageContext resets
                // it before the instance is used again.
                this.src = BrandingUtil.brandButton(this.src, this.clientBranding);
            }
            else if (this.controlCenterBranding != null)
            {
                this.src = BrandingUtil.brandButton(this.src, this.controlCenterBranding);
            }
            this.addQuoteSafeAttribute("src", this.src);
            this.setIncludeInStyle("vertical-align: middle;");

        }
        else
        {
            this.addAttribute("type", "image");
            // The default size comes from the text, so value Submit gives 6*11 = 66px wide and
            // 18px high.
            int width = this.value.length() * 11;
            int height = 18;
            if (this.getStyle() != null)
            {
                // A width or height in the style overrides the default when it is an integer with
                // an optional px suffix, so width:120px gives 120. Other units such as em fail the
                // integer check, and the default stays.
                final Map<String, String> styleNameValueMap = StrUtil.convertNameValuePairStringToMap(this.getStyle(), ':', ';');
                String newWidth = styleNameValueMap.get("width");
                if (InputCheck.isNotEmpty(newWidth))
                {
                    newWidth = newWidth.endsWith("px") ? newWidth.substring(0, newWidth.length() - 2) : newWidth;
                    newWidth = newWidth.trim();
                    if (InputCheck.isInt(newWidth))
                    {
                        width = Integer.parseInt(newWidth);
                    }
                }
                String newHeight = styleNameValueMap.get("height");
                if (InputCheck.isNotEmpty(newHeight))
                {
                    newHeight = newHeight.endsWith("px") ? newHeight.substring(0, newHeight.length() - 2) : newHeight;
                    newHeight = newHeight.trim();
                    if (InputCheck.isInt(newHeight))
                    {
                        height = Integer.parseInt(newHeight);
                    }
                }
            }
            String valueWithinUri = this.value;
            try
            {
                // Encodes the text for the query string, so a space becomes +. ISO-8859-1 is a
                // charset every Java platform must support, so the fallback to the raw text is not
                // expected to run.
                valueWithinUri = URLEncoder.encode(this.value, "ISO-8859-1");
            }
            catch (UnsupportedEncodingException encoding)
            {
                // Ignore
            }
            // With the defaults this gives /images/button?text=Submit&height=18&width=66.
            String srcUri = "/images/button?text=" + valueWithinUri + "&height=" + height + "&width=" + width;
            if (this.clientBranding != null)
            {
                srcUri = BrandingUtil.brandButton(srcUri, this.clientBranding);
            }
            else if (this.controlCenterBranding != null)
            {
                srcUri = BrandingUtil.brandButton(srcUri, this.controlCenterBranding);
            }
            this.addQuoteSafeAttribute("src", srcUri);
            this.setIncludeInStyle("vertical-align: middle;");
        }
        this.addAttribute("name", this.actionKey);
        this.addQuoteSafeAttribute("value", this.value);
        // Without an alt the button text is used, and it is stored in the field until init clears
        // it.
        if (StrUtil.isEmpty(this.alt))
        {
            this.alt = this.value;
        }
        if (this.alt != null && this.alt.length() > 0)
        {
            // The alt attribute is bracketed, as in [Submit], while the title keeps the plain
            // text.
            this.addQuoteSafeAttribute("alt", '[' + this.alt + ']');
            this.setTitle(this.alt);
        }
        this.addQuoteSafeAttribute("onclick", this.onclick);
        this.addBaseAttributes();
        this.endTag();
        return SKIP_BODY;
    }

    @Override
    public String getTagName()
    {
        return "input";
    }


    /** PUBLIC GETTERS AND SETTERS */

    public String getActionKey()
    {
        return this.actionKey;
    }

    public void setActionKey(String actionKey)
    {
        this.actionKey = actionKey;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setValue(Number value)
    {
        // Uses the object's own string form, unlike the float and double overloads below.
        this.value = value.toString();
    }

    public void setValue(Object value)
    {
        this.value = value.toString();
    }

    public void setValue(int value)
    {
        this.value = Integer.toString(value);
    }

    public void setValue(long value)
    {
        this.value = Long.toString(value);
    }

    /**
     * Floating values are shown as formatted currency through Price rather than as raw digits.
     */
    public void setValue(float value)
    {
        this.value = new Price(value).formatCurrency();
    }

    public void setValue(double value)
    {
        this.value = new Price(value).formatCurrency();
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

    @Override
    public String getOnclick()
    {
        return this.onclick;
    }

    @Override
    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public ClientBranding getClientBranding()
    {
        return this.clientBranding;
    }

    public void setClientBranding(ClientBranding clientBranding)
    {
        this.clientBranding = clientBranding;
    }

    public ControlCenterBranding getControlCenterBranding()
    {
        return this.controlCenterBranding;
    }

    public void setControlCenterBranding(ControlCenterBranding controlCenterBranding)
    {
        this.controlCenterBranding = controlCenterBranding;
    }

}
