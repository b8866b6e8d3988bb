/*
 * Lists the statuses an offline transaction can take, each a one-letter key with a description.
 * Every constant registers itself in a static map from its constructor. find maps a stored key
 * back to the shared instance and uses UnknownTrans when the key is absent.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:		OfflineTransStatusType.java
 * <p>Description:  to identify different processing status of offline
 * 					transactions
 */
public class OfflineTransStatusType implements Serializable
{
	private static final long serialVersionUID = 4628587777896405305L;

	/**
	 * Must precede the constants so that it is already built when their constructors call put.
	 */
	private static final Map<String, OfflineTransStatusType>
			keyToTypeMap = new HashMap<String, OfflineTransStatusType>();

	private String key, desc;

	public final static OfflineTransStatusType
			SuccessTrans = new OfflineTransStatusType("S", "Successful Transaction"),
			UnknownTrans = new OfflineTransStatusType("U", "Unknown Transaction"),
			InvalidAccount = new OfflineTransStatusType("A", "Invalid Account"),
			InsufficientFund = new OfflineTransStatusType("F", "Insufficient Fund"),
			InvalidDevice = new OfflineTransStatusType("D", "Invalid Device"),
			ExceptionTrans = new OfflineTransStatusType("E", "Exception Transaction"),
			ReprocessedOkay = new OfflineTransStatusType("R", "Reprocessed Successfully"),
			ReprocessedNotOkay = new OfflineTransStatusType("N", "Reprocessed Unsuccessfully"),
			PaymentConnector = new OfflineTransStatusType("P", "Payment Connector Offline"),
			ConnectorConfiguration = new OfflineTransStatusType("C", "Connector Configuration"),
			ManuallyDeleted = new OfflineTransStatusType("X", "Deleted by Admin");

	private OfflineTransStatusType(String key, String desc)
	{
		this.key = key;
		this.desc = desc;

		keyToTypeMap.put(key, this);
	}

	public final String getKey()
	{
		return key;
	}

	public final String getDesc()
	{
		return desc;
	}

	/**
	 * Hashing rests on the key alone, and equals compares these hashes, so two instances whose
	 * keys hash alike compare equal.
	 */
	public int hashCode()
	{
		return this.key.hashCode();
	}

	public boolean equals(Object object)
	{
		if(this == object) return true;

		if(object instanceof OfflineTransStatusType)
		{
			OfflineTransStatusType otherType = (OfflineTransStatusType) object;
			return otherType.hashCode() == hashCode();
		}

		return false;
	}

	/**
	 * Returns the key rather than the description, for example "S" for SuccessTrans.
	 */
	public String toString()
	{
		return key;
	}

	public static OfflineTransStatusType find(String key)
	{
		// A null or unknown key, such as "Z", yields UnknownTrans rather than null.
		OfflineTransStatusType type = keyToTypeMap.get(key);
		if(type == null) type = UnknownTrans;
		return type;
	}

	public static List<OfflineTransStatusType> getAll()
	{
		// Copies the map's values in HashMap order and wraps the copy read-only.
		return Collections.unmodifiableList(
				new ArrayList<OfflineTransStatusType>(keyToTypeMap.values()));
	}
}
