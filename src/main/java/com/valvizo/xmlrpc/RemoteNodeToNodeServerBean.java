/*
 * XML-RPC endpoint that remote nodes call to register themselves, pull startup, operational and
 * service files, fetch queued service actions and report their service states. Each method
 * receives its arguments as serialized byte arrays, unpacks them with unpackObject, hands the work
 * to the NodeDescriptorManager singleton or to a new ValviZoFileLoader, and packs the result back
 * into bytes. Failures are caught as Throwable and passed to logExceptionsIO, after which the
 * method falls through to a default reply: an empty list or map, or nullVoid(). getServiceFiles
 * and getNodeFiles first wait for any pending service start or stop before building files.
 */
package com.valvizo.xmlrpc;

import com.valvizo.node.NodeDescriptor;
import com.valvizo.node.NodeDescriptorManager;
import com.valvizo.node.goprintfile.ValviZoFile;
import com.valvizo.node.goprintfile.ValviZoFile2;
import com.valvizo.node.goprintfile.ValviZoFileInfo;
import com.valvizo.node.goprintfile.ValviZoFileLoader;
import com.valvizo.types.ServiceActionType;
import com.valvizo.types.XmlRpcType;
import com.valvizo.util.DateUtil;

import java.io.IOException;
import java.io.InvalidClassException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  XML-RPC service endpoint: methods available to a remote node (remote with respect
 *  to a single server when multiple nodes are run in a distributed environment).
 */
public class RemoteNodeToNodeServerBean extends BaseNodeXmlRpcServerBean {

    private final static Logger log = LoggerFactory.getLogger(RemoteNodeToNodeServerBean.class);
    /**
     * Boolean.getBoolean is true only when the system property node.conversation.trace is set to
     * "true"; the per-file trace blocks below also need debug logging enabled, so either switch
     * alone prints nothing.
     */
    private static final boolean debug = Boolean.getBoolean("node.conversation.trace");
    
	public RemoteNodeToNodeServerBean() {
        setXmlRpcType(XmlRpcType.RemoteNodeToNode);

        // Public methods that do not require a pre-existing client authentication token
        addPublicMethod("registerRemoteNode");
        addPublicMethod("checkRegistration");
        addPublicMethod("getMobileServiceAccount");
    }

    /**
     * The reply is nullVoid() whether or not registration succeeded, so the caller cannot tell
     * from the result alone; any failure other than a class version mismatch goes only to
     * logExceptionsIO.
     */
    public byte[] registerRemoteNode(byte[] byteRemoteNodeDescriptor, String ip) throws IOException {
        Boolean result = Boolean.FALSE;
        try {
            NodeDescriptor remoteNodeDescriptor = (NodeDescriptor) unpackObject(byteRemoteNodeDescriptor);
            NodeDescriptorManager.getInstance().registerNodeDescriptor(remoteNodeDescriptor);
            // The IP is recorded only after the descriptor registers, so a failed registration
            // leaves the IP unrecorded under the node's hostname.
            super.registerIP(ip, remoteNodeDescriptor.getHostname());
        } catch (InvalidClassException outdatedNode) {
            // The real hostname can't be logged for this particular case, because the node descriptor
            // can't be unpacked when there is a class version mismatch between nodes
            super.registerIP(ip, "outdated-remote-node");
        } catch (Throwable t) {
            logExceptionsIO(t);
        }
        return nullVoid();
    }
    
    /**
     * Waits (up to 7 tries of 5 seconds each) while a service control operation is pending,
     * so that a service can finish starting or stopping before its files are served.
     */
    private void protectAgainstServerRaceCondition() {
        // Worst case is 7 sleeps of 5000 ms, about 35 seconds; the loop exits as soon as no
        // service control operation is pending, even with zero sleeps.
        int count = 0;
        while (NodeDescriptorManager.getInstance().isServiceControlOperationPending() && (count < 7)) {
            try {
                // An interrupted sleep skips count++, so the interruption does not use up one of
                // the 7 tries.
                Thread.sleep(5000);
                count++;
            } catch (InterruptedException ignore) {}
        }
    }

    /**
     * The remote sends the file descriptors it already holds; the loader compares them and returns
     * only the files to send, so an empty list means the remote is current. After a failure, the
     * list still holds its last value and is packed as the reply.
     */
    public byte[] getServiceFiles(byte[] byteServiceClassName, byte[] byteValviZoFileInfoList) throws IOException {
        List<ValviZoFile2> valviZoFiles = new ArrayList<ValviZoFile2>();
        try {
            // Waiting happens before anything is unpacked, so a service in the middle of starting
            // or stopping does not have its files read half-changed.
            protectAgainstServerRaceCondition();
            String serviceClassName = (String) unpackObject(byteServiceClassName);
            List<ValviZoFileInfo> valviZoFileInfoList = (List<ValviZoFileInfo>) unpackObject(byteValviZoFileInfoList);
            if (debug && log.isDebugEnabled()) {
                log.debug("Producing files for service " + serviceClassName + "; remote node sharing " + valviZoFileInfoList.size() + " file descriptors");
                for (ValviZoFileInfo fileInfo : valviZoFileInfoList) {
                    log.debug("  " + fileInfo.getFilename() + "  lastModified " + DateUtil.formatDateTime(fileInfo.getLastModifiedDate()));
                }
            }
            valviZoFiles = new ValviZoFileLoader().getServiceFiles(serviceClassName, valviZoFileInfoList);
            if (valviZoFiles.size() == 0) {
                log.debug("Remote node has current " + serviceClassName + " service files");
            } else {
                log.info("Sending " + valviZoFiles.size() + ' ' + serviceClassName + " service files to remote node; total bytes: " +  valviZoFiles.get(0).getFileData().length);
            }
        } catch (Throwable t) {
            logExceptionsIO(t);
        }
        return packObject(valviZoFiles);
    }

    /**
     * Unlike getNodeUpdate2, this version also receives the remote clock and checks it for drift,
     * and it reports the size of the update sent.
     */
    public byte[] getNodeUpdate3(byte[] currentRemoteTimestampBytes, byte[] byteValviZoFileInfoList, String ip) throws IOException {
        ValviZoFile2 updateFile = null;
        try {
            // The node name comes from the IP-to-name lookup in getRegisteredClients and is used
            // only in log text.
            String remoteNodeName = getRegisteredClients().get(ip);
            List<ValviZoFileInfo> valviZoFileInfoList = (List<ValviZoFileInfo>) unpackObject(byteValviZoFileInfoList);

            // Check if local ValviZo system time is within 10 minutes of the remote ValviZo system time.
            Timestamp currentRemoteTimestamp = (Timestamp) unpackObject(currentRemoteTimestampBytes);
            // 1000 * 60 * 10 = 600000 ms. A remote timestamp 11 minutes behind gives getTime() <
            // now - 600000, which produces the warning; 9 minutes either way passes silently.
            final int TEN_MINUTES = 1000 * 60 * 10;   // milliseconds
            if ((currentRemoteTimestamp.getTime() < (System.currentTimeMillis() - TEN_MINUTES)) ||
                (currentRemoteTimestamp.getTime() > (System.currentTimeMillis() + TEN_MINUTES))) {
                // A clock outside the window is only logged; the update is still produced.
                log.warn("Remote node at " + ip + " has a system time that is more than a 10 minute difference from server time");
            }
            if (debug && log.isDebugEnabled()) {
                log.debug("Producing files for node startup; remote node sharing " + valviZoFileInfoList.size() + " file descriptors");
                for (ValviZoFileInfo fileInfo : valviZoFileInfoList) {
                    log.debug("  " + fileInfo.getFilename() + "  lastModified " + fileInfo.getLastModifiedDate());
                }
            }
            // The loader returns null when the remote's startup files are current, and otherwise a
            // single update file that makes the remote restart.
            updateFile = new ValviZoFileLoader().getNodeUpdate2(valviZoFileInfoList);
            if (updateFile == null) {
                log.debug("Remote node " + remoteNodeName + " has current startup files");
            } else {
                log.info("Remote node " + remoteNodeName + " is being sent new startup files and will restart momentarily; total bytes: " + updateFile.getFileData().length);
            }
        } catch (Throwable t) {
            logExceptionsIO(t);
        }
        // The null branch covers both a current remote and a failure in the try block, so the
        // caller gets nullVoid() in either case.
        if (updateFile != null) {
            return packObject(updateFile);
        } else {
            return nullVoid();
        }
    }

    /**
     * Same flow as getServiceFiles, but for node operational files with no service name. The reply
     * is the list of files the remote lacks or has out of date.
     */
    public byte[] getNodeFiles(byte[] byteValviZoFileInfoList) throws IOException {
        List<ValviZoFile2> valviZoFiles = new ArrayList<ValviZoFile2>();
        try {
            protectAgainstServerRaceCondition();
            List<ValviZoFileInfo> valviZoFileInfoList = (List<ValviZoFileInfo>) unpackObject(byteValviZoFileInfoList);
            if (debug && log.isDebugEnabled()) {
                log.debug("Producing files for node operations; remote node sharing " + valviZoFileInfoList.size() + " file descriptors");
                for (ValviZoFileInfo fileInfo : valviZoFileInfoList) {
                    log.debug("  " + fileInfo.getFilename() + "  lastModified " + fileInfo.getLastModifiedDate());
                }
            }
            valviZoFiles = new ValviZoFileLoader().getNodeFiles(valviZoFileInfoList);
            // Files whose data is null are skipped in the sum. For example, two files of 1000 and
            // 500 bytes plus one with null data give 1500. When the sum is 0, nothing is logged at
            // info level.
            int totalBytes = 0;
            for (ValviZoFile2 file : valviZoFiles) {
                if (file.getFileData() != null) {
                    totalBytes += file.getFileData().length;
                }
            }
            if (totalBytes > 0) {
                log.info("Sending operational files to remote node; total bytes: " + totalBytes);
            }
            if (debug && log.isDebugEnabled()) {
                if (valviZoFiles.size() == 0) {
                    log.debug(" no files needed");
                } else {
                    log.debug("Returning...");
                    for (ValviZoFile2 file : valviZoFiles) {
                        log.debug("  " + file.getFileInfo().getFilename() + "  type " + file.getFileInfo().getFileType().getDesc() + "  lastModified " + DateUtil.formatDateTime(file.getFileInfo().getLastModifiedDate()) + "  size " + file.getFileData().length + " bytes");
                    }
                }
            }
        } catch (Throwable t) {
            logExceptionsIO(t);
        }
        return packObject(valviZoFiles);
    }

    /**
     * Returns the map of service name to queued action that NodeDescriptorManager holds for the
     * given host, with the isRemote flag passed through unchanged. On any failure, the reply is
     * the empty map created above.
     */
    public byte[] getQueuedServiceActions(byte[] byteHostname, byte[] byteIsRemote) throws IOException {
        Map<String, ServiceActionType> serviceNameToActionMap = new HashMap<String, ServiceActionType>();
        try {
            String hostname = (String) unpackObject(byteHostname);
            boolean isRemote = unpackBoolean(byteIsRemote);
            serviceNameToActionMap = NodeDescriptorManager.getInstance().getQueuedActions(hostname, isRemote);
        } catch (Throwable t) {
            logExceptionsIO(t);
        }
        return packObject(serviceNameToActionMap);
    }

    /**
     * The remote node pushes its whole descriptor, and the manager updates its stored copy from
     * it. The reply is always nullVoid(), even after a failure.
     */
    public byte[] updateServiceStates(byte[] byteNodeDescriptor) throws IOException {
        try {
            NodeDescriptor nodeDescriptor = (NodeDescriptor) unpackObject(byteNodeDescriptor);
            NodeDescriptorManager.getInstance().updateNodeDescriptor(nodeDescriptor);
        } catch (Throwable t) {
            logExceptionsIO(t);
        }
        return nullVoid();
    }

    /**
     * Callable without an authentication token, so a node can find out whether it must call
     * registerRemoteNode again. The reply is a packed integer: 1 when the IP is registered, 255
     * when it is not.
     */
    public byte[] checkRegistration(String ip) throws IOException {
        if (debug && log.isDebugEnabled()) {
            log.debug("Checking registration for remote node at " + ip + "; registered = " + isRegistered(ip));
        }
        if (isRegistered(ip)) {
            return packObject(1);
        } else {
            return packObject(255);   // not registered
        }
    }


    // DEPRECATED METHODS

    @Deprecated
    public byte[] getNodeUpdate2(byte[] byteValviZoFileInfoList, String ip) throws IOException {
        // Older form of getNodeUpdate3: it takes no remote timestamp, so there is no clock drift
        // warning, and its info message omits the byte count.
        ValviZoFile2 updateFile = null;
        try {
            String remoteNodeName = getRegisteredClients().get(ip);
            List<ValviZoFileInfo> valviZoFileInfoList = (List<ValviZoFileInfo>) unpackObject(byteValviZoFileInfoList);
            if (debug && log.isDebugEnabled()) {
                log.debug("Producing files for node startup; remote node sharing " + valviZoFileInfoList.size() + " file descriptors");
                for (ValviZoFileInfo fileInfo : valviZoFileInfoList) {
                    log.debug("  " + fileInfo.getFilename() + "  lastModified " + fileInfo.getLastModifiedDate());
                }
            }
            updateFile = new ValviZoFileLoader().getNodeUpdate2(valviZoFileInfoList);
            if (updateFile == null) {
                log.debug("Remote node " + remoteNodeName + " has current startup files");
            } else {
                log.info("Remote node " + remoteNodeName + " is being sent new startup files and will restart momentarily");
            }
        } catch (Throwable t) {
            logExceptionsIO(t);
        }
        if (updateFile != null) {
            return packObject(updateFile);
        } else {
            return nullVoid();
        }
    }

    /**
     * Oldest form: it returns a ValviZoFile rather than a ValviZoFile2, takes no IP and logs
     * nothing except failures; a null update is sent back as nullVoid().
     */
    @Deprecated
    public byte[] getNodeUpdate(byte[] byteValviZoFileInfoList) throws IOException {
        ValviZoFile updateFile = null;
        try {
            List<ValviZoFileInfo> valviZoFileInfoList = (List<ValviZoFileInfo>) unpackObject(byteValviZoFileInfoList);
            updateFile = new ValviZoFileLoader().getNodeUpdate(valviZoFileInfoList);
        } catch (Throwable t) {
            logExceptionsIO(t);
        }
        if (updateFile != null) {
            return packObject(updateFile);
        } else {
            return nullVoid();
        }
    }

}
