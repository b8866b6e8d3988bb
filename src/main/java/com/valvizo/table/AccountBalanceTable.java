package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * One row per account, account type and purse. Balance covers history only; adding TranLedger
 * activity gives the live balance.
 */
public class AccountBalanceTable extends DatabaseTable {

	/**
	 * The table.
	 */
	public static final TableDescriptor Table = new TableDescriptor(
			"AccountBalance",
			"User and non-user account balances of the system");

	/**
	 * AccountKey: The referenced account. EntityType: AccountTable
	 */
	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table,
			"AccountKey", SqlDataType.getIntegerType(), true,
				"The referenced account");

	/**
	 * AccountType: The type of the account affected by the transaction.
	 */
	public static final FieldDescriptor AccountType = new FieldDescriptor(Table,
			"AccountType", SqlDataType.getCharType(1), true,
					"The type of the account affected by the transaction");
   /**
	* PurseKey: The type of purse EntityType: PurseTable
	*/
   public static final FieldDescriptor PurseKey = new FieldDescriptor(Table,
			"PurseKey", SqlDataType.getIntegerType(), true,
					"The type of purse");

	/**
	 * Balance: The TranHistory balance of the purse for the given account.  
	 * Add to current TranLedger activity for the real account balance.
	 */
	public static final FieldDescriptor Balance = new FieldDescriptor(Table,
			"Balance", SqlDataType.getNumericType(19,4), true,
					"The TranHistory balance of the purse for the given account.  " +
					  "Add to current TranLedger activity for the real account balance.");

   /**
    * PurgedBalance: The purged balance of the purse for the given account.
    */
	public static final FieldDescriptor PurgedBalance = new FieldDescriptor(Table,
			"PurgedBalance", SqlDataType.getNumericType(19,4), true,
					"The purged balance of the purse for the given account");
   
	/**
	 * Disabled: If the purse for the given account is disabled.
	 */
	public static final FieldDescriptor Disabled = new FieldDescriptor(Table,
			"Disabled", SqlDataType.getBooleanType(), false,
					"If the purse for the given account is disabled (most likely due " +
					"to its class membership being removed).");

   /**
    * This field has been deprecated - use AccountType instead
    */
	public static final DeprecatedFieldDescriptor AcctType = new DeprecatedFieldDescriptor(Table,
			"AcctType", SqlDataType.getSmallIntType(), true,
					"The type of the account affected by the transaction");

	/**
	 * PK_ACCOUNTBALANCE: Primary key.
	 */
	public static final IndexDescriptor PK_ACCOUNTBALANCE = new IndexDescriptor(
			Table, "PK_ACCOUNTBALANCE");

   public static final IndexDescriptor IX_ACCOUNTBALANCE_PURSEKEY = new IndexDescriptor(
         Table, "IX_ACCOUNTBALANCE_PURSEKEY");

   public static final IndexDescriptor IX_ACCOUNTBALANCE_ACCOUNTKEY = new IndexDescriptor(
         Table, "IX_ACCOUNTBALANCE_ACCOUNTKEY");

	public static final RelationDescriptor FK_ACCOUNTBALANCE_PURSEKEY = new RelationDescriptor(
         Table, "FK_ACCOUNTBALANCE_PURSEKEY", PurseTable.Table);
	
	public static final RelationDescriptor FK_ACCOUNTBALANCE_ACCOUNTKEY = new RelationDescriptor(
         Table, "FK_ACCOUNTBALANCE_ACCOUNTKEY", AccountTable.Table);

	static {
		
		// The composite primary key means each purse appears at most once per account and account
		// type.
		PK_ACCOUNTBALANCE.addField(AccountKey);
		PK_ACCOUNTBALANCE.addField(AccountType);
		PK_ACCOUNTBALANCE.addField(PurseKey);

		Table.setPrimaryKey(PK_ACCOUNTBALANCE);

      // A separate PurseKey index supports lookups and the foreign key on PurseKey, which is not
      // the leading column of the primary key.
      IX_ACCOUNTBALANCE_PURSEKEY.addField(PurseKey);
      Table.addIndex(IX_ACCOUNTBALANCE_PURSEKEY);

      // AccountKey already leads the primary key, yet it is given its own single-column index as
      // well.
      IX_ACCOUNTBALANCE_ACCOUNTKEY.addField(AccountKey);
      Table.addIndex(IX_ACCOUNTBALANCE_ACCOUNTKEY);
	
      // Each balance row must refer to an existing purse and an existing account.
      FK_ACCOUNTBALANCE_PURSEKEY.addRelation(PurseTable.PurseKey, PurseKey);
	   Table.addRelation(FK_ACCOUNTBALANCE_PURSEKEY);
      
      FK_ACCOUNTBALANCE_ACCOUNTKEY.addRelation(AccountTable.AccountKey, AccountKey);
      Table.addRelation(FK_ACCOUNTBALANCE_ACCOUNTKEY);
	}
}
