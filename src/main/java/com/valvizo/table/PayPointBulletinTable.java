/*
 * Describes the PayPointBulletin link table, which pairs a paypoint with a bulletin board and
 * records whether that bulletin may be shown at the web client and at the station. Field, index
 * and relation descriptors are static constants bound to one TableDescriptor. A static block wires
 * them together when the class initializes: the two key columns form a composite primary key, each
 * column also gets its own index, and each has a relation to its parent table.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PayPointBulletinTable extends DatabaseTable
{
	public static final TableDescriptor		Table = new TableDescriptor
			(
			"PayPointBulletin",
      		"Entries represent an available bulletin board at a given paypoint"
			);

	/**
	 * PayPoint associated with this record
	 */
	public static final FieldDescriptor		PayPointKey = new FieldDescriptor
			(
			Table, 
			"PayPointKey", 
			SqlDataType.getIntegerType(), 
			true, 
			"The key of the Site"
			);

	/**
	 * The unique Key associated to each bulletin report
	 */
	public static final FieldDescriptor		BulletinKey = new FieldDescriptor
			(
			Table, 
			"BulletinKey", 
			SqlDataType.getIntegerType(), 
			true, 
			"The key of the bulletin board"
			);

	/**
	 * Whether or not this report is allowed as a popup at paypoint identified
	 */
    public static final FieldDescriptor		AllowedAtWebClient = new FieldDescriptor
			(
			Table, 
			"AllowedAtPopup", 
			SqlDataType.getBooleanType(), 
			true, 
			"N",
      		"The indicator if display at the Web Client is allowed for the bulletin at the given paypoint"
			);

	/**
	 * Whether or not this report is allowed at station
	 */
    public static final FieldDescriptor		AllowedAtStation = new FieldDescriptor
			(
			Table, 
			"AllowedAtStation", 
			SqlDataType.getBooleanType(), 
			true, 
			"N",
      		"The indicator if display at the station is allowed for the bulletin at the given paypoint"
			);

	// Table indices
	public static final IndexDescriptor    PK_PAYPOINTBULLETIN = new IndexDescriptor( Table, "PK_PAYPOINTBULLETIN" );
	/**
	 * Indexes PayPointKey by itself, in addition to the composite primary key; the next index does
	 * the same for BulletinKey.
	 */
	public static final IndexDescriptor    IX_PPB_PAYPOINTKEY = new IndexDescriptor( Table, "IX_PPB_PAYPOINTKEY" );
	public static final IndexDescriptor    IX_PPB_BULLETINKEY = new IndexDescriptor( Table, "IX_PPB_BULLETINKEY" );

	// Table relations
    public static final RelationDescriptor FK_PPB_PAYPOINTKEY = new RelationDescriptor( Table, "FK_PPB_PAYPOINTKEY",
                                                                                    PayPointTable.Table );
    /**
     * Reading BulletinBoardTable.Table here triggers initialization of BulletinBoardTable, whose
     * Key field the static block later links to.
     */
    public static final RelationDescriptor FK_PPB_BULLETINKEY = new RelationDescriptor( Table, "FK_PPB_BULLETINKEY",
                                                                                    BulletinBoardTable.Table );

	/**
	 * Runs only after every static field above is initialized, so none of the descriptors it uses
	 * is null.
	 */
	static
	{
		// Both columns make up the primary key, so a row is identified by a paypoint and a
		// bulletin together.
		PK_PAYPOINTBULLETIN.addField( PayPointKey );
		PK_PAYPOINTBULLETIN.addField( BulletinKey );
		Table.setPrimaryKey( PK_PAYPOINTBULLETIN );
        IX_PPB_PAYPOINTKEY.addField( PayPointKey );
        Table.addIndex( IX_PPB_PAYPOINTKEY );
        IX_PPB_BULLETINKEY.addField( BulletinKey );
        Table.addIndex( IX_PPB_BULLETINKEY );
        // The referenced parent column comes first and the local column second; the bulletin
        // relation below uses the same order.
        FK_PPB_PAYPOINTKEY.addRelation( PayPointTable.PayPointKey, PayPointKey );
        Table.addRelation( FK_PPB_PAYPOINTKEY );
        FK_PPB_BULLETINKEY.addRelation( BulletinBoardTable.Key, BulletinKey );
        Table.addRelation( FK_PPB_BULLETINKEY );
	}
}
