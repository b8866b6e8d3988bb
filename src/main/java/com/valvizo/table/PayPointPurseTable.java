/*
 * Describes the PayPointPurse table, which links a paypoint to a purse and holds settings for that
 * pair: the add-value option and instructions, an external transaction server type and key, a
 * partial-payment code, a sort order for listing purses to the customer, and a credit card gateway
 * accounting number. All descriptors are static constants tied to one TableDescriptor. The static
 * block runs once, when the class initializes. It makes PayPointKey and PurseKey together the
 * primary key, gives each of them its own index, and relates them to PayPointTable and PurseTable.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PayPointPurseTable extends DatabaseTable
{
	public static final TableDescriptor		Table = new TableDescriptor
			(
			"PayPointPurse",
	  		"Entries represent an available purse at a given paypoint"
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
	 * The unique Key associated to each purse record 
	 */
	public static final FieldDescriptor		PurseKey = new FieldDescriptor
			(
			Table, 
			"PurseKey", 
			SqlDataType.getIntegerType(), 
			true, 
			"The key of the purse"
			);

	/**
	 * Refers to config options for adding value for this purse at this paypoint 
	 */
    public static final FieldDescriptor		AddValueOption = new FieldDescriptor
			(
			Table, 
			"AddValueOption", 
			SqlDataType.getIntegerType(), 
			true, 
  		    "Configuration of which type of add value is available for the purse"
			);

	/**
	 * Custom text field display to user
	 */
    public static final FieldDescriptor		AddValueInstructions = new FieldDescriptor
			(
			Table, 
			"AddValueInstructions", 
			SqlDataType.getCharType(250), 
			false, 
  		    "The instructions for adding value to the purse"
			);

	/**
	 * Additional field to support external transaction servers and multiple external
	 * transaction servers.
	 */
    public static final FieldDescriptor     TranServerType = new FieldDescriptor
            (
            Table,
            "TranServerType",
            SqlDataType.getIntegerType(),
            false,
            "The type of external transaction server AccountKey present on this record."
            );

    /**
     * Additional field to model external transaction servers.
     */
    public static final FieldDescriptor     TranServerKey =
                                                   new FieldDescriptor ( Table,
                                                   "TranServerKey",
                                                   SqlDataType.getIntegerType(),
                                                   false,
                                                   "The AccountKey of the external transaction server profile that may be used at this PayPoint for this Purse.");

	/**
	 * Configuration of partial payment for this purse at this paypoint.
	 */
	public static final FieldDescriptor		PartialPayCode = new FieldDescriptor
			(
			Table, 
			"PartialPayCode", 
			SqlDataType.getCharType(5), 
			false, 
  		    "D",
    	  	"Configuration of partial payment for the purse."
			);

	/**
	 * Used to sort the purses that will be displayed to the customer at a given location 
	 */
	public static final FieldDescriptor		SortOrder = new FieldDescriptor
			(
			Table, 
			"SortOrder", 
			SqlDataType.getIntegerType(), 
			false, 
  		    "The order of this purse relative to others the user may "+
  		    "have available.  Purses that have the same sort order are "+
  		    "sorted by the purse name."
			);

	/**
	 * The accounting id for the credit card gateway to know which paypoint.
	 */
	public static final FieldDescriptor		CCGatewayAcctNo = new FieldDescriptor(
        Table, "CCGatewayAcctNo", SqlDataType.getCharType(50), false,
        "The accounting Id for the credit card gateway to know which paypoint." );
	
	
	// Table indices
	public static final IndexDescriptor    PK_PAYPOINTPURSE = new IndexDescriptor( Table, "PK_PAYPOINTPURSE" );
    /**
     * Indexes PayPointKey by itself, separately from the composite primary key.
     */
    public static final IndexDescriptor    IX_PAYPOINTPURSE_PAYPOINTKEY = new IndexDescriptor( Table, "IX_PAYPOINTPURSE_PAYPOINTKEY" );
    /**
     * Indexes PurseKey by itself, so the second key column has an index of its own as well.
     */
    public static final IndexDescriptor    IX_PAYPOINTPURSE_PURSEKEY = new IndexDescriptor( Table, "IX_PAYPOINTPURSE_PURSEKEY" );

	// Table relations
    public static final RelationDescriptor FK_PAYPOINTPURSE_PAYPOINTKEY = new RelationDescriptor( Table, "FK_PAYPOINTPURSE_PAYPOINTKEY",
                                                                                    PayPointTable.Table );
    /**
     * Reading PurseTable.Table here triggers initialization of PurseTable, whose PurseKey field
     * the static block later links to.
     */
    public static final RelationDescriptor FK_PAYPOINTPURSE_PURSEKEY = new RelationDescriptor( Table, "FK_PAYPOINTPURSE_PURSEKEY",
                                                                                    PurseTable.Table );

	/**
	 * Runs after every static field above has been set, so all descriptors are non-null. Each
	 * index receives its fields before it is registered on the table, and each relation receives
	 * its column pair before it is added.
	 */
	static
	{
		// Both key columns form the primary key, so one row holds the settings for a given
		// paypoint and purse pair.
		PK_PAYPOINTPURSE.addField( PayPointKey );
		PK_PAYPOINTPURSE.addField( PurseKey );
		Table.setPrimaryKey( PK_PAYPOINTPURSE );
        IX_PAYPOINTPURSE_PAYPOINTKEY.addField( PayPointKey );
        Table.addIndex( IX_PAYPOINTPURSE_PAYPOINTKEY );
        IX_PAYPOINTPURSE_PURSEKEY.addField( PurseKey );
        Table.addIndex( IX_PAYPOINTPURSE_PURSEKEY );
        // The parent column comes first and the local column second; the purse relation below
        // follows the same order.
        FK_PAYPOINTPURSE_PAYPOINTKEY.addRelation( PayPointTable.PayPointKey, PayPointKey );
        Table.addRelation( FK_PAYPOINTPURSE_PAYPOINTKEY );
        FK_PAYPOINTPURSE_PURSEKEY.addRelation( PurseTable.PurseKey, PurseKey );
        Table.addRelation( FK_PAYPOINTPURSE_PURSEKEY );
	}
}
