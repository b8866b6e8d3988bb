/*
 * Moves the day's transaction ledger entries into transaction history, one account at a time. The
 * distinct account keys are read first through a standalone data bean, and the task ends if there
 * are none or the read fails. Each key is then moved inside its own begin/end bracket on one
 * shared work unit.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.databean.TransactionDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountingNightlyTask extends BaseNightlyProcessTask {

	/**
	 * The logger
	 */
	private static final Logger log = LoggerFactory.getLogger(AccountingNightlyTask.class);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Nightly Accounting Process";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performTask() {
		List<Integer> accountKeys;
		
		try {
			// See which accounts have transactions today
			TransactionDataBean tranData = new TransactionDataBean();
			accountKeys = tranData.getDistinctTranLedgerAccountKeys();
		} catch (DataAccessException ex) {
			log.error("Nightly accounting process failed to start", ex);
			return;
		}
		if (accountKeys.size() == 0) {
			// Nothing to do because no transactions
			log.info("Nightly accounting process - no transactions, so no need to run");
			return;
		}
		
		// Start the process
		log.info("Nightly accounting process starting with " + accountKeys.size() + " accounts having transactions today...");
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		
		try {
			for(int accountKey: accountKeys) {
				// The work unit from requiresNew is reused for every account, with begin and end
				// around each move.
				sqlWorkUnit.begin();
				TransactionDataBean tranData = new TransactionDataBean(sqlWorkUnit);
				tranData.moveTransactionsToTranHistory(accountKey);
				sqlWorkUnit.end();
			}

			// Finished
			log.info("Nightly accounting process is complete.");
		} catch (Exception ex) {
			// End abnormally
			sqlWorkUnit.rollbackOnEnd();
			log.error("Nightly accounting process failed to complete", ex);
		} finally {
			try {
				// This end runs on both paths; after a failure it ends the unit flagged for
				// rollback. A DataAccessException raised here is logged, not thrown.
				sqlWorkUnit.end();
			} catch (DataAccessException ex) {
				log.error("Fatal error ending nightly accounting process", ex);
			}
		}		
	}
	
}
