/*
 * Holds one message record: an id, a default and a custom text, a line length, a custom-use flag,
 * a language, a group, a type, a description and a numeric code. Each setter passes the old and
 * the new value to setModified before assigning, and the string setters first cut their input down
 * to a fixed maximum length. Equality and hashing both rest on getKey, so two instances match
 * exactly when their keys match.
 */
package com.valvizo.value;

public class CommMessage extends DataTransferObject {
	private static final long serialVersionUID = -6282020471817566667L;

	private int messageID;
	private String defaultMessage = null;
	private String customMessage = null;
	private int messageLineLenght;
	private int useCustom;
	private int language;
	private String msgGroup = null;
	private String msgType = null;
	private String dscr = null;
	private double code;
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getMessageID() {
		return this.messageID;
	}

	public void setMessageID(int messageID) {
		// The old value is read before the assignment below, so setModified gets both values;
		// swapping the two lines would pass the new value twice.
		setModified(this.messageID, messageID);
		this.messageID = messageID;
	}

	public String getDefaultMessage() {
		return this.defaultMessage;
	}

	public void setDefaultMessage(String defaultMessage) {
		// The argument must not be null, since length() is called on it; a 300-character text is
		// stored as its first 250 characters.
		if (defaultMessage.length() > 250)
			defaultMessage = defaultMessage.substring(0, 250);
		setModified(this.defaultMessage, defaultMessage);
		this.defaultMessage = defaultMessage;
	}

	public String getCustomMessage() {
		return this.customMessage;
	}

	public void setCustomMessage(String customMessage) {
		if (customMessage.length() > 250)
			customMessage = customMessage.substring(0, 250);
		setModified(this.customMessage, customMessage);
		this.customMessage = customMessage;
	}

	public int getMessageLineLenght() {
		return this.messageLineLenght;
	}

	public void setMessageLineLenght(int messageLineLenght) {
		setModified(this.messageLineLenght, messageLineLenght);
		this.messageLineLenght = messageLineLenght;
	}

	public int getUseCustom() {
		return this.useCustom;
	}

	public void setUseCustom(int useCustom) {
		setModified(this.useCustom, useCustom);
		this.useCustom = useCustom;
	}

	public int getLanguage() {
		return this.language;
	}

	public void setLanguage(int language) {
		setModified(this.language, language);
		this.language = language;
	}

	public String getMsgGroup() {
		return this.msgGroup;
	}

	public void setMsgGroup(String msgGroup) {
		if (msgGroup.length() > 50)
			msgGroup = msgGroup.substring(0, 50);
		setModified(this.msgGroup, msgGroup);
		this.msgGroup = msgGroup;
	}

	public String getMsgType() {
		return this.msgType;
	}

	public void setMsgType(String msgType) {
		if (msgType.length() > 250)
			msgType = msgType.substring(0, 50);
		setModified(this.msgType, msgType);
		this.msgType = msgType;
	}

	public String getDscr() {
	        return this.dscr;
	}      

	public void setDscr(String dscr) {
		if (dscr.length() > 150)
			dscr = dscr.substring(0, 150);
		setModified(this.dscr, dscr);
		this.dscr = dscr;	
	}
	
	public double getCode() {
		return this.code;
	}
	
	public void setCode(double code){
		setModified(this.code, code);
		this.code = code;
	}
	
	@Override
	public boolean equals(Object other) {
	    if (this == other)
	      return true;
	    // An instance of any subclass with the same key also counts as equal; the int keys are
	    // compared with ==.
	    if (other instanceof CommMessage)
		return getKey() == ((CommMessage)other).getKey();
	    return false;
	}

	@Override
	public int hashCode() {
	    return getKey();
	}

	
}
