/*
 * Maps rows of the NDSAuth table to NDSAuth value objects and saves them back, using the query,
 * update and list helpers of the DataBean base class. makeDTO copies the columns of one result-set
 * row into a DTO. persist gathers the editable columns into an UpdateDef and passes it to
 * persistDTO with the table's primary-key definition. The two readers build a QueryDef on the
 * table, either with no filter or filtered by key, and hand its SQL to getList or getDTO.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.NDSAuthTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.NDSAuth;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class NDSAuthDataBean extends DataBean {

    public NDSAuthDataBean() {
        super();
    }

    public NDSAuthDataBean( SqlWorkUnit pSqlWorkUnit ) {
        super( pSqlWorkUnit );
    }

    @Override
    protected void makeDTO( DataTransferObject pDTO, ResultSet pResultSet ) throws SQLException {
        // Create the value objects one at a time

        // **********************************************************************************************************************
        if( pDTO instanceof NDSAuth ) {
            // Any DTO that is not an NDSAuth is left untouched, so this override only fills its
            // own type.
            NDSAuth pNDSAuth = (NDSAuth) pDTO;
            // The key comes from the NDSKEY column, the same column getNDSAuth filters on.
            pNDSAuth.setKey( getInt( pResultSet, NDSAuthTable.NDSKEY ) );
            pNDSAuth.setName( getString( pResultSet, NDSAuthTable.Name ) );
            pNDSAuth.setTree( getString( pResultSet, NDSAuthTable.Tree ) );
            pNDSAuth.setOrganization( getString( pResultSet, NDSAuthTable.Organization ) );
            pNDSAuth.setOrgUnit( getString( pResultSet, NDSAuthTable.OrgUnit ) );
            pNDSAuth.setDefaultClassKey( getInt( pResultSet, NDSAuthTable.DefaultClassKey ) );
        }
        // **********************************************************************************************************************
    }

    /**
     * Only the five descriptive columns become update fields; the key is not added here and is
     * left to persistDTO, which receives the DTO together with PK_NDSAUTH. The object passed in is
     * the one returned.
     */
    public NDSAuth persist( NDSAuth pNDSAuth ) throws DataAccessException {
        // Build the update SQL
        UpdateDef pUpdateDef = new UpdateDef( NDSAuthTable.Table, getDbDriver() );

        // Add the regular fields
        pUpdateDef.addField( NDSAuthTable.Name, pNDSAuth.getName() );
        pUpdateDef.addField( NDSAuthTable.Tree, pNDSAuth.getTree() );
        pUpdateDef.addField( NDSAuthTable.Organization, pNDSAuth.getOrganization() );
        pUpdateDef.addField( NDSAuthTable.OrgUnit, pNDSAuth.getOrgUnit() );
        // These columns match those read in makeDTO, apart from the key, so a saved object reads
        // back with the same values.
        pUpdateDef.addField( NDSAuthTable.DefaultClassKey, pNDSAuth.getDefaultClassKey() );

        // Persist the DTO
        persistDTO( pNDSAuth, pUpdateDef, NDSAuthTable.PK_NDSAUTH );

        // Return the NDSAuth
        return pNDSAuth;
    }

    /**
     * No parameter is added, so the generated select covers every row of the table.
     */
    public List<NDSAuth> getAllNDSAuths() throws DataAccessException {
        // Build the query SQL
        QueryDef pQueryDef = new QueryDef( NDSAuthTable.Table, getDbDriver() );

        // Return the list
        return getList( NDSAuth.class, pQueryDef.getSelectSQL() );
    }

    public NDSAuth getNDSAuth( int iNDSKey ) throws DataAccessException {
        // Build the query SQL
        QueryDef pQueryDef = new QueryDef( NDSAuthTable.Table, getDbDriver() );
        // Filters on NDSKEY, the column that makeDTO stores as the DTO key.
        pQueryDef.addParameter( NDSAuthTable.NDSKEY, iNDSKey );

        // Return the DTO
        return getDTO( NDSAuth.class, pQueryDef.getSelectSQL() );
    }
}
