package com.valvizo.connector.transerver.cbord.odysseypcs;

/**
 * A helper class for parsing the details of an Odyssey PCS funds inquiry response.
 */
public class OdysseyPCSFundsInquiryResponse {

	private final OdysseyPCSResponse response;

	public OdysseyPCSFundsInquiryResponse(final OdysseyPCSResponse response) {
		this.response = response;
	}

	public String getOk() {
		return response.getField(0);
	}

	public String getMessage() {
		return response.getField(1);
	}

	public double getAvailable() {
		// A missing field 2 makes parseDouble throw NullPointerException.
		return Double.parseDouble(response.getField(2));
	}
}
