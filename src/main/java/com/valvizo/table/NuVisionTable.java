/*
 * Describes the NuVision table, keyed by AccountKey, with server, port, crypto key and device
 * address columns; the table and every column carry a null description.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class NuVisionTable
        extends DatabaseTable {

    public static final TableDescriptor Table = new TableDescriptor("NuVision", null);
    public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, null);
    public static final FieldDescriptor Server = new FieldDescriptor(Table, "Server", SqlDataType.getVarcharType(65), true, null);
    public static final FieldDescriptor Port = new FieldDescriptor(Table, "Port", SqlDataType.getIntegerType(), true, null);
    public static final FieldDescriptor CryptoKey = new FieldDescriptor(Table, "CryptoKey", SqlDataType.getVarcharType(32), true, null);
    public static final FieldDescriptor DeviceAddress = new FieldDescriptor(Table, "DeviceAddress", SqlDataType.getIntegerType(), true, null);

    public static final FieldDescriptor DefaultTransactionType =
            new FieldDescriptor(Table, "DefaultTransactionType", SqlDataType.getVarcharType(2), false, null);

    /**
     * Declared through DeprecatedFieldDescriptor instead of FieldDescriptor but with the same kind
     * of arguments, a 65-character varchar like Server.
     */
    public static final DeprecatedFieldDescriptor AccountID = new DeprecatedFieldDescriptor(Table, "AccountID", SqlDataType.getVarcharType(65), true, null);
    public static final IndexDescriptor PK_NUVISION = new IndexDescriptor(Table, "PK_NUVISION");

    static {

        // The primary key is AccountKey alone; no secondary index or relation to another table is
        // declared here.
        PK_NUVISION.addField(AccountKey);
        Table.setPrimaryKey(PK_NUVISION);
    }
}
