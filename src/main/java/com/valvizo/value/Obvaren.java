/*
 * Holds the settings of one copier terminal as an Account subtype. Each setter passes the old and
 * the new value to setModified before storing the new one. Every field except timeout starts at
 * its Java default, so flags are false, int keys are 0, and the prices are null. readerPurseKey is
 * an Integer, so unlike payPointKey it can hold null. isAllowCopies is computed from the two copy
 * flags rather than stored.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.EntityType;

/**
 * Settings of an Obvaren copier terminal: its pay point, address, prices per pulse signal, what it
 * allows and the purse it charges in userless mode.
 */
public class Obvaren extends Account {

	private static final long serialVersionUID = 2479108650675069561L;

	private int payPointKey;
	private String ip;
	private boolean allowCredit;
	private String welcomePrompt;
	private int authType;
	private boolean allowColorCopies;
	private boolean allowBWCopies;
	private boolean allowPrints;
	/**
	 * The four prices start null, and their getters return null until they are set, so callers
	 * must handle that case.
	 */
	private Price price1;
	private Price price2;
	private Price price3;
	private Price price4;
	/**
	 * Starts at 60 for a new object. The setter accepts any int, including zero or a negative
	 * value, without checks.
	 */
	private int timeout = 60;
	private String cardSwipeRegEx;
	private boolean userlessMode;
	/**
	 * Null means no value here, which an int key such as payPointKey cannot express. Callers must
	 * check for null before unboxing.
	 */
	private Integer readerPurseKey;

	public Obvaren() {
		setEntityType(EntityType.ObvarenEntity);
	}

	public int getPayPointKey() {
		return payPointKey;
	}

	public void setPayPointKey(int payPointKey) {
		setModified(this.payPointKey, payPointKey);
		this.payPointKey = payPointKey;
	}

	/**
	 * The accessors are named getIP and setIP rather than getIp. As a result, JavaBeans
	 * introspection sees the property as IP, not ip, and bean-based bindings must use that name.
	 */
	public String getIP() {
		return ip;
	}

	public void setIP(String ip) {
		setModified(this.ip, ip);
		this.ip = ip;
	}

	public boolean isAllowCredit() {
		return allowCredit;
	}

	public void setAllowCredit(boolean allowCredit) {
		setModified(this.allowCredit, allowCredit);
		this.allowCredit = allowCredit;
	}

	public String getWelcomePrompt() {
		return welcomePrompt;
	}

	public void setWelcomePrompt(String welcomePrompt) {
		setModified(this.welcomePrompt, welcomePrompt);
		this.welcomePrompt = welcomePrompt;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		setModified(this.authType, authType);
		this.authType = authType;
	}

	public boolean isAllowColorCopies() {
		return allowColorCopies;
	}

	public void setAllowColorCopies(boolean allowColorCopies) {
		setModified(this.allowColorCopies, allowColorCopies);
		this.allowColorCopies = allowColorCopies;
	}

	public boolean isAllowBWCopies() {
		return allowBWCopies;
	}

	public void setAllowBWCopies(boolean allowBWCopies) {
		setModified(this.allowBWCopies, allowBWCopies);
		this.allowBWCopies = allowBWCopies;
	}

	public boolean isAllowPrints() {
		return allowPrints;
	}

	public void setAllowPrints(boolean allowPrints) {
		setModified(this.allowPrints, allowPrints);
		this.allowPrints = allowPrints;
	}

	public Price getPrice1() {
		return price1;
	}

	public void setPrice1(Price price1) {
		setModified(this.price1, price1);
		this.price1 = price1;
	}

	public Price getPrice2() {
		return price2;
	}

	public void setPrice2(Price price2) {
		setModified(this.price2, price2);
		this.price2 = price2;
	}

	public Price getPrice3() {
		return price3;
	}

	public void setPrice3(Price price3) {
		setModified(this.price3, price3);
		this.price3 = price3;
	}

	public Price getPrice4() {
		return price4;
	}

	public void setPrice4(Price price4) {
		setModified(this.price4, price4);
		this.price4 = price4;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		setModified(this.timeout, timeout);
		this.timeout = timeout;
	}

	public String getCardSwipeRegEx() {
		return cardSwipeRegEx;
	}

	public void setCardSwipeRegEx(String cardSwipeRegEx) {
		setModified(this.cardSwipeRegEx, cardSwipeRegEx);
		this.cardSwipeRegEx = cardSwipeRegEx;
	}

	public boolean isUserlessMode() {
		return userlessMode;
	}

	public void setUserlessMode(boolean userlessMode) {
		setModified(this.userlessMode, userlessMode);
		this.userlessMode = userlessMode;
	}

	public Integer getReaderPurseKey() {
		return readerPurseKey;
	}

	public void setReaderPurseKey(Integer readerPurseKey) {
		setModified(this.readerPurseKey, readerPurseKey);
		this.readerPurseKey = readerPurseKey;
	}

	/** Copies are allowed when colour or black and white copies are. */
	public boolean isAllowCopies() {
		// For example, colour off and black and white on gives true, while both off gives false.
		// allowPrints plays no part. Because the result is derived, it has no setter and never
		// passes through setModified.
		return allowColorCopies || allowBWCopies;
	}
}
