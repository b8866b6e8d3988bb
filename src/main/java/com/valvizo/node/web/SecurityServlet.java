/*
 * Shows and processes a form that sets the node web password, switches remote access on or off and
 * edits the hosts allowed to reach the interface, all held in the SystemProperties singleton.
 * doGet reads the current settings and renders the form. doPost runs saveSecurityChanges, then
 * updateSecurityState, then doGet on the same request, so the page shows the values just stored.
 * saveSecurityChanges reports its outcome through a request attribute that doGet prints at the top
 * of the page. Remote access can only end up enabled while a non-empty password is stored.
 */
package com.valvizo.node.web;

import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityServlet extends NodeServlet implements Serializable {

    private static final long serialVersionUID = -459888699197864132L;

    /**
     * Used only as the length attribute of the password fields; saveSecurityChanges does not check
     * the length of submitted passwords.
     */
    private static int MAX_PASSWORD_LENGTH = 32;
    private static String OLD_PASSWORD_PARAMETER = "oldPassword";
    private static String NEW_PASSWORD_PARAMETER = "newPassword";
    private static String CONFIRM_PASSWORD_PARAMETER = "confirmPassword";
    private static String ALLOW_REMOTE_PARAMETER = "allowRemote";
    private static String REMOTE_ACCESS_PARAMETER = "remoteAccess";
    private static String ERROR_MESSAGE_ATTRIBUTE = "errorMessage";

    @Override
    public String getServletInfo() {
        return "Security";
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String nodeWebPassword = SystemProperties.getInstance().getNodeWebPassword();
        boolean isAllowRemote = SystemProperties.getInstance().isNodeWebAllowRemote();
        // An empty stored password counts as unset, which changes both the notice shown and
        // whether the Previous Password field is offered.
        boolean isPreviousPasswordSet = !StrUtil.isEmpty(nodeWebPassword);

        String allowedRemote = SystemProperties.getInstance().getNodeWebRemoteAllowed();
        // Built from the stored allowed-host value; each entry it yields becomes its own editable
        // text field below.
        RemoteAccessData remoteAccess = new RemoteAccessData(allowedRemote);

        StringBuilder html = createPage(true);

        // Set by saveSecurityChanges when doGet runs as the last step of doPost; a plain GET has
        // no such attribute.
        if (request.getAttribute(ERROR_MESSAGE_ATTRIBUTE) != null) {
            html.append("<strong>").append(request.getAttribute(ERROR_MESSAGE_ATTRIBUTE)).append("</strong><br>\n");
        }

        if (!isAllowRemote) {
            html.append("<p>Remote access to this interface is currently disabled so this web interface can only be accessed via https://localhost:")
                    .append(SystemProperties.getInstance().getNodeListenerPort()).append(".</p>\n");
        } else {
            html.append("<p>Remote access to this interface is currently enabled.</p>");
        }

        if (!isPreviousPasswordSet) {
            html.append("<p>A password must be set in order to enable Remote Management. Once a password is set, it is required even for local access.</p>\n");
        }

        // An empty host list with remote access on is reported as open to any workstation.
        if (remoteAccess.isEmpty() && isAllowRemote) {
            html.append("<p>Remote access to this interface is accessible from any workstation.</p>\n");
        }

        html.append("<br>");
        html.append("<form action='").append("/security").append("' method='POST'>\n");

        html.append("<table>\n");

        html.append("<tr><td></td><td>");
        html.append("<input type='checkbox' id='enableRemoteAccess' name='").append(ALLOW_REMOTE_PARAMETER).append("' value='true' ").append(isAllowRemote ? "checked" : "").append('>');
        html.append("<label for='enableRemoteAccess'><strong>Enable Remote Access</strong></label>");
        html.append("</td></tr>\n");

        // Without a stored password there is no old-password field, so the POST sends no
        // oldPassword, which saveSecurityChanges accepts as matching the empty stored password.
        if (isPreviousPasswordSet) {
            html.append("<tr><td><strong>Previous Password</strong></td><td>");
            html.append("<input type='password' name='").append(OLD_PASSWORD_PARAMETER).append("' length='").append(MAX_PASSWORD_LENGTH).append("' ></td></tr>\n");
        } else {
            html.append("<tr><td><strong>Previous Password</strong></td><td>");
            html.append("The Previous Password is not currently set.</td></tr>\n");
        }
        html.append("<tr><td width='180'><strong>New Password</strong></td><td>");
        html.append("<input type='password' name='").append(NEW_PASSWORD_PARAMETER).append("' length='").append(MAX_PASSWORD_LENGTH).append("'></td></tr>\n");

        html.append("<tr><td><strong>Confirm Password</strong></td><td>");
        html.append("<input type='password' name='").append(CONFIRM_PASSWORD_PARAMETER).append("' length='").append(MAX_PASSWORD_LENGTH).append("'></td></tr>\n");

        html.append("<tr><td></td><td></td></tr>\n");
        html.append("<tr><td></td><td><small>Here you may specify the hostnames or IP addresses of machines that are allowed access to this interface.  Separate multiple addresses with a comma.</small></td></tr>\n");

        // Every host field, existing and blank, shares the remoteAccess name so doPost can collect
        // them all with getParameterValues.
        for (String remoteAccessEntry : remoteAccess.getData()) {
            html.append("<tr><td><strong>Remote Access</strong></td><td>");
            html.append("<input type='text' name='").append(REMOTE_ACCESS_PARAMETER).append("' size='64' value='").append(escapeHtml(remoteAccessEntry)).append("'></td></tr>\n");
        }

        // One extra empty field lets the user add a host without editing the existing ones.
        html.append("<tr><td><strong>Allowed Hosts</strong></td><td>");
        html.append("<input type='text' name='").append(REMOTE_ACCESS_PARAMETER).append("' size='64'></td></tr>\n");

        html.append("<tr><td></td><td></td></tr>\n");
        html.append("<tr><td></td><td><input type='submit' name='action' value='Save'></td></tr>\n");
        html.append("</table>\n");

        html.append("</form>\n");
        writeHtmlPage(response, html);

    }

    /**
     * Replaces the five HTML-special characters so a stored host value cannot end the
     * single-quoted value attribute; for example a'b becomes a&#39;b. Null yields an empty string.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '&':
                    escaped.append("&amp;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
                    break;
            }
        }
        return escaped.toString();
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // Saving must come first so that updateSecurityState and the doGet rendering see the new
        // settings.
        saveSecurityChanges(request);

        updateSecurityState(request, response);

        // Re-renders the form on the same request, so any message set by saveSecurityChanges is
        // still available as an attribute.
        doGet(request, response);
    }

    /**
     * Sets the Security Data to the new values.
     */
    protected void saveSecurityChanges(HttpServletRequest request) {
        String oldPassword = request.getParameter(OLD_PASSWORD_PARAMETER);
        String newPassword = request.getParameter(NEW_PASSWORD_PARAMETER);
        String confirmPassword = request.getParameter(CONFIRM_PASSWORD_PARAMETER);
        String allowRemote = request.getParameter(ALLOW_REMOTE_PARAMETER);

        SystemProperties sysProps = SystemProperties.getInstance();

        String nodeWebPassword = sysProps.getNodeWebPassword();

        // True only when all three password fields are empty; the password is then left alone and
        // only the remote-access settings are processed.
        boolean noPw = StrUtil.isEmpty(oldPassword) && StrUtil.isEmpty(newPassword) && StrUtil.isEmpty(confirmPassword);

        if (!noPw) {
            // The old password is accepted either when none is stored and none was typed, or when
            // it equals the stored one exactly.
            if ((StrUtil.isEmpty(nodeWebPassword) && StrUtil.isEmpty(oldPassword))
                    || ((nodeWebPassword != null) && (nodeWebPassword.equals(oldPassword)))) {
                // A missing newPassword counts as a mismatch. Both fields empty passes this check,
                // so a correct old password with empty new and confirm fields stores an empty
                // password.
                if ((newPassword == null) || (!newPassword.equals(confirmPassword))) {
                    request.setAttribute(ERROR_MESSAGE_ATTRIBUTE, "The given passwords do not match.");
                    // Returning here also skips the remote-access changes and the save, so nothing
                    // from this submission is persisted.
                    return;
                }
                sysProps.setNodeWebPassword(newPassword);
            } else {
                request.setAttribute(ERROR_MESSAGE_ATTRIBUTE, "The current password is not valid.");
                return;
            }
        }

        // An unchecked checkbox sends no allowRemote value, which turns remote access off.
        if (StrUtil.isEmpty(allowRemote)) {
            sysProps.setNodeWebAllowRemote(false);
        }

        // Re-read so the decision below uses the password just set in this request, if any.
        nodeWebPassword = sysProps.getNodeWebPassword();
        if (!StrUtil.isEmpty(nodeWebPassword)) {
            if (StrUtil.isEmpty(allowRemote)) {
                sysProps.setNodeWebAllowRemote(false);
            } else {
                sysProps.setNodeWebAllowRemote(true);
            }
        } else {
            // Asking for remote access without a password sets an error and forces the setting
            // off; the save below still runs.
            if (!StrUtil.isEmpty(allowRemote)) {
                request.setAttribute(ERROR_MESSAGE_ATTRIBUTE, "Remote Administration is not available unless a password has been set.");
            }
            sysProps.setNodeWebAllowRemote(false);
        }

        // Null when no remoteAccess fields were submitted; RemoteAccessData receives it as is.
        String[] remoteAccessParameters = request.getParameterValues(REMOTE_ACCESS_PARAMETER);

        RemoteAccessData remoteAccessData = new RemoteAccessData(remoteAccessParameters);

        // The collected entries are turned back into the single stored string that doGet later
        // reads.
        sysProps.setNodeWebRemoteAllowed(remoteAccessData.getStringData());

        // Only the outcome of the save is left in the attribute, replacing any message set above.
        try {

            sysProps.save();
            request.setAttribute(ERROR_MESSAGE_ATTRIBUTE, "Configuration Saved.");
        } catch (Exception ex) {
            request.setAttribute(ERROR_MESSAGE_ATTRIBUTE, "Error saving configuration.");
        }
    }
}
