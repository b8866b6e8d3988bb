/*
 * Describes the MobileUserLink table, which pairs a mobile username with an account key under its
 * own LinkKey primary key. The static block makes MobileUsername unique, indexes the account key
 * and relates it to the account table's key. Only the username index is unique, so one account may
 * hold several links while each username appears once.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class MobileUserLinkTable extends DatabaseTable {
	public static final TableDescriptor Table = new TableDescriptor("MobileUserLink", "A Mobile User account link to a ValviZoUser account");
	public static final FieldDescriptor LinkKey = new FieldDescriptor(Table, "LinkKey", SqlDataType.getIntegerType(), true, "The primary key for the Mobile user link");
	/**
	 * The Java constant is AccountKey, but the column string is LinkedAccountKey.
	 */
	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "LinkedAccountKey", SqlDataType.getIntegerType(), true, "The key for the account");
	public static final FieldDescriptor MobileUsername = new FieldDescriptor(Table, "MobileUsername", SqlDataType.getVarcharType(254), true, "Maps to the Mobile email field. The username for the Mobile account - the Mobile account is always a user email address");
	
	public static final IndexDescriptor PK_MOBILEUSERLINK = new IndexDescriptor(Table, "PK_MOBILEUSERLINK");
	public static final IndexDescriptor AK_MOBILEUSERLINK_UNIQUE = new IndexDescriptor(Table, "AK_MOBILEUSERLINK_UNIQUE");
	public static final IndexDescriptor IX_MOBILEUSERLINK_ACCOUNT = new IndexDescriptor(Table, "IX_MOBILEUSERLINK_ACCOUNT");

	public static final RelationDescriptor FK_MOBILEUSERLINK_ACCOUNT = new RelationDescriptor(Table, "FK_MOBILEUSERLINK_ACCOUNT", AccountTable.Table);

	static {
		PK_MOBILEUSERLINK.addField(LinkKey);
		Table.setPrimaryKey(PK_MOBILEUSERLINK);
		
		AK_MOBILEUSERLINK_UNIQUE.addField(MobileUsername);
		AK_MOBILEUSERLINK_UNIQUE.setUnique(true);
		Table.addIndex(AK_MOBILEUSERLINK_UNIQUE);
		
		// A non-unique index, so several links may share one account key.
		IX_MOBILEUSERLINK_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_MOBILEUSERLINK_ACCOUNT);
		
		FK_MOBILEUSERLINK_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_MOBILEUSERLINK_ACCOUNT);
	}
}
