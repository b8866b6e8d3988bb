package com.valvizo.xmlrpc;

import com.valvizo.system.SystemProperties;
import com.valvizo.threading.Event;
import com.valvizo.tls.TLSUtil;
import com.valvizo.types.XmlRpcType;
import com.valvizo.util.HostPortWrapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic XML-RPC Client class which serves as the base for other client classes.
 */
public abstract class BaseXmlRpcClientBean extends BaseXmlRpcBean {
	private static final Logger log = LoggerFactory.getLogger(BaseXmlRpcClientBean.class);

    /** XML RPC Timeout length. */
    private static final int XML_RPC_TIMEOUT = 60000; // 60 seconds

    /** XML RPC Remote Host. */
    private final String remoteHost;

    /** Type of this XML RPC. */
    private final XmlRpcType xmlRpcType;

    /** XML RPC Client for this connection. */
    private XmlRpcClient xmlRpcClient = null;

    /**
     * Constructor for the XML RPC client.
     *
     * @param remoteHost  Remote host to connect to.
     * @param xmlRpcType  Type of XML RPC.
     */
    protected BaseXmlRpcClientBean(String remoteHost, XmlRpcType xmlRpcType) {
        this.remoteHost = remoteHost;
        this.xmlRpcType = xmlRpcType;

        // This runs during construction, before getXmlRpcClient can open any connection for a
        // secure type.
        if (xmlRpcType.isSecure()) {
            TLSUtil.installCustomTrustManager();
        }
    }

    /**
     * Get our remote host.
     *
     * @return Remote host to connect to.
     */
    public final String getRemoteHost() {
        return remoteHost;
    }

    /**
     * Get the type of this XML RPC.
     *
     * @return Type of XML RPC.
     */
    public final XmlRpcType getXmlRpcType() {
        return xmlRpcType;
    }

    /**
     * Get the complete remote URL.
     *
     * @return Remote URL
     */
    public String getRemoteUrl() {
        String protocol = "http";

        if (xmlRpcType.isSecure()) {
            protocol = "https";
        }

        // The offset is added to the wrapper's port, not to the base port passed in. For a wrapper
        // port of 8000 and an offset of 2, the URL ends in ":8002/xmlrpc.rpc".
        HostPortWrapper hostPort = new HostPortWrapper(remoteHost, xmlRpcType.getBasePortType().getBasePort());

        int portOffset = xmlRpcType.getPortOffset();

        return (protocol + "://" + hostPort.getHost() + ':' + (hostPort.getPort() + portOffset) + "/xmlrpc.rpc");
    }

    /**
     * Get the host split into host name and host port.
     *
     * @return Host and port.
     */
    public HostPortWrapper getHostPortWrapper() {
        int portOffset = xmlRpcType.getPortOffset();

        return new HostPortWrapper(remoteHost, xmlRpcType.getBasePortType().getBasePort() + portOffset);
    }

    /**
     * Gets the XML RPC Client for this XML RPC.
     *
     * @return XML RPC Client.
     * @throws Exception XML RPC Client error occurred.
     */
    private XmlRpcClient getXmlRpcClient() throws Exception {
        // Create the client and save it to our cache.

        if (xmlRpcClient == null) {
            // The client is built on first use and then reused by this bean. The cache store runs
            // only on that first build.
            xmlRpcClient = new XmlRpcClient(getRemoteUrl());
            XmlRpcClientCache.store(xmlRpcType, remoteHost, xmlRpcClient);
        }

        return xmlRpcClient;
    }

    /**
     * Gets the local host name.
     *
     * @return Local host name.
     */
    public static String getLocalHostName() {
        return SystemProperties.getInstance().getLocalHostname();
    }

    /**
     * Gets the local host's IP address.
     *
     * @return Local host's IP address.
     */
    public static String getLocalHostIP() {
        String hostAddress;

        try {
            InetAddress host = InetAddress.getLocalHost();
            hostAddress = host.getHostAddress();
        } catch (UnknownHostException e) {
            // If the local host cannot be resolved, this falls back to the loopback address, so it
            // never throws.
            hostAddress = "127.0.0.1";
        }

        return hostAddress;
    }

    /**
     * Makes an XML RPC Call.
     *
     * @param methodName  XML RPC method name.
     * @param params      Byte array containing the parameters
     * @param timeout     Time to wait for the call, in milliseconds.
     * @return Byte array containing the returned data, if any.
     * @throws IOException
     * @throws XmlRpcException
     */
    protected Object execute(String methodName, Vector<byte[]> params, long timeout)
            throws IOException, XmlRpcException {
        // Call the remote method...

        String remoteCall = xmlRpcType.getCall(methodName);

        Vector<byte[]> paramsCall = params;

        // A null parameter list becomes an empty one, so the parameterless overloads send no
        // arguments.
        if (paramsCall == null) {
            paramsCall = new Vector<byte[]>();
        }

        XmlRpcClient xmlRpcClient = null;

        try {
            xmlRpcClient = getXmlRpcClient();
        } catch (Exception ex) {
            // Any failure building the client is logged with its cause, then rethrown as an
            // IOException that carries only the message. Callers therefore see just IOException or
            // XmlRpcException.
            log.error("Failed to access XML RPC Client for " + getRemoteUrl() + ": " + ex.getMessage(), ex);

            String errMsg = ("Error accessing XML RPC Client: " + ex.getMessage());

            throw new IOException(errMsg);
        }
        Object result = null;

        // The call thread's result is cast to byte[] before unpacking, so a reply of any other
        // type throws ClassCastException here.
        result = executeThreaded(xmlRpcClient, remoteCall, paramsCall, timeout);

        return unpackObject((byte[]) result);
    }

    protected Object execute(String methodName, Vector<byte[]> params) throws IOException, XmlRpcException {
        // The default timeout is 60000 ms, which is 60 seconds.
        return execute(methodName, params, XML_RPC_TIMEOUT);
    }

    protected Object execute(String methodName) throws IOException, XmlRpcException {
        Vector<byte[]> noParams = null;
        return execute(methodName, noParams, XML_RPC_TIMEOUT);
    }

    protected Object execute(String methodName, long timeout) throws IOException, XmlRpcException {
        Vector<byte[]> noParams = null;
        return execute(methodName, noParams, timeout);
    }

    /**
     * Executes the XML RPC call in a thread.
     *
     * @param client   XML RPC client object. Used to execute the call.
     * @param function Function to call
     * @param params   Parameters.
     * @param timeout  Time to wait for the call, in milliseconds.
     * @return Results from the function call, if any.
     * @throws IOException
     * @throws XmlRpcException
     */
    private static Object executeThreaded(XmlRpcClient client, String function, Vector<byte[]> params, long timeout)
            throws IOException, XmlRpcException {
        // Start our call thread

        XmlRpcCallThread xmlRpcCallThread = new XmlRpcCallThread(client, function, params);

        // The event is taken before start(), so this thread holds it before the call thread can
        // run.
        Event waitEvent = xmlRpcCallThread.getWaitEvent();

        // The wait's return value is not checked, so getResult is read once the event fires or the
        // timeout passes, whichever comes first.
        xmlRpcCallThread.start();

        // Wait for the thread to finish

        waitEvent.waitForSingleObject(timeout);

        // Now get the result from the thread

        return xmlRpcCallThread.getResult();
    }

    /**
     * Logs errors on the server.
     *
     * @param machineName Name of the machine.
     * @param level       Logging level.
     * @param message     Error message to log.
     */
    public void logError(String machineName, String level, String message) {
        try {
            Vector<byte[]> parameters = new Vector<byte[]>();
            parameters.add(packObject(machineName));
            parameters.add(packObject(level));
            parameters.add(packObject(message));

            execute("logError", parameters);
        } catch (Exception e) {
            // Failures while reporting an error are ignored.
        }
    }
}
