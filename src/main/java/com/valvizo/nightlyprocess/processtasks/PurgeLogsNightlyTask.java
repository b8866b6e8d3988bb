/*
 * Deletes log files older than the system policy's log expiry, counted in days back from now, as
 * one nightly task.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.cache.CacheManager;
import com.valvizo.system.SystemProperties;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PurgeLogsNightlyTask extends BaseNightlyProcessTask {

	@Override
	public String getDescription() {
		return "Purge Expired Logs";
		
	}

	@Override
	public void performTask() throws Exception {
		Calendar expiryDate = new GregorianCalendar();
		// With a log expiry of 7, the cutoff is this moment seven days ago, and files last
		// modified before it are removed.
		expiryDate.add(Calendar.DATE, -1 * CacheManager.getSystemPolicyCache().getSystemPolicy().getLogExpiry());
		File[] dirList = SystemProperties.getInstance().getLogsDirectory().listFiles();
		Calendar cal = new GregorianCalendar();
		for (File file: dirList) {
			// The name only has to contain ".log", so rotated names such as "app.log.1" are purged
			// too.
			if (file.getName().contains(".log")) {
				cal.setTimeInMillis(file.lastModified());
				if (cal.before(expiryDate)) {
					file.delete();
				}
			}
		}
	}

}
