/*
 * Holds the program's settings in one shared Properties object. open reads them from the settings
 * file below the home folder, the setters change them in memory, and save writes them back. Typed
 * getters read a key and trim its value, falling back to a fixed default when the key is absent;
 * the number and flag getters also fall back when the value is blank. Path getters resolve
 * relative values against the home folder. Until open succeeds the settings are empty, so every
 * setting getter returns its default.
 */
package com.valvizo.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The settings of the whole program, read from and saved to ${application.home}/valvizo.cfg as
 * key=value lines. Each getter names its key and the value used when the key is absent; relative
 * paths are taken below the home folder.
 */
public class SystemProperties {

    public static final String CONFIG_FILENAME = "valvizo.cfg";

    /**
     * Created eagerly when the class loads, and the private constructor leaves getInstance as the
     * only way to reach it.
     */
    private static final SystemProperties instance = new SystemProperties();

    /**
     * volatile because open replaces the whole object rather than changing it. Threads reading
     * settings therefore see either the old set or the new one, never one still being loaded.
     */
    private volatile Properties properties = new Properties();

    private SystemProperties() {
    }

    public static SystemProperties getInstance() {
        return instance;
    }

    /** The program's home folder: the system property application.home, else the working folder. */
    public static File getHomeDirectory() {
        // The path is made absolute against the working folder at the time of each call, so every
        // derived folder and the settings file follow it.
        return new File(System.getProperty("application.home", ".")).getAbsoluteFile();
    }

    public static File getTempDirectory() {
        // The temp, lib and printdrivers folders are fixed names below the home folder and are not
        // created here.
        return new File(getHomeDirectory(), "temp");
    }

    public static File getLibraryDirectory() {
        return new File(getHomeDirectory(), "lib");
    }

    public static File getPrintDriverDirectory() {
        return new File(getHomeDirectory(), "printdrivers");
    }

    /**
     * These Log4j layout patterns are constants and are not read from the settings.
     */
    public static String getDefaultLog4JFormatString() {
        return "%d{ISO8601} %-5p [%t] %c{1} - %m%n";
    }

    public static String getSQLLog4JFormatString() {
        return "%d{ISO8601} [%t] %m%n";
    }

    public static File getConfigFile() {
        return new File(getHomeDirectory(), CONFIG_FILENAME);
    }

    /** (Re)reads valvizo.cfg; a missing or unreadable file is an error. */
    public void open() throws IOException {
        File file = getConfigFile();
        // A missing file throws FileNotFoundException before anything is read, leaving the current
        // settings untouched.
        if (!file.isFile()) {
            throw new FileNotFoundException("Settings file not found: " + file.getAbsolutePath());
        }
        // Loading goes into a fresh object that replaces the shared one only after load finishes,
        // so a read error leaves the previous settings in place.
        Properties loaded = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            loaded.load(in);
        }
        properties = loaded;
    }

    /**
     * Writes the settings back to valvizo.cfg: the lines of a set key get its value, keys that the
     * file does not hold yet are added at its end, and comments and other lines are kept.
     */
    public synchronized void save() throws IOException {
        File file = getConfigFile();
        // lines gathers the new file contents in order. written records which keys already got
        // their line, so a key that appears twice in the file is written once, at its first place,
        // and its later lines are dropped.
        List<String> lines = new ArrayList<String>();
        Set<String> written = new LinkedHashSet<String>();
        if (file.isFile()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                for (String line; (line = reader.readLine()) != null;) {
                    String trimmed = line.trim();
                    // Only a line with = after at least one character yields a key. Comments,
                    // blank lines, lines starting with = and keys not held in memory are copied
                    // unchanged. For example, the line db.url = old becomes db.url=new when db.url
                    // is set to new.
                    int eq = trimmed.indexOf('=');
                    String key = eq > 0 ? trimmed.substring(0, eq).trim() : null;
                    if (key != null && !trimmed.startsWith("#") && properties.containsKey(key)) {
                        if (written.add(key)) {
                            lines.add(key + '=' + escape(properties.getProperty(key)));
                        }
                    } else {
                        lines.add(line);
                    }
                }
            }
        }
        // Keys held in memory but absent from the file are appended after all existing lines.
        for (String key : properties.stringPropertyNames()) {
            if (!written.contains(key)) {
                lines.add(key + '=' + escape(properties.getProperty(key)));
            }
        }
        // The file is rewritten only after it has been read fully, because FileWriter truncates it
        // on opening.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            for (String line : lines) {
                writer.println(line);
            }
        }
    }

    /**
     * Properties.load reads a backslash as an escape, so each one is doubled to read back as it
     * was set: C:\data is saved as C:\\data.
     */
    private static String escape(String value) {
        return value.replace("\\", "\\\\");
    }

    /**
     * Returns the trimmed stored value, or the default untouched when the key is absent. A stored
     * value of only spaces comes back as an empty string, not the default.
     */
    private String getString(String key, String defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : value.trim();
    }

    /**
     * Absent or blank keys give the default, so a blank node.listener.port yields 7767, while a
     * value such as abc throws NumberFormatException to the caller.
     */
    private int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    private long getLong(String key, long defaultValue) {
        String value = getString(key, null);
        return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value);
    }

    /**
     * Follows the same absent-or-blank rule as getInt, but parses with Double.parseDouble.
     */
    private double getDouble(String key, double defaultValue) {
        String value = getString(key, null);
        return value == null || value.isEmpty() ? defaultValue : Double.parseDouble(value);
    }

    /**
     * Boolean.parseBoolean never throws: true in any letter case gives true, and any other
     * non-blank text, such as yes, gives false.
     */
    private boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    /** A path setting; a relative one lies below the home folder. */
    private File getPath(String key, String defaultValue) {
        // An absolute value is used as is, while agent.archive.folder=archive becomes the archive
        // folder below the home folder.
        File file = new File(getString(key, defaultValue));
        return file.isAbsolute() ? file : new File(getHomeDirectory(), file.getPath());
    }

    /**
     * Serves as a hostname default. If the local host name cannot be resolved, the lookup's
     * exception is caught and localhost is returned.
     */
    private static String getLocalHostAddressName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException ex) {
            return "localhost";
        }
    }

    /**
     * Fixed below the home folder; unlike the path getters further down, no setting changes it.
     */
    public File getLogsDirectory() {
        return new File(getHomeDirectory(), "logs");
    }

    /** Milliseconds since this program started. */
    public long getUptime() {
        return ManagementFactory.getRuntimeMXBean().getUptime();
    }

    /**
     * The setters change only the in-memory settings; nothing reaches the file until save is
     * called.
     */
    public void setNodeWebPassword(String password) {
        properties.setProperty("node.web.password", password);
    }

    public void setNodeWebAllowRemote(boolean allowRemote) {
        // Stored as the text true or false, which getBoolean reads back.
        properties.setProperty("node.web.allow.remote", String.valueOf(allowRemote));
    }

    public void setNodeWebRemoteAllowed(String hosts) {
        properties.setProperty("node.web.remote.allowed", hosts);
    }

    public String getValviZoLogLevel() {
        return getString("valvizo.log.level", "INFO");
    }

    public boolean isVerboseEnabled() {
        return getBoolean("verbose", false);
    }

    public boolean isExtremeLoggingEnabled() {
        return getBoolean("extreme.logging.enabled", false);
    }

    public String getLocalHostname() {
        // The default is computed before getString runs, so the host name lookup happens on every
        // call, even when local.hostname is set.
        return getString("local.hostname", getLocalHostAddressName());
    }

    public String getClasspathExtra() {
        return getString("classpath.extra", "");
    }

    public int getNodeListenerPort() {
        return getInt("node.listener.port", 7767);
    }

    public int getNodeRemotePort() {
        return getInt("node.remote.port", 7766);
    }

    public String getNodeWebRoot() {
        // Returns the resolved path as a string, so a relative default such as webapps/node comes
        // back below the home folder.
        return getPath("node.web.root", "webapps/node").getPath();
    }

    public boolean getExtractWAR() {
        return getBoolean("extract.war", false);
    }

    public String getNodeWebPassword() {
        return getString("node.web.password", "");
    }

    public boolean isNodeWebAllowRemote() {
        return getBoolean("node.web.allow.remote", false);
    }

    public String getNodeWebRemoteAllowed() {
        return getString("node.web.remote.allowed", "");
    }

    public String getNodeClusterHostname() {
        return getString("node.cluster.hostname", "");
    }

    public String getGTXHostname() {
        return getString("gtx.hostname", "localhost");
    }

    public int getGTXListenerPort() {
        return getInt("gtx.listener.port", 7780);
    }

    public int getGTXAdminTLSPort() {
        return getInt("gtx.admin.tls.port", 7782);
    }

    public int getGTXClientTLSPort() {
        return getInt("gtx.client.tls.port", 7783);
    }

    public String getGTXWebRoot() {
        return getPath("gtx.web.root", "webapps/gtx").getPath();
    }

    public String getGTXClusterRole() {
        return getString("gtx.cluster.role", "master");
    }

    public String getGTXLogLevelDatabase() {
        return getString("gtx.log.level.database", "WARN");
    }

    public String getGTXLogLevelEmail() {
        return getString("gtx.log.level.email", "ERROR");
    }

    public boolean isGTXDebugSQL() {
        return getBoolean("gtx.debug.sql", false);
    }

    public boolean isGTXDebugSQLInclude() {
        return getBoolean("gtx.debug.sql.include", false);
    }

    public boolean isGTXDebugSQLPretty() {
        return getBoolean("gtx.debug.sql.pretty", false);
    }

    public boolean isSkipUpdater() {
        return getBoolean("skip.updater", false);
    }

    public boolean isSSODisabled() {
        return getBoolean("sso.disabled", false);
    }

    public boolean isThreadMonitorActive() {
        return getBoolean("thread.monitor.active", false);
    }

    public int getThreadMonitoringInterval() {
        return getInt("thread.monitoring.interval", 60);
    }

    public boolean isNightlyReset() {
        return getBoolean("nightly.reset", false);
    }

    public boolean isSanitizeFilename() {
        return getBoolean("sanitize.filename", false);
    }

    public boolean isSuperAdminEnabled() {
        return getBoolean("super.admin.enabled", false);
    }

    public boolean isShowDevTools() {
        return getBoolean("show.dev.tools", false);
    }

    public boolean isCustomizationEnabled() {
        return getBoolean("customization.enabled", false);
    }

    public boolean isDevelopmentDatabaseMode() {
        // Unlike most flags here, this one and update.database default to true when unset.
        return getBoolean("development.database.mode", true);
    }

    public boolean isUpdateDatabase() {
        return getBoolean("update.database", true);
    }

    public String getGTXTLSKeystoreFilename() {
        // Resolved like the web roots, so a relative file name lies in the home folder.
        return getPath("gtx.tls.keystore.filename", "valvizo.keystore").getPath();
    }

    public String getTLSKeystorePassword() {
        return getString("tls.keystore.password", "changeit");
    }

    public String getTLSKeyPassword() {
        return getString("tls.key.password", "changeit");
    }

    public String getTLSKeyAlias() {
        return getString("tls.key.alias", "valvizo");
    }

    public String getTLS_CN() {
        return getString("tls.cn", "");
    }

    public String getTLS_OU() {
        return getString("tls.ou", "ValviZo");
    }

    public String getTLS_O() {
        return getString("tls.o", "ValviZo");
    }

    public String getTLS_ST() {
        return getString("tls.st", "");
    }

    public String getTLS_C() {
        return getString("tls.c", "US");
    }

    public String getDbDriverClass() {
        return getString("db.driver.class", "");
    }

    public String getDbURL() {
        return getString("db.url", "");
    }

    public String getDbServer() {
        return getString("db.server", "localhost");
    }

    public String getDbDatabase() {
        return getString("db.database", "valvizo");
    }

    public String getDbSchema() {
        return getString("db.schema", "");
    }

    public String getDbUserId() {
        return getString("db.user.id", "");
    }

    public String getDbPassword() {
        return getString("db.password", "");
    }

    /** Sets the database connection (db.driver.class, db.url, db.server, db.database, db.schema, db.user.id, db.password). */
    public void setDbConnection(String driverClass, String url, String server, String database,
            String schema, String userId, String password) {
        // Each value is stored as given, and Properties rejects null, so a null argument throws
        // NullPointerException partway through, after the earlier keys are already set.
        properties.setProperty("db.driver.class", driverClass);
        properties.setProperty("db.url", url);
        properties.setProperty("db.server", server);
        properties.setProperty("db.database", database);
        properties.setProperty("db.schema", schema);
        properties.setProperty("db.user.id", userId);
        properties.setProperty("db.password", password);
    }

    public int getDbMinConnections() {
        return getInt("db.min.connections", 5);
    }

    public int getDbMaxConnections() {
        return getInt("db.max.connections", 20);
    }

    public int getDbHardLimit() {
        return getInt("db.hard.limit", 250);
    }

    public String getAgentAcceptIP() {
        return getString("agent.accept.ip", "");
    }

    public boolean isAgentAcceptAll() {
        return getBoolean("agent.accept.all", false);
    }

    public String getAgentDefaultPaperSize() {
        return getString("agent.default.paper.size", "Letter");
    }

    public String getAgentLogLevelGTX() {
        return getString("agent.log.level.gtx", "WARN");
    }

    public boolean isAgentTraceWindowsNotifications() {
        return getBoolean("agent.trace.windows.notifications", false);
    }

    public int getAgentThreadSleepTimer() {
        return getInt("agent.thread.sleep.timer", 5);
    }

    public int getCleanupThreadSleepTimer() {
        return getInt("cleanup.thread.sleep.timer", 300);
    }

    public boolean isDisableCleanupConsistencyCheck() {
        return getBoolean("disable.cleanup.consistency.check", false);
    }

    public File getAgentArchiveFolder() {
        // Returns a File rather than a string like the other path getters, resolved below the home
        // folder when relative.
        return getPath("agent.archive.folder", "archive");
    }

    public int getAgentCUPSBackendPort() {
        return getInt("agent.cups.backend.port", 7772);
    }

    public String getAgentCUPSBackendInfoDelimiter() {
        return getString("agent.cups.backend.info.delimiter", "|");
    }

    public int getAgentCUPSListenerPort() {
        return getInt("agent.cups.listener.port", 7773);
    }

    public String getAgentCUPSListenerInfoDelmiter() {
        return getString("agent.cups.listener.info.delmiter", "|");
    }

    public String getAgentCUPSListenerDummyPrinterName() {
        return getString("agent.cups.listener.dummy.printer.name", "valvizo-dummy");
    }

    public String getAgentLpcPath() {
        // The tool paths are plain strings: a relative value is returned as written, not resolved
        // against the home folder.
        return getString("agent.lpc.path", "/usr/sbin/lpc");
    }

    public String getAgentLprPath() {
        return getString("agent.lpr.path", "/usr/bin/lpr");
    }

    public String getAgentLprmPath() {
        return getString("agent.lprm.path", "/usr/bin/lprm");
    }

    public boolean isLoadBalancerActive() {
        return getBoolean("load.balancer.active", false);
    }

    public boolean isUpdateRicohSpecialUser() {
        return getBoolean("update.ricoh.special.user", false);
    }

    public String getNetZcorePaySpecialUser() {
        return getString("netzcorepay.special.user", "");
    }

    public String getStationHostname() {
        return getString("station.hostname", getLocalHostAddressName());
    }

    public String getStationLogLevelGTX() {
        return getString("station.log.level.gtx", "WARN");
    }

    public boolean isStationWindowed() {
        return getBoolean("station.windowed", false);
    }

    public boolean isStationDemo() {
        return getBoolean("station.demo", false);
    }

    public String getStationBackdoorUsername() {
        return getString("station.backdoor.username", "");
    }

    public String getStationBackdoorPassword() {
        return getString("station.backdoor.password", "");
    }

    public String getStationAirprintUsername() {
        return getString("station.airprint.username", "");
    }

    public String getDepartmentCode() {
        return getString("department.code", "");
    }

    public boolean isCloudPrinting() {
        return getBoolean("cloud.printing", false);
    }

    public String getNetzcorepayCloudLogin() {
        return getString("netzcorepay.cloud.login", "");
    }

    public String getNetzcorepayCloudServerName() {
        return getString("netzcorepay.cloud.server.name", "");
    }

    public int getNetzcorePayListnerPort() {
        return getInt("netzcorepay.listner.port", 7777);
    }

    public int getNetzcorePayListnerSecurePort() {
        return getInt("netzcorepay.listner.secure.port", 7770);
    }

    public boolean isNetZCorePayEnabled() {
        return getBoolean("netzcorepay.enabled", false);
    }

    public boolean isNetZCorePayDemo() {
        return getBoolean("netzcorepay.demo", false);
    }

    public boolean isNetZCorePayCreateCustomerEnabled() {
        return getBoolean("netzcorepay.create.customer.enabled", false);
    }

    public boolean isNetZCorePayCreateDevice() {
        return getBoolean("netzcorepay.create.device", false);
    }

    public boolean isNetZCorePayCreateGroupEnabled() {
        return getBoolean("netzcorepay.create.group.enabled", false);
    }

    public boolean isNetZCorePayCreateRegionEnabled() {
        return getBoolean("netzcorepay.create.region.enabled", false);
    }

    public boolean isNetZCorePayCreateResellerEnabled() {
        return getBoolean("netzcorepay.create.reseller.enabled", false);
    }

    public boolean isNetZCorePayCreateSiteEnabled() {
        return getBoolean("netzcorepay.create.site.enabled", false);
    }

    public boolean isNetZCorePayExternalPaymentOnly() {
        return getBoolean("netzcorepay.external.payment.only", false);
    }

    /**
     * The three validation flags below default to true, while the payment flags around them
     * default to false.
     */
    public boolean isNetZCorePayValidateAccessLevel() {
        return getBoolean("netzcorepay.validate.access.level", true);
    }

    public boolean isNetZCorePayValidateDevice() {
        return getBoolean("netzcorepay.validate.device", true);
    }

    public boolean isNetZCorePayValidateVendor() {
        return getBoolean("netzcorepay.validate.vendor", true);
    }

    public boolean isNetZcorePayPrePay() {
        return getBoolean("netzcorepay.pre.pay", false);
    }

    public int getNetzcorePayExternalPaymentInterval() {
        return getInt("netzcorepay.external.payment.interval", 5);
    }

    public int getNetzcorePayExternalPaymentRetry() {
        return getInt("netzcorepay.external.payment.retry", 3);
    }

    public long getNetzcorepayPaystationTimer() {
        // Read with getLong, so values beyond the int range parse; an absent or blank key gives
        // 120000.
        return getLong("netzcorepay.paystation.timer", 120000);
    }

    public long getNetzcorepayPaystationMinTimer() {
        return getLong("netzcorepay.paystation.min.timer", 10000);
    }

    public boolean isDiscountActive() {
        return getBoolean("discount.active", false);
    }

    public String getPrintjobDiscount1() {
        // With a null default, an absent key returns null rather than an empty string, and the
        // same holds for all twelve discount getters.
        return getString("printjob.discount1", null);
    }

    public String getPrintjobDiscount2() {
        return getString("printjob.discount2", null);
    }

    public String getPrintjobDiscount3() {
        return getString("printjob.discount3", null);
    }

    public String getPrintjobDiscount4() {
        return getString("printjob.discount4", null);
    }

    public String getPrintjobDiscount5() {
        return getString("printjob.discount5", null);
    }

    public String getPrintjobDiscount6() {
        return getString("printjob.discount6", null);
    }

    public String getPrintjobDiscount7() {
        return getString("printjob.discount7", null);
    }

    public String getPrintjobDiscount8() {
        return getString("printjob.discount8", null);
    }

    public String getPrintjobDiscount9() {
        return getString("printjob.discount9", null);
    }

    public String getPrintjobDiscount10() {
        return getString("printjob.discount10", null);
    }

    public String getPrintjobDiscount11() {
        return getString("printjob.discount11", null);
    }

    public String getPrintjobDiscount12() {
        return getString("printjob.discount12", null);
    }

    public long getPrintjobDiscountDefaultUpdatetime() {
        return getLong("printjob.discount.default.updatetime", 60000);
    }

    public boolean isPageLevelColorDetectionActive() {
        return getBoolean("page.level.color.detection.active", false);
    }

    public double getPageColorPercentage() {
        // Parsed as a double, so a value like 2.5 is accepted; an absent or blank key gives 1.0.
        return getDouble("page.color.percentage", 1.0);
    }

    public String getSm7EncryptionKey() {
        return getString("sm7.encryption.key", "");
    }

    public String getLibdataUrl() {
        return getString("libdata.url", "");
    }

    public String getNightlyExportsPath() {
        return getPath("nightly.exports.path", "exports").getPath();
    }

    /** The update site the web update check asks (webcheck.url); the given vendor address when unset. */
    public String getWebCheckUrl(String defaultUrl) {
        // An absent key yields the address the caller passes in, but a key present and blank
        // yields an empty string, since getString falls back only on absence.
        return getString("webcheck.url", defaultUrl);
    }

    public int getComprizeCardNumberReadOption() {
        // Read with getInt, so an absent or blank key gives 1.
        return getInt("comprize.card.number.read.option", 1);
    }

    public String getSamTenOmitCardPrefix() {
        return getString("samten.omit.card.prefix", "");
    }

    public boolean isWebClientInSilentMode() {
        return getBoolean("web.client.in.silent.mode", false);
    }

    public String getObvarenFirmwarePath() {
        // Returned as written: unlike the settings read through getPath, a relative firmware path
        // is not resolved against the home folder.
        return getString("obvaren.firmware.path", "firmware/obvaren.bin");
    }

    /** When set, the CardSmith connector connects to this host instead of its environment's. */
    public String getCardSmithHost() {
        // With an empty default, an absent key and an empty value look the same to the caller.
        return getString("cardsmith.host", "");
    }

    /** When above 0, the CardSmith connector connects to this port instead of its environment's. */
    public int getCardSmithPort() {
        return getInt("cardsmith.port", 0);
    }
}
