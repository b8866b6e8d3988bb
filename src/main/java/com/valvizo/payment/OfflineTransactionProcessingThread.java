/*
 * Replays stored offline card transactions to their payment devices. A run loads the transactions
 * due for reprocessing and builds an offline request for each, using fixed vendor, card-type and
 * transaction codes. It then finds the target device from the stored MAC or IP and passes
 * everything to Service.processOffLineTransaction. A flag marks a run in progress, so a call to
 * run while one is active returns at once.
 */
package com.valvizo.payment;

import com.valvizo.connector.device.netzcom.NetZcomDevice;
import com.valvizo.databean.NetZcomOfflineTransactionDataBean;
import com.valvizo.netzcom.NetZcomManager;
import com.valvizo.value.NetZcomOfflineTransaction;
import com.branevia.netzcom.AuthType;
import com.branevia.netzcom.ClientAuthentication;
import com.branevia.netzcom.Request;
import com.branevia.netzcom.Service;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineTransactionProcessingThread extends Thread {
	/**
	 * Logs under the OfflineProcessingThread category rather than this class.
	 */
	private static Logger log = LoggerFactory.getLogger(OfflineProcessingThread.class);
	/**
	 * Created lazily by the first call to getInstance.
	 */
	private static OfflineTransactionProcessingThread instance = null;

	/**
	 * Set for the duration of run and cleared in the finally block, even when a run fails.
	 * isProcessingTransactions reports it.
	 */
	private boolean processingTransactions = false;

	private NetZcomOfflineTransactionDataBean netZcomOfflineTransactionDataBean = new NetZcomOfflineTransactionDataBean();

	public  static OfflineTransactionProcessingThread getInstance() {
		if (instance == null){
			instance = new OfflineTransactionProcessingThread();
		}
		return instance;
	}

	private OfflineTransactionProcessingThread() {
		super("OfflinePaymentProcessingThread");
	}

	@Override
	public void run() {
		if (!processingTransactions) {
			processingTransactions = true;
			try {
				List<NetZcomOfflineTransaction> listToReprocess = netZcomOfflineTransactionDataBean.getTransactionsForReprocess();

				if (listToReprocess != null && log.isDebugEnabled()) {
					log.debug("There are " + listToReprocess.size() + " offline transactions to reprocess");
				}

				for (NetZcomOfflineTransaction transaction : listToReprocess) {
					NetZcomDevice device = null;
					Request request = new com.branevia.netzcom.Request();
					request.setAmount(transaction.getAmount().toBigDecimal());
					request.setDeviceID(transaction.getDeviceID());
					// The request is marked offline with a generated transaction ID, and the card
					// number is its only client authentication.
					request.setGenerateTransactionID(true);
					request.setOfflineMode(true);
					request.setPaymentCardType("1");
					request.setTransactionCode("0");
					request.setUserPINEnabled(false);
					request.setVendorID("1");
					ClientAuthentication clientAuthentication = new ClientAuthentication();
					clientAuthentication.setCardNumber(transaction.getCardNo());
					clientAuthentication.setAuthType(AuthType.CARD_NUMBER);
					request.setClientAuthentication(clientAuthentication);
					String ipAddress =  transaction.getIp();
					String macAddress = transaction.getMac();
					// The stored MAC is used for the lookup only when it is longer than seven
					// characters. If that finds no device, the stored IP is tried with the same
					// lookup method.
					if (macAddress != null && macAddress.length() > 7) {
						device = NetZcomManager.findDeviceByIP(macAddress);
					}

					if (device == null){
						device = NetZcomManager.findDeviceByIP(ipAddress);
					}
					try {
						if (log.isDebugEnabled()) {
							log.debug("Reprocessing Offline Transaction. ID: " + transaction.getTransactionID());
						}
						Service service = new Service();
						service.processOffLineTransaction(request,device, macAddress,ipAddress, transaction.getTransactionID());
					}
					catch (Exception ex) {
						// A per-transaction failure logs only its message, and the loop moves on
						// to the next transaction.
						log.warn(ex.getMessage());
					}
				}


			} catch (Exception ex) {
				// Failures outside the per-transaction handling, including loading the list, are
				// logged only at debug level.
				if (log.isDebugEnabled()) {
					log.debug("Exception while getting offline transactions :" + ex.getMessage());
				}
			} finally {
				processingTransactions = false;
			}
		}
	}

	public boolean isProcessingTransactions(){
		return processingTransactions;
	}
}
