/*
 * Starts and stops the station as a service module. main sets up basic log4j output and system
 * properties, then calls startService. startService refuses to run without a graphical desktop,
 * adds the remote log appender, rebuilds the application state from system properties, connects to
 * the GTX server, starts the UI controller and reports the service online. stopService undoes
 * these steps and reports it idle. A configured GTX hostname is required, otherwise startup fails.
 */
package com.valvizo.station.launcher;

import com.valvizo.node.BaseServiceModule;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.framework.UIController;
import com.valvizo.station.framework.UIFrame;
import com.valvizo.system.SystemProperties;
import com.valvizo.system.Version;
import com.valvizo.types.ServiceStateType;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StationLauncher extends BaseServiceModule  {
    private static final Logger log = LoggerFactory.getLogger(StationLauncher.class);

    /**
     * main entry point
     * @param args argument from the command lines
     */
    public static void main(String[] args) {
        try {
            //First we need to setup the logger
            BasicConfigurator.configure();

            SystemProperties.getInstance().open();
            new StationLauncher().startService();
        }
        catch (Exception ex) {
            log.error("Unable to start Station: " + ex.getMessage(), ex);
        }
    }

   
    @Override
    public void startService() throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            throw new UnsupportedOperationException("ReleaseStation service requires a graphical desktop.");
        }
        setupExtraLogging();

        log.info("Starting ValviZo Station version " + Version.getFullVersion());

        ApplicationState.forceNewInstance();
        SystemProperties sysProps = SystemProperties.getInstance();
        ApplicationState.getInstance().setWindowed(sysProps.isStationWindowed());
        ApplicationState.getInstance().setDebugMode(sysProps.isVerboseEnabled());
        ApplicationState.getInstance().setDemoMode(sysProps.isStationDemo());

        String gtxHost = sysProps.getGTXHostname();
        if( gtxHost != null && !gtxHost.isEmpty() ) {
            // The client address is host and port joined by a colon, e.g. host gtx1 with port 8080
            // gives gtx1:8080, and the client exists before the UI controller starts.
            StationToGTXClientBean.createInstance(gtxHost + ':' + sysProps.getGTXListenerPort());

            UIController.getInstance().startup();
            ApplicationState.getInstance().setLauncher(this);

            if(ApplicationState.getInstance().getPayStation().isAirPrintStation()) {
                startAdHocWifi();
            }

            sendNotification(this.getClass().getName(), ServiceStateType.Online);
         } else {
            log.error("The GTX server name must be specified in valvizo.cfg as a gtx.hostname=server line.");
            throw new RuntimeException("No GTX to communicate with.  Aborting Station startup.");
        }
    }

    @Override
    public void stopService() {
        log.info("Stopping ValviZo Station version " + Version.getFullVersion());
        // Reverses startService: card polling stops first, and the launcher reference is cleared
        // just before the idle notification.
        ApplicationState.getInstance().getCardReaderManager().stopPolling();
        UIFrame.clearRegisteredPanels();
        UIController.getInstance().shutdown();
        ApplicationState.getInstance().setLauncher(null);
        sendNotification(this.getClass().getName(), ServiceStateType.Idle);
    }

    @Override
    public Map<String, String> getUserURLs() {
        // No user URLs are offered, so callers receive null.
        return null;
    }

    private synchronized void setupExtraLogging() {
        //For now, we only support sending warnings/errors to the server.
        StationAppender appender = new StationAppender();
        // An unrecognised level string falls back to WARN, and anything below WARN is raised to
        // it, so INFO becomes WARN while ERROR stays ERROR.
        Level threshold = Level.toLevel(SystemProperties.getInstance().getStationLogLevelGTX(), Level.WARN);
        if( !threshold.isGreaterOrEqual(Level.WARN)) {
            threshold = Level.WARN;
        }
        appender.setThreshold(threshold);
        org.apache.log4j.Logger lgr = org.apache.log4j.Logger.getRootLogger();
        // Attached to the root logger so every event that reaches the root passes through the
        // appender, subject to the threshold.
        lgr.addAppender(appender);
    }

    private void startAdHocWifi() {
        Runtime rt = Runtime.getRuntime();
        try {
            String goprintworkDir = System.getProperty("user.dir");
            // For example, a working directory of /opt/station becomes /opt/station/bin, while one
            // already ending in bin is used as is.
            if (!goprintworkDir.endsWith("bin")) {
                goprintworkDir = goprintworkDir + "/bin";
            }
            // Pass the arguments separately so the account id cannot add extra arguments.
            Process proc = rt.exec(new String[] { "./goprintairport", "-create", "goprintair@" + ApplicationState.getInstance().getPayStation().getAccountID() }, null, new File(goprintworkDir));
            // Blocks the starting thread until the helper exits. Only exit code 0 counts as
            // success, and a failure is logged without stopping startup.
            int exitCode = proc.waitFor();
            if (exitCode == 0) {
                log.info("The Adhoc Wifi network for AirPrint support has been started successfully");
            }
            else {
                log.error("There was a problem starting the Adhoc Wifi network for AirPrint. The exit code is: " + exitCode);
            }
        }
        catch(Exception ex) {
            log.error("Error attempting to start the ad hoc wifi for airprint", ex);
        }
    }
}
