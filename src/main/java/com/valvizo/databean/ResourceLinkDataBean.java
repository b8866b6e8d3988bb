/*
 * Maps resource link rows, each holding a label and a URL under a parent resource links key, to
 * ResourceLink objects and back. Queries are built with QueryDef and executed by inherited
 * DataBean helpers, which call makeDTO for each row.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ResourceLinkTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ResourceLink;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class ResourceLinkDataBean extends DataBean
{
	private static final Logger log = Logger.getLogger(ResourceLinkDataBean.class);


	public ResourceLinkDataBean()
	{
		super();
	}
	
	public ResourceLinkDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}
	
	/**
	 * Copies the key, parent key, label and URL into the link. It does nothing for other DTO
	 * types.
	 */
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if (dto instanceof ResourceLink)
		{
			ResourceLink resourceLink = (ResourceLink)dto;
			
			resourceLink.setKey(getInt(rs, ResourceLinkTable.ResourceLinkKey));
			resourceLink.setResourceLinksKey(getInt(rs, ResourceLinkTable.ResourceLinksKey));
			resourceLink.setLabel(getString(rs, ResourceLinkTable.Label));
			resourceLink.setUrl(getString(rs, ResourceLinkTable.URL));
		}
	}
	
	/**
	 * Writes the parent key, label and URL. The link's own key is left to persistDTO through
	 * PK_RESOURCELINK.
	 */
	public ResourceLink persist(ResourceLink resourceLink) throws DataAccessException
	{
		UpdateDef updateDef = new UpdateDef(ResourceLinkTable.Table, this.getDbDriver());
		
		updateDef.addField(ResourceLinkTable.ResourceLinksKey, resourceLink.getResourceLinksKey());
		updateDef.addField(ResourceLinkTable.Label, resourceLink.getLabel());
		updateDef.addField(ResourceLinkTable.URL, resourceLink.getUrl());
		
		this.persistDTO(resourceLink, updateDef, ResourceLinkTable.PK_RESOURCELINK);
		
		return resourceLink;
	}
	
	/**
	 * Returns every link in the table, without a filter or a sort.
	 */
	public List<ResourceLink> getAllPrintResourceLinks() throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(ResourceLinkTable.Table, this.getDbDriver());
		
		return this.getList(ResourceLink.class, queryDef.getSelectSQL());
	}
	

	/**
	 * Returns all links whose parent resource links key matches the argument.
	 */
	public List<ResourceLink> getResourseLinkListByResourceLinksKey(int printResourceKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(ResourceLinkTable.Table, this.getDbDriver());
		queryDef.addParameter(ResourceLinkTable.ResourceLinksKey, printResourceKey);
		
		return this.getList(ResourceLink.class, queryDef.getSelectSQL());
	}
	
	
	/**
	 * Returns the single link with this key, through getDTO.
	 */
	public ResourceLink getResourceLinkByKey(int printResourceLinkKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(ResourceLinkTable.Table, this.getDbDriver());
		queryDef.addParameter(ResourceLinkTable.ResourceLinkKey, printResourceLinkKey);
		
		return this.getDTO(ResourceLink.class, queryDef.getSelectSQL());
	}
}
