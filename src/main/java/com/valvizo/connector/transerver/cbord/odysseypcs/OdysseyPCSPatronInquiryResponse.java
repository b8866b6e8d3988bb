package com.valvizo.connector.transerver.cbord.odysseypcs;

/**
 * A helper class for parsing the details of an Odyssey PCS patron inquiry response.
 */
public class OdysseyPCSPatronInquiryResponse {

	private final OdysseyPCSResponse response;

	public OdysseyPCSPatronInquiryResponse(final OdysseyPCSResponse response) {
		this.response = response;
	}

	public String getOk() {
		return response.getField(0);
	}

	public String getMessage() {
		return response.getField(1);
	}

	public String getCardNumber() {
		// The fields are at fixed positions: 0 to 7 are the header fields, 8 to 16 are balances 1
		// to 9, and 17 is the last error.
		return response.getField(2);
	}

	public String getAccountNumber() {
		return response.getField(3);
	}

	public String getPlanId() {
		return response.getField(4);
	}

	public String getCardStatus() {
		return response.getField(5);
	}

	public String getActivityGroup() {
		return response.getField(6);
	}

	public String getLastCardUseDate() {
		return response.getField(7);
	}

	/**
	 * Gets the account balance for the specified card.
	 *
	 * @param index The balance number whose account to get, between 1 and 9.
	 * @return The balance or null if the account hasn't been set.
	 */
	public Double getAccountBalance(final int index) {
		if (index < 1 || index > 9)
			throw new IllegalArgumentException("Balance number must be between 1 and 9.");

		// An asterisk marks a balance that isn't set.
		if (response.getField(8 + ( index - 1 )).trim().equals("*"))
			return null;

		return new Double(response.getField(8 + (index - 1)));
	}

	public String getLastError() {
		return response.getField(17);
	}
}
