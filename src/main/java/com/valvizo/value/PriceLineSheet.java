package com.valvizo.value;

/**
 * Defines all columns of the
 * "PriceLineSheet" as fields with corresponding getters/setters.
 */
public class PriceLineSheet extends DataTransferObject
{
	// This value was generated for serialization among different versions
	private static final long serialVersionUID = -1887884620055965537L;
	/**
	 * The default sheet has ID 1.
	 */
	public static final int DEFAULT_PRICE_LINE_SHEET_ID = 1;
	// member variables:
	private String            name;
	private String            description;
	private java.sql.Timestamp createdDate;

	public PriceLineSheet()
	{
		super();
		// createdDate is set to the construction time; a value loaded later through the setter
		// replaces it and is marked modified.
		this.createdDate = new java.sql.Timestamp(System.currentTimeMillis());
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		setModified(this.name, name);
		this.name = name;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		setModified(this.description, description);
		this.description = description;
	}

	public java.sql.Timestamp getCreatedDate()
	{
		return this.createdDate;
	}

	public void setCreatedDate(java.sql.Timestamp createdDate)
	{
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}
}	// end PriceLineSheet
