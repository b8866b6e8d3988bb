package com.valvizo.snmp;

/**
 * The result of one SNMP walk: the queried object ID, the values read (one per line) and
 * whether an error cut it short.
 */
public class PduData {
	/**
	 * objectID and errorMessage are only written here. Readers get only the value and the error
	 * flag.
	 */
	private String objectID;
	private String objectValue;
	private boolean errorOccurred;
	private String errorMessage;

	public void setObjectID(final String objectID) {
		this.objectID = objectID;
	}

	public String getObjectValue() {
		return objectValue;
	}
	public void setObjectValue(final String objectValue) {
		this.objectValue = objectValue;
	}

	public boolean isErrorOccurred() {
		return errorOccurred;
	}
	public void setErrorOccurred(final boolean errorOccurred) {
		this.errorOccurred = errorOccurred;
	}

	public void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
