package com.valvizo.types;

import java.io.Serializable;

/**
 * The kind of change an admin audit record notes; its description is stored as the record's
 * AuditKey. No kinds are named by the code yet.
 */
public class AdminAuditType implements Serializable
{
	private static final long serialVersionUID = 5528930871472301166L;

	private String desc;

	private AdminAuditType(String desc)
	{
		this.desc = desc;
	}

	public String getDesc()
	{
		return desc;
	}

	@Override
	public int hashCode()
	{
		// Both hashCode and equals use only the description, so two types with the same text are
		// treated as the same kind.
		return desc.hashCode();
	}

	@Override
	public boolean equals(Object that)
	{
		if (this == that)
			return true;
		else if (that instanceof AdminAuditType)
			return desc.equals(((AdminAuditType) that).desc);
		else
			return false;
	}
}
