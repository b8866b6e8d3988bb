/*
 * Abstract base for JSP tags that build one HTML element at a time in a TagBuffer and print it to
 * the page's JspWriter. A subclass supplies getTagName, calls startTag, adds its own attributes
 * plus addBaseAttributes for the shared style, class, title, event handlers and disabled flag, and
 * flushes with endTag. writeClosingTag emits the matching close tag. setPageContext binds the
 * writer and the request's WebActionContext and resets the shared attributes for each use.
 * getParentForm gives field tags the enclosing FormTag.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.util.StrUtil;
import com.valvizo.util.TagBuffer;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class ValviZoBaseTag extends TagSupport implements Serializable {
    private static final long serialVersionUID = -7600560031373829610L;

    /**
     * Holds the element being built between startTag and endTag; writeTag empties it after
     * printing.
     */
    protected TagBuffer tag = new TagBuffer();
    
    private JspWriter jspWriter = null;
    private WebActionContext actionContext = null;

    private String title = null;
    private String style = null;
    private String includeInStyle = "";
    private String cssClass = null;
    private String onchange = null;
    private String onkeyup = null;
    private String onblur = null;
    private String onclick = null;
    private String includeInOnchange = "";
    private String excludeChangeCheck = "";
    private String disabled = "false";

    /**
     * Field handlers call the form script's onFormModified; the guard stops errors on pages where
     * no named form emitted that function.
     */
    public static final String FORM_ONSUBMIT = "window.isFormSubmitting = true;";
    public static final String FORMFIELD_ONCHANGE = "if (window.onFormModified) window.onFormModified();";

    public ValviZoBaseTag() {
    }

    /**
     * Any writer set here is replaced by the page's writer when setPageContext runs.
     */
    public ValviZoBaseTag(JspWriter jspWriter) {
        this.jspWriter = jspWriter;
    }

    @Override
    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);

        // The buffer and attributes are cleared because the container may reuse this instance.
        // excludeChangeCheck keeps its previous value.
        this.tag.clear();
        this.jspWriter = pageContext.getOut();
        // The action context comes from the current request, which is why getWebContext is only
        // usable after the page context is set.
        this.actionContext = WebActionContext.createFromRequest(pageContext.getRequest());

        this.title = null;
        this.style = null;
        this.includeInStyle = "";
        this.cssClass = null;
        this.onchange = null;
        this.onkeyup = null;
        this.onblur = null;
        this.onclick = null;
        this.includeInOnchange = "";
        this.disabled = "false";
    }

    public final JspWriter getJspWriter() {
        return jspWriter;
    }

    public final WebActionContext getWebContext() {
        return this.actionContext;
    }

    public final void print(String text) {
        // Falls back to the page writer when no page context has bound one yet, such as after the
        // writer-only constructor.
        if (jspWriter == null) {
            jspWriter = pageContext.getOut();
        }

        try {
            jspWriter.print(text);
        } catch (IOException e) {}
    }

// Utility methods to aid in generating tags

    protected void clearTag() {
        this.tag.clear();
    }

    protected void writeTag() {
        print(tag.toString());
        this.tag.clear();
    }

    protected void endTag() {
        this.tag.append(">");
        writeTag();
    }

    protected void addAttribute(String name, String value) {
        this.tag.addAttribute(name, value);
    }

    protected void addAttributeWithoutValue(String name) {
        this.tag.addAttributeWithoutValue(name);
    }

    protected void addValueAttribute(String value) {
        this.tag.addValueAttribute(value);
    }

    protected void addQuoteSafeAttribute(String name, String value) {
        this.tag.addQuoteSafeAttribute(name, value);
    }

    /**
     * includeInStyle is prepended to the page style. For example, width:10px with color:red gives
     * width:10px color:red, and with an empty prefix the trim removes the leading space.
     */
    protected void addBaseAttributes() {
        if (!StrUtil.isEmpty(style)) {
            addQuoteSafeAttribute("style", (this.includeInStyle + ' ' + style).trim());
        } else {
            addAttribute("style", this.includeInStyle);
        }

        addAttribute("class", cssClass);

        addQuoteSafeAttribute("title", title);

        if (!StrUtil.isEmpty(onchange)) {
            // Unlike style, this value is not trimmed, so an empty includeInOnchange yields a
            // leading space before the handler.
            addQuoteSafeAttribute("onchange", this.includeInOnchange + ' ' + onchange);
        } else {
            addAttribute("onchange", this.includeInOnchange);
        }

        addAttribute("onkeyup", onkeyup);
        addAttribute("onblur", onblur);
        addAttribute("onclick", onclick);

        // Boolean.valueOf treats only true, in any letter case, as disabled; any other value
        // passes an empty name instead.
        addAttributeWithoutValue(Boolean.valueOf(this.disabled).booleanValue() ? "disabled" : "");
    }

    public String getTitle() {
        return title;
    }

    /**
     * @param title The title to set.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    protected String getIncludeInStyle() {
        return includeInStyle;
    }

    protected void setIncludeInStyle(String includeInStyle) {
        this.includeInStyle = includeInStyle;
    }

    public String getCssClass() {
        return cssClass;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public String getOnchange() {
        return onchange;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public String getOnkeyup() {
        return onkeyup;
    }

    public void setOnkeyup(String onkeyup) {
        this.onkeyup = onkeyup;
    }

    public String getOnblur() {
        return onblur;
    }

    public void setOnblur(String onblur) {
        this.onblur = onblur;
    }

    /**
     * @return Returns the onclick.
     */
    public String getOnclick() {
        return onclick;
    }

    /**
     * @param onclick The onclick to set.
     */
    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    /**
     * @return Returns the disabled.
     */
    public String getDisabled() {
        return disabled;
    }

    /**
     * @param disabled The disabled to set.
     */
    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    protected String getIncludeInOnchange() {
        return includeInOnchange;
    }

    protected void setIncludeInOnchange(String includeInOnchange) {
        this.includeInOnchange = includeInOnchange;
    }

    public String getExcludeChangeCheck() {
        return excludeChangeCheck;
    }

    public void setExcludeChangeCheck(String excludeChangeCheck) {
        this.excludeChangeCheck = excludeChangeCheck;
    }

    /**
     * Stores true or false as text so isExcludeChangeCheck parses both overloads the same way.
     */
    public void setExcludeChangeCheck(boolean excludeChangeCheck) {
        this.excludeChangeCheck = Boolean.toString(excludeChangeCheck);
    }

    protected boolean isExcludeChangeCheck() {
        return Boolean.valueOf(this.excludeChangeCheck).booleanValue();
    }

    protected FormTag getParentForm() {
        // Finds the nearest enclosing FormTag. Without one, each call returns a new form bound to
        // this page, so its field-use counts start empty every time.
        FormTag formTag = (FormTag)findAncestorWithClass(this, FormTag.class);

        return (formTag != null) ? formTag : new FormTag(pageContext);
    }

    public String getTagName() {
        return null;
    }

    protected void startTag() {
        // Clears the buffer so nothing left over from an earlier element leaks into this one.
        // Throws when a subclass has not overridden getTagName, and always adds the id inherited
        // from TagSupport.
        this.tag.clear();
        String tagName = getTagName();

        if (tagName == null) throw new java.lang.IllegalArgumentException();

        this.tag.append("<").append(tagName);

        addAttribute("id", this.id);
    }

    protected void writeClosingTag() {
        // Clearing first drops any attributes not yet written, so the closing tag is printed on
        // its own.
        this.tag.clear();
        String tagName = getTagName();

        if (tagName == null) throw new java.lang.IllegalArgumentException();

        this.tag.append("</").append(tagName).append('>');
        writeTag();
    }
}
