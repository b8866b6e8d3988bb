package com.valvizo.xmlrpc;

import com.valvizo.node.NodeDescriptor;
import com.valvizo.node.goprintfile.ValviZoFile2;
import com.valvizo.node.goprintfile.ValviZoFileInfo;
import com.valvizo.types.ServiceActionType;
import com.valvizo.types.XmlRpcType;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Used by a remote node to communicate with a ValviZo Server.
 * 
 */

public class RemoteNodeToNodeClientBean extends BaseXmlRpcClientBean {
    /**
     * Singleton Instance
     */
    private static RemoteNodeToNodeClientBean instance = null;

    public static final int REGISTRATION_REGISTERED = 1;
    public static final int REGISTRATION_UNREGISTERED = 255;

    /**
     * Factory for creating a new instance. In addition to creating the instance, the static variable 'instance' will be
     * set to this new instance for use later on in getInstance().
     * 
     * @param gtxHost
     *            host of the server
     * @return the new instance
     */
    public static RemoteNodeToNodeClientBean getInstance(String gtxHost) {
        // Each call replaces the shared instance, so a later call to getInstance() returns the
        // most recently created client.
        instance = new RemoteNodeToNodeClientBean(gtxHost);

        return instance;
    }

    /**
     * Returns the singleton instance. A new instance must first be constructed using getInstance(gtxHost)
     * 
     * @return the last created instance, or null
     */
    public static RemoteNodeToNodeClientBean getInstance() {
        // Returns null until getInstance(gtxHost) has been called at least once.
        return instance;
    }

    /**
     * Creates a new client for communicating with the GTX
     * 
     * @param gtxHost
     *            host of the server
     */
    public RemoteNodeToNodeClientBean(String gtxHost) {
        super(gtxHost, XmlRpcType.RemoteNodeToNode);
    }

    public void registerRemoteNode(NodeDescriptor localNodeDescriptor) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(localNodeDescriptor));

        execute("registerRemoteNode", parameters);
    }

    public List<ValviZoFile2> getServiceFiles(String serviceClassName, List<ValviZoFileInfo> valviZoFileInfoList)
            throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(serviceClassName));
        parameters.add(packObject(valviZoFileInfoList));

        return (List<ValviZoFile2>) execute("getServiceFiles", parameters, LONG_TIMEOUT);
    }

    public ValviZoFile2 getNodeUpdate(List<ValviZoFileInfo> valviZoFileInfoList) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        // The current time is sent as the first parameter of getNodeUpdate3, ahead of the file
        // list.
        parameters.add(packObject(new java.sql.Timestamp(System.currentTimeMillis())));
        parameters.add(packObject(valviZoFileInfoList));

        return (ValviZoFile2) execute("getNodeUpdate3", parameters, LONG_TIMEOUT);
    }

    public List<ValviZoFile2> getNodeFiles(List<ValviZoFileInfo> valviZoFileInfoList) throws IOException,
            XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(valviZoFileInfoList));

        return (List<ValviZoFile2>) execute("getNodeFiles", parameters, LONG_TIMEOUT);
    }

    @SuppressWarnings("unchecked")
    public Map<String, ServiceActionType> getQueuedServiceActions(String localHostname, boolean isRemote)
            throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(localHostname));
        parameters.add(packObject(isRemote));

        return (Map<String, ServiceActionType>) execute("getQueuedServiceActions", parameters);
    }

    public void updateServiceStates(NodeDescriptor nodeDescriptor) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(nodeDescriptor));

        execute("updateServiceStates", parameters);
    }

    /**
     * The server's answer is compared against REGISTRATION_REGISTERED or
     * REGISTRATION_UNREGISTERED; a null reply throws NullPointerException when it is unboxed.
     */
    public int checkRegistration() throws IOException, XmlRpcException {

        return ((Integer) execute("checkRegistration")).intValue();

    }

    /**
     * Timeout of 180000 ms, which is 3 minutes, used for the calls that transfer files.
     */
    private static final int LONG_TIMEOUT = 180000;
}
