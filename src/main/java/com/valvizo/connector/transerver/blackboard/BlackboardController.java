/*
 * Runs card-account transactions against a Blackboard server for one configured Blackboard record.
 * open() connects using the record's server, port, timeout and, when a key is set, its encryption
 * key; each public operation then builds requests, sends them through the shared connection and
 * reads the response codes. getLimits() asks the primary tender, and the secondary tender if one
 * is configured, for their limits. debit() uses those limits to split an amount across the two
 * tenders, while credit() and getBalance() work on the primary tender only. Every request carries
 * a fresh sequence number plus the current online and manual-entry flags, so open() and
 * setManualEntry() must run before the calls they should affect.
 */
package com.valvizo.connector.transerver.blackboard;

import com.valvizo.exception.AppException;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.Price;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Blackboard;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlackboardController {
	private static final Logger log = LoggerFactory.getLogger(BlackboardController.class);
	/**
	 * Configuration read on every request: vendor, terminal, version, tender numbers and names,
	 * unit settings and encryption key.
	 */
	private final Blackboard bb;
	/**
	 * Every request goes through this per-controller connection, which open() connects and close()
	 * closes.
	 */
	private final BlackboardConnection conn = new BlackboardConnection();
	/**
	 * Copied into each request's manual-ID-entry field by createRequest(); false until
	 * setManualEntry() changes it.
	 */
	private boolean manualEntry = false;
	private boolean online = true; // Sent as the OnlineFlag of each request.

	/**
	 * Builds a new controller on every call, each with its own connection, so instances share no
	 * state.
	 */
	public static final BlackboardController getInstance(Blackboard bb) {
		return new BlackboardController(bb);
	}

	private BlackboardController(Blackboard bb) {
		this.bb = bb;
	}

	/**
	 * The online flag is stored before connecting, so it applies to later requests even if
	 * connecting fails. The key is passed only when getEncryption() picks AES, otherwise null; any
	 * failure is rethrown as an IOException that keeps only the original message.
	 */
	public void open(boolean online) throws IOException {
		this.online = online;
		try {
			conn.open(bb.getServer(), bb.getPort(), isEncrypted() ? bb.getEncryptionKey() : null, bb.getTimeOut());
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
	}

	public boolean isManualEntry() {
		return manualEntry;
	}

	public void setManualEntry(boolean manualEntry) {
		this.manualEntry = manualEntry;
	}

	public void close() throws IOException {
		conn.close();
	}

	/**
	 * Sends a balance inquiry for the primary tender and parses its amount. An offline code
	 * throws, and any code other than a balance, auth-limit or accepted response makes
	 * getLimitFromResponse() throw.
	 */
	public float getBalance(String id, long pin) throws IOException, AppException {
		BlackboardResponse resp = doBalanceInquiry(id, pin);
		if (resp.getResponseCode().equals(BlackboardResponseCode.OnlineOptionInvalid)) {
			throw new AppException("BlackBoard Connector is Offline");
		}
		return getLimitFromResponse(resp).toFloat();
	}

	/**
	 * Returns the raw auth-limit response for the primary tender without inspecting its response
	 * code.
	 */
	public BlackboardResponse getBalance(String id, long pin, String tranCode) throws IOException, AppException {
		return doAuthLimitRequest(id, pin, bb.getTenderNo());
	}

	/**
	 * Limits start at zero, so a tender that does not answer with an auth-limit response
	 * contributes nothing to the total.
	 */
	public BlackboardLimits getLimits(String id, long pin, String tranCode) throws IOException, AppException {
		BlackboardLimits limits = new BlackboardLimits();

		BlackboardResponse resp = doAuthLimitRequest(id, pin, bb.getTenderNo());
		if (resp.getResponseCode().equals(BlackboardResponseCode.OnlineOptionInvalid)) {
			throw new AppException("BlackBoard Connector is Offline");
		}
		if (resp.getResponseCode().equals(BlackboardResponseCode.AuthLimitResponse)) {
			limits.primaryLimit = getLimitFromResponse(resp);
			if (log.isDebugEnabled()) {
				log.debug("Primary bb tender limit found = " + limits.primaryLimit);
			}
		}
		// Bad card encoding and an unknown card abort the lookup, as an offline code does above.
		// Other non-limit codes, such as AccessDenied, only record the display text as the message
		// and leave the primary limit at zero.
		if (resp.getResponseCode().equals(BlackboardResponseCode.CardDataEncodingInvalid)) {
			throw new AppException("Card may have been read incorrectly, please press back and then try to reswipe slowly.");
		}

		if (resp.getResponseCode().equals(BlackboardResponseCode.CardNotFound)) {
			throw new AppException(BlackboardResponseCode.CardNotFound.getDescription() + resp.getDisplayText());
		}

		if (!resp.getResponseCode().equals(BlackboardResponseCode.AuthLimitResponse)) {
			limits.message = resp.getDisplayText();
		}

		// A secondary tender number of -1 means none is configured. The secondary tender is
		// queried only after the primary answered with a limit or AccessDenied; if it does not
		// return a limit, its display text replaces any primary message.
		if (bb.getSecondaryTenderNo() != -1) {
			if ((resp.getResponseCode().equals(BlackboardResponseCode.AuthLimitResponse)) || resp.getResponseCode().equals(BlackboardResponseCode.AccessDenied)) {
				if (log.isDebugEnabled()) {
					log.debug("Trying secondary tender");
				}
				resp = doAuthLimitRequest(id, pin, bb.getSecondaryTenderNo());
				if (resp.getResponseCode().equals(BlackboardResponseCode.AuthLimitResponse)) {
					limits.secondaryLimit = getLimitFromResponse(resp);
					if (log.isDebugEnabled()) {
						log.debug("Secondary bb tender limit found = " + limits.secondaryLimit);
					}
				}

				if (!resp.getResponseCode().equals(BlackboardResponseCode.AuthLimitResponse)) {
					limits.message = resp.getDisplayText();
				}

				// If we don't have a primary and secondary name,
				// and the primary isn't set but the secondary is,
				// then just use the secondary as the primary.
				if (StrUtil.isEmpty(bb.getTenderName()) && StrUtil.isEmpty(bb.getSecondaryTenderName())) {
					// Example: a primary limit of 0 and a secondary of 5.00 become a primary of
					// 5.00 and a secondary of 0.
					if (limits.primaryLimit.equals(Price.Zero) && limits.secondaryLimit.greaterThan(Price.Zero)) {
						limits.primaryLimit = limits.secondaryLimit;
						limits.secondaryLimit = Price.Zero;
					}
				}
			}
		}

		// totalLimit depends on tranCode: an empty code sums both tenders, "3" uses only the
		// primary, and any other value uses only the secondary. With limits of 10 and 5 that gives
		// 15, 10 or 5.
		if (StrUtil.isEmpty(tranCode)) {
			limits.totalLimit = new Price(limits.primaryLimit).add(limits.secondaryLimit);
		} else {
			if ("3".equals(tranCode)) {
				limits.totalLimit = new Price(limits.primaryLimit);
			} else {
				limits.totalLimit = new Price(limits.secondaryLimit);
			}
		}
		return limits;
	}

	/**
	 * Rounds a dollar amount up to whole units, with both the amount and the unit conversion taken
	 * as pennies. With 500 and 150 pennies, 500/150 is 3 with a remainder of 50, so 4 units are
	 * returned. A conversion that comes out as 0 pennies makes the integer division throw
	 * ArithmeticException.
	 */
	private int getAsUnits(float dollarAmount) {
		int pennyAmount = Price.toWholePennies(dollarAmount);
		int pennyConversion = Price.toWholePennies(bb.getUnitConversion());
		int unitsToDebit = pennyAmount / pennyConversion;
		if (pennyAmount % pennyConversion != 0) {
			unitsToDebit++;
		}
		return unitsToDebit;
	}

	/**
	 * Deposits to the primary tender only. Unit-based accounts are refused with AppException
	 * before any request is sent.
	 */
	public MiniReceipt credit(String id, long pin, float dollarsToCredit) throws IOException, AppException {
		MiniReceipt receipt = new MiniReceipt();
		if (log.isDebugEnabled()) {
			log.debug("Credit " + (bb.isUnitBased() ? getAsUnits(dollarsToCredit) : dollarsToCredit) + " to " + bb.getTenderNo());
		}
		BlackboardResponse resp = null;
		if (bb.isUnitBased()) {
			throw new AppException("Credit a count to a non-monetary or point-based Blackboard account is not supported.");
		} else {
			resp = doDepositRequest(id, pin, dollarsToCredit);
		}
		if (resp.getResponseCode().equals(BlackboardResponseCode.OnlineOptionInvalid)) {
			throw new AppException("BlackBoard Connector is Offline");
		}

		// On acceptance the receipt records the full amount, with the server's sequence number as
		// the external transaction number.
		if (resp.getResponseCode().equals(BlackboardResponseCode.AcceptedValidNoError)) {
			receipt.addPayment(new Price(dollarsToCredit));
			receipt.setExtTranNo(Long.toString(resp.getSeqNo()));
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Credit " + (bb.isUnitBased() ? getAsUnits(dollarsToCredit) : dollarsToCredit) + " to " + bb.getTenderNo() + " did not succeed");
			}
			dollarsToCredit = 0;
		}

		// AccessDenied returns a receipt that carries the display text and no payment; every code
		// other than AccessDenied or acceptance throws with its description and text.
		if (resp.getResponseCode().equals(BlackboardResponseCode.AccessDenied) || resp.getResponseCode().equals(BlackboardResponseCode.AcceptedValidNoError)) {
			if (resp.getResponseCode().equals(BlackboardResponseCode.AccessDenied)) {
				receipt.setMessage(resp.getDisplayText());
			}
		} else {
			throw new AppException(resp.getResponseCodeDescription() + ' ' + resp.getDisplayText());
		}

		return receipt;
	}

	/**
	 * Fetches the limits first, which sends one or two auth-limit requests and can throw for
	 * offline, misread or unknown cards before anything is debited.
	 */
	public MiniReceipt debit(String id, long pin, float dollarsToDebit, boolean partialPaymentAllowed, String tranCode) throws IOException, AppException {
		MiniReceipt receipt = new MiniReceipt();
		int primaryTenderNo = bb.getTenderNo();
		int secondaryTenderNo = bb.getSecondaryTenderNo();
		BlackboardResponse resp;
		BlackboardLimits limits = getLimits(id, pin, tranCode);

		// If there isn't enough money and partial payment isn't allowed,
		// let the user know and return.
		if (!partialPaymentAllowed) {
			if (limits.totalLimit.lessThan(new Price(dollarsToDebit))) {
				if (StrUtil.isEmpty(limits.message)) {
					receipt.setMessage("Insufficient funds");
				} else {
					receipt.setMessage("Insufficient funds - " + limits.message);
				}
				// Nothing is debited in this case: the receipt has no payment and no external
				// transaction number.
				return receipt;
			}
		}

		// The primary share is capped at the primary limit. Example: a request of 12.00 with
		// limits of 10.00 and 5.00 debits 10.00 here and leaves 2.00 for the secondary tender.
		float primaryDebitAmount = Math.min(dollarsToDebit, limits.primaryLimit.toFloat());
		if (log.isDebugEnabled()) {
			log.debug("Debit " + (bb.isUnitBased() ? getAsUnits(primaryDebitAmount) : primaryDebitAmount) + " from " + primaryTenderNo);
		}
		// Unit-based accounts send a count of units rounded up by getAsUnits(). For money,
		// tranCode "2" sends this capped amount against the secondary tender number instead of the
		// primary.
		if (bb.isUnitBased()) {
			resp = doCountRequest(id, pin, getAsUnits(primaryDebitAmount), primaryTenderNo);
		} else {
			if ("2".equals(tranCode)) {
				resp = doDebitRequest(id, pin, primaryDebitAmount, secondaryTenderNo);
			} else {
				resp = doDebitRequest(id, pin, primaryDebitAmount, primaryTenderNo);
			}
		}
		// Only this first offline check can stop the method before the secondary step; the final
		// check below sees whichever response came last.
		if (resp.getResponseCode().equals(BlackboardResponseCode.OnlineOptionInvalid)) {
			throw new AppException("BlackBoard Connector is Offline");
		}

		// A failed primary debit zeroes its share, so the whole request moves to the secondary
		// tender. In the 12.00 example the secondary then takes min(12.00, 5.00) = 5.00.
		if (resp.getResponseCode().equals(BlackboardResponseCode.AcceptedValidNoError)) {
			receipt.addPayment(new Price(primaryDebitAmount));
			receipt.setExtTranNo(Long.toString(resp.getSeqNo()));
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Debit " + (bb.isUnitBased() ? getAsUnits(primaryDebitAmount) : primaryDebitAmount) + " from " + primaryTenderNo + " did not succeed");
			}
			primaryDebitAmount = 0;
		}

		// The secondary step runs only when a distinct secondary tender is configured and some
		// amount remains after the primary share.
		if (secondaryTenderNo != primaryTenderNo) {
			if (bb.getSecondaryTenderNo() != -1) {
				float remainingDebitAmount = (new Price(dollarsToDebit)).remove(primaryDebitAmount).toFloat();
				if (remainingDebitAmount > 0.0) {
					float secondaryDebitAmount = Math.min(remainingDebitAmount, limits.secondaryLimit.toFloat());
					if (log.isDebugEnabled()) {
						log.debug("Debit " + (bb.isUnitBased() ? getAsUnits(secondaryDebitAmount) : secondaryDebitAmount) + " from " + secondaryTenderNo);
					}
					if (bb.isUnitBased()) {
						resp = doCountRequest(id, pin, getAsUnits(secondaryDebitAmount), secondaryTenderNo);
					} else {
						resp = doDebitRequest(id, pin, secondaryDebitAmount, secondaryTenderNo);
					}
					// A successful secondary debit adds its own payment. Its sequence number is
					// appended after a comma when the primary already set one, giving for example
					// "101,102".
					if (resp.getResponseCode().equals(BlackboardResponseCode.AcceptedValidNoError)) {
						receipt.addPayment(new Price(secondaryDebitAmount));
						if (!StrUtil.isEmpty(receipt.getExtTranNo())) {
							receipt.setExtTranNo(receipt.getExtTranNo() + ',' + Long.toString(resp.getSeqNo()));
						} else {
							receipt.setExtTranNo(Long.toString(resp.getSeqNo()));
						}
					} else {
						if (log.isDebugEnabled()) {
							log.debug("Debit " + (bb.isUnitBased() ? getAsUnits(secondaryDebitAmount) : secondaryDebitAmount) + " from " + secondaryTenderNo + " did not succeed");
						}
					}
				}
			}
		}

		// Only the last response decides the outcome. InsufficientFunds and AccessDenied return
		// the receipt with the server's text, acceptance returns it as is, and any other code
		// throws, which also discards payments already on the receipt.
		if (resp.getResponseCode().equals(BlackboardResponseCode.OnlineOptionInvalid)) {
			throw new AppException("BlackBoard Connector is Offline");
		}
		if (resp.getResponseCode().equals(BlackboardResponseCode.InsufficientFunds) || resp.getResponseCode().equals(BlackboardResponseCode.AccessDenied)
				|| resp.getResponseCode().equals(BlackboardResponseCode.AcceptedValidNoError)) {
			if (resp.getResponseCode().equals(BlackboardResponseCode.InsufficientFunds) || resp.getResponseCode().equals(BlackboardResponseCode.AccessDenied)) {
				receipt.setMessage(resp.getDisplayText());
			}
		} else {
			throw new AppException(resp.getResponseCodeDescription() + ' ' + resp.getDisplayText());
		}

		return receipt;
	}

	/**
	 * Each do*Request method builds a fresh request through createRequest(), so every call draws a
	 * new sequence number.
	 */
	protected BlackboardResponse doDebitRequest(String id, long pin, float amount, int tenderNo) throws IOException, AppException {
		BlackboardRequest req = createRequest();
		req.setMessageType(MessageType.Debit);
		req.setTenderNo(tenderNo);
		req.setTranAmount(amount);
		req.setIdData(id);
		req.setPin(pin);
		return conn.execute(req);
	}

	/**
	 * The unit count is widened to the request's float amount field.
	 */
	public BlackboardResponse doCountRequest(String id, long pin, int amount, int tenderNo) throws IOException, AppException {
		BlackboardRequest req = createRequest();
		req.setMessageType(MessageType.Count);
		req.setTenderNo(tenderNo);
		req.setTranAmount(amount);
		req.setIdData(id);
		req.setPin(pin);
		return conn.execute(req);
	}

	/**
	 * Deposit, cash, refund and activity requests always use the primary tender number. Only
	 * debit, count, auth-limit and the three-argument balance inquiry take a tender argument.
	 */
	public BlackboardResponse doDepositRequest(String id, long pin, float amount) throws IOException, AppException {
		BlackboardRequest req = createRequest();
		req.setMessageType(MessageType.Deposit);
		req.setTenderNo(bb.getTenderNo());
		req.setTranAmount(amount);
		req.setIdData(id);
		req.setPin(pin);
		return conn.execute(req);
	}

	public BlackboardResponse doCashRequest(String id, long pin, float amount) throws IOException, AppException {
		BlackboardRequest req = createRequest();
		req.setMessageType(MessageType.Cash_Equivalency);
		req.setTenderNo(bb.getTenderNo());
		req.setTranAmount(amount);
		req.setIdData(id);
		req.setPin(pin);
		return conn.execute(req);
	}

	public BlackboardResponse doRefundRequest(String id, long pin, float amount) throws IOException, AppException {
		BlackboardRequest req = createRequest();
		req.setMessageType(MessageType.Refund);
		req.setTenderNo(bb.getTenderNo());
		req.setTranAmount(amount);
		req.setIdData(id);
		req.setPin(pin);
		return conn.execute(req);
	}

	/**
	 * The amount is 0 because only the limit is asked for; getLimitFromResponse() parses the limit
	 * from the reply's display text.
	 */
	protected BlackboardResponse doAuthLimitRequest(String id, long pin, int tenderNo) throws IOException, AppException {
		BlackboardRequest req = createRequest();
		req.setMessageType(MessageType.Authorization_Limit);
		req.setTenderNo(tenderNo);
		req.setTranAmount(0);
		req.setIdData(id);
		req.setPin(pin);
		return conn.execute(req);
	}

	public BlackboardResponse doActivityRequest(String id, long pin) throws IOException, AppException {
		BlackboardRequest req = createRequest();
		req.setMessageType(MessageType.Activity);
		req.setTenderNo(bb.getTenderNo());
		req.setTranAmount(0);
		req.setIdData(id);
		req.setPin(pin);
		return conn.execute(req);
	}

	public BlackboardResponse doBalanceInquiry(String id, long pin) throws IOException, AppException {
		return doBalanceInquiry(id, pin, bb.getTenderNo());
	}

	public BlackboardResponse doBalanceInquiry(String id, long pin, int tenderNo) throws IOException, AppException {
		BlackboardRequest req = createRequest();
		req.setMessageType(MessageType.Balance_Inquiry);
		req.setTenderNo(tenderNo);
		req.setTranAmount(0);
		req.setIdData(id);
		req.setPin(pin);
		return conn.execute(req);
	}

	/**
	 * The online and manual-entry fields are read at build time, so later changes do not alter a
	 * request already built. Configuration values outside BlackboardRequest's ranges throw
	 * IllegalArgumentException here rather than AppException.
	 */
	private BlackboardRequest createRequest() throws AppException {
		BlackboardRequest req = new BlackboardRequest();
		req.setEncryptionType(getEncryption());
		req.setVendorNo(bb.getVendorNo());
		req.setTerminalNo(bb.getTerminalNo());
		req.setVersionNo(bb.getVersionNo());
		req.setSeqNo(getTranSeqNo());
		req.setDateTime(getTranDateTime());
		req.setOnlineFlag(online);
		req.setManualIdEntry(manualEntry);
		return req;
	}

	private boolean isEncrypted() {
		return (getEncryption() != BlackboardRequest.ENCRYPTION_NONE);
	}

	/**
	 * AES is chosen whenever the key is non-null and not blank, so a key of whitespace alone
	 * counts as no key.
	 */
	private int getEncryption() {
		if ((bb.getEncryptionKey() != null) && (bb.getEncryptionKey().trim().length() != 0)) {
			return BlackboardRequest.ENCRYPTION_AES;
		}
		return BlackboardRequest.ENCRYPTION_NONE;
	}

	private Date getTranDateTime() {
		return new Date();
	}

	/**
	 * Sequence numbers come from a shared key generator keyed by "Blackboard" and "Terminal" plus
	 * the terminal number, with MAX_TRANSACTION_NUMBER passed as its limit. Any failure there
	 * becomes an AppException.
	 */
	private int getTranSeqNo() throws AppException {
		try {
			return ConnectorToGTXClientBean.getInstance().getNextKey("Blackboard", "Terminal" + bb.getTerminalNo(), BlackboardRequest.MAX_TRANSACTION_NUMBER);
		} catch (Exception ex) {
			throw new AppException(ex);
		}
	}

	/**
	 * Parses the amount from the display text according to the response code. Balance text is read
	 * with or without a leading "Balance" word, auth-limit text after its first 5 characters, and
	 * accepted text after its first 14. Other codes throw AppException; text that is too short or
	 * not numeric throws StringIndexOutOfBoundsException or NumberFormatException.
	 */
	protected Price getLimitFromResponse(BlackboardResponse resp) throws AppException {
		double amount = 0;
		String displayText = resp.getDisplayText();
		if (resp.getResponseCode().equals(BlackboardResponseCode.BalanceResponse)) {
			if (displayText.startsWith("Balance")) {
				amount = Double.parseDouble(displayText.substring(7).trim());
			} else {
				amount = Double.parseDouble(displayText.trim());
			}
		} else {
			if (resp.getResponseCode().equals(BlackboardResponseCode.AuthLimitResponse)) {
				amount = Double.parseDouble(displayText.substring(5).trim());
			} else {
				if (resp.getResponseCode().equals(BlackboardResponseCode.AcceptedValidNoError)) {
					amount = Double.parseDouble(displayText.substring(14).trim());
				} else {
					throw new AppException("Unexpected Blackboard response: " + resp.getResponseCodeDescription());
				}
			}
		}
		// Unit-based amounts are converted to money: 4 units at a conversion of 1.5 give 6.0.
		if (bb.isUnitBased()) {
			return new Price(amount * bb.getUnitConversion());
		}
		return new Price(amount);
	}
}
