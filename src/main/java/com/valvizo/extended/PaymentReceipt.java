package com.valvizo.extended;

import com.valvizo.message.MessageStore;
import com.valvizo.types.PaymentReceiptStatusType;

import java.io.Serializable;

public class PaymentReceipt extends MiniReceipt implements Serializable {

	private static final long serialVersionUID = 413011158202408049L;

	private PaymentReceiptStatusType status = PaymentReceiptStatusType.Incomplete;

	private Price totalUnpaidAmount = new Price();

	private Price currentBalance = new Price();

	private JobPaymentStatii jobPaymentStatii = new JobPaymentStatii();

	private ReleaseStatus releaseStatus = null;

	// Number of job records PAID for during this PAYMENT.
	private int paidJobsCount = 0;

	// Number of job records left unpaid during this payment
	private int unpaidJobsCount = 0;
	
	// Number of jobs treated as partially paid.
	private int partiallyPaidJobsCount = 0;
	
	// Jobs which got dequeued by Dequeuing Rules
	private int dequeuedByRuleCount = 0;

	// Number of jobs records denied for this payment
	private int deniedJobsCount = 0;

	private ListStringData printJobsToBeReleased = new ListStringData();

	// Key of any LedTran records caused by This receipt
	private int collectTranKey = 0;

	// Key of any PayTran related to This Receipt
	private int paymentTranKey = 0;

	public PaymentReceiptStatusType getStatus() {
		return status;
	}

	public void setStatus(PaymentReceiptStatusType status) {
		this.status = status;
	}

	public JobPaymentStatii getJobPaymentStatii() {
		return jobPaymentStatii;
	}

	/**
	 * Increase total unpaid amount or the amount that is remaining after the
	 * last Partial Payment. See getTotalPaidAmount() in class MiniReceipt for
	 * the paid counterpart.
	 */
	public void addUnpaidAmount(Price amount) {
		// The total is replaced by a new value returned from add rather than changed in place.
		totalUnpaidAmount = totalUnpaidAmount.add(amount);
	}

	/**
	 * Records the current balance for the selected Purse.
	 */
	public void setCurrentBalance(Price amount) {
		currentBalance = amount;
	}

	public Price getTotalUnpaidAmount() {
		return totalUnpaidAmount;
	}

	public Price getCurrentBalance() {
		return currentBalance;
	}

	/**
	 * Return TRUE if total unpaid amount was not zero.
	 */
	public boolean hasUnpaidAmount() {
		// Compares with equals, so the result depends on how Price defines equality; an amount
		// that equals Price.Zero reports no unpaid amount.
		return !totalUnpaidAmount.equals(Price.Zero);
	}

	/**
	 * Total cost incurred by this payment transaction: the amount paid plus
	 * the amount left unpaid.
	 */
	public Price getTotalCost() {
		// For example, 3.00 paid plus 1.50 left unpaid gives a total cost of 4.50.
		return getTotalPaidAmount().add(totalUnpaidAmount);
	}

	public void addPaidJob() {
		paidJobsCount++;
	}

	public void addUnpaidJob() {
		unpaidJobsCount++;
	}

	public void addPartiallyPaidJob() {
		partiallyPaidJobsCount++;
	}

	public void addDequeuedByRuleJob() {
		dequeuedByRuleCount++;
	}

	public int getPaidJobsCount() {
		return paidJobsCount;
	}

	public int getUnpaidJobsCount() {
		return unpaidJobsCount;
	}

	public int getPartiallyPaidJobsCount() {
		return partiallyPaidJobsCount;
	}

	public int getDequeuedByRuleCount() {
		return dequeuedByRuleCount;
	}

	public ReleaseStatus getReleaseStatus() {
		return releaseStatus;
	}

	/**
	 * Records the ReleaseStatus supplied, and sets appropriate Messages /
	 * States for the receipt. Note that the releaseStatus may be <code>null</code>,
	 * in which case no messages are added.
	 * 
	 * @param payeeStation
	 *            TRUE = we are at a Payee Station. FALSE = Payer's own station.
	 */
	public void setReleaseStatus(ReleaseStatus releaseStatus, boolean payeeStation) {

		this.releaseStatus = releaseStatus;

		// Report results as selected
		if (releaseStatus != null) {
			if (payeeStation) {
				String printerNames = releaseStatus.getPrinterNamesAsMsg();
				appendToMessage(MessageStore.getJobsReleaseNormalMsg(releaseStatus.getReleasedCount(), printerNames));
			} else {
				// On the payer's own station, releasing fewer jobs than paidJobsCount marks the
				// receipt as an error; paidJobsCount must already hold its final value before this
				// is called.
				if (releaseStatus.getReleasedCount() < paidJobsCount) {
					// Fewer jobs released than paid for
					String printerNames = releaseStatus.getPrinterNamesAsMsg();
					appendToMessage(MessageStore.getJobsReleaseDelayMsg(false, printerNames));
					setStatus(PaymentReceiptStatusType.Error);
					// This runs after appendToMessage, so the text set here may replace the delay
					// message appended just before, depending on how MiniReceipt handles the two
					// calls.
					setMessage("There might be an issue with printer...");
				} else {
					String printerNames = releaseStatus.getPrinterNamesAsMsg();
					appendToMessage(MessageStore.getJobsReleaseNormalMsg(releaseStatus.getReleasedCount(), printerNames));
				}
			}
		}
	}

	public ListStringData getPrintJobsToBeReleased() {
		return printJobsToBeReleased;
	}

	public void addPrintJobToBeReleased(int key) {
		printJobsToBeReleased.add(key);
	}

	public int getCollectTranKey() {
		return collectTranKey;
	}

	public void setCollectTranKey(int collectTranKey) {
		this.collectTranKey = collectTranKey;
	}

	public int getPaymentTranKey() {
		return paymentTranKey;
	}

	public void setPaymentTranKey(int paymentTranKey) {
		this.paymentTranKey = paymentTranKey;
	}

}
