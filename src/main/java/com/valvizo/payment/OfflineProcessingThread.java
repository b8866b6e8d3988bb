/*
 * Background thread that retries offline payment journal entries every thirty minutes, asking each
 * purse's transaction-server connector to settle them. Each pass first purges expired queued
 * messages and then loads the offline journal entries. It records each entry's final status or
 * adds to its attempt count, then persists it. One instance is created eagerly and shared through
 * getInstance. runNow wakes the thread early by interrupting its sleep, while abort stops it and
 * swaps in a fresh, unstarted instance.
 */
package com.valvizo.payment;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.GTXTranServerConnectorFactory;
import com.valvizo.connector.ITranServerConnector;
import com.valvizo.databean.PaymentJournalDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PaymentJournal;
import com.valvizo.value.Purse;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineProcessingThread extends Thread {
	private static Logger log = LoggerFactory.getLogger(OfflineProcessingThread.class);
	/**
	 * A Thread can be started only once, so abort replaces this instance with a new one.
	 */
	private static OfflineProcessingThread instance = new OfflineProcessingThread();
	/**
	 * Given in minutes; it is multiplied by DateUtil.MILLIS_IN_MINUTE for the sleep.
	 */
	private static final int RETRY_DELAY = 30; // 30 minutes

	/**
	 * Read at the top of the loop and again when the sleep is interrupted. An interrupt while the
	 * flag is false comes from runNow.
	 */
	private boolean abortThread = false;

	public static OfflineProcessingThread getInstance() {
		return instance;
	}

	private OfflineProcessingThread() {
		super("OfflinePaymentProcessingThread");
	}

	private boolean isAbortThread() {
		return abortThread;
	}

	private void setAbortThread(boolean abortThread) {
		this.abortThread = abortThread;
	}

	// Shows only the last four digits of a card number in log output
	private static String maskCardNo(String cardNo) {
		if (cardNo == null) {
			return null;
		}
		StringBuilder masked = new StringBuilder();
		for (int i = 0; i < cardNo.length(); i++) {
			masked.append(i < cardNo.length() - 4 ? '*' : cardNo.charAt(i));
		}
		return masked.toString();
	}

	@Override
	public void run() {
		while (!abortThread) {
			try {
				// Clean up any expired messages
				CacheManager.getMessageQueueCache().purgeExpiredMessages();

				try {
					int completed = 0;
					int failed = 0;
					int pending = 0;
				
					List<PaymentJournal> offlinePaymentJournalEntries = new PaymentJournalDataBean().getOfflinePaymentJournalEntries();
					for(PaymentJournal pj : offlinePaymentJournalEntries) {
						// Each entry has its own try, so one failure is logged and the remaining
						// entries are still processed.
						try {
						Purse purse = new PurseDataBean().getPurse(pj.getPurseKey());
						ITranServerConnector tranServerConnector = new GTXTranServerConnectorFactory().getTranServerConnector(purse.getPayMethod());
						// Rebuilds the request map from the name=value lines that DepositManager
						// stored for the offline credit.
						Map<String, String> offlineTranMap = StrUtil.convertNameValuePairStringToMap(pj.getOfflineTransactionMap(), '=', '\n');
						TransactionStatusType status = tranServerConnector.debitOfflineTran(pj.getAccountKey(), pj.getAmount(), offlineTranMap);
						
						if (status.equals(TransactionStatusType.OfflineCompleted)) {
							pj.setTransactionStatusType(status);
							log.info("Offline transaction for " + maskCardNo(pj.getCardNo()) + " is completed.");
							completed++;
						}
						else if (status.equals(TransactionStatusType.OfflineFailed)) {
							pj.setTransactionStatusType(status);
							log.info("Offline transaction for " + maskCardNo(pj.getCardNo()) + " has failed.");
							failed++;
						}
						else {
							// Any other status keeps the entry's current status and adds one to
							// its attempt count, so the entry is picked up again on the next pass.
							int offlineCt = pj.getOfflineAttemptCount();
							pj.setOfflineAttemptCount(offlineCt + 1);
							log.info("Offline transaction for " + maskCardNo(pj.getCardNo()) + " is pending.");
							pending++;
						}
						
						// The entry is persisted in every outcome, whether completed, failed or
						// pending.
						new PaymentJournalDataBean().persist(pj);
						}
						catch (Exception e) {
							log.warn("Error processing offline transaction for " + maskCardNo(pj.getCardNo()), e);
						}
					}
					
					// The summary is logged only when there were entries to process.
					if(offlinePaymentJournalEntries.size() > 0)
					{
						log.info("Offline Payment Processing Task Completed with " + completed + " completed, " + failed + " failed, and " + pending + " pending");
					}
	
				}
				catch (Exception e) {
					// A failure while loading the list is logged, and the regular sleep still
					// follows.
					log.warn("Error in Offline Process, will try again in " + RETRY_DELAY + " minutes.", e);
				}

				Thread.sleep(RETRY_DELAY * DateUtil.MILLIS_IN_MINUTE); //every 30 minutes
			}
			catch (InterruptedException ex) {
				// this is expected during shutdown
				if (isAbortThread()) {
					// The loop exits only after abort. An interrupt from runNow skips the rest of
					// the wait and starts another pass at once.
					break;
				}
			}
			catch (Exception e) {
				// Any other error is logged, and the loop starts its next pass at once without
				// sleeping.
				log.info("Error in Offline Process Thread", e);
			}
		}
	}

	public void abort() {
		log.info("Stopping Offline Payment Processing Task");
		// The flag is set before the interrupt so the woken thread sees it and leaves the loop.
		abortThread = true;
		interrupt();
		instance = new OfflineProcessingThread();
	}

	public void runNow() {
		log.info("Running Offline Payment Processing Manually");
		interrupt();
	}
}
