/*
 * Describes the Multiplan table of connector settings per account: endpoint, device id, several
 * boolean switches, the last run date and an AtriumKey string. The static block uses AccountKey
 * three ways: as the sole primary-key field, as the only field of IX_MULTIPLAN_ACCOUNT, and as the
 * local side of the relation to the account table's key. TerminalID is built with
 * DeprecatedFieldDescriptor and takes part in no index or relation here.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class MultiplanTable extends DatabaseTable {
	public static final TableDescriptor Table = new TableDescriptor("Multiplan", "ITC netZcom accounts in the system");
	/**
	 * As the primary key, this field allows one settings row per account key.
	 */
	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the ITC netZcom account");
	public static final FieldDescriptor Endpoint = new FieldDescriptor(Table, "Endpoint", SqlDataType.getVarcharType(256), false, "The ITC netZcom server endpoint");
	/**
	 * VARCHAR(16): device ids longer than 16 characters do not fit.
	 */
	public static final FieldDescriptor DeviceID = new FieldDescriptor(Table, "DeviceID", SqlDataType.getVarcharType(16), false, "The ITC netZcom device identifier");
	public static final FieldDescriptor UseNetID = new FieldDescriptor(Table, "UseNetID", SqlDataType.getBooleanType(), false, "The indicator if Network ID from multplan is used");
	public static final FieldDescriptor UpdateCardNo = new FieldDescriptor(Table, "UpdateCardNo", SqlDataType.getBooleanType(), false, "The indicator if Card Number is updated for the user returned");
	public static final FieldDescriptor LastRunDate = new FieldDescriptor(Table, "LastRunDate", SqlDataType.getDateType(true), false, "The date of last successful run");
	public static final FieldDescriptor OfflineSchedule = new FieldDescriptor(Table, "OfflineSchedule", SqlDataType.getBooleanType(), false, "The indicator if Offline Transaction is scheduled when connector is back online");
	public static final FieldDescriptor PinRequired = new FieldDescriptor(Table, "PinRequired", SqlDataType.getBooleanType(), false, "The indicator if PIN or Password is required for getting payment info");
	public static final FieldDescriptor AtriumKey = new FieldDescriptor(Table, "AtriumKey", SqlDataType.getVarcharType(128), false, "AtriumKey");
	
	public static final DeprecatedFieldDescriptor TerminalID = new DeprecatedFieldDescriptor(Table, "TerminalID", SqlDataType.getVarcharType(16), false, "The ITC netZcom terminal number");
	
	public static final IndexDescriptor PK_MULTIPLAN = new IndexDescriptor(Table, "PK_MULTIPLAN");
	public static final IndexDescriptor IX_MULTIPLAN_ACCOUNT = new IndexDescriptor(Table, "IX_MULTIPLAN_ACCOUNT");

	/**
	 * The column pairs are added in the static block, after AccountKey exists.
	 */
	public static final RelationDescriptor FK_MULTIPLAN_ACCOUNT = new RelationDescriptor(Table, "FK_MULTIPLAN_ACCOUNT", AccountTable.Table);

	static {
		PK_MULTIPLAN.addField(AccountKey);
		Table.setPrimaryKey(PK_MULTIPLAN);
		
		// This index covers the same single field as the primary key.
		IX_MULTIPLAN_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_MULTIPLAN_ACCOUNT);
		
		// Referenced column first, local column second.
		FK_MULTIPLAN_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_MULTIPLAN_ACCOUNT);
	}
}
