/*
 * Stores payment overrides that are looked up by pay point, purse and account and carry three
 * override strings. Reads build a QueryDef with equality filters and sort fields, and makeDTO maps
 * the result rows. Writes build an UpdateDef whose parameters select the rows and whose fields
 * hold the new values, then pass the generated SQL to persistDTO or executeSql. Besides saving and
 * finding single overrides, the class can move an account's overrides to another pay point. It can
 * also delete overrides by account, by a list of accounts or by pay point.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PaymentOverrideTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PaymentOverride;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PaymentOverrideDataBean extends DataBean {
	public PaymentOverrideDataBean() {
		super();
	}

	public PaymentOverrideDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	public PaymentOverrideDataBean(DatabaseAccessor otherAccessor) {
		super(otherAccessor);
	}

	/**
	 * Maps the Override column into override1, next to Override2 and Override3. A DTO of any other
	 * type is left untouched.
	 */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs)
			throws SQLException {
		if (dto instanceof PaymentOverride) {
			PaymentOverride paymentOverride = (PaymentOverride) dto;

			paymentOverride.setPayPointKey(getInt(rs, PaymentOverrideTable.PayPointKey));
			paymentOverride.setPurseKey(getInt(rs, PaymentOverrideTable.PurseKey));
			paymentOverride.setAccountKey(getInt(rs, PaymentOverrideTable.AccountKey));
			paymentOverride.setOverride1(getString(rs, PaymentOverrideTable.Override));
			paymentOverride.setOverride2(getString(rs, PaymentOverrideTable.Override2));
			paymentOverride.setOverride3(getString(rs, PaymentOverrideTable.Override3));
		}
	}

	public PaymentOverride persist(PaymentOverride paymentOverride)
			throws DataAccessException {
		//updates just the override fields, not the elements of the key.
		UpdateDef updateDef = new UpdateDef(PaymentOverrideTable.Table, getDbDriver());
		// Only the three override strings are set as fields, so saving an existing override cannot
		// change its pay point, purse or account. Moving overrides to another pay point goes
		// through updateOverridesPayPoint instead.
		updateDef.addField(PaymentOverrideTable.Override, paymentOverride.getOverride1());
		updateDef.addField(PaymentOverrideTable.Override2, paymentOverride.getOverride2());
		updateDef.addField(PaymentOverrideTable.Override3, paymentOverride.getOverride3());

		persistDTO(paymentOverride, updateDef, PaymentOverrideTable.PK_PAYMENTOVERRIDE);
		return paymentOverride;
	}

	public List<PaymentOverride> getAllOverrides() throws DataAccessException {
		QueryDef queryDef = new QueryDef(PaymentOverrideTable.Table, getDbDriver());

		// Sorted by pay point, then purse, then account, so the full list comes back grouped by
		// pay point.
		queryDef.addSortField(PaymentOverrideTable.PayPointKey);
		queryDef.addSortField(PaymentOverrideTable.PurseKey);
		queryDef.addSortField(PaymentOverrideTable.AccountKey);
		return getList(PaymentOverride.class, queryDef.getSelectSQL());
	}

	public List<PaymentOverride> getOverrides(int payPointKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(PaymentOverrideTable.Table, getDbDriver());

		queryDef.addParameter(PaymentOverrideTable.PayPointKey, payPointKey);
		// Returns every override of one pay point, ordered by purse and then by account.
		queryDef.addSortField(PaymentOverrideTable.PurseKey);
		queryDef.addSortField(PaymentOverrideTable.AccountKey);
		return getList(PaymentOverride.class, queryDef.getSelectSQL());
	}

	public List<PaymentOverride> getOverrides(int payPointKey, int accountKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(PaymentOverrideTable.Table, getDbDriver());

		queryDef.addParameter(PaymentOverrideTable.PayPointKey, payPointKey);
		queryDef.addParameter(PaymentOverrideTable.AccountKey, accountKey);
		queryDef.addSortField(PaymentOverrideTable.AccountKey);
		return getList(PaymentOverride.class, queryDef.getSelectSQL());
	}

	public PaymentOverride getOverride(int payPointKey, int purseKey, int accountKey)
		throws DataAccessException {
		QueryDef queryDef = new QueryDef(PaymentOverrideTable.Table,
				getDbDriver());
		queryDef.addParameter(PaymentOverrideTable.PayPointKey, payPointKey);
		queryDef.addParameter(PaymentOverrideTable.PurseKey, purseKey);
		queryDef.addParameter(PaymentOverrideTable.AccountKey, accountKey);
		// The three key values together select a single override, which getDTO maps.
		return getDTO(PaymentOverride.class, queryDef.getSelectSQL());
	}


	/**
	 * Payment overrides are linked to a sites account.
	 * If the site account is moved to another paypoint (site) then
	 * this will update the paypoint key on the overrides.
	 * @throws DataAccessException
	 */
	public void updateOverridesPayPoint(int prevPayPointKey, int accountKey, int newPayPointKey)
			throws DataAccessException {
		//do an update with criteria derived from the old, change key.
		UpdateDef updateDef = new UpdateDef(PaymentOverrideTable.Table,
				getDbDriver());

		// The old pay point and the account form the WHERE criteria and the new key is the SET
		// value, so only that account's overrides at the old pay point move. For example, account
		// 12 moving from pay point 4 to 9 rewrites rows (4, any purse, 12) to (9, that purse, 12).
		updateDef.addParameter(PaymentOverrideTable.PayPointKey, prevPayPointKey);
		updateDef.addParameter(PaymentOverrideTable.AccountKey, accountKey);
		updateDef.addField(PaymentOverrideTable.PayPointKey, newPayPointKey);

		executeSql("Update Overrides' Site",
				updateDef.getUpdateSQL());
	}

	/**
	 * Remove all Overrides associated with the account
	 * @throws DataAccessException
	 */
	public void deleteAccountOverrides(int accountKey)
	throws DataAccessException {

		//do a delete with criteria derived from the account key
		UpdateDef updateDef = new UpdateDef(PaymentOverrideTable.Table,
				getDbDriver());

		// Removes the account's overrides at every pay point and purse.
		updateDef.addParameter(PaymentOverrideTable.AccountKey, accountKey);

		executeSql("Delete Account Overrides",
				updateDef.getDeleteSQL());
	}

	public void deleteAccountOverrides(ListStringData accountKeysData)
		throws DataAccessException {

			//do a delete with criteria derived from the list of account keys
			UpdateDef updateDef = new UpdateDef(PaymentOverrideTable.Table,
					getDbDriver());

			// The account keys are rendered as a parenthesised list for an IN condition, so one
			// DELETE covers every listed account.
			updateDef.addParameter(new QueryParameter(PaymentOverrideTable.AccountKey, "IN", accountKeysData.getEntryStringForSqlWithParens()));

			executeSql("Delete Account Overrides",
					updateDef.getDeleteSQL());
		}
	/**
	 * Remove all overrides for the pay point
	 * @throws DataAccessException
	 */
	public void deletePayPointOverrides(int payPointKey)
	throws DataAccessException {
		//do a delete with criteria derived from the paypoint key
		UpdateDef updateDef = new UpdateDef(PaymentOverrideTable.Table,
				getDbDriver());

		// Removes every override of the pay point, whatever its purse or account.
		updateDef.addParameter(PaymentOverrideTable.PayPointKey, payPointKey);

		executeSql("Delete Site Overrides",
				updateDef.getDeleteSQL());
	}
}
