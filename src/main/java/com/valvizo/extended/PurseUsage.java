/*
 * Records whether a purse is used and builds a text list of the entities that use it. Each
 * addUsage call appends the type, the type separator and the name, puts the entity separator
 * between entries and marks the purse as used. The separators are fixed at construction and
 * default to " : " and a comma plus newline.
 */
package com.valvizo.extended;

public class PurseUsage {
	private static String DEFAULT_ENTITY_TYPE_NAME_SEPERATOR = " : ";
	private static String DEFAULT_ENTITY_SEPERATOR = ",\n";

	private String entitySeperator;
	private String entityTypeSeperator;
	private boolean  used;
	private String className;
	private String purseName;
	private int purseKey;
	private StringBuilder usages = new StringBuilder();

	public PurseUsage()
	{
		this(DEFAULT_ENTITY_TYPE_NAME_SEPERATOR,DEFAULT_ENTITY_SEPERATOR);
	}
	
	/**
	 * The first argument separates type from name; the second separates entries.
	 */
	public PurseUsage(String entityTypeSeperator, String entitySeperator)
	{
		this.entitySeperator = entitySeperator;
		this.entityTypeSeperator = entityTypeSeperator;
	}
	
	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPurseName() {
		return purseName;
	}

	public void setPurseName(String purseName) {
		this.purseName = purseName;
	}

	public int getPurseKey() {
		return purseKey;
	}

	public void setPurseKey(int purseKey) {
		this.purseKey = purseKey;
	}

	public void addUsage(String entityType, String entityName)
	{
		// No separator goes before the first entry: with the defaults, adding (Queue, A) then
		// (Group, B) gives "Queue : A,\nGroup : B".
		if(usages.length()!=0)
			usages.append(entitySeperator);
		usages.append(entityType);
		usages.append(entityTypeSeperator);
		usages.append(entityName);
		used = true;
	}

	public String getUsages() {
		return usages.toString();
	}
}
