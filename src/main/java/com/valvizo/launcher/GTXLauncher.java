/*
 * Starts and stops the server process. main sets up basic log4j output and loads the system
 * properties. startService then silences noisy library loggers, opens the system database, may
 * update and seed its schema, fills the CacheManager caches from it, starts an embedded Jetty
 * server with plain and TLS ports, and launches the background threads. Later steps read what
 * earlier ones cached: vendor names, system policy and SSO settings all come from caches filled by
 * loadSystemCaches, so the order inside startService matters. stopService stops listeners and
 * threads first and closes the data sources near the end.
 */
package com.valvizo.launcher;

import com.valvizo.auth.LicenseData;
import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.obvaren.ObvarenClientListener;
import com.valvizo.connector.device.netlink.NetLinkClientListener;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.databean.DNSDataBean;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.PayStationQueuesDataBean;
import com.valvizo.databean.PrintQueueACLDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.datasource.ConnectorDataSourceManager;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.ValviZoDatabase;
import com.valvizo.db.monitor.DatabaseMonitor;
import com.valvizo.db.seed.Seeder;
import com.valvizo.db.updater.Updater;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.action.importusers.ImportUsersHelper;
import com.valvizo.dispatch.action.schedulejobs.ScheduleImportUsersHelper;
import com.valvizo.dispatch.subsystem.type.AdminSubSystem;
import com.valvizo.exception.AppException;
import com.valvizo.extended.IPNameData;
import com.valvizo.log.SQLLogger;
import com.valvizo.nightlyprocess.NightlyProcessThread;
import com.valvizo.nightlyprocess.SystemStatsThread;
import com.valvizo.nightlyprocess.processtasks.SystemStatsNightlyTask;
import com.valvizo.node.BaseServiceModule;
import com.valvizo.payment.OfflineProcessingThread;
import com.valvizo.proxy.ProxyManager;
import com.valvizo.scheduleprocess.NetZcomDeviceStatusNotificationThread;
import com.valvizo.service.CPUThreadMonitor;
import com.valvizo.service.CloudConvertToPDFMonitor;
import com.valvizo.service.SystemStatsCollectorThread;
import com.valvizo.servlet.WebClientMessageServlet;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.system.Version;
import com.valvizo.tls.DefaultCertificateGenerator;
import com.valvizo.types.SSOAuthType;
import com.valvizo.types.ServiceStateType;
import com.valvizo.value.Account;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.DNS;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.PrintJobDiscount;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintQueueACLEntry;
import com.valvizo.value.PrintServer;
import com.valvizo.value.SystemPolicy;
import com.valvizo.vendorlogo.BaseVendorInfo;
import com.valvizo.vendorlogo.VendorInfoManager;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.File;
import java.net.BindException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.NCSARequestLog;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import waffle.servlet.NegotiateSecurityFilter;
import waffle.servlet.spi.NegotiateSecurityFilterProvider;

/**
 * Extends BaseServiceModule, whose sendNotification is used here to report Online once startup has
 * finished and Idle once shutdown has finished.
 */
public class GTXLauncher extends BaseServiceModule {
   private static Logger log = LoggerFactory.getLogger(GTXLauncher.class);

   /**
    * The embedded Jetty server; null until startServerListeners first runs, and rebuilt there only
    * when it is null or not started.
    */
   private Server                          server = null;
   /**
    * Created at most once per instance: closeDataSources aborts the monitor but keeps the
    * reference, so a later startDataSource does not start a second one.
    */
   private DatabaseMonitor          databaseMonitor = null;
   /**
    * Read once when the class loads, from the JVM property gtx.web.maxthreads; Integer.getInteger
    * falls back to 2000 when the property is missing or not a valid integer, e.g.
    * -Dgtx.web.maxthreads=500 gives 500.
    */
   private static final int WEBLISTENER_MAX_THREADS = Integer.getInteger("gtx.web.maxthreads", 2000);
   /**
    * Epoch milliseconds, first set when the class loads and reset at the start of startService, so
    * once the service has started getUptime measures from then.
    */
   private static long              startupTime = System.currentTimeMillis();


   public GTXLauncher() {    
   }

   /**
    * Log4j console output and the system properties must be ready before startService runs,
    * because startService reads SystemProperties and adjusts log4j loggers from its first lines.
    */
   public static void main(String[] args) throws Exception {
      BasicConfigurator.configure();
      SystemProperties.getInstance().open();
      GTXLauncher module = new GTXLauncher();
      module.startService();

   }

   /**
    * Elapsed milliseconds since startupTime; e.g. a service started 90,000 ms ago returns 90000.
    */
   public static final long getUptime() {
      return System.currentTimeMillis()-startupTime;
   }

   /**
    * Each step relies on the ones above it, so reordering can break startup. Exceptions from the
    * schema update, seeding, extra logging or cache loading close the data sources and are
    * rethrown: checked exceptions as they are, other throwables wrapped in a RuntimeException.
    * Steps after that block are not covered by it.
    */
   public void startService() throws Exception {
      log.info("Starting ValviZo GTX version " + Version.getFullVersion());

      // Reset here so getUptime counts from the service start rather than from class loading.
      startupTime = System.currentTimeMillis();

      // ehcache loggers are held at INFO and above, whatever level the root logger has.
      org.apache.log4j.Logger ehcacheLogger = org.apache.log4j.Logger.getLogger("net.sf.ehcache");
      ehcacheLogger.setLevel(Level.INFO);

      // Every logger named here is switched OFF, so none of its messages, errors included, reach
      // any appender; remove a name to see its output again.
      String[] loggers = {
    	"org.apache.pdfbox.util.PDFStreamEngine",
    	"org.apache.pdfbox.pdmodel.font.PDSimpleFont",
    	"org.apache.pdfbox.pdmodel.font.PDFont",
    	"org.apache.pdfbox.pdmodel.font.FontManager",
    	"org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap",
    	"org.apache.pdfbox.io.ScratchFileBuffer",
    	"org.apache.fontbox.util.autodetect.FontFileFinder",
    	"org.apache.pdfbox.pdmodel.font.FileSystemFontProvider",
        "org.apache.pdfbox.cos.COSDocument",
        "org.apache.pdfbox.contentstream.PDFStreamEngine",
    	"com.valvizo.node.web.JettyLogger",
        "org.apache.pdfbox.rendering.PDFRenderer",
        "com.valvizo.log.SQLLogger",
        "org.apache.pdfbox.pdmodel.font.PDType0Font",
        "org.apache.fontbox.ttf.GlyphSubstitutionTable",
        "org.apache.jasper.compiler.JDTJavaCompiler",
        "org.apache.fontbox.ttf.PostScriptTable",
        "org.apache.pdfbox.pdfparser.COSParser",
        "org.apache.pdfbox.pdfparser.PDFObjectStreamParser",        
        "org.apache.fontbox.ttf.gsub.GlyphSubstitutionDataExtractor",
        "org.apache.fontbox.cff.Type1CharString",
        "org.apache.http"
      };
      for (String logger : loggers) {
         org.apache.log4j.Logger silencedLogger = org.apache.log4j.Logger.getLogger(logger);
         silencedLogger.setLevel(org.apache.log4j.Level.OFF);
      }     

      // Must run before loadSystemCaches, which stores all its results into these caches.
      CacheManager.getInstance().initialize();

      // Runs before the data source opens, so when SQL debugging is on the SQL logger is in place
      // before any database work starts.
      setupSqlLogging();

      // Throws an AppException when no database driver is configured, before anything else touches
      // the database.
      startDataSource();
      try {

         // Schema update and seeding run only when the updater is not skipped, this node is the
         // cluster master and the role is not exactly "slave"; other nodes use the schema as they
         // find it. The updater runs before the seeder, so seed data goes into the updated schema.
         if (!SystemProperties.getInstance().isSkipUpdater() && com.valvizo.system.ClusteringDescriptor.getInstance().isMaster() && !SystemProperties.getInstance().getGTXClusterRole().equals("slave")) {
            log.info("Performing database schema check");
            Updater updater = new Updater(ValviZoDataSource.getInstance(), ValviZoDatabase.goprintdb);
            updater.runUpdater();

            Seeder seeder = new Seeder(ValviZoDataSource.getInstance());
            seeder.runSeeder();
         } else {
            log.info("Skipping schema check and data updates");
         }

         // Attached only after the schema check, so log events raised while updating and seeding
         // never reach these two appenders.
         setupExtraLogging();

         // A null vendor info found here aborts startup with an AppException, which the handlers
         // below turn into a closed database.
         loadSystemCaches();

      } catch (Exception ex) {
         // Closing also stops the database monitor and clears the connector data source cache
         // before the failure propagates.
         closeDataSources();
         throw ex;
      } catch (Throwable t) {
         closeDataSources();
         throw new RuntimeException(t);
      }
      
      // Proxy settings come from the system policy that loadSystemCaches has just cached.
      ProxyManager.getInstance().updateProxySettings(CacheManager.getSystemPolicyCache().getSystemPolicy());
      new UpdateHistoryManager().checkUpdateHistory();

      // Background threads start only once the caches are filled.
      SystemStatsThread.getInstance().start();
      NightlyProcessThread.getInstance().start();

      // A port already in use is only logged inside this call, so the remaining startup steps
      // still run.
      startServerListeners();

      ConnectorToGTXClientBean.getLocalInstance();
      // Both device listeners are made to run once the web server is up; stopService aborts them
      // before the web server stops.
      NetLinkClientListener.getInstance().ensureThreadStatus(true);
      ObvarenClientListener.getInstance().ensureThreadStatus(true);

      // Offline processing runs on every node except one whose cluster role is exactly "slave";
      // stopService aborts it whatever the role.
      if(!SystemProperties.getInstance().getGTXClusterRole().equals("slave"))
      OfflineProcessingThread.getInstance().start();

      SystemStatsCollectorThread.getInstance().start();

      // Online is reported only after every step above has returned without throwing.
      sendNotification(this.getClass().getName(), ServiceStateType.Online);

      //Start reschedule importing users
      rescheduleImportingUsers();

      // Start the thread that reports final device status.
      NetZcomDeviceStatusNotificationThread.getInstance().start();

      // The CPU thread monitor and the cloud PDF monitor start only when their flags are set;
      // stopService checks the same flags to abort them, so the flags must hold the same values at
      // stop as at start.
      if(SystemProperties.getInstance().isThreadMonitorActive())
         CPUThreadMonitor.getInstance().start();

      if(SystemProperties.getInstance().isCloudPrinting()) {
         CloudConvertToPDFMonitor.getInstance().start();
      }
      
   }
   
   /**
    * Maps each user-facing URL to a display label, built from the local host name, the configured
    * ports and vendor names from CacheManager.getVendor(). The two https URLs become one key when
    * the admin and client TLS ports are equal; e.g. both on 8443 leave a single entry labelled
    * with the Web client name, because that put runs last. An unresolvable host name is swallowed,
    * giving an empty map when the first lookup fails.
    */
   public Map<String, String> getUserURLs() {
      Map<String, String> map = new HashMap<String, String>();
      try {
         map.put("http://" + java.net.InetAddress.getLocalHost().getHostName() + ':' + SystemProperties.getInstance().getGTXListenerPort() + '/', "ValviZo " + CacheManager.getVendor().getControlCenterName());
         map.put("https://" + java.net.InetAddress.getLocalHost().getHostName() + ':' + SystemProperties.getInstance().getGTXAdminTLSPort() + '/', "ValviZo " + CacheManager.getVendor().getControlCenterName() + " TLS");
         map.put("https://" + java.net.InetAddress.getLocalHost().getHostName() + ':' + SystemProperties.getInstance().getGTXClientTLSPort() + '/', "ValviZo " + CacheManager.getVendor().getWebClientName() + " TLS");
      } catch (java.net.UnknownHostException e) {
      }

      return map;
   }

   /**
    * A final stats task runs first, then device listeners, the web server and background threads
    * are stopped, and the data sources are closed after all of them. An exception from any step
    * skips the steps after it, including the close and the Idle notification.
    */
   public void stopService() throws Exception {
      new SystemStatsNightlyTask().performTask();
      
      log.info("Stopping ValviZo GTX version " + Version.getFullVersion());

      NetLinkClientListener.getInstance().abort();
      ObvarenClientListener.getInstance().abort();
      closeServerListeners();
      NightlyProcessThread.getInstance().abort();
      OfflineProcessingThread.getInstance().abort();
      NetZcomDeviceStatusNotificationThread.getInstance().abort();

      // Connections held by the connector controller are shut down after the threads above have
      // been told to stop.
      com.valvizo.connector.transerver.cbord.odysseypcs.OdysseyPCSController.shutdownAllConnections();

      SystemStatsCollectorThread.getInstance().shutdown();

      if(SystemProperties.getInstance().isThreadMonitorActive())
         CPUThreadMonitor.getInstance().abort();

      if(SystemProperties.getInstance().isCloudPrinting()) {
         CloudConvertToPDFMonitor.getInstance().abort();
      }
      
      // Runs only after every listener and thread above has been told to stop.
      closeDataSources();

      sendNotification(this.getClass().getName(), ServiceStateType.Idle);
   }

   /**
    * Adds a database appender and an email appender to the com.valvizo logger, so every logger
    * under that name feeds them. Level.toLevel returns the given default for an unrecognized name,
    * e.g. a blank or misspelt setting gives WARN for the database and ERROR for email. Each call
    * adds a fresh pair, so a second call would deliver each event twice.
    */
   private void setupExtraLogging() {
      org.apache.log4j.Logger appLogger = org.apache.log4j.Logger.getLogger("com.valvizo");

      GTXDatabaseAppender gtxDatabaseAppender = new GTXDatabaseAppender();
      gtxDatabaseAppender.setThreshold(Level.toLevel(SystemProperties.getInstance().getGTXLogLevelDatabase(), Level.WARN));
      appLogger.addAppender(gtxDatabaseAppender);

      GTXEmailAppender gtxEmailAppender = new GTXEmailAppender();
      gtxEmailAppender.setThreshold(Level.toLevel(SystemProperties.getInstance().getGTXLogLevelEmail(), Level.ERROR));
      appLogger.addAppender(gtxEmailAppender);
   }

   /**
    * Only when SQL debugging is on, SQL logging goes to sql.log in the logs directory with the
    * configured format; the include and pretty flags are passed to SQLLogger unchanged.
    */
   private void setupSqlLogging() {
      if (SystemProperties.getInstance().isGTXDebugSQL()) {
         String sqlLog4JFormatString = SystemProperties.getSQLLog4JFormatString();
         String sqlLogFileName = "sql.log";
         boolean logToRoot = SystemProperties.getInstance().isGTXDebugSQLInclude();
         boolean prettySQL = SystemProperties.getInstance().isGTXDebugSQLPretty();
         SQLLogger.configureSQLLogging(new File(SystemProperties.getInstance().getLogsDirectory(), sqlLogFileName), sqlLog4JFormatString, logToRoot, prettySQL);
      }
   }

   /**
    * Synchronized with closeDataSources, so opening and closing cannot interleave on one instance.
    * An empty driver class name means no database is configured: a banner is logged and an
    * AppException stops startup. A data source that is already open is not reopened.
    */
   private synchronized void startDataSource() throws Exception {
      if (SystemProperties.getInstance().getDbDriverClass().length() == 0) {
         // No database is configured.
         String err =
            "No database is configured.\n" +
            "Verify " + SystemProperties.getHomeDirectory().getAbsolutePath() + "/valvizo.cfg file exists and is valid,\n" +
            "or visit https://127.0.0.1:7767 now to configure the database.";
         log.error("\n******************************************************\n\n" + err + '\n' + "\n******************************************************\n");
         throw new AppException(err);
      }

      if (!ValviZoDataSource.getInstance().isOpen()) {
         ValviZoDataSource.getInstance().openSystemDataSource();
      }

      if (databaseMonitor == null) {
         // The monitor runs on its own thread named DatabaseMonitor, which is how it shows up in
         // thread dumps.
         databaseMonitor = new DatabaseMonitor(300000);
         Thread t = new Thread(databaseMonitor);
         t.setName("DatabaseMonitor");
         t.start();
      }
   }

   /**
    * Each step checks its own state first, so a monitor that was never created or a data source
    * that is already closed is simply passed over.
    */
   private synchronized void closeDataSources() {
      if (databaseMonitor != null) {
         databaseMonitor.abort();
      }
      if (ValviZoDataSource.getInstance().isOpen()) {
         ValviZoDataSource.getInstance().close();
      }
      ConnectorDataSourceManager.closeAndClearCache();
   }

   /**
    * Builds Jetty with five connectors on one thread pool: plain HTTP on the listener and payment
    * ports, and TLS on the admin, client and secure payment ports. Nothing happens when a server
    * already exists and is started. SSO filters are added after server.start returns or fails to
    * bind, on the servlet handler of the web app it created.
    */
   private synchronized void startServerListeners() throws Exception {
      if ((server == null) || (!server.isStarted())) {
         // Set as a JVM-wide property before the web app starts, so Jasper reads it when it sets
         // up JSP compilation.
         System.setProperty("org.apache.jasper.compiler.disablejsr199","true");

         final QueuedThreadPool threadPool = new QueuedThreadPool();
         threadPool.setMaxThreads(WEBLISTENER_MAX_THREADS);
         server = new Server(threadPool);
         // Jetty registers a JVM shutdown hook that stops this server when the process exits.
         server.setStopAtShutdown(true);

         SystemProperties sysProps = SystemProperties.getInstance();

         int port                           = sysProps.getGTXListenerPort();
         int adminTlsPort                   = sysProps.getGTXAdminTLSPort();
         int clientOnlyTlsPort              = sysProps.getGTXClientTLSPort();
         int secureNetZcorePayPort          = sysProps.getNetzcorePayListnerSecurePort();
         int netZcorePayPort                = sysProps.getNetzcorePayListnerPort();
         // Fixed to true, so the plain payment connector below is always added.
         boolean isNetZCorePayPayEnabled    = true;

         log.info(CacheManager.getVendor().getVendorName() + " Transaction Server (" + CacheManager.getVendor().getGTXName() + ") version " + Version.getFullVersion() + " listening on base port " + port);
         log.info("Web interface serving from " + sysProps.getGTXWebRoot());
         log.info(CacheManager.getVendor().getVendorName() + ' ' + CacheManager.getVendor().getControlCenterName() + " listening at https://" + sysProps.getGTXHostname() + ':' + adminTlsPort);
         log.info(CacheManager.getVendor().getVendorName() + ' ' + CacheManager.getVendor().getWebClientName() + " listening at https://" + sysProps.getGTXHostname() + ':' + clientOnlyTlsPort);

         String keyStoreFilename = sysProps.getGTXTLSKeystoreFilename();
         File   keyFile          = new File(keyStoreFilename);

         // On first run, or whenever the keystore file is missing, a self-signed certificate is
         // written to that path before it is loaded.
         if (!keyFile.exists()) {
            log.info("Generating self-signed TLS Certificate to " + keyFile.getCanonicalPath() + " on first run...");
            new DefaultCertificateGenerator().generateDefaultCertificate(keyFile);
         }

         String keyPassword = sysProps.getTLSKeyPassword();
         // One SSL context serves all three TLS connectors, so they present the same certificate
         // and the same protocol and cipher rules.
         SslContextFactory.Server secureContext = new SslContextFactory.Server();
         secureContext.setKeyStorePath(keyFile.getAbsolutePath());
         secureContext.setKeyStorePassword(keyPassword);
        
         //Use TLSv1.2 and exclude legacy SSL protocols and weak cipher suites
         secureContext.setProtocol("TLSv1.2");
         secureContext.addExcludeProtocols( "SSL", "SSLv2","SSLv3");
         secureContext.setExcludeCipherSuites(
                 "SSL_RSA_WITH_RC4_128_SHA",
                 "SSL_RSA_WITH_3DES_EDE_CBC_SHA",
                 "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
                 "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
                 "SSL_RSA_WITH_RC4_128_MD5",
                 "SSL_DH_anon_WITH_RC4_128_MD5",
                 "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA",
                 "SSL_RSA_WITH_NULL_SHA",
                 "SSL_RSA_WITH_NULL_MD5",
                 "SSL_RSA_WITH_DES_CBC_SHA",
                 "SSL_DHE_RSA_WITH_DES_CBC_SHA",
                 "SSL_DHE_DSS_WITH_DES_CBC_SHA",
                 "SSL_DH_anon_WITH_DES_CBC_SHA",
                 "SSL_RSA_EXPORT_WITH_RC4_40_MD5",
                 "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5",
                 "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
                 "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
                 "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
                 "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA"
         );


         // Each connector gets its own HttpConfiguration with the same sizes: a 32,768-byte output
         // buffer and 8,192-byte request and response headers; the server version is sent and the
         // Date header is not.
         HttpConfiguration httpListenerConfig = new HttpConfiguration();
         httpListenerConfig.setSecureScheme("http");
         httpListenerConfig.setSecurePort(port);
         httpListenerConfig.setOutputBufferSize(32768);
         httpListenerConfig.setRequestHeaderSize(8192);
         httpListenerConfig.setResponseHeaderSize(8192);
         httpListenerConfig.setSendServerVersion(true);
         httpListenerConfig.setSendDateHeader(false);
         ServerConnector listenerPortConnector = new ServerConnector(server, new HttpConnectionFactory(httpListenerConfig));
         listenerPortConnector.setPort(port);
         // Jetty idle timeouts are in milliseconds: 300 * 100 = 30,000 ms, so a connection idle
         // for 30 seconds is closed; every connector uses this value.
         listenerPortConnector.setIdleTimeout(300 * 100);
         server.addConnector(listenerPortConnector);

         if(isNetZCorePayPayEnabled) {
            HttpConfiguration httpNetZcorePayConfig = new HttpConfiguration();
            httpNetZcorePayConfig.setSecureScheme("http");
            httpNetZcorePayConfig.setSecurePort(netZcorePayPort);
            httpNetZcorePayConfig.setOutputBufferSize(32768);
            httpNetZcorePayConfig.setRequestHeaderSize(8192);
            httpNetZcorePayConfig.setResponseHeaderSize(8192);
            httpNetZcorePayConfig.setSendServerVersion(true);
            httpNetZcorePayConfig.setSendDateHeader(false);
            ServerConnector netZcorePayPortConnector = new ServerConnector(server, new HttpConnectionFactory(httpNetZcorePayConfig));
            netZcorePayPortConnector.setPort(netZcorePayPort);
            netZcorePayPortConnector.setIdleTimeout(300 * 100);
            server.addConnector(netZcorePayPortConnector);
         }

         HttpConfiguration httpsAdminTlsConfig = new HttpConfiguration();
         httpsAdminTlsConfig.setSecureScheme("https");
         httpsAdminTlsConfig.setSecurePort(adminTlsPort);
         httpsAdminTlsConfig.setOutputBufferSize(32768);
         httpsAdminTlsConfig.setRequestHeaderSize(8192);
         httpsAdminTlsConfig.setResponseHeaderSize(8192);
         httpsAdminTlsConfig.setSendServerVersion(true);
         httpsAdminTlsConfig.setSendDateHeader(false);
         // Passing secureContext ahead of the HTTP factory makes Jetty put a TLS connection
         // factory in front of HTTP on this port.
         ServerConnector adminTlsPortConnector = new ServerConnector(server,secureContext, new HttpConnectionFactory(httpsAdminTlsConfig));
         adminTlsPortConnector.setPort(adminTlsPort);
         adminTlsPortConnector.setIdleTimeout(300 * 100);
         server.addConnector(adminTlsPortConnector);

         HttpConfiguration httpsClientOnlyTlsConfig = new HttpConfiguration();
         httpsClientOnlyTlsConfig.setSecureScheme("https");
         httpsClientOnlyTlsConfig.setSecurePort(clientOnlyTlsPort);
         httpsClientOnlyTlsConfig.setOutputBufferSize(32768);
         httpsClientOnlyTlsConfig.setRequestHeaderSize(8192);
         httpsClientOnlyTlsConfig.setResponseHeaderSize(8192);
         httpsClientOnlyTlsConfig.setSendServerVersion(true);
         httpsClientOnlyTlsConfig.setSendDateHeader(false);
         ServerConnector clientOnlyTlsPortConnector = new ServerConnector(server, secureContext, new HttpConnectionFactory(httpsClientOnlyTlsConfig));
         clientOnlyTlsPortConnector.setPort(clientOnlyTlsPort);
         clientOnlyTlsPortConnector.setIdleTimeout(300 * 100);
         server.addConnector(clientOnlyTlsPortConnector);

         HttpConfiguration httpsSecureNetZcorePayConfig = new HttpConfiguration();
         httpsSecureNetZcorePayConfig.setSecureScheme("https");
         httpsSecureNetZcorePayConfig.setSecurePort(secureNetZcorePayPort);
         httpsSecureNetZcorePayConfig.setOutputBufferSize(32768);
         httpsSecureNetZcorePayConfig.setRequestHeaderSize(8192);
         httpsSecureNetZcorePayConfig.setResponseHeaderSize(8192);
         httpsSecureNetZcorePayConfig.setSendServerVersion(true);
         httpsSecureNetZcorePayConfig.setSendDateHeader(false);
         ServerConnector secureNetZcorePayPortConnector = new ServerConnector(server, secureContext, new HttpConnectionFactory(httpsSecureNetZcorePayConfig));
         secureNetZcorePayPortConnector.setPort(secureNetZcorePayPort);
         secureNetZcorePayPortConnector.setIdleTimeout(300 * 100);
         server.addConnector(secureNetZcorePayPortConnector);

         // Jetty's temp directory for this web app, under the system temp directory; mkdirs
         // creates missing parents and does nothing when the folder already exists.
         File tempWebFolder = new File(SystemProperties.getTempDirectory(), "ccweb");
         tempWebFolder.mkdirs();

         WebAppContext webapp = new WebAppContext();
         // JSP support: the annotation configuration runs the container initializers, Jasper's
         // among them, which sets up JSP compilation and finds the tag libraries.
         Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());

         // A webdefault.xml in the home directory, when present, replaces Jetty's built-in default
         // descriptor; otherwise Jetty's own defaults apply.
         if (new File(SystemProperties.getHomeDirectory(), "webdefault.xml").exists()) {
            webapp.setDefaultsDescriptor(new File(SystemProperties.getHomeDirectory(), "webdefault.xml").getAbsolutePath());
         }

         webapp.setTempDirectory(tempWebFolder);
         webapp.setContextPath("/");
         webapp.setWar(sysProps.getGTXWebRoot());

         // An empty URLClassLoader whose parent is the current context loader; with parent
         // priority off, the web app's own classes are looked up before the parent's.
         java.net.URLClassLoader classLoader = new java.net.URLClassLoader(
                 new java.net.URL[] {},
                 Thread.currentThread().getContextClassLoader()
         );
   
         webapp.setClassLoader(classLoader);
         webapp.setParentLoaderPriority(false);
         webapp.setExtractWAR(true);

         //Container jars matching this pattern are scanned, all other container jars will be ignored.
         webapp.setAttribute(
             "org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", 
             ".*/[^/]*servlet-api-[^/]*\\.jar$|.*/javax.servlet.jsp.jstl-.*\\.jar$|.*/[^/]*taglibs.*\\.jar$|"
                     + ".*/[^/]*jetty.apache-jsp-[^/]*\\.jar$|"
         );


         ContextHandlerCollection contexts = new ContextHandlerCollection();
         contexts.addHandler(webapp);

         HandlerCollection handlers = new HandlerCollection();
         // Access logging is added only in verbose mode; otherwise the handler collection holds
         // just the web app context.
         if (SystemProperties.getInstance().isVerboseEnabled()) {
        	 RequestLogHandler requestLogHandler = new RequestLogHandler();
             // Jetty puts the date in place of yyyy_mm_dd in the file name and starts a new file
             // each day, keeping five days; requests under the ignored paths are not logged and
             // times are written in GMT.
             NCSARequestLog requestLog = new NCSARequestLog(new File(SystemProperties.getInstance().getLogsDirectory(), "webaccess-yyyy_mm_dd.log").getAbsolutePath());
             requestLog.setRetainDays(5);
	         requestLog.setIgnorePaths(new String[] {"/images/*", "/common/*", "/branding/*", "/vendorlogo", "/clientpopupmessage/*"});
	         requestLog.setAppend(true);
	         requestLog.setExtended(true);
	         requestLog.setLogTimeZone("GMT");
	         requestLogHandler.setRequestLog(requestLog);	         
	         handlers.setHandlers(new Handler[] { contexts, requestLogHandler});
         } else
        	handlers.setHandlers(new Handler[] { contexts});

         server.setHandler(handlers);
       
         // Only a BindException, meaning a port is taken, is caught and logged; other start
         // failures propagate out of startService.
         try {
            server.start();
            log.info("Server online at: " + new Date());
         } catch(BindException e) {
            log.info("Listeners failed to start up: " + e.toString());
         }

         initializeSSOFilters(webapp);
      }
   }

   /**
    * Does nothing when SSO is disabled in system properties. The SSO type comes from the cached
    * system policy, so loadSystemCaches must have run first. CAS and NTLM each add their own
    * filters, and every type other than Default also gets the token validation filter.
    */
   private synchronized void initializeSSOFilters(WebAppContext webAppContext) {
      if(SystemProperties.getInstance().isSSODisabled() == true)
         return;

      String pathSpecs[] = {"/action/*","/user/*"};
      SSOAuthType authType = CacheManager.getSystemPolicyCache().getSystemPolicy().getSsoAuthType();
      if (authType.equals(SSOAuthType.CAS)) {
         Map<String, String> ccInitParams = new HashMap<String, String>();
         AdminSubSystem adminSubSystem = new AdminSubSystem();
         // One path spec per admin action class, each built by Action.getActionURI; an empty class
         // list gives an empty array.
         String[] adminPathSpecs       = new String[adminSubSystem.getActionClasses().size()];
         for (int i=0; i< adminSubSystem.getActionClasses().size(); i++) { //Get all urls from Admin subsystem
             adminPathSpecs[i] = Action.getActionURI(adminSubSystem.getActionClasses().get(i));
         }
         
         int adminTLSPort = SystemProperties.getInstance().getGTXAdminTLSPort();
         int clientTLSPort = SystemProperties.getInstance().getGTXClientTLSPort();
         String gtxHostName = SystemProperties.getInstance().getGTXHostname();
        
         ccInitParams.put("casServerLoginUrl", CacheManager.getSystemPolicyCache().getSystemPolicy().getCasServerLoginUrl());
         ccInitParams.put("service", "https://" + gtxHostName + ':' + adminTLSPort + "/action/InitialAction");
         ccInitParams.put("casServerUrlPrefix", CacheManager.getSystemPolicyCache().getSystemPolicy().getCasServerUrlPrefix());
         
         // Authentication and ticket validation share ccInitParams, so both use the same CAS
         // server and the same service URL.
         FilterHolder authFilterHolder = new FilterHolder(org.jasig.cas.client.authentication.AuthenticationFilter.class);
         authFilterHolder.setName("CAS Control Center Authentication Filter");
         authFilterHolder.setInitParameters(ccInitParams);
         FilterMapping authFilterMap = new FilterMapping();
         authFilterMap.setFilterName("CAS Control Center Authentication Filter");
         authFilterMap.setPathSpecs(adminPathSpecs);
         webAppContext.getServletHandler().addFilter(authFilterHolder, authFilterMap);
         
         FilterHolder ticketValidationfilter = new FilterHolder(org.jasig.cas.client.validation.Cas10TicketValidationFilter.class);
         ticketValidationfilter.setName("CAS Control Center Ticket Validation Filter");
         ticketValidationfilter.setInitParameters(ccInitParams);
         FilterMapping ticketValidationfilterMap = new FilterMapping();
         ticketValidationfilterMap.setFilterName("CAS Control Center Ticket Validation Filter");
         ticketValidationfilterMap.setPathSpecs(adminPathSpecs);
         webAppContext.getServletHandler().addFilter(ticketValidationfilter, ticketValidationfilterMap);
         
         //Add CAS filters for WebClient
         Map<String, String> wcInitParams = new HashMap<String, String>();

         wcInitParams.put("casServerLoginUrl", CacheManager.getSystemPolicyCache().getSystemPolicy().getCasServerLoginUrl());
         wcInitParams.put("service", "https://" + gtxHostName + ':' + clientTLSPort + "/action/user/UserLoginAction");
         wcInitParams.put("casServerUrlPrefix", CacheManager.getSystemPolicyCache().getSystemPolicy().getCasServerUrlPrefix());

         FilterHolder wcAuthFilterHolder = new FilterHolder(org.jasig.cas.client.authentication.AuthenticationFilter.class);
         wcAuthFilterHolder.setName("CAS WebClient Authentication Filter");
         wcAuthFilterHolder.setInitParameters(wcInitParams);
         FilterMapping wcAuthFilterMap = new FilterMapping();
         wcAuthFilterMap.setFilterName("CAS WebClient Authentication Filter");
         wcAuthFilterMap.setPathSpecs(new String[]{"/action/user/*","/user/*"});
         webAppContext.getServletHandler().addFilter(wcAuthFilterHolder, wcAuthFilterMap);

         FilterHolder wcTicketValidationfilter = new FilterHolder(org.jasig.cas.client.validation.Cas10TicketValidationFilter.class);
         wcTicketValidationfilter.setName("CAS WebClient Ticket Validation Filter");
         wcTicketValidationfilter.setInitParameters(wcInitParams);
         FilterMapping wcTicketValidationfilterMap = new FilterMapping();
         wcTicketValidationfilterMap.setFilterName("CAS WebClient Ticket Validation Filter");
         wcTicketValidationfilterMap.setPathSpecs(new String[]{"/action/user/*","/user/*"});
         webAppContext.getServletHandler().addFilter(wcTicketValidationfilter, wcTicketValidationfilterMap);

         FilterHolder requestWrapperFilter = new FilterHolder(org.jasig.cas.client.util.HttpServletRequestWrapperFilter.class);
         requestWrapperFilter.setName("CAS HttpServletRequest Wrapper Filter");
         FilterMapping requestWrapperMapping = new FilterMapping();
         requestWrapperMapping.setFilterName("CAS HttpServletRequest Wrapper Filter");
         requestWrapperMapping.setPathSpecs(pathSpecs);
         webAppContext.getServletHandler().addFilter(requestWrapperFilter, requestWrapperMapping);
      } else if(authType.equals(SSOAuthType.NTLM)) {
         // Register the Windows negotiate security filter
         Map<String, String> initParams = new HashMap<>();
         initParams.put("securityFilterProviders","waffle.servlet.spi.NegotiateSecurityFilterProvider");
         initParams.put("waffle.servlet.spi.NegotiateSecurityFilterProvider/protocols", "NTLM   Negotiate");
        
         // Start waffle security filter
         FilterHolder ntlmFilter = new FilterHolder(waffle.servlet.NegotiateSecurityFilter.class);
         ntlmFilter.setName("NTLM SecurityFilter");
         ntlmFilter.setInitParameters(initParams);
         
         FilterMapping ntlmFilterMapping = new FilterMapping();
         ntlmFilterMapping.setFilterName("NTLM SecurityFilter");
         ntlmFilterMapping.setServletName("WebDispatchActionServlet");
         ntlmFilterMapping.setPathSpecs(pathSpecs);
         webAppContext.getServletHandler().addFilter(ntlmFilter, ntlmFilterMapping);
         
         // Outside verbose mode the negotiate filter and provider loggers are switched off.
         if (!SystemProperties.getInstance().isVerboseEnabled()) {
            org.apache.log4j.Logger.getLogger(NegotiateSecurityFilter.class).setLevel(Level.OFF);
            org.apache.log4j.Logger.getLogger(NegotiateSecurityFilterProvider.class).setLevel(Level.OFF);
         }
      }
         
      if (!authType.equals(SSOAuthType.Default)) {
         FilterHolder valviZoTokenValidationFilter = new FilterHolder(com.valvizo.servlet.SSOValviZoTokenValidationFilter.class);
         valviZoTokenValidationFilter.setName("netZcoreToken Validation Filter");
         FilterMapping tokenMapping = new FilterMapping();
         tokenMapping.setFilterName("netZcoreToken Validation Filter");
         tokenMapping.setPathSpecs(pathSpecs);
         webAppContext.getServletHandler().addFilter(valviZoTokenValidationFilter,tokenMapping);
      }
   }

   /**
    * The message servlet is shut down before Jetty stops; the stop is skipped when no server
    * exists or it is not started.
    */
   private synchronized void closeServerListeners() throws InterruptedException, Exception {
      WebClientMessageServlet.shutdown();
      if ((server != null) && (server.isStarted())) {
         server.stop();
      }
   }

   /**
    * Runs in one new SQL unit of work, ended in the finally block whether each step succeeds or
    * throws. The system policy is cached first because the license data and the branding key read
    * it. A null vendor info is still stored in its cache before the AppException stops the method,
    * so every step after it is skipped.
    */
   private synchronized void loadSystemCaches() throws AppException {
      SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
      try {
         sqlWorkUnit.begin();
         SystemPolicy systemPolicy = new SystemPolicyDataBean(sqlWorkUnit).getSystemPolicy();
         // A missing policy row yields a default SystemPolicy, so nothing below sees null here.
         if (systemPolicy == null) {
            systemPolicy = new SystemPolicy();
         }

         CacheManager.getSystemPolicyCache().setSystemPolicy(systemPolicy);

         Timestamp licensedDate = systemPolicy.getLicensedDate();
         // With no stored licensed date, the current time is used for the license data.
         if (licensedDate == null) {
            licensedDate = new Timestamp(System.currentTimeMillis());
         }
         LicenseData licenseData = new LicenseData(systemPolicy.getLicenseKey(), systemPolicy.getSerialNo(), licensedDate);
         licenseData.logFullLicenseStatusMsg();
         CacheManager.getLicenseDataCache().setLicenseData(licenseData);

         BaseVendorInfo vendorInfo = new VendorInfoManager().determineVendorInfo();
         CacheManager.getVendorLogoCache().setVendorInfo(vendorInfo);

         // BEGIN sanity check.
         if (vendorInfo == null) {
            throw new AppException("Mid-way through startup and things are not good. "
                + "Make sure a temp directory exists and that we have permissions to installation folder,"
                + " temp directory, spooler directory, and print queues.");
         }

         // The name data is built from every DNS row read in this unit of work and cached as one
         // object.
         List<DNS> dnsList = new DNSDataBean(sqlWorkUnit).getAllDNSs();
         IPNameData ipNameData = IPNameData.createFrom(dnsList);
         CacheManager.getIPNameDataCache().setIpNameData(ipNameData);

         // Branding is looked up by the key stored in the system policy.
         int brandingKey = systemPolicy.getControlCenterBrandingKey();
         ControlCenterBranding branding = new ControlCenterBrandingDataBean(sqlWorkUnit).getControlCenterBranding(brandingKey);
         CacheManager.getControlCenterBrandingCache().setControlCenterBranding(branding);

         java.util.List<PrintServer> printServerList = new PrintServerDataBean(sqlWorkUnit).getAllPrintServers();
         CacheManager.getPrintServerCache().buildCache(printServerList);

         java.util.List<PrintQueue> printQueueList = new PrintQueueDataBean(sqlWorkUnit).getAllPrintQueues();
         CacheManager.getPrintQueueCache().put(printQueueList);

         java.util.List<PrintQueueACLEntry> printQueueACLList = new PrintQueueACLDataBean(sqlWorkUnit).getAllPrintQueueACLEntries();
         CacheManager.getPrintQueueACLCache().buildCache(printQueueACLList);

         java.util.List<ValviZoClass> valviZoClassList = new ValviZoClassDataBean(sqlWorkUnit).getAllClasses();
         CacheManager.getValviZoClassNameCache().buildCache(valviZoClassList);

         // Client settings and brandings are read separately and built into a single cache
         // together.
         java.util.List<ClientSettings> clientSettingsList = new ClientSettingsDataBean(sqlWorkUnit).getAllClientSettings();
         java.util.List<ClientBranding> clientBrandingList = new ClientBrandingDataBean(sqlWorkUnit).getAllClientBrandings();
         CacheManager.getClientSettingsCache().buildCache(clientSettingsList, clientBrandingList);

         CreditCardGateway activeGateway = new CreditCardGatewayDataBean(sqlWorkUnit).getActiveGateway();
         // The gateway cache is updated only when an active gateway exists; otherwise it keeps
         // whatever it already held.
         if (activeGateway != null) {
            CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(activeGateway);
         }

         new PayStationQueuesDataBean().getAllPayStationQueues();

         // Discounts come from up to twelve system property entries, parsed by getDiscountList.
         java.util.List<PrintJobDiscount> discountList = getDiscountList();
         CacheManager.getPrintJobDiscountCache().addList(discountList);

         // Looked up by the fixed default admin account key and kept in CacheManager for later
         // use.
         String adminAccountID = new AccountDataBean().getAccountID(Account.DEFAULT_ADMIN_ACCOUNT_KEY);
         CacheManager.getInstance().setAdminAccountID(adminAccountID);
      } finally {
         sqlWorkUnit.end();
      }
   }

   /**
    * Reads the PrintjobDiscount1 to PrintjobDiscount12 properties in that order and keeps each
    * entry parseDiscountEntry accepts. Entry 1 gates the rest: when it is null none are read, even
    * if later entries are set. An exception stops reading and returns the discounts gathered so
    * far; its message is logged at INFO only when debug logging is enabled.
    */
   private java.util.List<PrintJobDiscount> getDiscountList() {
      java.util.List<PrintJobDiscount> list = new ArrayList<PrintJobDiscount>();

      try {
         if (SystemProperties.getInstance().getPrintjobDiscount1() != null) {
            PrintJobDiscount printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount1());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount2());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount3());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount4());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount5());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount6());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount7());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount8());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount9());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount10());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount11());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }

            printJobDiscount = parseDiscountEntry(SystemProperties.getInstance().getPrintjobDiscount12());
            if (printJobDiscount != null) {
               list.add(printJobDiscount);
            }
         }
      } catch (Exception ex) {
         if (log.isDebugEnabled()) {
            log.info("Exception when getting discount list: " + ex.toString());
         }
      }

      return list;
   }

   /**
    * Parses card type, description, prefix and whole-number percentage from pipe-separated text,
    * e.g. "GOLD|Gold card|54|10" gives prefix 54 and 10 percent. Null or empty input returns null.
    * String.split drops trailing empty fields, so "GOLD|Gold card|54|" has three fields, reading
    * the fourth throws and null is returned; a percentage such as "10.5" that Integer.parseInt
    * rejects also gives null. Fields after the fourth are ignored.
    */
   private PrintJobDiscount parseDiscountEntry(String discountString) {
      PrintJobDiscount discount = null;

      if (discountString != null && discountString.length() > 0) {
         try {
            // Escaped because split takes a regular expression, in which a bare | means
            // alternation.
            String fieldSeparator = "\\|";
            String[] discountFields = discountString.split(fieldSeparator);

            if (discountFields[0] != null && discountFields[1] != null &&
                discountFields[2] != null && discountFields[3] != null) {

               discount = new PrintJobDiscount();

               discount.setCardType(discountFields[0]);
               discount.setCardDesc(discountFields[1]);
               discount.setPrefix(discountFields[2]);
               discount.setDiscountPercentage(Integer.parseInt(discountFields[3]));
            }
         }
         catch (Exception ex) {
            if (log.isDebugEnabled()) {
               log.info("Exception when splitting discount string: " + ex.toString());
            }
         }

      }

      return discount;
   }

   /**
    * Restarts the import directory watch only when an import is scheduled and the stored directory
    * name is valid; otherwise no directory is watched after startup.
    */
   private void rescheduleImportingUsers() {

      // Start reschedule importing users, only if importing is scheduled and directory name in the repository is valid
      if (ImportUsersHelper.isImportUsersScheduled() && ImportUsersHelper.isValidDirectoryName()) {
         ScheduleImportUsersHelper helper = new ScheduleImportUsersHelper();
         // Start the watch thread on the default import directory
         helper.watchDirectoryPath(ImportUsersHelper.getDefaultAccountImport().getImportDirName());
      }
   }
}
