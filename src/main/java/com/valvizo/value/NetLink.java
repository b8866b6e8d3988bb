/*
 * Describes a network terminal account: terminal ID and IP, encryption and terminal type, pay
 * point and pay method, a purse key, credit and userless options, and the regular expression used
 * to read card swipes. The constructor sets the netlink entity type. Each setter reports old and
 * new values to setModified before storing.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;
import com.valvizo.types.NetLinkEncryptionType;
import com.valvizo.types.NetLinkTerminalType;
import com.valvizo.types.PayMethodType;

import java.io.Serializable;

public class NetLink extends Account implements Serializable {
	private static final long serialVersionUID = 2990311966656108613L;
	
	/**
	 * Matches text containing ';', '%' or '+' followed by one or more digits and then '?', and
	 * captures the digits as group 1. The leading .* is greedy, so when there are several such
	 * runs the last one wins: ";111?;222?" captures "222".
	 */
	private static final String CARD_SWIPE_REGEX_DEFAULT = ".*[;%\\+](\\d+?)\\?.*";
	
	public NetLink(){
		super();
		this.setEntityType(EntityType.NetlinkEntity);
	}
	
	private String terminalID;
	private String ip;
	/**
	 * Defaults are no encryption, unknown terminal type, pay point key -1, no pay method, credit
	 * and userless mode off, undefined terminals not allowed, and connections from any IP allowed.
	 */
	private NetLinkEncryptionType encryptionType = NetLinkEncryptionType.None;
	private NetLinkTerminalType terminalType = NetLinkTerminalType.Unknown;
	private int payPointKey = -1;
	private PayMethodType payMethod = null;
	private boolean allowCredit = false;
	private boolean userlessMode = false;
	/**
	 * Boxed, so it stays null until setReaderPurseKey is called.
	 */
	private Integer readerPurseKey;
	private String cardRegEx = CARD_SWIPE_REGEX_DEFAULT;
	private boolean allowUndefinedTerminal = false;
	private boolean allowConnectFromAnyIP = true;
	
	public String getTerminalID() {
		return terminalID;
	}
	public void setTerminalID(String terminalID) {
		setModified(this.terminalID, terminalID);
		this.terminalID = terminalID;
	}
	public String getIP() {
		return ip;
	}
	public void setIP(String ip) {
		setModified(this.ip,ip);
		this.ip = ip;
	}
	public NetLinkEncryptionType getEncryptionType() {
		return encryptionType;
	}
	public void setEncryptionType(NetLinkEncryptionType encryptionType) {
		setModified(this.encryptionType,encryptionType);
		this.encryptionType = encryptionType;
	}
	public NetLinkTerminalType getTerminalType() {
		return terminalType;
	}
	public void setTerminalType(NetLinkTerminalType terminalType) {
		setModified(this.terminalType,terminalType);
		this.terminalType = terminalType;
	}
	public int getPayPointKey() {
		return payPointKey;
	}
	public void setPayPointKey(int payPointKey) {
		setModified(this.payPointKey,payPointKey);
		this.payPointKey = payPointKey;
	}
	public PayMethodType getPayMethod() {
		return payMethod;
	}
	public void setPayMethod(PayMethodType payMethod) {
		setModified(this.payMethod, payMethod);
		this.payMethod = payMethod;
	}
	public boolean isAllowCredit() {
		return allowCredit;
	}
	public void setAllowCredit(boolean allowCredit) {
		setModified(this.allowCredit,allowCredit);
		this.allowCredit = allowCredit;
	}
	public boolean isUserlessMode() {
		return userlessMode;
	}
	public void setUserlessMode(boolean userlessMode) {
		setModified(this.userlessMode,userlessMode);
		this.userlessMode = userlessMode;
	}
	public Integer getReaderPurseKey() {
		return readerPurseKey;
	}
	public void setReaderPurseKey(Integer readerPurseKey) {
		setModified(this.readerPurseKey, readerPurseKey);
		this.readerPurseKey = readerPurseKey;
	}
	public boolean isAllowUndefinedTerminal() {
		return allowUndefinedTerminal;
	}
	public boolean isAllowConnectFromAnyIP() {
		return allowConnectFromAnyIP;
	}
	public void setAllowConnectFromAnyIP(boolean allowConnectFromAnyIP) {
		setModified(this.allowConnectFromAnyIP, allowConnectFromAnyIP);
		this.allowConnectFromAnyIP = allowConnectFromAnyIP;
	}
	
	public String getCardRegEx() {
		return cardRegEx;
	}
	
	/**
	 * Replaces the default swipe pattern. The string is stored as given and is not compiled or
	 * checked here.
	 */
	public void setCardRegEx(String cardRegEx) {
		setModified(this.cardRegEx, cardRegEx);
		this.cardRegEx = cardRegEx;
	}
}
