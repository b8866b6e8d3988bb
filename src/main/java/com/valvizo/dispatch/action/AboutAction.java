/*
 * Builds the system status page and lets an authorized user change two logging levels. execute
 * reads the current root and Jetty logger levels, the database connection properties, the
 * non-directory files in the logs directory and the connected device lists from the cache. Along
 * the way it drops stale devices of one type from their cache, then publishes everything as
 * request attributes for the about view. The setters change live log4j levels as well as the
 * fields shown on the page.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.obvaren.CPadTouchscreenDevice;
import com.valvizo.connector.device.obvaren.ObvarenDevice;
import com.valvizo.connector.device.netlink.NetLinkDevice;
import com.valvizo.connector.device.netzcom.NetZcomDevice;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;

import java.io.File;
import java.io.FileFilter;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * About action.  Does all the necessary work to provide a system status page, which provides
 * key system status information.
 */
@SuppressWarnings("serial")
public class AboutAction extends WebAction {

    public static final String CURRENT_RUN_LOG_NAME = "run.log";
    private String loggingLevel;
    private String jettyLogLevel;
    private Map<String, String> databaseProperties;

    public String getLoggingLevel() {
        return loggingLevel;
    }

    public void setLoggingLevel(String loggingLevel) {
        this.loggingLevel = loggingLevel;
        // Level.toLevel returns INFO when the string is not a known level name, so an unrecognized
        // value still sets the root logger to INFO.
        Logger.getRootLogger().setLevel(Level.toLevel(loggingLevel, Level.INFO));
    }

    public String getJettyLogLevel() {
        return jettyLogLevel;
    }

    public void setJettyLogLevel(String loggingLevel) {
        this.jettyLogLevel = loggingLevel;
        // The same level is applied to the Jetty package logger and to the JettyLogger class
        // logger, with WARN as the fallback for an unknown name.
        Logger.getLogger("org.eclipse.jetty").setLevel(Level.toLevel(loggingLevel, Level.WARN));
        Logger.getRootLogger();
        Logger.getLogger("com.valvizo.node.web.JettyLogger").setLevel(Level.toLevel(loggingLevel, Level.WARN)); 
    }

    public Map<String, String> getDatabaseProperties() {
        return databaseProperties;
    }

    public boolean authorize()
    {
        ValviZoUserToken token = getWebContext().
            getLoggedInUserToken();

        // With no logged-in user the page is refused before any membership is checked.
        if (token == null)
        return false;

        // Access is granted to a system administrator, or to anyone with read access to
        // SUPPORT_ADMIN.
        if(token.getMembership().isSysAdmin())
        {
            return true;
        }
        else if(token.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))
        {
            return true;
        }

        return false;
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        loggingLevel = SystemProperties.getInstance().getValviZoLogLevel();

        // Look to the configuration file to see if we have a more persistent
        // value for the log level
        Logger rootLogger = Logger.getRootLogger();
        // The live root logger level wins over the configured property, so a level changed through
        // setLoggingLevel is what the page shows.
        if (!rootLogger.getLevel().toString().equals(loggingLevel))
            loggingLevel = rootLogger.getLevel().toString();

        try {
            databaseProperties = new SystemPolicyDataBean().getDatabaseConnectionProperties();
        }catch(DataAccessException ex){
            // A failed lookup is only logged, and databaseProperties keeps its previous value.
            log.info(ex.getMessage(), ex);
        }

        jettyLogLevel = SystemProperties.getInstance().getValviZoLogLevel();

        // Look to the configuration file to see if we have a more persistent
        // value for the log level
        Logger jettyLogger = Logger.getLogger("org.eclipse.jetty");
        // As with the root logger, the Jetty logger's live level replaces the configured value
        // whenever the two differ.
        if (!jettyLogger.getLevel().toString().equals(jettyLogLevel))
            jettyLogLevel = jettyLogger.getLevel().toString();

        File logsDirectory = SystemProperties.getInstance().getLogsDirectory();
        File[] fileList = logsDirectory.listFiles(new FileFilter(){
            public boolean accept(File pathname) {
                return (! pathname.isDirectory());
            }
        });

        List<File> logList = Arrays.asList(fileList);

        List<NetLinkDevice> netlinkDevices =
            CacheManager.getNetLinkCache().getConnectedStations();

        List<NetZcomDevice> allNetztouchDevices =
            CacheManager.getNetZcomCache().getConnectedStations();

        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        // The cutoff is 300000 ms, which is five minutes.
        long checkTime = 1000 * 60 * 5;

        // Remove connected devices that haven't been heard from in over 5 min
        for(NetZcomDevice netztouchDevice : allNetztouchDevices)
        {
            // A device with no recorded activity is kept. One last heard 6 minutes ago gives
            // 360000 > 300000, so it is removed from the cache.
            if(netztouchDevice.getConfiguration().getLastActivity() != null &&
               currentTime.getTime() - netztouchDevice.getConfiguration().getLastActivity().getTime() > checkTime)
            {
                String identifier = netztouchDevice.getConfiguration().getMacAddress();
                if(StrUtil.isEmpty(identifier))
                {
                    // The MAC address is the cache key when present, and the IP address is used
                    // when the MAC is empty.
                    identifier = netztouchDevice.getConfiguration().getIP();
                }
                CacheManager.getNetZcomCache().removeDevice(identifier);
            }
        }

        // The list is fetched again after pruning so the page shows only the devices still in the
        // cache.
        List<NetZcomDevice> netztouchDevices =
            CacheManager.getNetZcomCache().getConnectedStations();

        List<ObvarenDevice> obvarenDevices =
            CacheManager.getObvarenCache().getConnectedStations();

        List<CPadTouchscreenDevice> cpadDevices =
            CacheManager.getCPadTouchscreenCache().getConnectedStations();

        getWebRequestData().setAttribute("logList", logList);
        getWebRequestData().setAttribute("netlinkDevices", netlinkDevices);
        getWebRequestData().setAttribute("netztouchDevices", netztouchDevices);
        getWebRequestData().setAttribute("obvarenDevices", obvarenDevices);
        getWebRequestData().setAttribute("cpadDevices", cpadDevices);

        return WebView.aboutView;
    }
}
