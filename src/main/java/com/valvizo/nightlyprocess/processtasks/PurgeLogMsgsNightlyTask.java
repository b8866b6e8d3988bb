/*
 * Deletes stored log messages older than the policy's log message expiry, counted in days back
 * from now.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.LogMsgDataBean;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PurgeLogMsgsNightlyTask extends BaseNightlyProcessTask {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Purge Expired Log Messages";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performTask() throws Exception {
		// Determine age threshold
		Calendar expiryDate = new GregorianCalendar();
		// Example: an expiry of 30 sets the cutoff 30 days before the current time of day.
		expiryDate.add(Calendar.DAY_OF_MONTH, -1 * CacheManager.getSystemPolicyCache().getSystemPolicy().getLogMessageExpiry());

		// Delete logs
		new LogMsgDataBean().purgeLogMsg(expiryDate);
	}
}
