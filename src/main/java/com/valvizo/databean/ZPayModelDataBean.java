/*
 * Reads and writes pay-model rows keyed by an account key, each with a vendor key, notes, an
 * active flag and a created date. Rows come back through the inherited getList or getDTO and are
 * filled in by makeDTO. persist writes the account and the model row between begin and end. The
 * search method joins the account table to filter and sort on the account ID.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ZPayModelSearchRequest;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ZPayModelTable;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ZPayModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ZPayModelDataBean extends DataBean {

	public ZPayModelDataBean() {
		super();
	}

	public ZPayModelDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {

		if (dto instanceof ZPayModel) {
			ZPayModel zPayObject = (ZPayModel) dto;
			zPayObject.setKey(getInt(rs, ZPayModelTable.AccountKey));
			zPayObject.setModelKey(getInt(rs, ZPayModelTable.AccountKey));
			zPayObject.setVendorKey(getInt(rs, ZPayModelTable.VendorKey));
			zPayObject.setNotes(getString(rs, ZPayModelTable.Notes));
			zPayObject.setActive(getBoolean(rs, ZPayModelTable.Active));
			zPayObject.setCreatedDate(getDate(rs, ZPayModelTable.CreatedDate));

			if (dto instanceof Account) {
				AccountDataBean accountData = new AccountDataBean();
				accountData.link(this);
				accountData.populateAccountInfo((Account) dto);
			}
		}
	}

	/**
	 * The account is persisted before the model row on save and after it on delete. The opposite
	 * checks mean it is persisted exactly once per call. end runs in finally even if a write
	 * throws. Unlike the group and region beans, the same object is returned directly, without
	 * putCachedEntity.
	 */
	public ZPayModel persist(ZPayModel zPayObject) throws DataAccessException {

		try {

			begin();

			if (!zPayObject.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(zPayObject);
			}

			UpdateDef updateDef = new UpdateDef(ZPayModelTable.Table, getDbDriver());
			updateDef.addField(ZPayModelTable.VendorKey, zPayObject.getVendorKey());
			updateDef.addField(ZPayModelTable.Notes, zPayObject.getNotes());
			updateDef.addField(ZPayModelTable.Active, zPayObject.isActive());
			updateDef.addField(ZPayModelTable.CreatedDate, zPayObject.getCreatedDate());
			persistDTO(zPayObject, updateDef, ZPayModelTable.PK_ZPAYMODEL);

			if (zPayObject.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(zPayObject);
			}
		}
		finally {
			end();
		}
		return zPayObject;
	}

	public List<ZPayModel> getAllZPayModels() throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayModelTable.Table, getDbDriver());

		return getList(ZPayModel.class, queryDef.getSelectSQL());
	}

	/**
	 * Exact match on AccountKey, the column makeDTO treats as the key.
	 */
	public ZPayModel getZPayModel(int key) throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayModelTable.Table, getDbDriver());
		queryDef.addParameter(ZPayModelTable.AccountKey, key);
		return getDTO(ZPayModel.class, queryDef.getSelectSQL());
	}

	/**
	 * Case-insensitive exact match on the joined account's AccountID. A model with no account row
	 * cannot match, even though the join is a left join.
	 */
	public ZPayModel getZPayModelByName(String modelName) throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayModelTable.Table, "gpu", getDbDriver());

		queryDef.addTable(AccountTable.Table, "acct");

		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey, ZPayModelTable.AccountKey);
		queryDef.addJoin(joinDef);

		QueryParameter accountIDParameter = new QueryParameter(AccountTable.AccountID, modelName);

		accountIDParameter.setIgnoreCase(true);
		queryDef.addParameter(accountIDParameter);

		return getDTO(ZPayModel.class, queryDef.getSelectSQL());
	}

	/**
	 * A null or non-positive field adds no condition, so an empty request returns every model with
	 * a matching account row, since the join is inner.
	 */
	public List<ZPayModel> getAllZPayModelsSearchRequest(ZPayModelSearchRequest searchRequest)
			throws DataAccessException {

		final boolean IGNORE_CASE = true;

		QueryDef queryDef = new QueryDef(ZPayModelTable.Table, "zpay", getDbDriver());

		queryDef.addTable(AccountTable.Table, "acnt");
		JoinDef accountUserJoinDef = new JoinDef(AccountTable.Table, JoinDef.InnerJoin);
		accountUserJoinDef.addParameter(AccountTable.AccountKey, ZPayModelTable.AccountKey);
		queryDef.addJoin(accountUserJoinDef);

		if (searchRequest.getAccountID() != null) {
			// Wrapping the text in '%' gives a case-insensitive substring match: "abc" becomes
			// "%abc%".
			QueryParameter param = new QueryParameter(AccountTable.AccountID, "LIKE",
					'%' + searchRequest.getAccountID() + '%',
					IGNORE_CASE);
			queryDef.addParameter(param);
		}

		// The vendor key is a plain int, so 0 or a negative value means no vendor filter. A value
		// of 7 keeps only rows with VendorKey 7.
		if (searchRequest.getVendorKey() > 0) {
			queryDef.addParameter(ZPayModelTable.VendorKey, searchRequest.getVendorKey());
		}

		if (searchRequest.getActiveSince() != null) {
			QueryParameter param = new QueryParameter(ZPayModelTable.CreatedDate, ">=", searchRequest.getActiveSince());
			queryDef.addParameter(param);
		}

		// A null isActive means no status filter.
		if (searchRequest.isActive() != null) {
			queryDef.addParameter(ZPayModelTable.Active, getSqlBooleanValue(searchRequest.isActive()));
		}

		// The null check avoids the exception that a switch on a null String throws. AccountID
		// sorts ascending, while Status and CreatedDate sort descending. Any unrecognised name
		// falls back to AccountKey order.
		if (searchRequest.getSortColumnName() != null) {
			String sortColumn = searchRequest.getSortColumnName();

			switch (sortColumn) {
			case "AccountID":
				queryDef.addSortField(AccountTable.AccountID, SortDef.SORT_ASCENDING);
				break;

			case "Status":
				queryDef.addSortField(ZPayModelTable.Active, SortDef.SORT_DESCENDING);
				break;

			case "CreatedDate":
				queryDef.addSortDef(new SortDef(ZPayModelTable.CreatedDate, SortDef.SORT_DESCENDING));
				break;

			default:
				queryDef.addSortField(ZPayModelTable.AccountKey);
			}

		} else {
			queryDef.addSortField(ZPayModelTable.AccountKey);
		}

		return getList(ZPayModel.class, queryDef.getSelectSQL());
	}
}
