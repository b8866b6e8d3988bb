/*
 * Loads and saves NetZComAuth value objects through the DataBean base class. makeDTO turns one
 * result-set row into a DTO and converts the two stored ID columns into NetZcomAccountIDType
 * values with find. persist does the reverse: it writes each type's getKey value into those
 * columns and hands the UpdateDef to persistDTO with the table's primary-key definition. The
 * readers build a QueryDef on the table, unfiltered or filtered by NCAKEY, and pass its SQL to
 * getList or getDTO.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.NetZComAuthTable;
import com.valvizo.types.NetZcomAccountIDType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.NetZComAuth;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class NetZComAuthDataBean extends DataBean {

    public NetZComAuthDataBean() {
        super();
    }

    public NetZComAuthDataBean( SqlWorkUnit pSqlWorkUnit ) {
        super( pSqlWorkUnit );
    }

    @Override
    protected void makeDTO( DataTransferObject pDTO, ResultSet pResultSet ) throws SQLException {
        // Create the value objects one at a time
        // **********************************************************************************************************************
        if( pDTO instanceof NetZComAuth ) {
            // Other DTO types fall through with no change, so only NetZComAuth objects are filled
            // here.
            NetZComAuth pNetZComAuth = (NetZComAuth) pDTO;

            pNetZComAuth.setKey( getInt( pResultSet, NetZComAuthTable.NCAKEY ) );
            pNetZComAuth.setName( getString( pResultSet, NetZComAuthTable.Name ) );
            pNetZComAuth.setUrl( getString( pResultSet, NetZComAuthTable.URL ) );
            pNetZComAuth.setDefaultClassKey( getInt( pResultSet, NetZComAuthTable.DefaultClassKey ) );
            pNetZComAuth.setDeviceCode( getString( pResultSet, NetZComAuthTable.DeviceCode ) );
            // The primary ID is stored as a string and converted back to its type through the
            // single-argument find.
            pNetZComAuth.setPrimaryID( NetZcomAccountIDType.find( getString( pResultSet, NetZComAuthTable.PrimaryID ) ) );
            // Unlike the primary ID, the secondary ID lookup passes a second argument to find, so
            // the two columns are not resolved the same way.
            pNetZComAuth.setSecondaryID( NetZcomAccountIDType.find( getString( pResultSet, NetZComAuthTable.SecondaryID ), 2 ) );
        }
    }

    /**
     * The key is not added as a field; persistDTO receives it through the DTO and PK_NETZCOMAUTH,
     * and the same object is returned.
     */
    public NetZComAuth persist( NetZComAuth pNetZComAuth ) throws DataAccessException {
        // Build the update SQL
        UpdateDef pUpdateDef = new UpdateDef( NetZComAuthTable.Table, getDbDriver() );

        // Add the regular fields
        pUpdateDef.addField( NetZComAuthTable.Name, pNetZComAuth.getName() );
        pUpdateDef.addField( NetZComAuthTable.URL, pNetZComAuth.getUrl() );
        pUpdateDef.addField( NetZComAuthTable.DefaultClassKey, pNetZComAuth.getDefaultClassKey() );
        pUpdateDef.addField( NetZComAuthTable.DeviceCode, pNetZComAuth.getDeviceCode() );
        // Both ID types must be set before persisting, because getKey is called on each without a
        // null check, and a null value throws a NullPointerException.
        pUpdateDef.addField( NetZComAuthTable.PrimaryID, pNetZComAuth.getPrimaryID().getKey());
        pUpdateDef.addField( NetZComAuthTable.SecondaryID, pNetZComAuth.getSecondaryID().getKey());

        // Persist the DTO
        persistDTO( pNetZComAuth, pUpdateDef, NetZComAuthTable.PK_NETZCOMAUTH );

        // Return the NetZComAuth
        return pNetZComAuth;
    }

    /**
     * No filter is added, so every row of the table is returned.
     */
    public List<NetZComAuth> getAllNetZComAuths() throws DataAccessException {
        // Build the query SQL
        QueryDef pQueryDef = new QueryDef( NetZComAuthTable.Table, getDbDriver() );

        // Return the list
        return getList( NetZComAuth.class, pQueryDef.getSelectSQL() );
    }

    public NetZComAuth getNetZComAuth( int iNetZComAuthKey ) throws DataAccessException {
        // Build the query SQL
        QueryDef pQueryDef = new QueryDef( NetZComAuthTable.Table, getDbDriver() );
        // Filters on NCAKEY, the column that makeDTO stores as the DTO key.
        pQueryDef.addParameter( NetZComAuthTable.NCAKEY, iNetZComAuthKey );

        // Return the DTO
        return getDTO( NetZComAuth.class, pQueryDef.getSelectSQL() );
    }
}
