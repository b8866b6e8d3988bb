/*
 * Describes the MobileServiceAccount table: connector credentials and endpoint settings keyed by
 * an account key, plus device and site ids, a last job key and queue numbers. The static block
 * runs only after all field and descriptor initializers above it. It builds three constraints: a
 * primary key on AccountKey, a unique index over the service type and device id, and a relation
 * tying AccountKey to the account table's key. Reading AccountTable.Table and
 * AccountTable.AccountKey starts initialization of that class if it has not yet run.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class MobileServiceAccountTable extends DatabaseTable {
    public static final TableDescriptor Table = new TableDescriptor("MobileServiceAccount", "A Mobile Service Account connector user profile");

    /**
     * This column is both the primary key and the local side of the account relation, so each
     * account key has at most one row here.
     */
    public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the account");
    public static final FieldDescriptor MobileService = new FieldDescriptor(Table, "MobileService", SqlDataType.getIntegerType(), true, "The mobile service connector type");
    public static final FieldDescriptor ServiceUsername = new FieldDescriptor(Table, "ServiceUsername", SqlDataType.getVarcharType(254), false, "The user name for the mobile service connector");
    public static final FieldDescriptor ServicePassword = new FieldDescriptor(Table, "ServicePassword", SqlDataType.getVarcharType(120), false, "The password for the mobile service connector");
    public static final FieldDescriptor OrgSubDomain = new FieldDescriptor(Table, "OrgSubDomain", SqlDataType.getVarcharType(254), false, "The Organization sub domain for the connector");
    public static final FieldDescriptor Prod = new FieldDescriptor(Table, "Prod", SqlDataType.getBooleanType(), false, "Whether this device is for production.");
    public static final FieldDescriptor ClientID = new FieldDescriptor(Table, "ClientID", SqlDataType.getVarcharType(254), false, "The client id for the service connector");
    public static final FieldDescriptor AuthBasic = new FieldDescriptor(Table, "AuthBasic", SqlDataType.getVarcharType(254), false, "The Basic Authorization for the service connector");
    public static final FieldDescriptor Created = new FieldDescriptor(Table, "Created", SqlDataType.getDateType(true), false, "The date device was created");
    public static final FieldDescriptor DeviceID = new FieldDescriptor(Table, "DeviceID", SqlDataType.getVarcharType(64), false, "DeviceID");
    public static final FieldDescriptor SiteID = new FieldDescriptor(Table, "SiteID", SqlDataType.getVarcharType(64), false, "SiteID");
    public static final FieldDescriptor BaseURL = new FieldDescriptor(Table, "BaseURL", SqlDataType.getVarcharType(254), false, "The BaseURL");
    public static final FieldDescriptor LastJobKey = new FieldDescriptor(Table, "LastJobKey", SqlDataType.getIntegerType(), false, "LastJobKey");
    
    public static final FieldDescriptor MobileQueueNo = new FieldDescriptor(Table, "MobileQueueNo", SqlDataType.getIntegerType(), false, "The number of the queue");
    public static final FieldDescriptor MobileQueueServerNo = new FieldDescriptor(Table, "MobileQueueServerNo", SqlDataType.getIntegerType(), false, "MobileQueueServerNo");
    
    public static final IndexDescriptor PK_MOBILESERVICE = new IndexDescriptor(Table, "PK_MOBILESERVICE");
    /**
     * Composite unique index, so only the pair must be distinct: DeviceID "A1" may appear once for
     * service 1 and again for service 2, but not twice for service 1.
     */
    public static final IndexDescriptor AK_DEVICEID = new IndexDescriptor(Table, "AK_DEVICEID");


    /**
     * The third argument names the referenced table; the column pairing is added in the static
     * block once AccountKey exists.
     */
    public static final RelationDescriptor FK_MOBILESERVICE_ACCOUNT = new RelationDescriptor(Table, "FK_MOBILESERVICE_ACCOUNT", AccountTable.Table);
    
    static {
        PK_MOBILESERVICE.addField(AccountKey);
        Table.setPrimaryKey(PK_MOBILESERVICE);
        
        AK_DEVICEID.addField(MobileService);
        AK_DEVICEID.addField(DeviceID);
        AK_DEVICEID.setUnique(true);
        Table.addIndex(AK_DEVICEID);

        // Referenced column comes first and the local column second, the same order the other
        // table classes use.
        FK_MOBILESERVICE_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
        Table.addRelation(FK_MOBILESERVICE_ACCOUNT);
    }
}
