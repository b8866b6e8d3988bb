package com.valvizo.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Encapsulates information about the definition of a database.
 * 
 */
public class DatabaseDescriptor
{
	private String name;
	private List<TableDescriptor> tables = new ArrayList<TableDescriptor>();
	private List<ViewDescriptor> views = new ArrayList<ViewDescriptor>();

	public DatabaseDescriptor()
	{
		super();
	}

	public DatabaseDescriptor(String name)
	{
		super();
		this.name = name;
	}

	/**
	 * Gets the fully qualified database name of this database.
	 * 
	 * @return database name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Set the fully qualified name of this database.
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Add a table to this database.
	 * 
	 * @param td
	 *          the table to add
	 */
	public void addTable(TableDescriptor td)
	{
		tables.add(td);
	}

	/**
	 * Remove a table.
	 * 
	 * @param td
	 *          table to remove
	 */
	public void removeTable(TableDescriptor td)
	{
		tables.remove(td);
	}

	/**
	 * Return an unmodifiable list of tables.
	 * 
	 * @return list of tables
	 */
	public List<TableDescriptor> getTables()
	{
		// Returns a snapshot copy, so tables added later do not appear in it and callers cannot
		// change the internal list.
		return Collections.unmodifiableList(new ArrayList<TableDescriptor>(tables));
	}

	/**
	 * Add a view to this database.
	 * 
	 * @param td
	 *          the view to add
	 */
	public void addView(ViewDescriptor td)
	{
		views.add(td);
	}

	/**
	 * Remove a view from this database.
	 * 
	 * @param td
	 *          the view to remove
	 */
	public void removeView(ViewDescriptor td)
	{
		views.remove(td);
	}

	/**
	 * List of views modeled for this database.
	 * 
	 * @return list of views modeled for this database.
	 */
	public List<ViewDescriptor> getViews()
	{
		return Collections.unmodifiableList(new ArrayList<ViewDescriptor>(views));
	}

	/**
	 * Find the specified table (or view).
	 * 
	 * @param name
	 *          name (not including any fully qualified information)
	 * @return the table or view, null if not found
	 */
	public TableDescriptor findTable(String name)
	{
		// Matching ignores case. Tables are searched before views, so a table hides a view with
		// the same name.
		for (TableDescriptor td : tables)
		{
			// Throws NullPointerException if name is null.
			if (td.getTableName().compareToIgnoreCase(name) == 0)
			{
				return td;
			}
		}
		for (ViewDescriptor vd : views)
		{
			if (vd.getTableName().compareToIgnoreCase(name) == 0)
			{
				return vd;
			}
		}
		return null;
	}
}
