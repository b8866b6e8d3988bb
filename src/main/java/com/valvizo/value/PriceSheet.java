package com.valvizo.value;

/**
 * Defines all columns of the
 * "PriceSheet" as fields with corresponding getters/setters.
 */
public class PriceSheet extends DataTransferObject
{
	// This value was generated for serialization among different versions
	private static final long serialVersionUID = -1857584620055965537L;
	/**
	 * The default price sheet has key 1.
	 */
	public static final int DEFAULT_PRICE_SHEET_KEY = 1;
	// member variables:
	private String          name;
	private String          description;

	public PriceSheet()
	{
		super();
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
}	// end PriceSheet
