/*
 * Renders an HTML form as a JSP tag, with client-side tracking of unsaved changes. doStartTag
 * writes the opening tag and, when the form has a name, a script block; doEndTag writes the
 * closing tag. The script adds the form name to a page-wide list, swaps the Save input's image
 * once a field reports a change, and warns on unload if changes are unsaved and no submit is under
 * way. Field tags use trackFieldUse with getPreviousValue or getValueToUse to refill repeated
 * fields from the posted request when the user returns to the page. init resets per-use state on
 * construction and on every setPageContext.
 */
package com.valvizo.webtags;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.util.BrandingUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ControlCenterBranding;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class FormTag extends ValviZoBaseTag implements Serializable {
    private static final long serialVersionUID = -2853818626857734591L;

    private String name;
    private String method;
    private String action;
    private String target;
    private String enctype;
    private String onsubmit;
    private String novalidate;
    /**
     * Counts how many times each field name has been rendered in this form, so repeated fields map
     * to positions in the posted parameter array.
     */
    private Map<String,Integer> arrayTrackingMap = new HashMap<String,Integer>();

    public FormTag() {
        init();
    }

    /**
     * Builds the save-button image URL first. A session marked as a client request gets branding
     * looked up by the cookie's location. A control-center request gets control-center branding. A
     * null branding keeps the default URL.
     */
    protected static String getFormExtraJavaScript(PageContext pageContext, String formName) {
        String saveButtonImage = "/images/button?width=75&height=24&image=save_dirty.png&text=Save";

        if (pageContext != null && pageContext.getSession() != null) {
            String requestFromKey = null;

            if (pageContext.getSession() != null) {
                requestFromKey = (String) pageContext.getSession().getAttribute("_request_from_key");
            }
            
            if (requestFromKey != null && requestFromKey.equals("_request_from_client")) {
                String locId = WebClientCookieAccessor.findLocation((HttpServletRequest) pageContext.getRequest());
                ClientBranding branding = CacheManager.getClientSettingsCache().getClientBrandingForLocationId(locId);
                saveButtonImage = branding == null ? saveButtonImage : BrandingUtil.brandButton(saveButtonImage, branding);
            } else if (requestFromKey != null && requestFromKey.equals("_request_from_ctrl_ctr")) {
                ControlCenterBranding branding = CacheManager.getControlCenterBrandingCache().getControlCenterBranding();
                saveButtonImage = branding == null ? saveButtonImage : BrandingUtil.brandButton(saveButtonImage, branding);
            }
        }

        // Returns only after the branding lookup; doStartTag never reaches here with a null name
        // because it calls this only for a non-empty name.
        if (formName == null) return "";

        StringBuilder sb = new StringBuilder();

        sb.append('\n').append("<script type=\"text/javascript\">\n");
        sb.append("window.isFormSubmitting = false;\n");
        // Each named form on the page appends itself, so a second form lands at index 1 and
        // onFormModified updates Save inputs in every listed form.
        sb.append("if (window.theFormNames == null) {\n");
        sb.append("  window.theFormNames = new Array();\n");
        sb.append("  window.theFormNames[0] = '").append(formName).append("';\n");
        sb.append("} else {\n");
        sb.append("  window.theFormNames[window.theFormNames.length] = '").append(formName).append("';\n");
        sb.append("}\n");
        sb.append("window.onFormModified = function() {\n");
        sb.append("  window.isFormModified = true;\n");
        sb.append("  for (var f=0; f < window.theFormNames.length; f++) {\n");
        sb.append("    var form = document.forms[window.theFormNames[f]];\n");
        sb.append("    var fields = form.getElementsByTagName('input');\n");
        sb.append("    for(var i=0; i < fields.length; i++) {\n");
        // A Save input is matched only when both its name and its value are exactly Save.
        sb.append("      if (fields[i].name == '").append("Save").append("' && fields[i].value == '").append("Save").append("') {\n");
        sb.append("        fields[i].src = '").append(saveButtonImage).append("';\n");
        sb.append("      }\n");
        sb.append("    }\n");
        sb.append("  }\n");
        sb.append("}\n");
        // onsubmit sets isFormSubmitting to true, so a normal submit skips this unsaved-changes
        // prompt.
        sb.append("window.onbeforeunload = function(oEvent) {\n");
        sb.append("  if (!oEvent) oEvent = window.event;\n");
        sb.append("  if (window.isFormModified && !window.isFormSubmitting)\n");
        sb.append("    oEvent.returnValue = 'You have made changes that will be lost unless you Save first.';\n");
        sb.append("}\n");
        sb.append("</script>\n");

        return sb.toString();
    }

    /**
     * Used by getParentForm when no enclosing form exists; the overridden setPageContext runs the
     * base reset and then init.
     */
    public FormTag(PageContext pageContext) {
        setPageContext(pageContext);
    }

    public String getTagName() {
        return "form";
    }

    /**
     * Base attributes are cleared by the superclass first, then init resets the form's own
     * attributes and empties the tracking map.
     */
    @Override
    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);

        init();
    }

    private void init() {
        this.name = null;
        this.method = "post";
        this.action = null;
        this.enctype = null;
        this.onsubmit = null;
        this.novalidate = null;

        this.arrayTrackingMap.clear();
    }

    @Override
    public int doStartTag() {
        startTag();
        addAttribute("name", name);
        addAttribute("method", method);
        addQuoteSafeAttribute("action", action);
        addAttribute("target", target);
        addAttribute("enctype", enctype);
        addAttribute("novalidate",novalidate);

        // This will apply FORM_ONSUBMIT to the onsubmit event of the tag.
        if (!StrUtil.isEmpty(onsubmit)) {
            // Quote-safe because a page-supplied handler may contain quotes; for example onsubmit
            // return check() becomes window.isFormSubmitting = true; return check().
            addQuoteSafeAttribute("onsubmit", "window.isFormSubmitting = true; " + onsubmit);
        } else {
            addAttribute("onsubmit", "window.isFormSubmitting = true;");
        }

        addBaseAttributes();
        endTag();

        if (!StrUtil.isEmpty(name)) {
            print(getFormExtraJavaScript(pageContext, name));
        }

        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() {
        writeClosingTag();
        return EVAL_PAGE;
    }

    /**
     * Is the user returning back to this page.
     */
    public boolean isReturningToPreviousPage() {
        return getWebContext().isReturningToPreviousPage();
    }

    /**
     * Numbering is 1-based per name: the first call for qty returns 1 and the second returns 2.
     * Numbers restart after init.
     */
    public int trackFieldUse(String name) {
        Integer trackingNo;
        if (this.arrayTrackingMap.containsKey(name)) {
            trackingNo = this.arrayTrackingMap.get(name);
            trackingNo++;
        } else {
            trackingNo = Integer.valueOf(1);
        }
        this.arrayTrackingMap.put(name, trackingNo);
        return trackingNo.intValue();
    }

    public String getPreviousValue(String name, int trackingNo) {
        WebRequestData requestData = getWebContext().getWebRequestData();
        String[] previousValues = requestData.getParameterArray(name);

        // trackingNo is 1-based. With posted values a and b, number 2 returns b and number 3
        // returns the empty string.
        if (previousValues != null && trackingNo <= previousValues.length) {
            return previousValues[trackingNo - 1];
        }
        // No previous value for this tracking number
        return "";
    }

    public String getValueToUse(String name, String value, int trackingNo) {
        // Posted values replace the given value only when the user is returning to the page;
        // otherwise the caller's value is used unchanged.
        return isReturningToPreviousPage() ? getPreviousValue(name, trackingNo) : value;
    }

    public String[] getAllPreviousValues(String name) {
        WebRequestData requestData = getWebContext().getWebRequestData();
        return requestData.getParameterArray(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Resolves the form target from an action class through Action.getActionURI, so the URI stays
     * tied to the class.
     */
    public void setAction(Class<?> actionClass) {
        this.action = Action.getActionURI(actionClass);
    }

    public String getNovalidate() {
        return novalidate;
    }

    public void setNovalidate(String novalidate) {
        this.novalidate = novalidate;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getEnctype() {
        return enctype;
    }

    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }

    public String getOnsubmit() {
        return onsubmit;
    }

    public void setOnsubmit(String onsubmit) {
        this.onsubmit = onsubmit;
    }
}
