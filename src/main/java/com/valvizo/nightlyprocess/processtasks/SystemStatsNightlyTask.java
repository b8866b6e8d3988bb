/*
 * Writes a nightly status report to the log. It covers product version and uptime, Java and
 * operating system, heap use and database pool counts. It also reports connected agents, stations
 * and devices, web client sessions, and message queue figures. Several peak counters are read and
 * then reset in the same pass, so each run reports peaks since the previous reset. It also empties
 * the undelivered message queue when messages are waiting but no web client user is online.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.cache.CacheManager;
import com.valvizo.cache.MessageQueueCache;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.launcher.GTXLauncher;
import com.valvizo.servlet.ActiveSessionTracker;
import com.valvizo.servlet.WebClientMessageServlet;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.system.Version;
import com.valvizo.util.DateUtil;
import com.valvizo.xmlrpc.BaseXmlRpcServlet;
import com.valvizo.xmlrpc.GTXXmlRpcServlet;

import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemStatsNightlyTask extends BaseNightlyProcessTask {
	private static final Logger log = LoggerFactory.getLogger(SystemStatsNightlyTask.class);

	public SystemStatsNightlyTask() {
	}

	@Override
	public String getDescription() {
		return "System Stats";
	}

	@Override
	public void performTask() throws Exception {
		// Uptime comes in milliseconds. For example, 90,000,000 ms gives 90,000 seconds, which
		// gives 1,500 minutes, truncated to an int.
		int minutesUptime = (int) ((GTXLauncher.getUptime() / 1000f) / 60f);
		log.info(CacheManager.getVendor().getProductName() + " version " +  Version.getFullVersion() + " has been online for " + DateUtil.encodeMinutes(minutesUptime, false) );
		log.info("Registered to " +  CacheManager.getSystemPolicyCache().getSystemPolicy().getSiteName());
		log.info("Java version " + System.getProperty("java.version"));
		// Only version strings beginning with "1.7" trigger the warning.
		if (System.getProperty("java.version").startsWith("1.7")) { log.warn("There are various security vulnerabilities in Java SE 7 and public updates for Java SE 7 ended on April 2015." + System.getProperty("line.separator") + "Contact support@vendor.example to schedule a time to update your environment with the current Java SE version."); }
		Runtime r = Runtime.getRuntime();
		log.info("Operating System: " + System.getProperty("os.name") + ' ' + System.getProperty("os.version") + ", " + r.availableProcessors() + " processors");

		// Two fixed fraction digits make sizes and percentages print like 512.00. Grouping and
		// decimal marks follow the default locale.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		// Used heap is total minus free, taken as a share of the maximum heap: 256 MB used of a
		// 1024 MB maximum gives 25.00.
		double percent = ((double) (r.totalMemory() - r.freeMemory()) / (double) r.maxMemory()) * 100D;
		// Dividing by 1024*1024 converts bytes to megabytes before formatting.
		log.info("Memory => Used: " + nf.format((r.totalMemory() - r.freeMemory()) / (1024D * 1024D)) + "MB  Maximum: " + nf.format(r.maxMemory() / (1024D * 1024D)) + "MB  %Used: " + nf.format(percent) + '%');

		DatabaseDriver dbDriver = ValviZoDataSource.getInstance().getDatabaseDriver();
		int acquiredDbConns = ValviZoDataSource.getInstance().getCurrentAcquiredPoolCount();
		int peakAcquiredDbConns = ValviZoDataSource.getInstance().getPeakAcquiredCount();
		// The peak is read before the reset, so the logged value still covers the whole period
		// since the last run.
		ValviZoDataSource.getInstance().resetPeakAcquiredCount();
		// Total connections are the acquired ones plus the idle ones still available in the pool.
		int totalDbConns = acquiredDbConns + ValviZoDataSource.getInstance().getCurrentAvailablePoolCount();
		log.info( "Database => Type: " + dbDriver.getDisplayName() + "  Available connections: " + totalDbConns + "  Active now: " + acquiredDbConns + "  Peak Active today: " + peakAcquiredDbConns );

		log.info("Print Server Agents Online: " + GTXXmlRpcServlet.getRegisteredAgents());
		log.info("ReleaseStation Online: " + GTXXmlRpcServlet.getRegisteredStations());
                int netlinksConnected = CacheManager.getNetLinkCache().getConnectedStations().size();
                // The NetLink line is written only when at least one device is connected.
                if (netlinksConnected > 0) {
                        log.info("NetLink Devices Online: " + netlinksConnected);
                }
		log.info("Web Client => Total sessions: " + ActiveSessionTracker.getActiveSessionCount() + "  Users online now: " + ActiveSessionTracker.getWebClientSessionCount() + "  Peak per Minute rate today: " + WebClientMessageServlet.performance.getPeakCount());
		// The peak rate is reset right after it is logged, so the next run measures a fresh
		// period.
		WebClientMessageServlet.performance.resetPeakCount();
		// Queued notifications are discarded only when no web client user is online to receive
		// them. This happens before the queue figures below are logged.
		if (MessageQueueCache.performance.getCurrentListSize() > 0 && ActiveSessionTracker.getWebClientSessionCount() == 0) {
			CacheManager.getMessageQueueCache().removeAllMessages();
		}
		log.info("Print Job Notifications => Peak Queued today: " + MessageQueueCache.performance.getPeakListSize() + "  Undelivered now: " + MessageQueueCache.performance.getCurrentListSize());
		MessageQueueCache.performance.resetPeakListSize();
		log.debug("XML-RPC Requests Peak per Minute rate today: " + BaseXmlRpcServlet.performance.getPeakCount());
		BaseXmlRpcServlet.performance.resetPeakCount();
	}
}
