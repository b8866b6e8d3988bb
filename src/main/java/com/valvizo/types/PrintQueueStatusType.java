package com.valvizo.types;

import java.io.Serializable;

/**
 * A print queue's status as the agent reports it when no SNMP status can be read. The text is
 * stored as the queue's last status, so it has to match the console texts that
 * PrinterStatusManager's patterns test ("Ready" clears earlier errors).
 */
public class PrintQueueStatusType implements Serializable
{
	private static final long serialVersionUID = -1719475026143627430L;

	public static final PrintQueueStatusType Ready = new PrintQueueStatusType("Ready");
	public static final PrintQueueStatusType Error = new PrintQueueStatusType("Error");
	public static final PrintQueueStatusType Offline = new PrintQueueStatusType("Offline");
	public static final PrintQueueStatusType PaperOut = new PrintQueueStatusType("Paper Out");
	public static final PrintQueueStatusType UserIntervention = new PrintQueueStatusType("User Intervention");
	public static final PrintQueueStatusType InputOutputError = new PrintQueueStatusType("Input/Output Error");

	private String desc;

	/**
	 * There is no lookup from text back to a constant, and these six are the only instances.
	 */
	private PrintQueueStatusType(String desc)
	{
		this.desc = desc;
	}

	@Override
	public String toString()
	{
		return desc;
	}

	@Override
	public int hashCode()
	{
		return desc.hashCode();
	}

	/**
	 * Equality is by text alone, so a deserialized copy matches its constant under equals but not
	 * under ==.
	 */
	@Override
	public boolean equals(Object that)
	{
		if (this == that)
			return true;
		else if (that instanceof PrintQueueStatusType)
			return desc.equals(((PrintQueueStatusType) that).desc);
		else
			return false;
	}
}
