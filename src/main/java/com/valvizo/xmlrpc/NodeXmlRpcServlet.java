/*
 * Hosts the node-to-node XML-RPC endpoint. A single static server bean is shared by all instances
 * of the servlet and exposed through static accessors, so registered remote nodes can be read
 * without a servlet reference. init adds that bean as a handler after the base initialization.
 */
package com.valvizo.xmlrpc;

import java.util.Map;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeXmlRpcServlet extends BaseXmlRpcServlet {
    private static final Logger log = LoggerFactory.getLogger(NodeXmlRpcServlet.class);

    public static final String SERVLET_MASK = "/xmlrpc.rpc";

    private static final RemoteNodeToNodeServerBean remoteNodeToNodeServerBean = new RemoteNodeToNodeServerBean();

    public static Map<String, String> getRegisteredRemoteNodes() {
        return remoteNodeToNodeServerBean.getRegisteredClients();
    }

    public static RemoteNodeToNodeServerBean getServerBean() {
        return remoteNodeToNodeServerBean;
    }

    /**
     * Initializes the servlet.
     */

    @Override
    public void init() throws ServletException {
        super.init();

        try {
            addHandler(remoteNodeToNodeServerBean);
        } catch (Exception ex) {
            // A failure to add the handler is logged, and init still completes, so the servlet
            // stays up without this handler.
            log.error("Unable to open Connector XML RPC connection to GTX: " + ex.getMessage(), ex);
        }
    }

}
