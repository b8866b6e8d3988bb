/*
 * Bundles a user record with its purse balances, class membership, fines, a message, a validity
 * flag and the app state. Except for the user, which is null until given, each part starts as an
 * empty or default object, so callers can read it without null checks. Purse balances have no
 * setter and change only through the returned object.
 */
package com.valvizo.extended;

import com.valvizo.types.AppStateType;
import com.valvizo.value.ValviZoUser;

import java.io.Serializable;

public class ValviZoUserToken implements Serializable {

	private static final long serialVersionUID = 2549999010773771029L;
	
	private ValviZoUser valviZoUser = null;
	private PurseBalances purseBalances = new PurseBalances();
	private ValviZoMembership membership = new ValviZoMembership();
	private ValviZoFines valviZoFines = new ValviZoFines();
	private String message = null;
	/**
	 * Boxed and can be set to null; unboxing a null value would throw NullPointerException.
	 */
	private Boolean isValidToken = true;
	private AppStateType appStateType = AppStateType.Unspecified;
	
	public ValviZoUserToken() {
		this(null);
	}

	public ValviZoUserToken(ValviZoUser valviZoUser){
		this.valviZoUser = valviZoUser;
	}

	public ValviZoUser getValviZoUser() {
		return valviZoUser;
	}

	public void setValviZoUser(ValviZoUser valviZoUser) {
		this.valviZoUser = valviZoUser;
	}


	public PurseBalances getPurseBalances() {
		return purseBalances;
	}

	public ValviZoMembership getMembership() {
		return membership;
	}

	/**
	 * Accepts null, after which getMembership returns null.
	 */
	public void setMembership(ValviZoMembership membership) {
		this.membership = membership;
	}

	
	public AppStateType getAppStateType() {
		return appStateType;
	}

	public void setAppStateType(AppStateType appStateType) {
		this.appStateType = appStateType;
	}
	
	public ValviZoFines getValviZoFines() {
		return valviZoFines;
	}

	public void setValviZoFines(ValviZoFines valviZoFines) {
		this.valviZoFines = valviZoFines;
	}

	/**
	 * With no user the token is not treated as a guest.
	 */
	public boolean isGuestUser(){
		return this.valviZoUser != null ? valviZoUser.isGuestUser() : false;
	}

	@Override
	public String toString() {
		return this.valviZoUser == null ? "no user" : "user "+this.valviZoUser.getAccountID();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Boolean isValidToken() {
		return isValidToken;
	}

	public void setValidToken(Boolean isValidToken) {
		this.isValidToken = isValidToken;
	}

}
