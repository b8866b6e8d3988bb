/*
 * Holds the parts of a processing code: a TransactionType, a search path that defaults to "00",
 * and a reserved "00". toString joins them, so Authorization with the default path yields
 * "000000".
 */
package com.valvizo.connector.transerver.cardsmith.types;

public class ProcessingCode {

	private TransactionType transactionType;
	private String reservedVal = "00";
	private String searchPath;

	private static final String DEFAULT_SEARCH_PATH = "00";

	public ProcessingCode(TransactionType transactionType, String searchPath) {
		this.transactionType = transactionType;

		// Integer.parseInt throws NumberFormatException if searchPath is null or not a decimal
		// integer, so construction fails before the field is set.
		if (Integer.parseInt(searchPath) < 0 && Integer.parseInt(searchPath) > 10) {
			throw new IllegalArgumentException("Valid Search Path must be 00 - 10");
		}

		this.searchPath = searchPath;
	}

	public ProcessingCode(TransactionType transactionType) {
		this.transactionType = transactionType;
		searchPath = DEFAULT_SEARCH_PATH;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public String getSearchPath() {
		return DTIDataType.ALPHA.format(searchPath, 2);
	}

	public String getReservedVal() {
		return reservedVal;
	}

	@Override
	public String toString() {
		// Uses the stored searchPath as given, not the getSearchPath result, so a one-character
		// path gives a five-character string.
		return transactionType.getCode() + searchPath + reservedVal;
	}

}
