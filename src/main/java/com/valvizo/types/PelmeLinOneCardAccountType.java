/*
 * Defines a fixed set of account kinds, each an integer code paired with a display label, built as
 * static constants that register themselves in one shared list as the class loads. Callers look up
 * a kind by integer or by numeric text, or read the whole set in declaration order.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PelmeLinOneCardAccountType implements Serializable {

	private static final long serialVersionUID = -7748821076666823736L;
	/**
	 * Must stay declared above the constants: static fields initialize top to bottom, and each
	 * constructor appends to this list.
	 */
	private static final List<PelmeLinOneCardAccountType> orderedList = new ArrayList<PelmeLinOneCardAccountType>();
	private final int code;
	private final String description;
	private PelmeLinOneCardAccountType(final int code, final String description) {
		this.code = code;
		this.description = description;
		PelmeLinOneCardAccountType.orderedList.add(this);
	}
	public int getCode() {
		return this.code;
	}
	public String getDescription() {
		return this.description;
	}
	public final static List<PelmeLinOneCardAccountType> getAllTypes() {
		return Collections.unmodifiableList(new ArrayList<PelmeLinOneCardAccountType>(PelmeLinOneCardAccountType.orderedList));
	}
	public final static PelmeLinOneCardAccountType find(final int code) {
		// Linear scan in declaration order; the first constant whose code matches is returned,
		// otherwise null.
		for(final PelmeLinOneCardAccountType tt : PelmeLinOneCardAccountType.orderedList) {
			if(tt.code == code) {
				return tt;
			}
		}
		return null;
	}
	/**
	 * Accepts only non-empty text that parses to zero or more, so "8" gives CASAccount, while
	 * "-1", "abc" and null all give null, the parse failure being caught.
	 */
	public final static PelmeLinOneCardAccountType find(final String code) {
		try {
			if(code != null && code.length() > -0) {
				if(Integer.parseInt(code) > -1) {
					return PelmeLinOneCardAccountType.find(Integer.parseInt(code));
				}
			}
		} catch(final Exception e) {
			return null;
		}
		return null;
	}
	/**
	 * Codes jump from 4 to 8, so find(5) through find(7) return null.
	 */
	public final static PelmeLinOneCardAccountType StandardAccount = new PelmeLinOneCardAccountType(0,"Standard Account");
	public final static PelmeLinOneCardAccountType ISOAccount = new PelmeLinOneCardAccountType(1,"ISO Account");
	public final static PelmeLinOneCardAccountType ProximityAccount = new PelmeLinOneCardAccountType(2,"Proximity Account");
	public final static PelmeLinOneCardAccountType CustomerAccount = new PelmeLinOneCardAccountType(3,"Customer Account");
	public final static PelmeLinOneCardAccountType SmartCardAccount = new PelmeLinOneCardAccountType(4,"Smart Card Account");
	public final static PelmeLinOneCardAccountType CASAccount = new PelmeLinOneCardAccountType(8,"CAS Account");
	public final static PelmeLinOneCardAccountType LDAPAccount = new PelmeLinOneCardAccountType(9,"LDAP Account");
	public final static PelmeLinOneCardAccountType RAWAccount = new PelmeLinOneCardAccountType(10,"RAW Account");
	
}
