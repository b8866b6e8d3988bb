/*
 * Starts and stops the print server agent as a service module. Starting reads system properties to
 * set optional trace logging and a default paper size, attaches an extra log appender, and brings
 * up an XML-RPC web server whose port is derived from the GTX listener port. It then sets up the
 * GTX client and a new AgentService, reports Online and starts that service. Stopping shuts the
 * service down, closes the web server and the appender, then reports Idle. A static lock
 * serializes start and stop across all instances of this class.
 */
package com.valvizo.launcher;

import com.valvizo.node.BaseServiceModule;
import com.valvizo.service.AgentService;
import com.valvizo.system.SystemProperties;
import com.valvizo.system.Version;
import com.valvizo.types.ServiceStateType;
import com.valvizo.types.XmlRpcType;
import com.valvizo.util.AgentAppender;
import com.valvizo.util.HostPortWrapper;
import com.valvizo.value.MetricPaperSize;
import com.valvizo.xmlrpc.AgentToGTXClientBean;
import com.valvizo.xmlrpc.BaseXmlRpcServerBean;
import com.valvizo.xmlrpc.GtxToAgentServerBean;
import com.valvizo.xmlrpc.IPAuthXmlRpcServerBeanWrapper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.xmlrpc.WebServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentLauncher extends BaseServiceModule {
    private static Logger log = LoggerFactory.getLogger(AgentLauncher.class);
    private static final Pattern PATTERN_COMMA_COLON = Pattern.compile("[,:]");
    /**
     * Static, so start and stop are serialized even between different launcher instances; the
     * helper methods below are also synchronized, but on the instance.
     */
    private static final Object startStopLock = new Object();

    private WebServer webServer = null;
    private AgentAppender agentAppender = null;

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        SystemProperties.getInstance().open();
        new AgentLauncher().startService();
    }

    public void startService() throws Exception {
        synchronized (startStopLock) {
            log.info("Starting Print Server Agent version " + Version.getFullVersion());
            SystemProperties sysProps = SystemProperties.getInstance();
            if (sysProps.isAgentTraceWindowsNotifications()) {
                // force trace logging of windows notifications
                org.apache.log4j.Logger windowsQueueLogger =
                    org.apache.log4j.Logger.getLogger("com.valvizo.queue.QueueMonitor");
                windowsQueueLogger.setLevel(Level.TRACE);
            }

            String paperName = sysProps.getAgentDefaultPaperSize();
            // If find returns null, the current default paper size is left unchanged.
            MetricPaperSize defaultPaperSize = MetricPaperSize.find(paperName);
            if (defaultPaperSize != null) {
                MetricPaperSize.setDefaultPaperSize(defaultPaperSize);
            }

            setupExtraLogging();

            String gtxHostname = sysProps.getGTXHostname();
            // A blank or all-whitespace host name falls back to this machine's name, and the
            // resulting name is used both for the listener setup and for the client below.
            if (gtxHostname.trim().length() == 0) {
                gtxHostname = AgentToGTXClientBean.getLocalHostName();
            }
            // The web server comes up first; if it throws, the exception leaves startService
            // before any service instance is created or Online is sent.
            initiateXmlRpcServer(
                new HostPortWrapper(gtxHostname, sysProps.getGTXListenerPort())
            );

            AgentToGTXClientBean.getInstance(gtxHostname);
            AgentService.forceNewInstance();
            AgentService.getInstance().setAgentLauncher(this);
            sendNotification(getClass().getName(), ServiceStateType.Online);
            AgentService.getInstance().start();
        }
    }

    public Map<String, String> getUserURLs() {
        return null;
    }

    public void stopService() throws Exception {
        synchronized (startStopLock) {
            log.info("Stopping Print Server Agent version " + Version.getFullVersion());

            AgentService.getInstance().shutdown();
            closeXmlRpcServer();

            if (agentAppender != null) {
                agentAppender.close();
                agentAppender = null;
            }
        }
        // Sent after the lock is released, so this notification is not serialized with start or
        // stop.
        sendNotification(getClass().getName(), ServiceStateType.Idle);
    }

    private synchronized void setupExtraLogging() {
        agentAppender = new AgentAppender();

        // the appender threshold is never below WARN
        Level level = Level.toLevel(SystemProperties.getInstance().getAgentLogLevelGTX(), Level.WARN);
        if (!level.isGreaterOrEqual(Level.WARN)) {
            level = Level.WARN;
        }

        agentAppender.setThreshold(level);
        // The same appender instance is attached to each of these package loggers, so a single
        // threshold governs what all of them forward.
        org.apache.log4j.Logger.getLogger("com.valvizo.agent").addAppender(agentAppender);
        org.apache.log4j.Logger.getLogger("com.valvizo.archive").addAppender(agentAppender);
        org.apache.log4j.Logger.getLogger("com.valvizo.ipp").addAppender(agentAppender);
        org.apache.log4j.Logger.getLogger("com.valvizo.printer").addAppender(agentAppender);
        org.apache.log4j.Logger.getLogger("com.valvizo.queue").addAppender(agentAppender);
        org.apache.log4j.Logger.getLogger("com.valvizo.service").addAppender(agentAppender);
        org.apache.log4j.Logger.getLogger("com.valvizo.pagecount").addAppender(agentAppender);
    }

    private synchronized void initiateXmlRpcServer(HostPortWrapper gtxHostPortWrapper) throws Exception {
        // The agent listens at a fixed offset above the GTX listener port, so the two ports move
        // together when that setting changes.
        int agentPort = gtxHostPortWrapper.getPort() + XmlRpcType.AGENT_HTTP_PORTOFFSET;
        try {
            webServer = new WebServer(agentPort) {
                private List<String> addedHandlers = new ArrayList<String>();

                // Wraps the bean in the IP-checking wrapper before registering it, and records the
                // name for shutdown.
                public void addHandler(String name, BaseXmlRpcServerBean serverBean) {
                    super.addHandler(name, new IPAuthXmlRpcServerBeanWrapper(serverBean));
                    addedHandlers.add(name);
                }

                @Override
                public void shutdown() {
                    // Recorded handlers are removed before the server itself stops.
                    for (String name : addedHandlers) {
                        removeHandler(name);
                    }
                    super.shutdown();
                }
            };

            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                log.info("Agent XML RPC listener active on port " + agentPort);
            }

            // In paranoid mode the web server serves only clients whose addresses were passed to
            // acceptClient; when accept-all is set, this block is skipped and no address filter is
            // applied.
            if (!SystemProperties.getInstance().isAgentAcceptAll()) {
                webServer.setParanoid(true);
                InetAddress gtxIP = InetAddress.getByName(gtxHostPortWrapper.getHost());
                webServer.acceptClient(gtxIP.getHostAddress());
                webServer.acceptClient("127.0.0.1");

                // also accept the local host's own address
                String localIP = InetAddress.getLocalHost().getHostAddress();
                // The local address is skipped when the GTX host already resolved to it, so the
                // same address is not added twice.
                if (!gtxIP.getHostAddress().equals(localIP)) {
                    webServer.acceptClient(localIP);
                }

                if (SystemProperties.getInstance().getAgentAcceptIP().length() > 0) {
                    String[] ips = PATTERN_COMMA_COLON.split(
                        SystemProperties.getInstance().getAgentAcceptIP());

                    for (int ip = 0; ips != null && ip < ips.length; ip++) {
                        webServer.acceptClient(ips[ip].trim());
                    }
                }
            }

            GtxToAgentServerBean gtxToAgentServerBean = new GtxToAgentServerBean();
            webServer.addHandler(XmlRpcType.GTXToAgent.getHandlerName(), gtxToAgentServerBean);
            webServer.start();
        } catch (Exception ex) {
            log.error("Error starting Agent XML RPC Web Server: " + ex.toString(), ex);
            throw ex;
        }
    }

    private synchronized void closeXmlRpcServer() {
        // The null check and the reset make a second close, or a close before any start, do
        // nothing.
        if (webServer != null) {
            webServer.shutdown();
            webServer = null;
        }
    }
}
