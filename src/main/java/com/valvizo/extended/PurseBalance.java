/*
 * Holds one purse's cached balance, credit limit, pay method and external-system status, extending
 * the account balance with display values. refreshBalance asks an injected
 * IBalanceInquiryConnector for a fresh copy, allowing at most one attempt every five seconds. It
 * then either copies the returned values in through updatePurseBalance or sets a user message for
 * an offline system or a missing account. getBalancePlusCredit and getCreditLimitRemaining work
 * out spending room from the cached balance according to the pay method's base type. The connector
 * and the last refresh time are transient, so a deserialized instance does not refresh until a
 * connector is set again.
 */
package com.valvizo.extended;

import com.valvizo.connector.IBalanceInquiryConnector;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PaymentReceiptStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.AccountBalance;
import com.valvizo.value.SystemPolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is for display and carrying balances - it IS NOT a good example of
 * authoratative balance retrieval via managed transaction since getBalance() is
 * a cached method and value.
 */
public class PurseBalance extends AccountBalance implements Serializable, PurseNameable {

	private static final long serialVersionUID = 6880077812795805240L;

	/**
	 * Starts as a new Price rather than null, so getBalancePlusCredit can add it without a null
	 * check.
	 */
	private Price creditLimit = new Price();

	private String purseName;

	private PayMethodType payMethod;

	private boolean active;

	/**
	 * Stays -1 until setTranServerKey is called.
	 */
	private int tranServerKey = -1;

	private transient IBalanceInquiryConnector balanceInquiryConnector = null;

	/**
	 * Milliseconds from System.currentTimeMillis at the last inquiry attempt; 0 means no attempt
	 * yet, which lets the next refresh through, and invalidate resets it to 0.
	 */
	private transient long lastRefreshTime = 0;

	/**
	 * While this is null, getPaymentOverrides reports three null slots, and hasPaymentOverrides is
	 * true only when some entry is non-empty.
	 */
	private String[] paymentOverrides = null;

	private ExternalSystemStatusType externalSystemStatus = ExternalSystemStatusType.None;

	private String externalSystemStatusNotes = null;

	private String customUserMessage = null;

	public static final String EXTERNAL_ACCOUNT_INVALID = "No account";
	public static final String EXTERNAL_ACCOUNT_OFFLINE = "Offline";
	public static final String NOT_APPLICABLE_DISPLAY = "---";

	/**
	 * Used by refreshBalance: a second refresh within 5 × 1000 = 5000 ms of the previous attempt
	 * does nothing.
	 */
	private static final int SUPPRESS_BALANCE_REFRESH_WITHIN_X_SECONDS = 5;

	/**
	 * Extra limits that getBalancePlusCredit adds on top of creditLimit for purses whose parent
	 * pay method is EXTERNAL.
	 */
	private List<CreditBreakdownEntry> creditBreakdownList = new ArrayList<CreditBreakdownEntry>();

	/**
	 * Network identifier associated with this purse balance.
	 */
	private String networkID = null;

	/**
	 * The current payment receipt status.
	 */
	private PaymentReceiptStatusType receiptStatusType = PaymentReceiptStatusType.Success;

	/**
	 * This simply passes THROUGH and DISPLAYS cached (potentially very old)
	 * values Do not use cached PurseBalance values to make important financial
	 * decisions!!!
	 */
	@Override
	public Price getBalance() {
		return super.getBalance();
	}

	public boolean isPayMethodCapableOfBalanceReturn() {
		return true;
	}

	/**
	 * This simply passes THROUGH and DISPLAYS cached (potentially very old)
	 * values Do not use cached PurseBalance values to make important financial
	 * decisions!!!
	 */
	public Price getBalancePlusCredit() {
		// Cash-based purses ignore the credit limit, so only the balance counts.
		if (payMethod.isBaseType(PayMethodType.CASH)) {
			return getBalance();
		}
		// When the parent method is EXTERNAL, every breakdown entry's limit is added too: balance
		// 10, credit limit 5 and entries 3 and 2 give 20. Any exception here falls through to the
		// plain balance plus limit.
		try {
			if (getPayMethod().getParentMethod() != null && getPayMethod().getParentMethod().equals(PayMethodType.EXTERNAL)) {
				Price externalBalance = getBalance().add(creditLimit);
				if (creditBreakdownList != null && creditBreakdownList.size() > 0) {
					for(CreditBreakdownEntry creditBreakdownEntry : creditBreakdownList)
					{
						externalBalance = externalBalance.add(creditBreakdownEntry.getLimit());
					}
				}
				return externalBalance;
			}
		} catch (Exception ex) {
		}
		// Every other purse gets the balance plus the single credit limit.
		return getBalance().add(creditLimit);
	}

	public Price getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(Price creditLimit) {
		this.creditLimit = creditLimit;
	}

	/**
	 * Only QUOTA-based purses report remaining credit; others get Zero. A negative balance uses up
	 * part of the limit, so limit 20 and balance -5 give 15, while a balance of 0 or more leaves
	 * the full 20.
	 */
	public Price getCreditLimitRemaining() {
		if (!payMethod.isBaseType(PayMethodType.QUOTA)) {
			return Price.Zero;
		}
		if (getBalance().lessThan(Price.Zero)) {
			return creditLimit.add(getBalance());
		}
		return creditLimit;
	}

	/* (non-Javadoc)
	 * @see com.valvizo.extended.PurseNameable#getPurseName()
	 */
	@Override
	public String getPurseName() {
		return purseName;
	}

	public void setPurseName(String purseName) {
		this.purseName = purseName;
	}

	/* (non-Javadoc)
	 * @see com.valvizo.extended.PurseNameable#getPayMethod()
	 */
	@Override
	public PayMethodType getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(PayMethodType payMethodType) {
		this.payMethod = payMethodType;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * True for any status other than None; a null status counts as no status.
	 */
	public boolean hasExternalSystemStatus()
	{
		return externalSystemStatus != null && !externalSystemStatus.equals(ExternalSystemStatusType.None);
	}

	public void setExternalSystemStatusNotes(String externalSystemStatusNotes) {
		this.externalSystemStatusNotes = externalSystemStatusNotes;
	}

	public String getExternalSystemStatusNotes() {
		return externalSystemStatusNotes;
	}

	public ExternalSystemStatusType getExternalSystemStatus() {
		return externalSystemStatus;
	}

	public void setExternalSystemStatus(ExternalSystemStatusType staus) {
		externalSystemStatus = staus;
	}

	public String getCustomUserMessage() {
		return customUserMessage;
	}

	public void setCustomUserMessage(String customUserMessage) {
		this.customUserMessage = customUserMessage;
	}

	/**
	 * Builds the user text: the policy message for AccountInvalid or SystemOffline, otherwise
	 * empty. A non-empty custom message is then added after a newline and the prefix "MSG: ", or
	 * used alone when there is no policy text. The result is never null.
	 */
	public String getExternalSystemMessage(SystemPolicy systemPolicy)
	{
		String message = null;
		if (systemPolicy != null && hasExternalSystemStatus()) {
			if (externalSystemStatus.equals(ExternalSystemStatusType.AccountInvalid)) {
				message = systemPolicy.getNoExternalSystemAccountMessage();
			} else if (externalSystemStatus.equals(ExternalSystemStatusType.SystemOffline)) {
				message = systemPolicy.getExternalSystemOfflineMessage();
			}
		}
		if (message == null) {
			message = "";
		}
		if (!StrUtil.isEmpty(customUserMessage)) {
			if (message.length() > 0) {
				message += "\nMSG: " + customUserMessage;
			} else {
				message = customUserMessage;
			}
		}
		return message;
	}

	public boolean hasCreditBreakdownList() {
		return creditBreakdownList != null && creditBreakdownList.size() > 0;
	}

	public List<CreditBreakdownEntry> getCreditBreakdownList() {
		return creditBreakdownList;
	}

	public void setCreditBreakdownList(List<CreditBreakdownEntry> creditBreakdownList) {
		this.creditBreakdownList = creditBreakdownList;
	}

	public int getTranServerKey() {
		return tranServerKey;
	}

	public void setTranServerKey(int tranServerKey) {
		this.tranServerKey = tranServerKey;
	}

	public boolean hasPaymentOverrides() {
		// Null or empty entries do not count as overrides.
		for (int scanIP = 0; paymentOverrides != null && scanIP < paymentOverrides.length; ++scanIP) {
			if (!StrUtil.isEmpty(paymentOverrides[scanIP])) {
				return true;
			}
		}
		return false;
	}

	public String[] getPaymentOverrides() {
		// While unset, a fresh array of three nulls is returned, so the result is never null.
		if (paymentOverrides == null) {
			return new String[] { null, null, null };
		}
		return paymentOverrides;
	}

	public void setPaymentOverrides(String[] paymentOverrides) {
		this.paymentOverrides = paymentOverrides;
	}

	public void setBalanceInquiryConnector(IBalanceInquiryConnector connection) {
		balanceInquiryConnector = connection;
	}

	public void refreshBalance(PaymentToken pToken) {

		// Without a connector nothing is queried; setTranServerConnectors in PurseBalances
		// supplies one.
		if (balanceInquiryConnector == null) {
			return;
		}
		boolean wouldRefresh = true;
		// A previous attempt less than five seconds ago suppresses this one; invalidate clears the
		// time to force a query.
		if (lastRefreshTime != 0) {
			long timeSinceLastRefresh = System.currentTimeMillis() - lastRefreshTime;
			if (timeSinceLastRefresh < 1000 * SUPPRESS_BALANCE_REFRESH_WITHIN_X_SECONDS) {
				wouldRefresh = false;
			}
		}

		if (wouldRefresh) {
			PurseBalance ba = null;
			// An exception from the connector leaves ba null and is handled the same as no result.
			try {
				ba = balanceInquiryConnector.performBalanceInquiry(pToken, this);
			} catch (Exception e) {
			}
			if (ba != null)
			{
				// An offline system leaves the cached balance as it is and only sets the message.
				// The configuration description is chosen when the notes contain either of the two
				// configuration-error phrases.
				if (ExternalSystemStatusType.SystemOffline.equals(ba.externalSystemStatus))
				{
					if (ba.getExternalSystemStatusNotes() != null && (ba.getExternalSystemStatusNotes().contains("Is the Purse properly configured") || ba.getExternalSystemStatusNotes().contains("URI is not absolute"))) {
						customUserMessage = ExternalSystemStatusType.PurseConfiguration.getDescription();
					} else {
						customUserMessage = ExternalSystemStatusType.SystemOffline.getDescription();
					}
				} else if (ExternalSystemStatusType.AccountInvalid.equals(ba.externalSystemStatus)) {
					// An invalid account keeps both the cached values and the current message.
					customUserMessage = customUserMessage;
				} else {
					// Any other status copies the fresh values into this instance.
					updatePurseBalance(ba);
				}
			} else {
				// No result, including a failed inquiry, sets a fixed message and keeps the cached
				// balance.
				customUserMessage = "No Account Found";
			}
			// The time is stamped after every attempt, successful or not, so failed inquiries are
			// throttled as well.
			lastRefreshTime = System.currentTimeMillis();
		}
	}

	/**
	 * Clears the last refresh time so the next refresh queries the balance
	 * again.
	 */
	public void invalidate() {
		lastRefreshTime = 0;
	}

	/**
	 * Copies the account key, balance, credit limit, active flag, status, message and credit
	 * breakdown list (the same list object) from the inquiry result. Purse name, pay method, notes
	 * and network ID are left as they were.
	 */
	private void updatePurseBalance(PurseBalance ba) {
		setAccountKey(ba.getAccountKey());
		setBalance(ba.getBalance());

		this.creditLimit = ba.creditLimit;
		this.active = ba.active;
		this.externalSystemStatus = ba.externalSystemStatus;
		this.customUserMessage = ba.customUserMessage;
		this.creditBreakdownList = ba.creditBreakdownList;
	}

	/**
	 * @return the networkID
	 */
	public String getNetworkID() {
		return networkID;
	}

	/**
	 * @param networkID
	 *            the networkID to set
	 */
	public void setNetworkID(String networkID) {
		this.networkID = networkID;
	}

	/**
	 * @return the receiptStatusType
	 */
	public PaymentReceiptStatusType getReceiptStatusType() {
		return receiptStatusType;
	}

	/**
	 * @param receiptStatusType
	 *            the receiptStatusType to set
	 */
	public void setReceiptStatusType(PaymentReceiptStatusType receiptStatusType) {
		this.receiptStatusType = receiptStatusType;
	}
}
