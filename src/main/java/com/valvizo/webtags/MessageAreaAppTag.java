/*
 * Renders an alert box for the app layout from the request's action message. It shows the negative
 * content as HTML and, for each exception, a titled notice to contact the administrator.
 * generateFinalActionMessage either sets pageMessage as the positive content or takes the web
 * context's action message and appends pageMessage to it. doStartTag writes the two opening divs
 * and, unless evaluateBodyBeforeMessage is set, the contents; when that flag is set, doEndTag
 * writes the contents after the body. doEndTag then closes both divs. A message with no content
 * writes nothing and skips the body.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.ActionMessage;

import java.io.Serializable;
import java.util.List;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Message area for the app layout: shows negative messages and a short
 * notice for each exception of the current action message.
 */
public class MessageAreaAppTag extends ValviZoBaseTag implements Serializable {

    private static final long serialVersionUID = -254073928085998253L;
    private String pageMessage;
    private boolean overrideWithPageMessage;
    private String styleOverrideString;
    private boolean evaluateBodyBeforeMessage;
    /**
     * Cleared by init for each use; generateFinalActionMessage may replace it with the web
     * context's own message object.
     */
    private ActionMessage finalActionMessage = new ActionMessage();

    public MessageAreaAppTag() {
        super();
        this.init();
    }

    public MessageAreaAppTag(PageContext pageContext, JspWriter jspWriter) {
        super(jspWriter);
        this.setPageContext(pageContext);
    }

    @Override
    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);
        this.init();
    }

    /**
     * Runs from the no-argument constructor and from every setPageContext call, which the second
     * constructor also makes, so each use starts from cleared attributes.
     */
    private void init() {
        this.pageMessage = null;
        this.overrideWithPageMessage = false;
        this.styleOverrideString = null;
        this.evaluateBodyBeforeMessage = false;
        this.finalActionMessage.clearAllContent();
    }

    @Override
    public int doStartTag() {
        this.generateFinalActionMessage();

        // No markup at all is written for an empty message. doEndTag repeats this check, so
        // closing divs are never written without the opening ones.
        if (this.finalActionMessage.hasNoContent()) {
            return SKIP_BODY;
        }

        tag.append("<div id='actionMessageApp' class='row justify-content-md-center login-alert'>");
        tag.append("\n\t<div");
        tag.append(" style='display: block;'");
        tag.append(" class='error-message-app'>\n");
        // With the flag false, the contents go out with the opening markup, before the body; with
        // it true, doEndTag adds them after the body.
        if (!this.evaluateBodyBeforeMessage) {
            this.buildContents();
        }
        writeTag();

        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() {
        if (this.finalActionMessage.hasNoContent()) {
            return EVAL_PAGE;
        }
        if (this.evaluateBodyBeforeMessage) {
            this.buildContents();
        }
        tag.append("\n\t</div>\n");
        tag.append("\n\t</div>\n");
        writeTag();

        return EVAL_PAGE;
    }

    private void generateFinalActionMessage() {
        // Override mode sets the positive content on the object already held in the field.
        // Otherwise the field is pointed at the context's message, and pageMessage is added when
        // not null.
        if (this.overrideWithPageMessage) {
            this.finalActionMessage.setPositiveContent(this.pageMessage);
        } else {
            this.finalActionMessage = this.getWebContext().getActionMessage();
            if (this.pageMessage != null) {
                this.finalActionMessage.addToPositiveContent(this.pageMessage);
            }
        }
    }

    private void buildContents() {
        // check and display negative message
        if (this.finalActionMessage.hasNegativeContent()) {
            this.tag.append("\n<span>").append(this.finalActionMessage.getNegativeContentAsHtml());
            this.tag.append("</span>\n");
        }

        //Display exceptions
        if (this.finalActionMessage.hasExceptions()) {
            this.tag.append("\n<span>");
            List<Throwable> errorList = this.finalActionMessage.getExceptionList();
            for (int i = 0; i < errorList.size(); i++) {
                int errorNo = i + 1;
                // A single exception gets the bare title. With several, each title has its 1-based
                // number appended, counting from the list order.
                String reportTitle = "Exception " + (errorList.size() > 1 ? " " + errorNo : "");
                // Only the title and the contact notice are written; no exception text or trace
                // reaches this layout.
                this.tag.append(reportTitle).append("\nContact the administrator.");
            }
            this.tag.append("</span>\n");
        }
    }

    public String getPageMessage() {
        return this.pageMessage;
    }

    public void setPageMessage(String pageMessage) {
        this.pageMessage = pageMessage;
    }

    public boolean isOverrideWithPageMessage() {
        return this.overrideWithPageMessage;
    }

    public void setOverrideWithPageMessage(boolean overrideWithPageMessage) {
        this.overrideWithPageMessage = overrideWithPageMessage;
    }

    public String getStyleOverrideString() {
        return this.styleOverrideString;
    }

    public void setStyleOverrideString(String styleOverrideString) {
        this.styleOverrideString = styleOverrideString;
    }

    public boolean isEvaluateBodyBeforeMessage() {
        return this.evaluateBodyBeforeMessage;
    }

    public void setEvaluateBodyBeforeMessage(boolean evaluateBodyBeforeMessage) {
        this.evaluateBodyBeforeMessage = evaluateBodyBeforeMessage;
    }
}
