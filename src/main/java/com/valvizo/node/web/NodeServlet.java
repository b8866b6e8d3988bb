/*
 * Base servlet for the node control pages: it gates each request with an address and password
 * check, then hands GET and POST to doRequest, which subclasses override to render their pane. The
 * generic service method first records the joined context and servlet path. It also fetches the
 * NodeDescriptorManager that the web server stored on the context. The HTTP service method then
 * runs updateSecurityState, which either writes a denial, login or logged-in page itself and
 * stops, or lets dispatch continue. Pages are opened by createPage and finished and sent uncached
 * by writeHtmlPage. The contextPath and showLogout fields carry state from the security check into
 * page building.
 */
package com.valvizo.node.web;

import com.valvizo.node.NodeDescriptorManager;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.IPUtil;
import com.valvizo.util.StrUtil;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.URIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeServlet extends HttpServlet implements Serializable {

    private static final long serialVersionUID = -2663137202459037028L;
    private static final Logger log = LoggerFactory.getLogger(NodeServlet.class);

    /**
     * Set on every request to context path plus servlet path; for example, "" and "/tls" give
     * "/tls". createPage compares it with the URL constants to mark the active menu item, and
     * forms post back to it.
     */
    protected String contextPath = null;
    protected NodeDescriptorManager nodeDescriptorManager = null;

    /**
     * Set by updateSecurityState and read by createPage to decide whether the menu shows a Logout
     * link.
     */
    protected boolean showLogout = false;

    public final static String MAIN_TITLE = "ValviZo Node Control";

    // URLs to the various panes of the application
    public final static String HOME_URL = "/*";
    public final static String CONFIGURE_DATABASE_URL = "/configure/database";
    public final static String SERVICE_CONTROL_URL = "/service/list";
    public final static String TLS_CERT_URL = "/tls";
    public final static String CONFIGURATION_EDIT_URL = "/configuration";
    public final static String SECURITY_URL = "/security";
    public final static String UPDATE_URL = "/update";
    public final static String STATIC_CONTENT_URL = "/html";

    private static final String SIGN_IN_ATTRIBUTE = "signedIn";
    private static final String LOGOUT_PARAMETER = "Logout";
    private static final String PASSWORD_PARAMETER = "password";

    /**
     * @return the contextPath
     */
    protected final String getContextPath() {
        return contextPath;
    }

    /**
     * @return the nodeDescriptorManager
     */
    protected final NodeDescriptorManager getNodeDescriptorManager() {
        return nodeDescriptorManager;
    }

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException,
            IOException {
        // URIUtil.addPaths joins the two parts with a single slash between them.
        contextPath = URIUtil.addPaths(((HttpServletRequest) req).getContextPath(),
                ((HttpServletRequest) req).getServletPath());

        // Reads the attribute the host web server put on the webapp context; it is null if no such
        // attribute was set.
        nodeDescriptorManager = (NodeDescriptorManager) getServletContext().getAttribute(
                "NodeDescriptorManager");

        // HttpServlet's generic service casts the request and calls the HTTP overload below, so
        // the security check runs after both fields are set.
        super.service(req, res);
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // A false result means a response page has already been written, so doGet/doPost are
        // skipped.
        boolean continueDispatching = updateSecurityState(request, response);
        if (continueDispatching) {
            super.service(request, response);
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        doRequest(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        doRequest(req, resp);
    }

    /**
     * Empty by default; a subclass that overrides only this method handles GET and POST the same
     * way.
     */
    protected void doRequest(HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
    }

    protected boolean updateSecurityState(final HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws ServletException, IOException {

        // static content servlet does not need any authentication
        if (this instanceof StaticContentServlet) {
            // Instances of StaticContentServlet bypass every check below.
            return true;
        }

        // Allow remote management?
        boolean allowRemote = SystemProperties.getInstance().isNodeWebAllowRemote();
        String nodeWebPassword = SystemProperties.getInstance().getNodeWebPassword();
        String allowedRemote = SystemProperties.getInstance().getNodeWebRemoteAllowed();
        // Built from a comma-separated list of allowed addresses or host names; an empty list puts
        // no restriction on which callers may connect.
        RemoteAccessData remoteAccess = new RemoteAccessData(allowedRemote);

        final String serverAddress = InetAddress.getLocalHost().getHostAddress();
        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
            log.debug("Node: serverAddress: " + serverAddress + " Remote Address: "
                    + httpServletRequest.getRemoteAddr() + " Local Address: "
                    + httpServletRequest.getLocalAddr() + " Remote Port: "
                    + httpServletRequest.getRemotePort() + " Local Port: "
                    + httpServletRequest.getLocalPort());
        }
        // A caller is local when its address equals the one InetAddress.getLocalHost resolves to,
        // or is a loopback address; local callers are never denied by the next check.
        boolean isLocal = httpServletRequest.getRemoteAddr().equals(serverAddress)
                || IPUtil.isIPLoopback(httpServletRequest.getRemoteAddr());
        boolean disallow = !remoteAccess.isEmpty()
                && !remoteAccess.contains(httpServletRequest.getRemoteAddr())
                && !remoteAccess.contains(httpServletRequest.getRemoteHost());
        // A remote caller gets through only if remote access is enabled, the list does not exclude
        // it, and a password is configured.
        if (!isLocal && (!allowRemote || disallow || StrUtil.isEmpty(nodeWebPassword))) {
            log.info("Denying Node Control Access to " + httpServletRequest.getRemoteAddr());
            StringBuilder html = createPage(false);
            html.append("Remote management is not enabled.");
            writeHtmlPage(httpServletResponse, html);
            return false;
        } else if (allowRemote == false) {
            showLogout = false;
        } else if (!StrUtil.isEmpty(nodeWebPassword)) {
            Boolean signedIn = (Boolean) httpServletRequest.getSession()
                    .getAttribute(SIGN_IN_ATTRIBUTE);
            String givenPassword = httpServletRequest.getParameter(PASSWORD_PARAMETER);
            // A correct password signs the caller in whatever the session held before; a wrong
            // password is treated as no password.
            if (givenPassword != null && givenPassword.equals(nodeWebPassword)) {
                signedIn = true;
                showLogout = true;
                // The old session is dropped and a new one is created before it is marked signed
                // in, so the session id changes at login.
                httpServletRequest.getSession().invalidate();
                httpServletRequest.getSession().setAttribute(SIGN_IN_ATTRIBUTE, signedIn);

                // That page reloads contextPath after two seconds, so the pane is then served in a
                // new, signed-in request.
                writeLoggedInHtml(httpServletRequest, httpServletResponse);
                return false;
            } else if (signedIn == null) {
                writeLoginHtml(httpServletRequest, httpServletResponse);
                return false;
            } else {
                String action = httpServletRequest.getParameter("action");
                // The Logout link's "?action=Logout" matches here; because of startsWith, any
                // action beginning with "Logout" logs the session out.
                if (action != null && action.trim().length() != 0 && action.startsWith(
                        LOGOUT_PARAMETER)) {
                    // Setting the attribute to null removes it, so the next request finds signedIn
                    // null and gets the login form.
                    httpServletRequest.getSession().setAttribute(SIGN_IN_ATTRIBUTE, null);
                    showLogout = false;

                    writeLoginHtml(httpServletRequest, httpServletResponse);
                    return false;
                }
                // A signed-in session continues to normal dispatch, and the menu shows Logout.
                showLogout = true;
            }
        }
        return true;
    }

    private void writeLoggedInHtml(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        StringBuilder html = createPage(true);
        html.append("You have successfully logged in.");
        html.append("<meta http-equiv='refresh' content='2;url=").append(contextPath).append(
                "'>");
        writeHtmlPage(response, html);
    }

    private void writeLoginHtml(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        StringBuilder html = createPage(false);

        html.append("<p>Please provide the password for the Node Control Web Interface</p>\n");
        html.append("<form action='");
        // The form posts back to this servlet's path; encodeURL may append the session id for
        // clients that do not use cookies.
        html.append(response.encodeURL(URIUtil.addPaths(request.getContextPath(),
                request.getServletPath())));
        html.append("' method='POST'>\n");
        html.append("<p><strong>Password</strong> <input type='password' name='").append(
                PASSWORD_PARAMETER).append("' size='40'> <input type='submit' name='action' value='Login'></p>\n");
        html.append("</form></p>\n");
        html.append("<script type=\"text/javascript\">document.forms[0].").append(
                PASSWORD_PARAMETER).append(".focus()</script>");
        writeHtmlPage(response, html);
    }

    protected void writeHtmlPage(HttpServletResponse response, StringBuilder html)
            throws IOException {
        String page = html.toString();
        // A page that already contains "</html>" is sent as it is. Any other page is taken to have
        // createPage's content-pane div still open, and it is closed here before the footer.
        if (!page.contains("</html>")) {
            // Close an unfinished page with the logo footer
            html.append("</div>");
            html.append(
                    "<div id='logo'><img src='/html/images/logo/netZcorePrint_185x50.png' width='131' height='50'></div>");
            html.append("</body></html>");
            page = html.toString();
        }

        response.setContentType("text/html");
        // These headers ask browsers and proxies not to cache or reuse the page.
        response.setHeader("expires", "0");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache,no-store");
        response.setHeader("max-age", "0");
        Writer writer = response.getWriter();
        writer.write(page);
        writer.flush();
        // Closing the writer commits the response, so nothing more can be written to it after this
        // method returns.
        writer.close();
    }

    protected StringBuilder createPage() {
        return createPage(false);
    }

    protected StringBuilder createPage(boolean withLinks) {
        StringBuilder html = new StringBuilder();
        html.append("<html>\n<head>\n");
        // getServletInfo supplies the subclass's page name; for example, "Services" gives the
        // title MAIN_TITLE followed by " - Services". A null name, or one equal to MAIN_TITLE,
        // gives MAIN_TITLE alone.
        final String pageTitle = this.getServletInfo();
        if (pageTitle == null || pageTitle.equals(MAIN_TITLE)) {
            html.append("<title>").append(MAIN_TITLE).append("</title>\n");
        } else {
            html.append("<title>").append(MAIN_TITLE).append(" - ").append(this.getServletInfo()).append("</title>\n");
        }
        html.append("<link rel='stylesheet' type='text/css' href='/html/valvizo.css'/>\n</head>\n<body>\n");
        html.append("<div id='header'>");
        html.append("<span class='servlet-info'>").append(this.getServletInfo()).append("</span>");

        // The login and denial pages are built without the menu, while the logged-in page and
        // normal panes show it.
        if (withLinks) {
            html.append("<div id='menu-bar'>\n");

            html.append("<span class='menu-item");
            // Each menu item is marked active only when contextPath equals its URL exactly.
            if (this.contextPath.equals(CONFIGURE_DATABASE_URL)) {
                html.append(" active");
            }
            html.append("'><a href='").append(CONFIGURE_DATABASE_URL)
                    .append("'>Configure Database</a></span>");

            html.append("<span class='menu-item");
            if (this.contextPath.equals(CONFIGURATION_EDIT_URL)) {
                html.append(" active");
            }
            html.append("'><a href='").append(CONFIGURATION_EDIT_URL)
                    .append("'>Edit Configuration</a></span>");

            html.append("<span class='menu-item");
            if (this.contextPath.equals(SERVICE_CONTROL_URL)) {
                html.append(" active");
            }
            html.append("'><a href='").append(SERVICE_CONTROL_URL)
                    .append("'>Services</a></span>");

            html.append("<span class='menu-item");
            if (this.contextPath.equals(TLS_CERT_URL)) {
                html.append(" active");
            }
            html.append("'><a href='").append(TLS_CERT_URL).append("'>TLS Certificate</a></span>");

            html.append("<span class='menu-item");
            if (this.contextPath.equals(SECURITY_URL)) {
                html.append(" active");
            }
            html.append("'><a href='").append(SECURITY_URL)
                    .append("'>Security</a></span>");

            html.append("<span class='menu-item");
            if (this.contextPath.equals(UPDATE_URL)) {
                html.append(" active");
            }
            html.append("'><a href='").append(UPDATE_URL)
                    .append("'>Updates</a></span>");
            
            if (showLogout) {
                html.append("<span class='menu-item");
                // The link sends the current pane action=Logout, which updateSecurityState handles
                // before any page code runs.
                html.append("'><a href='").append(contextPath).append("?action=")
                        .append(LOGOUT_PARAMETER).append("'>Logout</a></span>");
            }

            html.append("</div>\n");
        }
        html.append("</div>");
        // The content-pane div is left open for the caller's content; writeHtmlPage closes it if
        // the page has no "</html>".
        html.append("<div id='content-pane'>");


        return html;
    }

    /**
     * Builds a one-button form that posts the given action back to the current pane, where the
     * subclass reads the action parameter. The values go into the markup exactly as given.
     */
    protected StringBuilder createActionButtonForm(String action, String label) {
        StringBuilder html = new StringBuilder();
        html.append("<form action='").append(contextPath).append("' method='POST'>");
        html.append("<input type='hidden' name='action' value='").append(action).append("'>");
        html.append("<input type='submit' value='").append(label).append("'>");
        html.append("</form>\n");
        return html;
    }

    /**
     * Same form as above, but it posts to the given URL instead of the current pane.
     */
    protected StringBuilder createActionButtonForm(String postUrl, String action, String label) {
        StringBuilder html = new StringBuilder();
        html.append("<form action='").append(postUrl).append("' method='POST'>");
        html.append("<input type='hidden' name='action' value='").append(action).append("'>");
        html.append("<input type='submit' value='").append(label).append("'>");
        html.append("</form>\n");
        return html;
    }
}
