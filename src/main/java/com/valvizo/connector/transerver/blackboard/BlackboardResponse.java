/*
 * Parses a '~'-delimited reply from the Blackboard transaction server into a terminal address and
 * a field array. Typed getters then read fields by fixed position through FLD_IDX. Numeric fields
 * are parsed again on each call. Codes are turned into BlackboardResponseCode and MessageType
 * constants through their find lookups.
 */
package com.valvizo.connector.transerver.blackboard;

public class BlackboardResponse
{
	/**
	 * Position of each field in the fields array; val is an array index, not a byte offset.
	 */
	private enum FLD_IDX
	{
		MessageLength(0),
		EncryptionType(1),
		VendorNo(2),
		TerminalNo(3),
		EncryptedLength(4),
		VersionNo(5),
		MessageType(6),
		SeqNo(7),
		ResponseCodeValue(8),
		DisplayText(9),
		EncryptionPad(10),
		Crc(11);
		private final int val;
		FLD_IDX(int val) {this.val = val;}
	}
	
	private String terminalAddress;
	private String[] fields;
	
	
	private long executionTime = -1;		// -1 until set

	public BlackboardResponse(byte[] responseData)
	{
		// Bytes are decoded with the platform default charset before parsing.
		this(new String(responseData));
	}

	public BlackboardResponse(String responseData)
	{
		// TODO: Check these for validity (check length, valid values, etc.)
		
		responseData = responseData.substring(2);	// skip the 2-character prefix
		this.terminalAddress = responseData.substring(0, 2);		// 2-character terminal address
		responseData = responseData.substring(2);	// remaining data is '~'-separated fields
		// For example "..01a~b~~" gives address "01" and fields [a, b]. String.split drops
		// trailing empty strings, so fields can be shorter than what the server sent, and the
		// getters fall back to 0 or null.
		this.fields = responseData.split(Character.toString('~'));
	}
	
	private int getInt(FLD_IDX idx)
	{
		// A field past the end reads as 0, but a present field that is empty or non-numeric throws
		// NumberFormatException.
		return (fields.length > idx.val) ? Integer.parseInt(fields[idx.val]) : 0;
	}

	private long getLong(FLD_IDX idx)
	{
		return (fields.length > idx.val) ? Long.parseLong(fields[idx.val]) : 0;
	}

	private String getString(FLD_IDX idx)
	{
		return (fields.length > idx.val) ? fields[idx.val] : null;
	}
	
	public String getTerminalAddress() {return this.terminalAddress;}
	public String getField(int fieldNo)
	{
		if (fields.length <= fieldNo)
			return null;

		return fields[fieldNo];
	}
	/**
	 * Returns the internal array itself, so changes a caller makes are seen by every getter.
	 */
	public String[] getFields()	{	return this.fields; }
	public long getExecutionTime()
	{	return this.executionTime;	}
	public void setExecutionTime(long executionTime)	{	this.executionTime = executionTime;	}
	
	/**
	 * Joins only the parsed fields with commas; the terminal address and execution time are left
	 * out.
	 */
	public String toString()
	{
		StringBuilder out = new StringBuilder();
		for (int i=0; i<this.fields.length; i++)
		{
			if (i > 0)
				out.append(',');
			out.append(this.fields[i]);
		}
			
		return out.toString();
	}
	public int getMessageLength() {return getInt(FLD_IDX.MessageLength);}
	public int getEncryptionType() {	return getInt(FLD_IDX.EncryptionType);}
	public int getVendorNo() {	return getInt(FLD_IDX.VendorNo);}
	public long getTerminalNo() {	return getLong(FLD_IDX.TerminalNo);}
	public int getEncryptedLength() {	return getInt(FLD_IDX.EncryptedLength);}
	public int getVersionNo() {	return getInt(FLD_IDX.VersionNo);}
	public MessageType getMessageType() {	return MessageType.find(getInt(FLD_IDX.MessageType));}
	public long getSeqNo() {	return getLong(FLD_IDX.SeqNo);}
	public BlackboardResponseCode getResponseCode() {	return BlackboardResponseCode.find(getResponseCodeValue());}
	public int getResponseCodeValue() {	return getInt(FLD_IDX.ResponseCodeValue);}
	public String getResponseCodeDescription() {	return getResponseCode().getDescription();}
	public String getDisplayText()	{	return getString(FLD_IDX.DisplayText);}
	public String getEncryptionPad() {	return getString(FLD_IDX.EncryptionPad);}
	public String getCrc() {	return getString(FLD_IDX.Crc);}
}
