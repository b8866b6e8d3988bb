/*
 * Links an account key to a mobile username and reports each change through setModified.
 */
package com.valvizo.value;

import java.io.Serializable;

public class MobileUserLink extends DataTransferObject implements Serializable {
	private static final long serialVersionUID = -8966300942354146884L;
	private int accountKey;
	private String mobileUsername;
	
	public int getAccountKey() {
		return accountKey;
	}
	public void setAccountKey(int accountKey) {
		setModified(this.accountKey,accountKey);
		this.accountKey = accountKey;
	}
	public String getMobileUsername() {
		return mobileUsername;
	}
	public void setMobileUsername(String mobileUsername) {
		setModified(this.mobileUsername,mobileUsername);
		// Stores the name lower-cased in the default locale, while setModified receives the name
		// exactly as given. A null name throws NullPointerException here.
		this.mobileUsername = mobileUsername.toLowerCase();
	}

}
