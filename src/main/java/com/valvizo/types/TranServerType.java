/*
 * Defines the transaction server kinds as constant instances, each with an integer key, a display
 * description and a flag saying whether it supports credits. Each constructor call appends its
 * instance to a static list in declaration order. Three lookups resolve a kind: find takes a key
 * or an Account instance, and findByPayMethod takes a PayMethodType. All of them return null when
 * nothing matches. Equality and hashing both rest on the key.
 */
package com.valvizo.types;

import com.valvizo.value.Account;
import com.valvizo.value.Blackboard;
import com.valvizo.value.CBORDCSGold;
import com.valvizo.value.CBORDCSXML;
import com.valvizo.value.CBORDOdysseyPCS;
import com.valvizo.value.CardSmith;
import com.valvizo.value.Heartland;
import com.valvizo.value.Multiplan;
import com.valvizo.value.NuVision;
import com.valvizo.value.PelmeLinOneCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TranServerType implements Serializable {
	private static final long serialVersionUID = 1704336673633212L;

	/**
	 * Must stay above the constants so that it exists when their constructors add to it. Its order
	 * is declaration order, so BLACKBOARD (key 3) is first in asList.
	 */
	private static final List<TranServerType>	orderedList	= new ArrayList<TranServerType>();

	private int					key;
	private String				desc;
	private boolean				creditMethod							= false;

	/**
	 * Keys run 1 to 9 and each is used by exactly one constant, which is what lets hashCode and
	 * equals rely on the key alone.
	 */
	private static final int	CBORD_TYPE_KEY			= 1;
	private static final int	CSGOLD_TYPE_KEY			= 2;
	private static final int	BLACKBOARD_TYPE_KEY		= 3;
	private static final int	NUVISION_TYPE_KEY		= 4;
	private static final int	CARDSMITH_TYPE_KEY		= 5;
	private static final int	CSXML_TYPE_KEY			= 6;
	private static final int	HEARTLAND_TYPE_KEY		= 7;
	private static final int	MULTIPLAN_TYPE_KEY		= 8;
	private static final int    PELMELIN_ONECARD_TYPE_KEY   = 9;

	public static final TranServerType		 BLACKBOARD	= new TranServerType(BLACKBOARD_TYPE_KEY, "Blackboard", true);
	public static final TranServerType		 CARDSMITH	= new TranServerType(CARDSMITH_TYPE_KEY, "CardSmith", true);
	public static final TranServerType		 CBORD_CSGold = new TranServerType(CSGOLD_TYPE_KEY, "CBORD CS Gold ETI", true); // CSGOLD
																												// credits
																												// are
																												// supported.
	public static final TranServerType		 CBORD_CSXML = new TranServerType(CSXML_TYPE_KEY, "CBORD CS Gold XML", false); // CBORD_CSXML
																												// does
																												// not
																												// support
																												// credits.
	public static final TranServerType		 CBORD_OdysseyPCS	= new TranServerType(CBORD_TYPE_KEY, "CBORD Odyssey PCS", false);
	public static final TranServerType		 HEARTLAND	= new TranServerType(HEARTLAND_TYPE_KEY, "Heartland", true);
	public static final TranServerType		 MULTIPLAN	= new TranServerType(MULTIPLAN_TYPE_KEY, "AVRO", true);
	public static final TranServerType		 NUVISION	= new TranServerType(NUVISION_TYPE_KEY, "NuVision", false);
	public static final TranServerType		 PELMELIN_ONECARD	= new TranServerType(PELMELIN_ONECARD_TYPE_KEY, "PelmeLin OneCard", true);

	/**
	 * The constructor always sets creditMethod, so the false default at its declaration never
	 * survives for any constant.
	 */
	private TranServerType(int key, String desc, boolean creditMethod) {
		this.key = key;
		this.desc = desc;
		this.creditMethod = creditMethod;
		orderedList.add(this);
	}

	/**
	 * Linear scan by key that returns null for unused keys such as 0 or 10.
	 */
	public static TranServerType find(int key) {
		for (TranServerType type : orderedList) {
			if (type.key == key) {
				return type;
			}
		}

		return null;
	}

	/**
	 * The checks run in a fixed order and the first match wins, so a subclass of two listed
	 * classes maps to the earlier one. A null account fails every instanceof test and returns
	 * null, as does any Account subclass not listed here.
	 */
	public static TranServerType find(Account accountInstance) {
		if (accountInstance instanceof Blackboard) {
			return BLACKBOARD;
		} else if (accountInstance instanceof CardSmith) {
			return CARDSMITH;
		} else if (accountInstance instanceof CBORDCSGold) {
			return CBORD_CSGold;
		} else if (accountInstance instanceof CBORDCSXML) {
			return CBORD_CSXML;
		} else if (accountInstance instanceof CBORDOdysseyPCS) {
			return CBORD_OdysseyPCS;
		} else if (accountInstance instanceof Heartland) {
			return HEARTLAND;
		} else if (accountInstance instanceof Multiplan) {
			return MULTIPLAN;
		} else if (accountInstance instanceof NuVision) {
			return NUVISION;
		} else if (accountInstance instanceof PelmeLinOneCard) {
			return PELMELIN_ONECARD;
		}
		return null;
	}

	/**
	 * Calls isBaseType on payMethod, so a null argument throws a NullPointerException. Otherwise
	 * the first base type that matches decides the result, and null is returned when none does.
	 */
	public static TranServerType findByPayMethod(PayMethodType payMethod) {
		if (payMethod.isBaseType(PayMethodType.BLACKBOARD)) {
			return BLACKBOARD;
		} else if (payMethod.isBaseType(PayMethodType.CARDSMITH)) {
			return CARDSMITH;
		} else if (payMethod.isBaseType(PayMethodType.CSGOLD)) {
			return CBORD_CSGold;
		} else if (payMethod.isBaseType(PayMethodType.CSXML)) {
			return CBORD_CSXML;
		} else if (payMethod.isBaseType(PayMethodType.ODYSSEYPCS)) {
			return CBORD_OdysseyPCS;
		} else if (payMethod.isBaseType(PayMethodType.HEARTLAND)) {
			return HEARTLAND;
		} else if (payMethod.isBaseType(PayMethodType.MULTIPLAN)) {
			return MULTIPLAN;
		} else if (payMethod.isBaseType(PayMethodType.NUVISION)) {
			return NUVISION;
		} else if (payMethod.isBaseType(PayMethodType.PELMELIN_ONECARD)) {
			return PELMELIN_ONECARD;
		}
		return null;
	}

	public static List<TranServerType> asList() {
		// Returns a read-only copy of the registry in declaration order.
		return Collections.unmodifiableList(new ArrayList<TranServerType>(orderedList));
	}

	public int getKey() {
		return key;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * True for BLACKBOARD, CARDSMITH, CBORD_CSGold, HEARTLAND, MULTIPLAN and PELMELIN_ONECARD, and
	 * false for CBORD_CSXML, CBORD_OdysseyPCS and NUVISION.
	 */
	public boolean hasCreditMethod() {
		return creditMethod;
	}

	@Override
	public int hashCode() {
		return key;
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) {
			return true;
		}
		// Equal exactly when the keys match, since hashCode returns the key. A deserialized copy
		// of a constant is therefore equal to the constant even though it is a different object.
		if (that instanceof TranServerType) {
			return that.hashCode() == hashCode();
		} else {
			return false;
		}
	}
}
