/*
 * Stores connection settings for one account whose entity type is CBORDOdysseyPCSEntity, and each
 * setter passes the old and new value to setModified before assigning. The only derived value is
 * the terminal address, which is built on demand from the stored terminal number.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;

public class CBORDOdysseyPCS extends Account {
	
	private static final long serialVersionUID = -4272160673743773638L;

	private String server;
	
	private int port = 3770;
	
	/**
	 * The starting terminal number 95 yields the address "95". The operator number starts at 1 and
	 * the tender number at 0.
	 */
	private int terminalNo = 95;
	
	private int timeout = 20;
	
	private int operatorNo = 1;
	
	private int tenderNo;
	
	private String cardPresentOverride = "";

	public CBORDOdysseyPCS() {
		setEntityType(EntityType.CBORDOdysseyPCSEntity);
	}
	
	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		setModified(this.server, server);
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		setModified(this.port, port);
		this.port = port;
	}

	public int getTerminalNo() {
		return terminalNo;
	}
	
	/**
	 * Returns terminalNo as a two-digit string, so 7 becomes "07" and 42 stays "42". A value
	 * outside 1 to 99, such as 0 or 100, throws IllegalArgumentException. setTerminalNo does no
	 * range check, so this is the point where that error appears.
	 */
	public String getTerminalAddress() {
		if (terminalNo < 1 || terminalNo > 0x63) {
			throw new IllegalArgumentException("Terminal address must be a number between 1 and 99.");
		}
		
		String terminalAddress = Integer.toString(terminalNo);
		// Only one-digit numbers need padding, because the range check already limits the string
		// to at most two characters.
		if (terminalAddress.length() == 1) {
			terminalAddress = '0' + terminalAddress;
		}
		return terminalAddress;
	}

	public void setTerminalNo(int terminalNo) {
		setModified(this.terminalNo, terminalNo);
		this.terminalNo = terminalNo;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		setModified(this.timeout, timeout);
		this.timeout = timeout;
	}

	public int getOperatorNo() {
		return operatorNo;
	}

	public void setOperatorNo(int operatorNo) {
		setModified(this.operatorNo, operatorNo);
		this.operatorNo = operatorNo;
	}

	public int getTenderNo() {
		return tenderNo;
	}

	public void setTenderNo(int tenderNo) {
		setModified(this.tenderNo, tenderNo);
		this.tenderNo = tenderNo;
	}

	public String getCardPresentOverride() {
		return cardPresentOverride;
	}

	public void setCardPresentOverride(String cardPresentOverride) {
		setModified(this.cardPresentOverride, cardPresentOverride);
		this.cardPresentOverride = cardPresentOverride;
	}

}
