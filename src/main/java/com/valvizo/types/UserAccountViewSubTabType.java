/*
 * Defines the sub-tabs of a user account view, each an integer key with a description, registered
 * in a static list in declaration order. findByKey resolves a key by scanning that list and falls
 * back to None. Equality and hashing use the key.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UserAccountViewSubTabType implements Serializable {
	private static final long serialVersionUID = 816268179198062053L;

	/**
	 * Must stay above the constants because their constructors append to it. None is added first,
	 * so asList starts with None.
	 */
	private static final List<UserAccountViewSubTabType>	orderedList	= new ArrayList<UserAccountViewSubTabType>();

	private int								key;
	private String								desc;

	private static final int					PRINTJOBS_KEY		= 1;
	private static final int					DISCARDEDJOBS_KEY	= 2;
	private static final int					TRANHISTORY_KEY		= 3;

	/**
	 * Key 0 is both an entry in asList and the fallback that findByKey returns for unknown keys.
	 */
	public static final UserAccountViewSubTabType					None				= new UserAccountViewSubTabType(0, "None");
	public static final UserAccountViewSubTabType					PrintJobsView		= new UserAccountViewSubTabType(PRINTJOBS_KEY, "Print Job History");
	public static final UserAccountViewSubTabType					DiscardedJobsView	= new UserAccountViewSubTabType(DISCARDEDJOBS_KEY, "Discarded Job History");
	public static final UserAccountViewSubTabType					TransactionHistoryView	= new UserAccountViewSubTabType(TRANHISTORY_KEY, "Transaction History");

	private UserAccountViewSubTabType(int key, String desc) {
		this.key = key;
		this.desc = desc;
		orderedList.add(this);
	}

	public static final List<UserAccountViewSubTabType> asList() {
		return Collections.unmodifiableList(new ArrayList<UserAccountViewSubTabType>(orderedList));
	}

	/**
	 * Walks the list with an explicit iterator. An unmatched key such as 7 returns None rather
	 * than null, exactly as key 0 does.
	 */
	public static final UserAccountViewSubTabType findByKey(int key) {
		Iterator<UserAccountViewSubTabType> i = orderedList.iterator();
		while (i.hasNext()) {
			UserAccountViewSubTabType subtab = i.next();
			if (subtab.key == key) {
				return subtab;
			}
		}

		return None;
	}

	public int getKey() {
		return key;
	}
	public String getDescription() {
		return desc;
	}

	/**
	 * Each constant has its own key, so hashing and equality by key tell the constants apart.
	 */
	@Override
	public int hashCode() {
		return key;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof UserAccountViewSubTabType) {
			return obj.hashCode() == hashCode();
		}
		return false;
	}
}
