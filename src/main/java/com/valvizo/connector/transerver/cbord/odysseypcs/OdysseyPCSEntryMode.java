package com.valvizo.connector.transerver.cbord.odysseypcs;

/**
 * The entry modes for the account ID of an Odyssey PCS request.
 *
 */
public class OdysseyPCSEntryMode {

	/**
	 * Indicates the account ID is a card swipe.
	 */
	public static final OdysseyPCSEntryMode SwipeReader = new OdysseyPCSEntryMode("1");

	/**
	 * Indicates the account ID was entered by keyboard.
	 */
	public static final OdysseyPCSEntryMode Keyboard = new OdysseyPCSEntryMode("2");

	/**
	 * Indicates the account ID is a voucher.
	 */
	public static final OdysseyPCSEntryMode Voucher = new OdysseyPCSEntryMode("3");

	/**
	 * The codes 1, 2 and 3 are written unchanged into the entry mode field of the request.
	 */
	private final String code;

	private OdysseyPCSEntryMode(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
