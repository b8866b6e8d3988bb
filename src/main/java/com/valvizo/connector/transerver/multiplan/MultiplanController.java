package com.valvizo.connector.transerver.multiplan;

import com.valvizo.exception.AppException;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.Price;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Multiplan;
import com.valvizo.value.SimplifiedJobInfo;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Runs balance, debit and credit requests for one Multiplan configuration against its netZcom
 * service (the Multiplan's endpoint), as the device named by the Multiplan's device ID. A new
 * controller is made for every call; open() builds the service client and close() drops it.
 * Transport failures surface as the service client's ClientTransportException.
 */
public class MultiplanController {

	private final Multiplan multiplan;
	/**
	 * Null until open() and again after close(), so any request made outside that window fails
	 * with a NullPointerException.
	 */
	private NetZcomServiceClient client;

	public static MultiplanController getInstance(Multiplan multiplan) {
		return new MultiplanController(multiplan);
	}

	private MultiplanController(Multiplan multiplan) {
		this.multiplan = multiplan;
	}

	public void open() throws IOException {
		client = new NetZcomServiceClient(multiplan.getEndpoint());
	}

	public void close() {
		client = null;
	}

	/**
	 * Request identifying the client by card number (card true) or network ID, with the PIN when
	 * one is given, sent as this Multiplan's device.
	 */
	private Request newRequest(String id, String pin, boolean card, String departmentCode) {
		Request request = new Request();
		ClientAuthentication authentication = new ClientAuthentication();
		// The card flag chooses which identifier field is filled, and the other one stays unset.
		if (card) {
			authentication.setCardNumber(id);
			authentication.setAuthType(AuthType.CARD_NUMBER);
		} else {
			authentication.setNetworkID(id);
			authentication.setAuthType(AuthType.NETWORK_ID);
		}
		if (!StrUtil.isEmpty(departmentCode)) {
			authentication.setDepartmentCode(departmentCode);
		}
		request.setClientAuthentication(authentication);
		// The PIN flag and the PIN travel together: an empty PIN sends the flag false and no PIN
		// at all.
		request.setUserPINEnabled(!StrUtil.isEmpty(pin));
		if (!StrUtil.isEmpty(pin)) {
			request.setUserPIN(pin);
		}
		request.setDeviceID(multiplan.getDeviceID());
		request.setApplicationID(AppID.GENERIC);
		return request;
	}

	/**
	 * Asks the service for the client's balance; the response tells whether the client is known
	 * (authorized) and holds its accounts.
	 */
	public Response getAuthentication(String id, String pin, boolean card, String departmentCode) throws IOException {
		Request request = newRequest(id, pin, card, departmentCode);
		// Balance lookups always send a zero amount.
		request.setAmount(BigDecimal.ZERO);
		return client.getBalance(request);
	}

	private Accounts getAccounts(String id, String pin, boolean card, String departmentCode) throws IOException, AppException {
		Response response = getAuthentication(id, pin, card, departmentCode);
		// A missing authorized flag counts as unauthorized, and so does an authorized response
		// with no accounts. The service's screen message becomes the error text when it has one.
		if (response.getAuthorized() == null || !response.getAuthorized().booleanValue() || response.getAccounts() == null) {
			throw new AppException(StrUtil.isEmpty(response.getScreenMessage()) ? "Account not authorized" : response.getScreenMessage());
		}
		return response.getAccounts();
	}

	/**
	 * Sum of the balances of the client's accounts; an unknown client raises AppException.
	 */
	public Price getBalance(String id, String pin, boolean card, String departmentCode) throws IOException, AppException {
		BigDecimal balance = BigDecimal.ZERO;
		for (Account account : getAccounts(id, pin, card, departmentCode).getAccount()) {
			// Accounts without a balance are skipped, so a client whose accounts have none totals
			// 0.
			if (account.getBalance() != null) {
				balance = balance.add(account.getBalance());
			}
		}
		return new Price(balance.toString());
	}

	/**
	 * Sum of the credit limits of the client's accounts, 999999.99 when one has unlimited credit.
	 */
	public Price getCreditLimit(String id, String pin, boolean card, String departmentCode) throws IOException, AppException {
		BigDecimal creditLimit = BigDecimal.ZERO;
		for (Account account : getAccounts(id, pin, card, departmentCode).getAccount()) {
			if (account.getUnlimitedCredit() != null && account.getUnlimitedCredit().booleanValue()) {
				// Returns at the first unlimited account and drops the limits summed so far.
				return new Price(999999.99D);
			}
			if (account.getCreditLimit() != null) {
				creditLimit = creditLimit.add(account.getCreditLimit());
			}
		}
		return new Price(creditLimit.toString());
	}

	public String getNetworkID(String id, String pin, boolean card, String departmentCode) throws IOException {
		Response response = getAuthentication(id, pin, card, departmentCode);
		return (response.getClientInformation() == null) ? null : response.getClientInformation().getNetworkID();
	}

	/**
	 * Deducts the amount (from the purse's account when a purse ID is given). When partial payment
	 * is allowed, at most what the client has available is deducted. The receipt holds the payment
	 * only when the service accepts it, and the service's screen message either way.
	 */
	public MiniReceipt debit(String id, String pin, boolean card, Price amount, boolean partialPaymentAllowed,
			SimplifiedJobInfo simplifiedJobInfo, String departmentCode, Integer purseID) throws IOException, AppException {
		if (partialPaymentAllowed) {
			// Each lookup sends its own balance request, so a partial debit makes three service
			// calls: balance, credit limit, then the deduction. For example, a balance of 2.00, a
			// limit of 3.00 and an amount of 8.00 deducts 5.00.
			Price available = getBalance(id, pin, card, departmentCode).add(getCreditLimit(id, pin, card, departmentCode));
			if (available.lessThan(amount)) {
				amount = available;
			}
		}
		Request request = newRequest(id, pin, card, departmentCode);
		request.setGenerateTransactionID(Boolean.TRUE);
		if (simplifiedJobInfo != null) {
			request.setPageCount(simplifiedJobInfo.getPageCount());
		}
		return execute(request, amount, purseID, true);
	}

	public MiniReceipt credit(String id, String pin, boolean card, Price amount, String departmentCode, Integer purseID) throws IOException {
		Request request = newRequest(id, pin, card, departmentCode);
		request.setGenerateTransactionID(Boolean.TRUE);
		return execute(request, amount, purseID, false);
	}

	private MiniReceipt execute(Request request, Price amount, Integer purseID, boolean deduct) {
		// With a purse ID, the same amount goes on both the request and its single account entry,
		// so the two always match.
		request.setAmount(amount.toBigDecimal());
		if (purseID != null) {
			Account account = new Account();
			account.setAccountID(purseID);
			account.setTransactionAmount(amount.toBigDecimal());
			request.setAccounts(new Accounts());
			request.getAccounts().getAccount().add(account);
		}
		Response response = deduct ? client.deductBalance(request) : client.addBalance(request);
		MiniReceipt receipt = new MiniReceipt();
		// Only result 0 counts as success. A null result or any other code leaves the receipt
		// without a payment or transaction ID.
		if (response.getResult() != null && response.getResult().intValue() == 0) {
			receipt.addPayment(amount);
			receipt.setExtTranNo(response.getTransactionID());
		}
		receipt.setMessage(response.getScreenMessage());
		return receipt;
	}
}
