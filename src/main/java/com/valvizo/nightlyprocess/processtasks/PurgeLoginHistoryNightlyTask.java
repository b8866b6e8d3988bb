/*
 * Purges login history and user session history older than the policy's session history life, and
 * moves user sessions to history between the two purges.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.LoginHistoryDataBean;
import com.valvizo.databean.UserSessionDataBean;
import com.valvizo.databean.UserSessionHistoryDataBean;
import com.valvizo.exception.DataAccessException;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurgeLoginHistoryNightlyTask extends BaseNightlyProcessTask {

	/**
	 * The logger
	 */
	private static final Logger log = LoggerFactory.getLogger(PurgeLoginHistoryNightlyTask.class);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Purge Expired Login Histories";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performTask() throws Exception {
		// Determine cut-off
		Calendar expiryDate = new GregorianCalendar();
		// One cutoff serves both purges; a life of 90 days puts it 90 days before the current
		// time.
		expiryDate.add(Calendar.DAY_OF_MONTH, -1 * CacheManager.getSystemPolicyCache().getSystemPolicy().getSessionHistoryLife());
		
		// Delete histories
		try {
			LoginHistoryDataBean loginHistoryDataBean = new LoginHistoryDataBean();
			loginHistoryDataBean.purgeLoginHistory(expiryDate);
		} catch (DataAccessException ex) {
			log.error("Purging Login History process failed to start", ex);
			// A failed login history purge ends the task and skips both session steps. Exceptions
			// from those later steps are not caught here and reach the caller.
			return;
		}

		// Purge sessions
		new UserSessionDataBean().purgeUserSessionsToHistory();
		
		// Purge session history
		new UserSessionHistoryDataBean().purgeUserSessionHistory(expiryDate);
	
	}
}
