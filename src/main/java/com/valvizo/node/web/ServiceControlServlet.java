/*
 * Renders a page that lists the services of every known node and handles the start, stop, shutdown
 * and restart buttons that page posts back. GET is handed to doPost. When the request falls under
 * the action path, performAction applies the button's action and the client is redirected to the
 * service list, with the result message and its type carried in the query string. Otherwise the
 * page is built: the message is shown with an automatic refresh, then the local node comes first,
 * followed by every other node, each split into online and offline service tables by
 * buildServiceList. The actionPath field is set in doPost before any form is written, and
 * buildServiceList reads it for each row's form.
 */
package com.valvizo.node.web;

import com.valvizo.node.NodeDescriptor;
import com.valvizo.node.ServiceDescriptor;
import com.valvizo.types.ServiceActionType;
import com.valvizo.util.StrUtil;
import com.valvizo.xmlrpc.NodeXmlRpcServlet;
import com.valvizo.xmlrpc.RemoteNodeToNodeServerBean;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.UrlEncoded;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tanukisoftware.wrapper.WrapperManager;

public class ServiceControlServlet extends NodeServlet implements Serializable {

    private static final long serialVersionUID = 6578494127520185858L;

    private static final Logger log = LoggerFactory.getLogger(ServiceControlServlet.class);

    /**
     * Seconds before a page showing a service message reloads the service list.
     */
    private static final int SERVICE_META_REFRESH_TIME = 10;
    /**
     * Seconds before reloading after a node message, which is also the type used when messageId is
     * missing or unreadable.
     */
    private static final int NODE_META_REFRESH_TIME = 60;

    public static final String ACTION_URL_PATTERN = "/service/control";

    private static final String ACTION_HOST = "actionHost";
    private static final String SERVICE = "service";
    private static final String NODE_TYPE = "nodeType";

    /**
     * Values of the nodeType parameter; only remote, in any case, makes performAction look up a
     * remote node descriptor.
     */
    private static final String REMOTE_NODE = "remote";
    private static final String HOST_NODE = "host";

    /**
     * Held on the servlet instance and overwritten on each request, so it holds the context path
     * of the most recent request when buildServiceList reads it.
     */
    private String actionPath;

    @Override
    public String getServletInfo() {
        return "ValviZo Service Control";
    }

    /**
     * Pairs a message with a type, SERVICE_MESSAGE or NODE_MESSAGE, which later selects the
     * refresh delay of the page showing it.
     */
    private static class ActionResult {

        public static final int SERVICE_MESSAGE = 1;
        public static final int NODE_MESSAGE = 2;

        private int resultType;
        private String resultMessage;

        public ActionResult(int resultType, String resultMessage) {
            this.resultType = resultType;
            this.resultMessage = resultMessage;
        }

        public int getResultType() {
            return resultType;
        }

        public String getResultMessage() {
            return resultMessage;
        }
    }

    /**
     * Performs the requested service or node action. The result of the action is returned
     * as an ActionResult object. If no action is to be performed, or was
     * performed, null is returned.
     *
     * @return ActionResult object containing the result of an action or null
     */
    private ActionResult performAction(HttpServletRequest request, HttpServletResponse response) {
        String actionMessage = "Invalid request";
        String action = request.getParameter("action");
        String actionHost = request.getParameter(ACTION_HOST);
        String serviceName = request.getParameter(SERVICE);
        String nodeType = request.getParameter(NODE_TYPE);
        boolean isRemote = false;

        // nodeType is compared ignoring case, so Remote and REMOTE also select a remote node.
        if (!StrUtil.isEmpty(nodeType)) {
            isRemote = nodeType.equalsIgnoreCase(REMOTE_NODE);
        }

        // No action parameter means nothing to do, and the caller then redirects without a
        // message.
        if ((action == null) || (action.length() == 0)) {
            return null;
        }

        // The descriptor is looked up before the action is checked, so it is fetched even for
        // action names the switch ignores.
        NodeDescriptor nodeDescriptor = getNodeDescriptorManager().getNodeDescriptor(actionHost, isRemote);
        ActionResult actionResult = null;

        switch (action) {
            case "start": {
                ServiceDescriptor sd = nodeDescriptor.getService(serviceName);
                // Start and stop are only queued on the service descriptor; this method does not
                // run them itself.
                sd.setQueuedAction(ServiceActionType.Start);
                actionResult = new ActionResult(ActionResult.SERVICE_MESSAGE, sd.getName() + " is set to be started.");
                break;
            }
            case "stop": {
                ServiceDescriptor sd = nodeDescriptor.getService(serviceName);
                sd.setQueuedAction(ServiceActionType.Stop);
                actionResult = new ActionResult(ActionResult.SERVICE_MESSAGE, sd.getName() + " is set to be stopped.");
                break;
            }
            case "shutdown":
                // The message is built before the stop request so it is ready for the redirect.
                actionResult = new ActionResult(ActionResult.NODE_MESSAGE, "Node " + nodeDescriptor.getHostname() + " is shutting down.");
                // Uses the Tanuki wrapper to stop the JVM this servlet runs in with exit code 0,
                // whatever node was named in the request.
                WrapperManager.stopAndReturn(0);

                break;
            case "restart":
                // A remote node is restarted by removing its IP registration from the XML-RPC
                // server bean, while a local node restarts this JVM through the wrapper.
                if (nodeDescriptor.isRemoteNode()) {
                    RemoteNodeToNodeServerBean serverBean = NodeXmlRpcServlet.getServerBean();
                    serverBean.unregisterIP(nodeDescriptor.getIpAddress());
                } else if (nodeDescriptor.equals(getNodeDescriptorManager().getLocalNodeDescriptor())) {
                    WrapperManager.restartAndReturn();
                }
                // The same restart message is returned in every case, including a node that is
                // neither remote nor the local one, where nothing else is done.
                actionResult = new ActionResult(ActionResult.NODE_MESSAGE, "Node " + nodeDescriptor.getHostname() + " @ " + nodeDescriptor.getIpAddress() + " is being restarted.");

                break;
            default:
                break;
        }

        return actionResult;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        super.doPost(request, response);

        // Recomputed on each request so the action forms carry the current context path.
        actionPath = URIUtil.addPaths(request.getContextPath(), ACTION_URL_PATTERN);
        String actionMessage = null;
        int actionResultType = ActionResult.NODE_MESSAGE;

        //If we're called by ACTION_URL_PATTERN, perform the action and redirect to the service list.
        if (getContextPath().startsWith(ACTION_URL_PATTERN)) {
            // A null result covers both a missing action and an unknown action name; either way
            // the list is shown without a message.
            ActionResult actionResult = performAction(request, response);

            if (actionResult == null) {
                response.sendRedirect("/service/list");
                return;
            }

            // Post-redirect-get: the message is URL-encoded into the query string and the type is
            // sent as a number, for example messageId=1 for a service message.
            response.sendRedirect("/service/list?message=" + UrlEncoded.encodeString(actionResult.getResultMessage())
                    + "&messageId=" + actionResult.getResultType());

            return;
        }

        //Carry over any message parameters passed with the redirect.
        actionMessage = request.getParameter("message");

        try {
            // parseInt throws on a missing parameter as well as on bad text, so both leave the
            // default node message type.
            actionResultType = Integer.parseInt(request.getParameter("messageId"));
        } catch (Exception e) {
            //A missing or malformed messageId keeps the default type
        }

        StringBuilder html = createPage(true);

        if ((actionMessage != null) && (actionMessage.length() > 0)) {
            html.append("<strong>").append(escapeHtml(actionMessage)).append("</strong><hr/>");
            // Examples: messageId=1 gives 10 seconds, 2 gives 60, and any other number such as 7
            // matches neither branch and keeps 10.
            int refreshTime = SERVICE_META_REFRESH_TIME;

            if (actionResultType == ActionResult.NODE_MESSAGE) {
                refreshTime = NODE_META_REFRESH_TIME;
            } else if (actionResultType == ActionResult.SERVICE_MESSAGE) {
                refreshTime = SERVICE_META_REFRESH_TIME;
            }
            // The refresh always goes to the plain list, so the message disappears after one
            // reload.
            html.append("<meta http-equiv='refresh' content='").append(refreshTime).append(";url=").append("/service/list").append("'>");
        }

        // Null skips the local section; the loop below then has nothing to skip and lists every
        // node.
        NodeDescriptor localNodeDescriptor = getNodeDescriptorManager().getLocalNodeDescriptor();

        if (localNodeDescriptor != null) {
            html.append("<div style='background-color: #def'><strong>Services on ").append(localNodeDescriptor.getHostname()).append(" @ ").append(localNodeDescriptor.getIpAddress()).append("</strong></div>");

            StringBuilder onlineTable = new StringBuilder();

            onlineTable.append("<table width='100%' border='1' style='border-collapse: collapse' cellspacing=0 cellpadding=3>\n");

            StringBuilder offlineTable = new StringBuilder();

            offlineTable.append("<table width='100%' border='1' style='border-collapse: collapse' cellspacing=0 cellpadding=3>\n");

            buildServiceList(onlineTable, offlineTable, localNodeDescriptor);

            onlineTable.append("</table>\n");
            offlineTable.append("</table>\n");

            html.append(onlineTable);
            html.append("<br>\n");
            html.append(offlineTable);
            html.append("<hr/>");

            // Shutdown and restart forms are only offered for the local node, with nodeType host
            // so performAction looks it up as a non-remote node.
            html.append("<form action='").append(actionPath).append("' method='POST'>\n");
            html.append("<input type='hidden' name='action' value='shutdown'>\n");
            html.append("<input type='hidden' name='").append(ACTION_HOST).append("' value='").append(localNodeDescriptor.getHostname()).append("'>\n");
            html.append("<input type='hidden' name='").append(NODE_TYPE).append("' value='").append(HOST_NODE).append("'>\n");
            html.append("<input type='submit' value='Shutdown Node'>\n");
            html.append("</form>\n");

            html.append("<form action='").append(actionPath).append("' method='POST'>\n");
            html.append("<input type='hidden' name='action' value='restart'>\n");
            html.append("<input type='hidden' name='").append(ACTION_HOST).append("' value='").append(localNodeDescriptor.getHostname()).append("'>\n");
            html.append("<input type='hidden' name='").append(NODE_TYPE).append("' value='").append(HOST_NODE).append("'>\n");
            html.append("<input type='submit' value='Restart Node'>\n");
            html.append("</form>\n");
        }

        for (NodeDescriptor nodeDescriptor : getNodeDescriptorManager().getAllNodeDescriptors()) {
            // Skips the local node, which was already rendered above.
            if (nodeDescriptor.equals(localNodeDescriptor)) {
                continue;
            }

            html.append("<div style='background-color: #def'><strong>").append(
                    nodeDescriptor.isRemoteNode() ? "Remote " : "").append("Services on ").append(nodeDescriptor.getHostname()).append(" @ ").append(nodeDescriptor.getIpAddress()).append("</strong></div>");

            StringBuilder onlineTable = new StringBuilder();

            onlineTable.append("<table width='100%' border='1' style='border-collapse: collapse' cellspacing=0 cellpadding=3>\n");

            StringBuilder offlineTable = new StringBuilder();

            offlineTable.append("<table width='100%' border='1' style='border-collapse: collapse' cellspacing=0 cellpadding=3>\n");

            buildServiceList(onlineTable, offlineTable, nodeDescriptor);

            onlineTable.append("</table>\n");
            offlineTable.append("</table>\n");

            html.append(onlineTable);
            html.append("<br>\n");
            html.append(offlineTable);
            html.append("<hr/>");

            // Only remote nodes get a restart button here; other non-local nodes are listed
            // without node-level controls.
            if (nodeDescriptor.isRemoteNode()) {
                html.append("<form action='").append(actionPath).append("' method='POST'>\n");
                html.append("<input type='hidden' name='action' value='restart'>\n");
                html.append("<input type='hidden' name='").append(ACTION_HOST).append("' value='").append(nodeDescriptor.getHostname()).append("'>\n");
                html.append("<input type='hidden' name='").append(NODE_TYPE).append("' value='").append(REMOTE_NODE).append("'>\n");
                html.append("<input type='submit' value='Restart Node'>\n");
                html.append("</form>\n");
            }
        }

        writeHtmlPage(response, html);
    }

    // Escapes text taken from the request before it is written into the page.
    private static String escapeHtml(String text) {
        // The only caller checks for null and empty text first, so text is never null here; quotes
        // are escaped along with angle brackets and ampersands.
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

    /**
     * Sorts the node's services into the online or offline table by isOnline and writes one row
     * per service. Each row has a form posting to actionPath with the opposite action, so an
     * online service gets Stop and an offline one gets Start.
     */
    private void buildServiceList(StringBuilder onlineTable, StringBuilder offlineTable, NodeDescriptor nodeDescriptor) {
        onlineTable.append("<tr><td colspan='3'><strong>Online Services</strong></td></tr>\n");
        offlineTable.append("<tr><td colspan='3'><strong>Offline Services</strong></td></tr>\n");

        ServiceDescriptor[] services;
        // Counts decide whether a table gets a None row at the end.
        int onlineCount = 0;
        int offlineCount = 0;

        services = nodeDescriptor.getServices();
        // A null services array skips the loop, leaving both tables with only their header and a
        // None row.
        for (int i = 0; (services != null) && (i < services.length); i++) {
            StringBuilder theTable;
            if (services[i].isOnline()) {
                theTable = onlineTable;
                onlineCount++;
            } else {
                theTable = offlineTable;
                offlineCount++;
            }

            theTable.append("<tr valign=top>");

            theTable.append("<td width='20%'><font color='").append(services[i].isOnline() ? "green" : "red").append("'>");
            if (services[i].isOnline()) {
                theTable.append("<strong>").append(services[i].getName()).append("</strong>");
            } else {
                theTable.append(services[i].getName());
            }
            theTable.append("</font></td>");

            theTable.append("<td width='10%'>");

            String action = services[i].isOnline() ? "stop" : "start";
            String label = services[i].isOnline() ? "Stop" : "Start";

            theTable.append("<form action='").append(actionPath).append("' method='POST'>");
            theTable.append("<input type='hidden' name='action' value='").append(action).append("'>");
            theTable.append("<input type='hidden' name='").append(SERVICE).append("' value='").append(services[i].getName()).append("'>");
            theTable.append("<input type='hidden' name='").append(ACTION_HOST).append("' value='").append(nodeDescriptor.getHostname()).append("'>");
            // The nodeType value matches the node's kind so performAction looks up the same
            // descriptor when the button is pressed.
            theTable.append("<input type='hidden' name='").append(NODE_TYPE).append("' value='").append(nodeDescriptor.isRemoteNode() ? REMOTE_NODE : HOST_NODE).append("'>");
            theTable.append("<input type='submit' value='").append(label).append("'>");
            theTable.append("</form>\n");

            theTable.append("</td><td>");
            // User links are shown only for online services that have an instance, one link per
            // map entry, keyed by URL with the description as the link text.
            if (services[i].isOnline() && (services[i].getInstance() != null)) {
                Map<String, String> urls = services[i].getInstance().getUserURLs();
                if (urls != null) {
                    for (Map.Entry<String, String> urlStringEntry : urls.entrySet()) {
                        String description = urlStringEntry.getValue();
                        theTable.append("<a href='").append(urlStringEntry.getKey()).append("'>").append(description).append("</a><br>");
                    }

                }
            }

            // The last message follows the links in the same cell and is shown for online and
            // offline services alike.
            String lastMessage = services[i].getLastMessage();
            if (lastMessage != null) {
                theTable.append(lastMessage);
            }

            theTable.append("</tr>\n");
        }

        // A node whose services are all offline still shows an Online Services table, holding just
        // None.
        if (onlineCount == 0) {
            onlineTable.append("<tr valign='top'><td colspan='3'>None</td></tr>\n");
        }

        if (offlineCount == 0) {
            offlineTable.append("<tr valign='top'><td colspan='3'>None</td></tr>\n");
        }
    }

}
