/*
 * Extends the DTI message with response-side accessors and bookkeeping, reusing the parent's
 * parsing and field lookup unchanged. Each getter reads a named field from the parsed list, and
 * the terminal address and execution time are plain values set by whoever handles the response.
 */
package com.valvizo.connector.transerver.cardsmith;

import com.valvizo.connector.transerver.cardsmith.types.DTIDataElement;
import com.valvizo.connector.transerver.cardsmith.types.DTIDataValue;
import com.valvizo.connector.transerver.cardsmith.types.ResultCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CardSmithDTIResponse extends CardSmithDTIMessage {
	
	private String terminalAddress;	//Incoming socket address
	/**
	 * Stays -1 until setExecutionTime is called, marking that no timing was recorded.
	 */
	private long executionTime = -1;	//Internal processing time
	private byte[] origData = null; //original data received

	public CardSmithDTIResponse(String messageString) throws IOException {
		super(messageString);
	}
	public CardSmithDTIResponse(InputStream messageStream) throws IOException {
		super(messageStream);
	}	
	public CardSmithDTIResponse(List<DTIDataValue<?>> fields) {
		super(fields);
	}
	public String getTerminalAddress() {
		return terminalAddress;
	}
	public void setTerminalAddress(String terminalAddress) {
		this.terminalAddress = terminalAddress;
	}
	public long getExecutionTime() {
		return executionTime;
	}
	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}
	/**
	 * Casts the result-code field's value, so the response must contain that field with a
	 * ResultCode value.
	 */
	public ResultCode getResultCode() {
		return (ResultCode) getFieldValue(DTIDataElement.RESULT_CODE).getValue();
	}
	public String getApprovalCode() {
		// Returns the approval code field's value as text; the field must be present.
		DTIDataValue<?> responseCodeValue = getFieldValue(DTIDataElement.APPROVAL_CODE);
		return responseCodeValue.getValue().toString();
	}
	public String getMessageToMerchant() {
		// Despite the getter's name, the text comes from the SETTLEMENT_DATA field.
		DTIDataValue<?> responseCodeValue = getFieldValue(DTIDataElement.SETTLEMENT_DATA);
		return responseCodeValue.getValue().toString();
	}
}
