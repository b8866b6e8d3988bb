package com.valvizo.node.host;

import com.valvizo.node.BaseNodeController;
import com.valvizo.node.NodeThreadGroup;
import com.valvizo.node.ServiceDescriptor;
import com.valvizo.node.service.AgentService;
import com.valvizo.node.service.GTXService;
import com.valvizo.node.service.StationService;
import com.valvizo.node.web.HostNodeWebServer;
import com.valvizo.node.web.JettyLogger;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.PluginClassLoader;

import java.io.File;
import java.net.BindException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.eclipse.jetty.util.MultiException;
import org.eclipse.jetty.util.resource.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Controller of GTX on the host node
 */
public class NodeController extends BaseNodeController {

    private static final Logger log = LoggerFactory.getLogger(NodeController.class);

    private HostNodeWebServer controlInterface = null;

    /**
     * Constructor - First initialisation.  We have the important job of adding
     * the services to the nodes services collection - we have to do this before
     * the node is started, to allow us to check the class paths of these services
     */
    public NodeController() {
        // add core service templates to node; the station service is only added when not headless
        getNodeDescriptorManager().getLocalNodeDescriptor().addService(new GTXService());
        getNodeDescriptorManager().getLocalNodeDescriptor().addService(new AgentService());

        String headless = System.getProperty("java.awt.headless");
        if (headless == null || (!headless.equals("true"))) {
            getNodeDescriptorManager().getLocalNodeDescriptor().addService(new StationService());
        }
    }

    /**
     * Initialise node - place stuff you need for initialisation here.
     */
    public void initNode() {
    }

    /**
     * Starts the node.  Sets up the temp directory and the standard classpath,
     * fills in the local node descriptor, starts the control thread and
     * finally starts the web server control interface
     *
     */
    @Override
    public void startNode() {
        // ensure classpath is ok
        try {
            // NOTE - unable to perform service specific classpath until we have
            // a current service descriptor list
            autoDeleteSparseLibs();     // to fix any problem files from a failed update

            // The temp directory is deleted along with its contents, then fetched again so a fresh
            // one is used; if any entry cannot be deleted, deleteDir stops at that entry and the
            // existing directory is kept as it is.
            File tempDir = SystemProperties.getTempDirectory();
            if (deleteDir(tempDir)) {
                tempDir = SystemProperties.getTempDirectory();
            }

            try {
                // Setting java.io.tmpdir here only affects code that reads the property after this
                // point; any failure is logged and does not stop the classpath setup.
                if (!System.getProperty("java.io.tmpdir").equals(tempDir.getAbsolutePath())) {
                    System.setProperty("java.io.tmpdir", tempDir.getAbsolutePath());
                }
            } catch (Exception e) {
                log.warn("Failed to set Java temp directory: " + e.getMessage());
            }

            setupStandardClasspath();
        } catch (Exception ex) {
            String msg = "Classpath setup failed: " + ex.toString();
            log.warn(msg, ex);
            getNodeDescriptorManager().getLocalNodeDescriptor().setErrorMessage(msg);
        }

        // route Jetty logging through JettyLogger and reduce noisy loggers to warnings
        System.setProperty("org.eclipse.jetty.util.log.class", JettyLogger.class.getName());
        // The Jetty log class property is set before the web server is created, so that Jetty
        // picks up JettyLogger when it initialises its logging.
        org.apache.log4j.Logger.getLogger(JettyLogger.class.getName()).setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("org.eclipse.jetty").setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("javax.servlet").setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("org.apache.jasper").setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("net.sf.jasperreports").setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("org.eclipse.jdt.internal").setLevel(Level.WARN);
        org.apache.log4j.Logger.getLogger("com.sun.jersey").setLevel(Level.WARN);

        // Resource caching is turned off by default for every Jetty Resource created after this
        // call.
        Resource.setDefaultUseCaches(false);

        // fill in service properties
        setupLocalNodeDescriptor();
        System.setProperty("node.role", "host");

        // initialise handled service's online/automatic flag
        ServiceDescriptor[] services = getNodeDescriptorManager().getLocalNodeDescriptor().getServices();
        for (ServiceDescriptor service : services) {
            // The automatic flag is recomputed on every start from isServiceToAffect, so a service
            // that is no longer affected by this node loses its flag.
            service.setAutomatic(isServiceToAffect(service.getName()));
        }

        NodeThreadGroup threadGroup = new NodeThreadGroup(this);
        // The control thread runs inside the node thread group and is named after the local
        // hostname, which makes it easy to identify in thread dumps.
        Thread thread = new Thread(threadGroup, threadGroup.getControlThread(), "Node " + getNodeDescriptorManager().getLocalNodeDescriptor().getHostname());
        thread.start();

        controlInterface = new HostNodeWebServer(getNodeDescriptorManager());

        try {
            controlInterface.start();
        } catch (MultiException ex) {
            // Only the first nested failure is checked; a BindException there means another
            // process already holds the port, so it is logged at info level rather than as a
            // warning.
            if (ex.getThrowable(0) instanceof java.net.BindException) {
                log.info("Cannot start node control web interface - already running in another process");
            } else {
                log.warn("Failed to start node control web interface", ex);
            }
        } catch (Exception ex) {
            log.warn("Failed to start node control web interface", ex);
        }

        // mind the threads
        if (WrapperManager.isControlledByNativeWrapper()) {
            // under the wrapper, report that startup is still in progress
            WrapperManager.signalStarting(30000);
        }
        // Outside the service wrapper the control thread keeps the process alive. Blocking here
        // would hold WrapperManager's lock, so its shutdown hook could never stop the node.

    }

    /** Add and load the classpath container as used to start the application */
    protected void setupStandardClasspath() throws MalformedURLException {
        //
        // standard ValviZo classpath (GTX/Java only).
        //
        // locations:
        // 1) library directory (SystemProperties)
        // 2) extra classpath entries, colon separated (SystemProperties)
        //
        List<File> classpath = new ArrayList<File>();

        // Add Library Directories
        classpath.add(SystemProperties.getLibraryDirectory());

        // Add Extra Directories - add override classpath entries, if present;
        // relative entries are resolved against the home directory
        String[] classpathExtra = RegExPattern.PATTERN_COLON.split(SystemProperties.getInstance().getClasspathExtra());
        // Empty entries, such as those produced by "a::b" or a trailing colon, are skipped. For
        // example, "lib/x.jar" with home directory /opt/gp becomes /opt/gp/lib/x.jar.
        for (int i = 0; classpathExtra != null && i < classpathExtra.length; i++) {
            if (classpathExtra[i].length() == 0) {
                continue;    // empty path specified
            }

            File file = new File(classpathExtra[i]);

            if (!file.isAbsolute()) {
                file = new File(SystemProperties.getHomeDirectory(), file.getPath());
            }

            // skip existing empty files
            if (file.exists() && !file.isDirectory() && (file.length() == 0)) {
                // Zero-length files are left out, which keeps empty placeholder files off the
                // classpath.
                continue;
            }

            classpath.add(file);
        }

        // Load the classpath entries; directories are also scanned for their contents
        PluginClassLoader classLoader = (PluginClassLoader) Thread.currentThread().getContextClassLoader();
        for (File classPathFile : classpath) {
            if (classPathFile.isDirectory()) {
                classLoader.addFile(classPathFile);
                classLoader.loadFolder(classPathFile);
            } else {
                classLoader.addFile(classPathFile);
            }
        }
    }

    /**
     * Stops the node.  Stops the online services handled by this node and the
     * web control interface.
     *
     */
    @Override
    public void stopNode() {

        // tell services to stop if not already stopped
        ServiceDescriptor[] sd = getNodeDescriptorManager().getLocalNodeDescriptor().getServices();
        boolean someServicesFailedToStop = false;     // track this for an exception
        // Stopping continues through all services even after a failure; each error message
        // overwrites the previous one on the descriptor, so only the last one is kept there.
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

        try {
            log.info("Stopping Host Node Control Interface");
            // controlInterface is only assigned in startNode, so if this runs without startNode
            // having been called, the null is caught by the catch below and counted as a failure.
            controlInterface.stop();
        } catch (Exception ex) {
            String msg = "Failed to stop node control web interface: " + ex.toString();
            log.warn(msg, ex);
            getNodeDescriptorManager().getLocalNodeDescriptor().setErrorMessage(msg);
            someServicesFailedToStop = true;
        }

        if (someServicesFailedToStop) {
            // This is thrown only after every stop has been attempted, so a single failure does
            // not leave the other services running.
            throw new UnsupportedOperationException("Some services failed to stop cleanly");
        }
    }

    @Override
    public void PreInstantiationServiceProcess(ServiceDescriptor service) {
    }

    /**
     * Deletes depth-first and stops at the first entry that cannot be deleted, returning false; a
     * plain file is deleted directly.
     */
    static private boolean deleteDir(File dir) {
        // delete contents recursively first
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }
}
