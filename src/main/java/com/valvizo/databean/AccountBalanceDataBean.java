/*
 * Reads and writes rows of the account-balance table, each keyed by account, account type and
 * purse and holding a balance, a purged balance and a disabled flag. makeDTO turns result rows
 * into AccountBalance objects for the getDTO/getList queries. Every change goes through persist
 * and persistDTO, or through direct update and delete statements. The deleted-account and
 * deleted-device methods read rows with update locks, add their balances into a shared sink
 * account's matching row, persist that row and then mark the source row deleted.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.Price;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountBalanceTable;
import com.valvizo.types.AccountType;
import com.valvizo.value.Account;
import com.valvizo.value.AccountBalance;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountBalanceDataBean extends DataBean
{
	private static final Logger log = LoggerFactory.getLogger(AccountBalanceDataBean.class);

//
// Constructors
//
	/**
	 * Creates an instance using its own internal SqlWorkUnit
	 */
	public AccountBalanceDataBean()
	{
	}

	/**
	 * Creates an instance with the specified SqlWorkUnit
	 * @param sqlWorkUnit A SqlWorkUnit object that has already been created by an external source.
	 */
	public AccountBalanceDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	/**
	 * Creates an instance by using the same SqlWorkUnit as otherAccessor.
	 *
	 * @param otherAccessor Another DatabaseAccessor object. This instance retrieves the
	 * SqlWorkUnit from otherAccessor.
	 */
	public AccountBalanceDataBean(DatabaseAccessor otherAccessor)
	{
		super(otherAccessor);
	}

//
// Operations
//
	/** {@inheritDoc} */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		// Other DTO types are ignored, so a wrong class passed to getDTO or getList comes back
		// unpopulated rather than failing here.
		if (dto instanceof AccountBalance)
		{
			AccountBalance accountBalance = (AccountBalance)dto;

			accountBalance.setAccountKey(getInt(rs, AccountBalanceTable.AccountKey));
			accountBalance.setAccountType(getChar(rs, AccountBalanceTable.AccountType));
			accountBalance.setPurseKey(getInt(rs, AccountBalanceTable.PurseKey));
			accountBalance.setBalance(getPrice(rs, AccountBalanceTable.Balance));
			accountBalance.setPurgedBalance(getPrice(rs, AccountBalanceTable.PurgedBalance));
			accountBalance.setDisabled(getBoolean(rs,AccountBalanceTable.Disabled));
		}
	}

	/** Either inserts or updates the record in the database based on whether the record exists or not */
	public AccountBalance persist(AccountBalance accountBalance) throws DataAccessException
	{
		// Only the balance, purged balance and disabled flag are added as fields, with Price
		// values converted to double. The key values reach persistDTO through the DTO together
		// with PK_ACCOUNTBALANCE.
		UpdateDef updateDef = new UpdateDef(AccountBalanceTable.Table, getDbDriver());
		updateDef.addField(AccountBalanceTable.Balance, accountBalance.getBalance().toDouble());
		updateDef.addField(AccountBalanceTable.PurgedBalance, accountBalance.getPurgedBalance().toDouble());
		updateDef.addField(AccountBalanceTable.Disabled,accountBalance.isDisabled());

		this.persistDTO(accountBalance, updateDef, AccountBalanceTable.PK_ACCOUNTBALANCE);

		return accountBalance;
	}

	public AccountBalance getAccountBalanceWithLock(int accountKey, AccountType accountType, int purseKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(AccountBalanceTable.Table,getDbDriver());
		// The select is built with the lock-for-update option, so the returned row can be changed
		// and persisted by the caller, as setAsDeletedAccount does.
		queryDef.setLockForUpdate(true);

		queryDef.addParameter(AccountBalanceTable.AccountKey, accountKey);
		queryDef.addParameter(AccountBalanceTable.AccountType,accountType.getKeyAsString());
		queryDef.addParameter(AccountBalanceTable.PurseKey,purseKey);

		// Callers in this class treat a null result as "no such row" and create one.
		return this.getDTO(AccountBalance.class, queryDef.getSelectSQL());
	}

	public AccountBalance getAccountBalanceWithLock(int accountKey, int purseKey) throws DataAccessException
	{
		// Without an account type this overload always looks up the ContraAsset row.
		return getAccountBalanceWithLock(accountKey, AccountType.ContraAsset, purseKey);
	}

	public List<AccountBalance> getAccountBalancesByAccountWithLock(int accountKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(AccountBalanceTable.Table,getDbDriver());
		queryDef.setLockForUpdate(true);

		queryDef.addParameter(AccountBalanceTable.AccountKey, accountKey);

		return this.getList(AccountBalance.class, queryDef.getSelectSQL());
	}

	/**
	 * Makes sure a row exists for the key triple, creating one with zero balances if missing. A
	 * DataAccessException is only logged as a warning, so callers cannot tell whether seeding
	 * happened.
	 */
	public void verifyAccountBalanceSeeded(int accountKey, AccountType accountType, int purseKey)
	{
		try
		{
			QueryDef queryDef = new QueryDef(AccountBalanceTable.Table, getDbDriver());
			// Only the account key column is selected, since the result matters here only as null
			// or not null.
			queryDef.addField(AccountBalanceTable.AccountKey);
			queryDef.addParameter(AccountBalanceTable.AccountKey, accountKey);
			queryDef.addParameter(AccountBalanceTable.AccountType, accountType.getKeyAsString());
			queryDef.addParameter(AccountBalanceTable.PurseKey, purseKey);

			AccountBalance accountBalance =
				this.getDTO(AccountBalance.class, queryDef.getSelectSQL());

			if (accountBalance == null)
			{
				// A new row starts enabled with Price.Zero for both balances. For example, seeding
				// account 12, purse 3 inserts a 0/0 row for that type.
				accountBalance = new AccountBalance();
				accountBalance.setAccountKey(accountKey);
				accountBalance.setAccountType(accountType);
				accountBalance.setPurseKey(purseKey);
				accountBalance.setBalance(Price.Zero);
				accountBalance.setPurgedBalance(Price.Zero);
				accountBalance.setDisabled(false);
				this.persist(accountBalance);
			}
		}
		catch (DataAccessException e)
		{
			log.warn(
				new StringBuilder("Error while verifying AccountBalance record exists for accountKey=")
				.append(accountKey)
				.append(", accountType='")
				.append(accountType.getKeyAsString())
				.append(", purseKey=")
				.append(purseKey)
				.toString(),
				e);
		}
	}

	/**
	 * Unlike getAccountBalancesByAccountWithLock, this returns only the account's Asset-type rows,
	 * each locked.
	 */
	public List<AccountBalance> getCashierAccountBalancesByAccountWithLock(int accountKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(AccountBalanceTable.Table,getDbDriver());
		queryDef.setLockForUpdate(true);

		queryDef.addParameter(AccountBalanceTable.AccountType, AccountType.Asset.getKeyAsString());
		queryDef.addParameter(AccountBalanceTable.AccountKey, accountKey);

		return this.getList(AccountBalance.class, queryDef.getSelectSQL());
	}

	/**
	 * Changes only the ContraAsset row for the account and purse. The statement label becomes
	 * "Disable Account Balance" or "Enable Account Balance".
	 */
	public void updateDisabledStatus(int accountKey, int purseKey, boolean disable)
			throws DataAccessException
	{
		UpdateDef updateDef = new UpdateDef(AccountBalanceTable.Table, getDbDriver());

		updateDef.addField(AccountBalanceTable.Disabled, disable);
		updateDef.addParameter(AccountBalanceTable.AccountKey, accountKey);
		updateDef.addParameter(AccountBalanceTable.AccountType,
			AccountType.ContraAsset.getKeyAsString());
		updateDef.addParameter(AccountBalanceTable.PurseKey, purseKey);

		executeSql(new StringBuilder()
			.append(disable ? "Disable" : "Enable")
			.append(" Account Balance")
			.toString(), updateDef.getUpdateSQL());
	}

	/** Removes all account balances for an account specified by key */
	public void deleteAccountBalances(int accountKey) throws DataAccessException
	{
		UpdateDef updateDef = new UpdateDef(AccountBalanceTable.Table, getDbDriver());

		// Filters by account key alone, so every type and purse row of the account is removed.
		updateDef.addParameter(AccountBalanceTable.AccountKey, accountKey);

		executeSql("Delete account balances", updateDef.getDeleteSQL());
	}

	public void deleteAccountBalances(ListStringData purseKeysData) throws DataAccessException
	{
		UpdateDef updateDef = new UpdateDef(AccountBalanceTable.Table, getDbDriver());

		// Deletes by purse key with an IN list, across all accounts. The parenthesised value list
		// comes from purseKeysData as text.
		updateDef.addParameter(new QueryParameter(
				AccountBalanceTable.PurseKey,
				"IN",
				purseKeysData.getEntryStringForSqlWithParens()));

		executeSql("Delete account balances", updateDef.getDeleteSQL());
	}

	/**
	 * Moves every balance row of the account into the deleted-user account's row with the same
	 * type and purse, then deletes the original. For example, a row of 5.00 balance and 1.00
	 * purged, added to a sink row of 10.00 and 0.00, leaves the sink at 15.00 and 1.00.
	 */
	public void setAsDeletedAccount(int accountKey) throws DataAccessException
	{
		List<AccountBalance> accountBalances = getAccountBalancesByAccountWithLock(accountKey);

		for (AccountBalance accountBalance : accountBalances)
		{
			// The sink row is read with a lock, because several deleted accounts add into the same
			// row.
			AccountBalance deleteUserAccountBalance = getAccountBalanceWithLock(
				Account.DEFAULT_DELETED_USER_ACCOUNT_KEY,
				accountBalance.getAcctTypeObject(),
				accountBalance.getPurseKey());

			// A missing sink row is built with zero balances and is inserted by the persist call
			// below.
			if (deleteUserAccountBalance == null)
			{
				// Create the AccountBalance for the delete account if it doesn't exist.
				deleteUserAccountBalance = new AccountBalance();
				deleteUserAccountBalance.setAccountKey(Account.DEFAULT_DELETED_USER_ACCOUNT_KEY);
				deleteUserAccountBalance.setAccountType(accountBalance.getAccountType());
				deleteUserAccountBalance.setPurseKey(accountBalance.getPurseKey());
				deleteUserAccountBalance.setBalance(Price.Zero);
				deleteUserAccountBalance.setPurgedBalance(Price.Zero);
			}

			// Add UserAccountBalance balances to DeleteUserAccountBalance.
			Price newBalance =
				deleteUserAccountBalance.getBalance().add(accountBalance.getBalance());
			Price newPurgedBalance =
				deleteUserAccountBalance.getPurgedBalance().add(accountBalance.getPurgedBalance());

			deleteUserAccountBalance.setBalance(newBalance);
			deleteUserAccountBalance.setPurgedBalance(newPurgedBalance);
			// The sink is persisted before the source row is marked deleted, so the amounts are
			// added to the sink before the source row goes.
			persist(deleteUserAccountBalance);

			// Delete UserAccountBalance record.
			accountBalance.setDeleted(true);
			persist(accountBalance);
		}
	}

	/**
	 * Works the same way as setAsDeletedAccount but adds into the deleted-device account. The
	 * device key is used as the account key when reading the device's rows.
	 */
	public void setAsDeletedDevice(int deviceKey) throws DataAccessException
	{
		List<AccountBalance> accountBalances = getAccountBalancesByAccountWithLock(deviceKey);

		for (AccountBalance accountBalance : accountBalances)
		{
			AccountBalance deleteUserAccountBalance = getAccountBalanceWithLock(
				Account.DEFAULT_DELETED_DEVICE_ACCOUNT_KEY,
				accountBalance.getAcctTypeObject(),
				accountBalance.getPurseKey());

			if (deleteUserAccountBalance == null)
			{
				// Create the AccountBalance for the delete account if it doesn't exist.
				deleteUserAccountBalance = new AccountBalance();
				deleteUserAccountBalance.setAccountKey(Account.DEFAULT_DELETED_DEVICE_ACCOUNT_KEY);
				deleteUserAccountBalance.setAccountType(accountBalance.getAccountType());
				deleteUserAccountBalance.setPurseKey(accountBalance.getPurseKey());
				deleteUserAccountBalance.setBalance(Price.Zero);
				deleteUserAccountBalance.setPurgedBalance(Price.Zero);
			}

			// Add device balances to the deleted-device account balance.
			Price newBalance =
				deleteUserAccountBalance.getBalance().add(accountBalance.getBalance());
			Price newPurgedBalance =
				deleteUserAccountBalance.getPurgedBalance().add(accountBalance.getPurgedBalance());

			deleteUserAccountBalance.setBalance(newBalance);
			deleteUserAccountBalance.setPurgedBalance(newPurgedBalance);
			persist(deleteUserAccountBalance);

			// Delete the device's AccountBalance record.
			accountBalance.setDeleted(true);
			persist(accountBalance);
		}
	}
}
