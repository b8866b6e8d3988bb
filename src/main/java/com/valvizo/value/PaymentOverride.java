/*
 * Holds one payment override row as three int keys and three free string values, and each setter
 * passes the old and new value to setModified before storing. The same three keys drive getKeys,
 * hashCode and equals. Any two instances that agree on payPointKey, purseKey and accountKey are
 * therefore treated as the same element by hash-based collections.
 */
package com.valvizo.value;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines all columns of the
 * "PaymentOverride" as fields with corresponding getters/setters.
 */
public class PaymentOverride extends CompositeKeyDataTransferObject implements java.io.Serializable
{
	// member variables:
	private static final long serialVersionUID =  -8020779725730108835L;
	private int                                payPointKey;
	private int                                purseKey;
	private int                                accountKey;
	private String                             override1;
	private String                             override2;
	private String                             override3;

	public PaymentOverride()
	{
		super();
	}

	/**
	 * Returns a new list sized for its three boxed keys, in the order payPointKey, purseKey,
	 * accountKey.
	 */
	public List<Object> getKeys()
	{
		List<Object> keyList = new ArrayList<>(3);
		keyList.add(this.payPointKey);
		keyList.add(this.purseKey);
		keyList.add(this.accountKey);
		return keyList;
	}

	public int getPayPointKey()
	{
		return this.payPointKey;
	}

	public void setPayPointKey(int payPointKey)
	{
		setModified(this.payPointKey, payPointKey);
		this.payPointKey = payPointKey;
	}

	public int getPurseKey()
	{
		return this.purseKey;
	}

	public void setPurseKey(int purseKey)
	{
		setModified(this.purseKey, purseKey);
		this.purseKey = purseKey;
	}

	public int getAccountKey()
	{
		return this.accountKey;
	}

	public void setAccountKey(int accountKey)
	{
		setModified(this.accountKey, accountKey);
		this.accountKey = accountKey;
	}

	public String getOverride1()
	{
		return this.override1;
	}

	public void setOverride1(String override1)
	{
		setModified(this.override1, override1);
		this.override1 = override1;
	}

	public String getOverride2()
	{
		return this.override2;
	}

	public void setOverride2(String override2)
	{
		setModified(this.override2, override2);
		this.override2 = override2;
	}

	public String getOverride3()
	{
		return this.override3;
	}

	public void setOverride3(String override3)
	{
		setModified(this.override3, override3);
		this.override3 = override3;
	}

	/**
	 * Returns a new array on each call with override1 to override3 in that order; unset values
	 * appear as null elements.
	 */
	public String[] getOverridesArray()
	{
		return new String[] { this.override1, this.override2, this.override3 };
	}

	@Override
	public int hashCode()
	{
		// The first "-" makes the expression a String, so the later '-' char is appended as text
		// rather than added to an int. Keys 5, 2 and 9 give "5-2-9", and the separators keep
		// 12,3,4 apart from 1,23,4.
		String keys = this.payPointKey + "-" + this.purseKey + '-' + this.accountKey;
		return keys.hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this) return true;

		// Equality compares the three keys, so two overrides count as equal whenever their keys
		// match; override1 to override3 are ignored.
		if (o instanceof PaymentOverride)
			return (((PaymentOverride) o).payPointKey == this.payPointKey
					&& ((PaymentOverride) o).purseKey == this.purseKey
					&& ((PaymentOverride) o).accountKey == this.accountKey);
		else
			return false;
	}
}
