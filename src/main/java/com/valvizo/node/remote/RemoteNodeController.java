package com.valvizo.node.remote;

import com.valvizo.node.BaseNodeController;
import com.valvizo.node.NodeThreadGroup;
import com.valvizo.node.ServiceDescriptor;
import com.valvizo.node.goprintfile.ValviZoFile2;
import com.valvizo.node.goprintfile.ValviZoFileInfo;
import com.valvizo.node.goprintfile.ValviZoFileManager;
import com.valvizo.node.service.AgentService;
import com.valvizo.node.service.StationService;
import com.valvizo.system.SystemProperties;
import com.valvizo.threading.Event;
import com.valvizo.xmlrpc.RemoteNodeToNodeClientBean;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.xmlrpc.XmlRpcException;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Controller of GTX on a remote node
 */
public class RemoteNodeController extends BaseNodeController {

    private static final Logger log = LoggerFactory.getLogger(RemoteNodeController.class);
    private Server server = null;
    private RemoteNodePollingThread pollingThread = null;
    /**
     * The retry wait for registration is 30000 ms (30 s). The startup wait reported to the wrapper
     * is 60000 ms (60 s).
     */
    private static final int RETRY_WAIT_TIME = 30000;       // ms
    private static final int START_WAIT_TIME = 60000;       // ms

    /**
     * Constructor - First initialisation.  We have the important job of adding
     * the services to the nodes services collection - we have to do this before
     * the node is started, to allow us to check the class paths of these services
     */
    public RemoteNodeController() {

        // add core service templates to node
        getNodeDescriptorManager().getLocalNodeDescriptor().addService(new AgentService());
        getNodeDescriptorManager().getLocalNodeDescriptor().addService(new StationService());
    }

    /**
     * Starts the node.  Starts the listener, registers the node with the host
     * node, checks for updates and finally starts the control and polling threads
     *
     */
    @Override
    public void startNode() {
        // This runs before anything else in startup, so files left in a bad state by a failed
        // update are dealt with before they can be used.
        autoDeleteSparseLibs();     // to fix any problem files from a failed update

        RemoteNodeStatsThread.getInstance().start();        // start stats collecting

        File tempDir = SystemProperties.getTempDirectory();
        try {
            if (!System.getProperty("java.io.tmpdir").equals(tempDir.getAbsolutePath())) {
                System.setProperty("java.io.tmpdir", tempDir.getAbsolutePath());
            }
        } catch (Exception e) {
            log.warn("Failed to set Java temp directory: " + e.getMessage());
        }

        try {
            // When remotenode.nolistener=true the listener is skipped entirely; if starting the
            // listener fails, the wrapper is stopped and startup ends here.
            if (!Boolean.getBoolean("remotenode.nolistener")) {
                startListener();
            }
        } catch (Exception ex) {
            log.error("Unable to start Remote Node because listen port is not available: " + ex.getMessage(), ex);
            WrapperManager.stopAndReturn(0);
            return;
        }

        setupLocalNodeDescriptor();
        getNodeDescriptorManager().getLocalNodeDescriptor().setRemoteNode(true);
        System.setProperty("node.role", "remote");

        // register with ValviZo host node and check for updates
        // loop until HostNode is found
        boolean registered = false;
        // The loop only ends once registration succeeds. An unknown host or a hostname mismatch in
        // the TLS certificate asks the wrapper to stop, but the loop keeps retrying until the
        // wrapper actually shuts the process down.
        while (!registered) {
            try {
                String hostnode = SystemProperties.getInstance().getGTXHostname();
                registerRemoteNode(hostnode);
                registered = true;
            } catch (java.io.IOException ex) {
                if (ex instanceof java.net.UnknownHostException) {
                    try {
                        // A dialog is tried first; on a headless machine it throws
                        // HeadlessException, and the problem is logged instead.
                        JOptionPane.showMessageDialog(null, "Unable to Resolve Hostname: " + SystemProperties.getInstance().getGTXHostname(), "Hostname Error", JOptionPane.ERROR_MESSAGE);
                    } catch (HeadlessException ex2) {
                        log.info("Unable to register with host node due to hostname not found: " + ex.getMessage(), ex);
                    }
                    WrapperManager.stop(0);
                } else {
                    if (ex.getMessage() != null && ex.getMessage().startsWith("HTTPS hostname wrong")) {
                        // SSL certificate invalid for hostname
                        try {
                            JOptionPane.showMessageDialog(null, ex.getMessage(), "TLS Error", JOptionPane.ERROR_MESSAGE);
                        } catch (HeadlessException ex2) {
                            log.info("Unable to register with host node due to TLS certificate being invalid: " + ex.getMessage(), ex);
                        }
                        WrapperManager.stop(0);
                    } else if (ex.getMessage() != null && ex.getMessage().startsWith("Connection refused")) {
                        // The wrapper is told startup is still in progress, so it does not time
                        // out while the host node is unreachable.
                        WrapperManager.signalStarting(START_WAIT_TIME);
                        log.info("Host " + SystemProperties.getInstance().getGTXHostname() + " is not online, cannot start up without verifying startup files are current; retrying every 30 seconds: " + ex.getMessage(), ex);
                    } else {
                        log.info("Unable to register with host " + SystemProperties.getInstance().getGTXHostname() + ": " + ex.getMessage(), ex);
                    }
                }
            } catch (Exception ex) {
                log.info("Unable to register with host " + SystemProperties.getInstance().getGTXHostname() + ": " + ex.getMessage(), ex);
            }
            if (!registered) {
                // not found, wait until we get there (or we are shut down)
                Event waitEvent = new Event();
                // A new Event is created on each pass and nothing signals it, so this is simply a
                // 30 s wait.
                waitEvent.waitForSingleObject(RETRY_WAIT_TIME);        // 30 seconds
            }
        }

        // check for updates - we are registered and we should be current
        // we only need a node update, we will get required services when we instantiate
        try {
            if (getUpdates()) {
                // update returned successful, need to restart to enable changes
                if (pollingThread != null) {
                    pollingThread.abort();        // stop services restart
                }
                // Waits 3 s before requesting the restart, so the just-installed update files are
                // picked up by the restarted process.
                Thread.sleep(3000);        // let pollThread abort
                WrapperManager.restartAndReturn();
                return;
            }
        } catch (Exception ex) {
            log.info("Error receiving Node updates.", ex);
            if (pollingThread != null) {
                pollingThread.abort();        // stop services restart
            }
            WrapperManager.stopAndReturn(0);
            return;
        }

        // initialise handled service's online/automatic flag
        ServiceDescriptor[] services = getNodeDescriptorManager().getLocalNodeDescriptor().getServices();
        for (ServiceDescriptor service : services) {
            service.setAutomatic(isServiceToAffect(service.getName()));
        }

        // services instantiated on threads, separate thread controls lifecycle
        NodeThreadGroup threadGroup = new NodeThreadGroup(this);
        Thread nodeThread = new Thread(threadGroup, threadGroup.getControlThread(), "RemoteNode " + getNodeDescriptorManager().getLocalNodeDescriptor().getHostname());
        nodeThread.start();
        pollingThread = new RemoteNodePollingThread();
        pollingThread.start();
        // Outside the service wrapper the control thread keeps the process alive. Blocking here
        // would hold WrapperManager's lock, so its shutdown hook could never stop the node.
    }

    private void startListener() throws Exception {
        int remotePort = SystemProperties.getInstance().getNodeRemotePort();

        org.apache.log4j.Logger.getLogger("org.eclipse.jetty").setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("javax.servlet").setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("org.apache.jasper").setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("net.sf.jasperreports").setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("org.eclipse.jdt.internal").setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("com.sun.jersey").setLevel(Level.WARN);

        QueuedThreadPool threadPool = new QueuedThreadPool();
        threadPool.setMaxThreads(500);
        server = new Server(threadPool);
        server.setStopAtShutdown(true);
        HttpConfiguration httpConfig = new HttpConfiguration();
        httpConfig.setSecureScheme("https");
        httpConfig.setSecurePort(remotePort);
        httpConfig.setOutputBufferSize(32768);
        httpConfig.setRequestHeaderSize(8192);
        httpConfig.setResponseHeaderSize(8192);
        httpConfig.setSendServerVersion(true);
        httpConfig.setSendDateHeader(false);

        ServerConnector http = new ServerConnector(server, new HttpConnectionFactory(httpConfig));
        http.setPort(remotePort);
        http.setIdleTimeout(30000);
        server.addConnector(http);
        // retry starting while the port may still be held, rethrow on the last attempt
        int startAttempts = 0;
        final int maxAttempts = 2;
        // Allows up to three start attempts (0, 1, 2). Each failure before the last waits 60 s,
        // and the wrapper is told to allow 90 s so it does not kill the process during the wait.
        while (startAttempts <= maxAttempts) {
            try {
                server.start();
                break;
            } catch (Exception ex) {
                if (startAttempts == maxAttempts) {
                    throw ex;
                }
                WrapperManager.signalStarting(START_WAIT_TIME + 30000);        // extra 30 for retry
                Thread.sleep(START_WAIT_TIME);
                startAttempts++;
            }
        }
    }

    private void stopListener() throws Exception {
        if (server != null && server.isStarted()) {
            server.stop();
        }
    }

    /**
     * Stops the node.  Obviously, clean shutdown is desirable.
     *
     */
    @Override
    public void stopNode() {
        try {
            stopListener();
        } catch (Exception ex) {
            log.warn("Unable to stop listener: " + ex.getMessage(), ex);
        }

        // tell services to stop if not already stopped
        ServiceDescriptor[] sd = getNodeDescriptorManager().getLocalNodeDescriptor().getServices();
        boolean someServicesFailedToStop = false;     // track this for an exception
        for (int i = 0; sd != null && i < sd.length; i++) {
            if (sd[i].isOnline()) {
                if (isServiceToAffect(sd[i].getName())) {
                    try {
                        sd[i].getInstance().stopService();
                    } catch (Exception ex) {
                        String msg = "Failed to stop service " + sd[i].getName() + ": " + ex.toString();
                        log.warn(msg, ex);
                        getNodeDescriptorManager().getLocalNodeDescriptor().setErrorMessage(msg);
                        someServicesFailedToStop = true;
                    }
                }
            }
        }

        // The polling thread is aborted only after the services have been stopped.
        if (pollingThread != null) {
            pollingThread.abort();
        }

        if (someServicesFailedToStop) {
            throw new UnsupportedOperationException("Some services failed to stop cleanly");
        }
    }

    @Override
    public void PreInstantiationServiceProcess(ServiceDescriptor service) {

        // verify / get required files
        getRequiredFiles(service);
        // note that if files were retrieved we will be restarting; we need to restart
        // because the whole environment needs to start by reading the default classpath
    }

    private void getRequiredFiles(ServiceDescriptor service) {

        RemoteNodeToNodeClientBean clientBean = RemoteNodeToNodeClientBean.getInstance();

        // get required files from the host node, restarting if anything was added
        try {
            log.info("Downloading files required for service: " + service.getName());
            List<ValviZoFileInfo> serviceFileInfoList = ValviZoFileManager.getServiceFileInfo(service);
            List<ValviZoFile2> serviceFiles = clientBean.getServiceFiles(service.getClass().getName(), serviceFileInfoList);
            // New service files only take effect after a restart, because the classpath is read
            // once at startup.
            if (ValviZoFileManager.addFiles(serviceFiles)) {
                WrapperManager.restart();    // make use of new classpath
            }
        } catch (Exception ex) {
            log.info("Error getting files required for service " + service.getName() + ": " + ex.getMessage(), ex);
        }

    }

    private void registerRemoteNode(String hostNode) throws IOException, XmlRpcException {
        SystemProperties sysProps = SystemProperties.getInstance();
        int nodeListenerPort = sysProps.getNodeListenerPort();
        // Resolving the name first makes an unknown host fail fast with UnknownHostException,
        // which the caller treats as fatal.
        InetAddress.getByName(hostNode);        // check before we waste time

        RemoteNodeToNodeClientBean clientBean = RemoteNodeToNodeClientBean.getInstance(hostNode + ':' + nodeListenerPort);
        clientBean.registerRemoteNode(getNodeDescriptorManager().getLocalNodeDescriptor());
    }

    private boolean getUpdates() throws IOException, XmlRpcException {

        // check for update and download if there is one
        List<ValviZoFileInfo> nodeFileInfoList = ValviZoFileManager.getNodeFileInfo();
        ValviZoFile2 updateFile = RemoteNodeToNodeClientBean.getInstance().getNodeUpdate(nodeFileInfoList);
        // A full node update takes priority and returns at once; individual node files are only
        // checked when no full update is offered.
        if (updateFile != null) {
            ValviZoFileManager.updateFile(updateFile);
            return true;        // we return so a restart happens
        }
        List<ValviZoFile2> updateFiles = RemoteNodeToNodeClientBean.getInstance().getNodeFiles(nodeFileInfoList);
        if (updateFiles.size() != 0) {
            return ValviZoFileManager.addFiles(updateFiles);
        }
        return false;
    }
}
