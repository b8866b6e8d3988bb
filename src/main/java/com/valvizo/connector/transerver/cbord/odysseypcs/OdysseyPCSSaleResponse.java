/*
 * Wraps a raw OdysseyPCSResponse and reads its fields by position: 0 is the status, 1 the message,
 * and 2 and 3 are amounts parsed with Double.parseDouble.
 */
package com.valvizo.connector.transerver.cbord.odysseypcs;

import com.valvizo.exception.AppException;

public class OdysseyPCSSaleResponse {
	private final OdysseyPCSResponse response;
	
	public OdysseyPCSSaleResponse(OdysseyPCSResponse response) {
		this.response = response;
	}

	public String getOk() {
		return response.getField(0);
	}

	public String getMessage() {
		return response.getField(1);
	}

	public double getAmount() {
		return Double.parseDouble(response.getField(2));
	}

	public double getBalance() {
		return Double.parseDouble(response.getField(3));
	}

	/**
	 * Returns quietly only when field 0 is exactly "OK"; otherwise throws with the message field,
	 * which may be null.
	 */
	public void validate() throws AppException {
		if (getOk() != null && getOk().equals("OK")) return;
		throw new AppException(getMessage());
	}
}
