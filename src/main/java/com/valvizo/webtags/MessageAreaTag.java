/*
 * Renders the action message area: positive content, negative content under an ALERT title
 * together with a script that switches between the desktop and mobile bulletin board elements, and
 * for each exception a clickable report that opens a popup. generateFinalActionMessage merges
 * pageMessage into the context's message or overrides the positive content with it. doStartTag
 * opens the div, with an optional inline style, and writes the contents before the body unless
 * evaluateBodyBeforeMessage is set; in that case doEndTag writes them after the body, then closes
 * the div. getExceptionDetailsForPopup builds the popup text from request details and the
 * exception chain. A message with no content produces no output and skips the body.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.ActionMessage;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.RegExPattern;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Message area showing positive and negative messages of the current action
 * message, and an exception report popup for each exception.
 */
public class MessageAreaTag extends ValviZoBaseTag implements Serializable {

    private static final long serialVersionUID = -254073928085998253L;
    private String pageMessage;
    private boolean overrideWithPageMessage;
    private String styleOverrideString;
    private boolean evaluateBodyBeforeMessage;
    /**
     * Cleared by init for each use; generateFinalActionMessage may swap it for the web context's
     * own message object.
     */
    private ActionMessage finalActionMessage = new ActionMessage();

    public MessageAreaTag() {
        super();
        this.init();
    }

    public MessageAreaTag(PageContext pageContext, JspWriter jspWriter) {
        super(jspWriter);
        this.setPageContext(pageContext);
    }

    @Override
    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);
        this.init();
    }

    /**
     * Runs from the no-argument constructor and from setPageContext, which the second constructor
     * calls, so both paths start with cleared attributes.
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

        if (this.finalActionMessage.hasNoContent()) {
            return SKIP_BODY;
        }

        tag.append("\n\t<div");
        // A null value leaves the div without a style attribute; any other value is written as its
        // inline style.
        if (this.styleOverrideString != null) {
            tag.append(" style='").append(this.styleOverrideString).append('\'');
        }

        tag.append(" id='actionMessage'>\n");
        if (!this.evaluateBodyBeforeMessage) {
            this.buildContents();
        }
        writeTag();

        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() {
        // This repeats the empty check from doStartTag, so the closing div only follows an opened
        // one.
        if (this.finalActionMessage.hasNoContent()) {
            return EVAL_PAGE;
        }
        if (this.evaluateBodyBeforeMessage) {
            this.buildContents();
        }
        tag.append("\n\t</div>\n");
        writeTag();
        return EVAL_PAGE;
    }

    private void generateFinalActionMessage() {
        // Override mode makes pageMessage the positive content. Otherwise the context's message is
        // used, and pageMessage is appended to it when not null.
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
        //get and display positive message
        if (this.finalActionMessage.hasPositiveContent()) {
            String message = this.finalActionMessage.getPositiveContentAsHtml();
            this.tag.append(message);
            // A positive message containing this phrase gets an extra red reminder to log out.
            if (message.contains("forwarded to Print Release Station")) {
                tag.append("<span style=\"color:red;\">Please make sure to logout!</span>");
            }
        }
        // check and display negative message
        if (this.finalActionMessage.hasNegativeContent()) {
            this.tag.append("\n<div class='alertContainer'><span class='alertTitle'>");
            String negativeContent = this.finalActionMessage.getNegativeContentAsHtml();
            // Without the expiry phrase, the title is a plain ALERT and the content follows
            // unchanged.
            if (!negativeContent.contains("The system license key is expired")) {
                this.tag.append("ALERT");
                this.tag.append("</span></div>\n").append(this.finalActionMessage.getNegativeContentAsHtml());
            } else {
                //The expiry sentence is shown in the alert title, so drop it from the content
                this.tag.append("ALERT: System license key is expired");
                // Only the exact sentence with its trailing period and space is removed; an
                // occurrence punctuated any other way stays in the content.
                negativeContent = negativeContent.replace("The system license key is expired. ", "");
                this.tag.append("</span></div>\n").append(negativeContent);
            }

            //script to slide down mobile messaging
            this.tag.append("<script type=\"text/javascript\">\n");
            this.tag.append("$('document').ready(function() { ");
            this.tag.append("if($(window).width() < 576) { ");
            this.tag.append("$('#bulletinBoardOuter').css('display', 'none');");
            this.tag.append("$('#bulletinBoardOuterMobile').slideDown();");
            this.tag.append("} else { ");
            this.tag.append("$('#bulletinBoardOuterMobile').css('display', 'none');");
            this.tag.append("$('#bulletinBoardOuter').css('display', 'block');");
            this.tag.append("} ");
            this.tag.append("}); ");
            this.tag.append("</script>\n");
        }

        //Display exceptions
        if (this.finalActionMessage.hasExceptions()) {
            // Exception n (counting from 1) gets its own span id exceptionTraceExpander n,
            // function showException n and window name errorReport n, so several reports on one
            // page do not collide.
            List<Throwable> errorList = this.finalActionMessage.getExceptionList();
            for (int i = 0; i < errorList.size(); i++) {
                Throwable thrown = errorList.get(i);
                int errorNo = i + 1;
                String errorTrace = this.getExceptionDetailsForPopup(thrown);
                // Escape for the JavaScript string and the HTML it is written into
                String safeTrace = errorTrace.replace("\\", "\\\\").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                // Line breaks become <br> because a raw newline would end the JavaScript string
                // literal it is written into.
                String errorChainForHtml = RegExPattern.NEW_LINE_CHARS.matcher(safeTrace).replaceAll("<br>");
                // Double quotes become &quot; because the trace is placed inside a double-quoted
                // JavaScript string in the write call below.
                errorChainForHtml = RegExPattern.DOUBLE_QUOTE_CHAR.matcher(errorChainForHtml).replaceAll("&quot;");
                // One exception gives "Exception Report"; with several, each title carries its
                // number, as in "Exception Report 2".
                String reportTitle = "Exception Report" + (errorList.size() > 1 ? " " + errorNo : "");

                this.tag.append("\n<br>\n");
                this.tag.append("<span id=exceptionTraceExpander").append(errorNo);
                // The expander starts hidden, and the last line of the script below shows it, so
                // it appears only when that script runs.
                this.tag.append(" style='cursor: pointer; cursor: hand; display: none;'");
                this.tag.append(" onclick='showException").append(errorNo).append("()' title='Show Exception Details'>");
                this.tag.append("<img ");
                this.tag.addQuoteSafeAttribute("src", "/images/tools.png");
                this.tag.append(" style='vertical-align: text-bottom;'>");
                this.tag.append(" <strong>").append(reportTitle).append("</strong></span>\n");
                this.tag.append("<script type=\"text/javascript\">\n");
                this.tag.append("function showException").append(errorNo).append("() {\n");
                // Opens an 850x500 resizable, scrollable window named per exception and fills it
                // with document.write calls before closing the document.
                this.tag.append("  var console = window.open('','errorReport").append(errorNo);
                this.tag.append("','width=850,height=500,resizable,scrollbars=yes');\n");
                this.tag.append("  console.document.write('<html><title>").append(reportTitle);
                this.tag.append("</title><body bgcolor=\"#ffffcc\" leftmargin=\"10\">');\n");
                this.tag.append("  console.document.write('<table border=0 cellpadding=10 width=100%>');\n");
                this.tag.append("  console.document.write('<tr><td align=center><h3>EXCEPTION REPORT</h3></td></tr>');\n");
                this.tag.append("  console.document.write('<tr><td><code>');\n");
                this.tag.append("  console.document.write(\"" + errorChainForHtml + "\");\n");
                this.tag.append("  console.document.write('</code></td></tr></table></body></html>');\n");
                this.tag.append("  console.document.close();\n");
                this.tag.append("}\n");
                this.tag.append("document.getElementById('exceptionTraceExpander").append(errorNo);
                this.tag.append("').style.display = '';");
                this.tag.append("</script>\n");

            }
        }
    }

    /**
     * Builds a header with current time, user or client address, URI and action. A blank line and
     * the exception chain follow.
     */
    private String getExceptionDetailsForPopup(Throwable thrown) {
        StringBuilder errorTrace = new StringBuilder();

        // The date is taken when the page renders, not when the exception occurred.
        errorTrace.append("    Date: ").append(new Date().toString()).append('\n');
        ValviZoUserToken token = this.getWebContext().getLoggedInUserToken();
        // Without a logged-in user, only the remote address is shown; with one, the account ID is
        // followed by " @ " and the address.
        if (token == null || token.getValviZoUser() == null) {
            errorTrace.append("  Client: ").append(this.getWebContext().getHttpRequest().getRemoteAddr()).append('\n');
        } else {
            errorTrace.append("    User: ").append(token.getValviZoUser().getAccountID()).append(
                    " @ ").append(this.getWebContext().getHttpRequest().getRemoteAddr()).append('\n');
        }
        String referer = this.getWebContext().getHttpRequest().getHeader("Referer");
        errorTrace.append("     URI: ");
        // The Referer header is preferred as the URI; the context's request URI is used only when
        // that header is absent.
        if (referer == null) {
            errorTrace.append(this.getWebContext().getRequestURI());
        } else {
            errorTrace.append(referer);
        }
        errorTrace.append('\n');
        // If the "_action" attribute is not set, StringBuilder.append writes the text "null".
        errorTrace.append("  Action: ").append(this.getWebContext().getAttribute("_action")).append('\n');
        errorTrace.append('\n');

        // The chain of exceptions, each with its message, but no stack trace.
        errorTrace.append("EXCEPTION CHAIN:\n");
        // Each throwable's toString gives its class name and, when present, its message; a wrapper
        // with one cause yields two lines.
        for (Throwable cause = thrown; cause != null; cause = cause.getCause()) {
            errorTrace.append(cause).append('\n');
        }

        return errorTrace.toString();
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
