/*
 * Maps rows of the resource-links table to ResourceLinks objects and back. makeDTO fills an object
 * from one result-set row, persist writes header and name through an UpdateDef, and the two
 * finders build a QueryDef select for either every row or one key. Key, header and name are the
 * only columns touched in either direction.
 */
package com.valvizo.databean;

import com.valvizo.sql.SqlWorkUnit;

public class ResourceLinksDataBean extends com.valvizo.databean.DataBean {

    //Obtain a suitably configured logger instance
    private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(ResourceLinksDataBean.class);

    public ResourceLinksDataBean() {
    }

    public ResourceLinksDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    /**
     * Only ResourceLinks instances are filled; any other DTO passed in is left unchanged. The key
     * is read from the ResourceLinksKey column, so the object carries the same identity that
     * getResourceLinksByKey filters on.
     */
    @Override
    protected void makeDTO(com.valvizo.value.DataTransferObject dto, java.sql.ResultSet rs) throws java.sql.SQLException {
        if (dto instanceof com.valvizo.value.ResourceLinks) {
            com.valvizo.value.ResourceLinks resourceLinks = (com.valvizo.value.ResourceLinks) dto;
            resourceLinks.setKey(getInt(rs, com.valvizo.table.ResourceLinksTable.ResourceLinksKey));
            resourceLinks.setHeader(getString(rs, com.valvizo.table.ResourceLinksTable.Header));
            resourceLinks.setName(getString(rs, com.valvizo.table.ResourceLinksTable.Name));
        }
    }

    /**
     * The key is not added as a field; it reaches persistDTO only through the DTO itself and the
     * PK_RESOURCELINKS constant. The same object passed in is returned.
     */
    public com.valvizo.value.ResourceLinks persist(com.valvizo.value.ResourceLinks resourceLinks) throws com.valvizo.exception.DataAccessException {
        com.valvizo.sql.UpdateDef updateDef = new com.valvizo.sql.UpdateDef(com.valvizo.table.ResourceLinksTable.Table, getDbDriver());
        updateDef.addField(com.valvizo.table.ResourceLinksTable.Header, resourceLinks.getHeader());
        updateDef.addField(com.valvizo.table.ResourceLinksTable.Name, resourceLinks.getName());
        persistDTO(resourceLinks, updateDef, com.valvizo.table.ResourceLinksTable.PK_RESOURCELINKS);
        return resourceLinks;
    }

    public java.util.List<com.valvizo.value.ResourceLinks> getAllResourceLinks() throws com.valvizo.exception.DataAccessException {
        com.valvizo.sql.QueryDef queryDef = new com.valvizo.sql.QueryDef(com.valvizo.table.ResourceLinksTable.Table, getDbDriver());
        return getList(com.valvizo.value.ResourceLinks.class, queryDef.getSelectSQL());
    }

    /**
     * Filters on ResourceLinksKey and returns a single DTO through getDTO rather than a list.
     */
    public com.valvizo.value.ResourceLinks getResourceLinksByKey(int resourceLinksKey) throws com.valvizo.exception.DataAccessException {
        com.valvizo.sql.QueryDef queryDef = new com.valvizo.sql.QueryDef(com.valvizo.table.ResourceLinksTable.Table, getDbDriver());
        queryDef.addParameter(com.valvizo.table.ResourceLinksTable.ResourceLinksKey, resourceLinksKey);
        return getDTO(com.valvizo.value.ResourceLinks.class, queryDef.getSelectSQL());
    }
}
