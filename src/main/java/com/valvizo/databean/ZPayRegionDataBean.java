/*
 * Reads and writes pay-region rows keyed by an account key and carrying contact fields, notes, an
 * active flag and a created date. Queries are built with QueryDef and JoinDef and run by the
 * inherited getList or getDTO. Each row is filled into a ZPayRegion by makeDTO. persist writes the
 * account and the region row between begin and end. The search method joins the account table so
 * results can be filtered and sorted by account ID.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ZPayRegionSearchRequest;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ZPayRegionTable;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ZPayRegion;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ZPayRegionDataBean extends DataBean {

	public ZPayRegionDataBean() {
		super();
	}

	public ZPayRegionDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {

		if (dto instanceof ZPayRegion) {
			ZPayRegion zPayObject = (ZPayRegion) dto;
			zPayObject.setKey(getInt(rs, ZPayRegionTable.AccountKey));
			zPayObject.setRegionKey(getInt(rs, ZPayRegionTable.AccountKey));
			zPayObject.setFirstName(getString(rs, ZPayRegionTable.FirstName));
			zPayObject.setLastName(getString(rs, ZPayRegionTable.LastName));
			zPayObject.setPhoneNumber(getString(rs, ZPayRegionTable.PhoneNumber));
			zPayObject.setMobileNumber(getString(rs, ZPayRegionTable.MobileNumber));
			zPayObject.setEmail(getString(rs, ZPayRegionTable.EMail));
			zPayObject.setNotes(getString(rs, ZPayRegionTable.Notes));
			zPayObject.setActive(getBoolean(rs, ZPayRegionTable.Active));
			zPayObject.setCreatedDate(getDate(rs, ZPayRegionTable.CreatedDate));

			if (dto instanceof Account) {
				AccountDataBean accountData = new AccountDataBean();
				accountData.link(this);
				accountData.populateAccountInfo((Account) dto);
			}
		}
	}

	/**
	 * On save the account is persisted before the region row, and on delete after it. The two
	 * opposite checks mean the account is persisted exactly once per call. end runs in finally
	 * even when a write fails. The returned value is what putCachedEntity yields for the saved
	 * object.
	 */
	public ZPayRegion persist(ZPayRegion zPayObject) throws DataAccessException {

		try {

			begin();

			if (!zPayObject.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(zPayObject);
			}

			UpdateDef updateDef = new UpdateDef(ZPayRegionTable.Table, getDbDriver());
			updateDef.addField(ZPayRegionTable.FirstName, zPayObject.getFirstName());
			updateDef.addField(ZPayRegionTable.LastName, zPayObject.getLastName());
			updateDef.addField(ZPayRegionTable.PhoneNumber, zPayObject.getPhoneNumber());
			updateDef.addField(ZPayRegionTable.MobileNumber, zPayObject.getMobileNumber());
			updateDef.addField(ZPayRegionTable.EMail, zPayObject.getEmail());
			updateDef.addField(ZPayRegionTable.Notes, zPayObject.getNotes());
			updateDef.addField(ZPayRegionTable.Active, zPayObject.isActive());
			updateDef.addField(ZPayRegionTable.CreatedDate, zPayObject.getCreatedDate());
			persistDTO(zPayObject, updateDef, ZPayRegionTable.PK_ZPAYREGION);

			if (zPayObject.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(zPayObject);
			}
		}
		finally {
			end();
		}
		return putCachedEntity(zPayObject);
	}

	public List<ZPayRegion> getAllZPayRegions() throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayRegionTable.Table, getDbDriver());

		return getList(ZPayRegion.class, queryDef.getSelectSQL());
	}

	/**
	 * Exact match on AccountKey, the same column makeDTO uses for the key.
	 */
	public ZPayRegion getZPayRegion(int key) throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayRegionTable.Table, getDbDriver());
		queryDef.addParameter(ZPayRegionTable.AccountKey, key);
		return getDTO(ZPayRegion.class, queryDef.getSelectSQL());
	}

	/**
	 * Matches the joined account's AccountID exactly, ignoring case. A region without an account
	 * row cannot match, even though the join is a left join.
	 */
	public ZPayRegion getZPayRegionByName(String RegionName) throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayRegionTable.Table, "gpu", getDbDriver());

		queryDef.addTable(AccountTable.Table, "acct");

		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey, ZPayRegionTable.AccountKey);
		queryDef.addJoin(joinDef);

		QueryParameter accountIDParameter = new QueryParameter(AccountTable.AccountID, RegionName);

		accountIDParameter.setIgnoreCase(true);
		queryDef.addParameter(accountIDParameter);

		return getDTO(ZPayRegion.class, queryDef.getSelectSQL());
	}

	/**
	 * Finds a region by an exact match on Notes, not the substring match used by the search
	 * method.
	 */
	public ZPayRegion getZPayRegionByNameFromNotes(String regionStr) throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayRegionTable.Table, getDbDriver());
		queryDef.addParameter(ZPayRegionTable.Notes, regionStr);
		return getDTO(ZPayRegion.class, queryDef.getSelectSQL());
	}

	/**
	 * Every non-null request field adds one condition. A request with all fields null returns
	 * every region that has a matching account row, because the join is inner.
	 */
	public List<ZPayRegion> getAllZPayRegionsSearchRequest(ZPayRegionSearchRequest searchRequest)
			throws DataAccessException {

		final boolean IGNORE_CASE = true;

		QueryDef queryDef = new QueryDef(ZPayRegionTable.Table, "zpay", getDbDriver());

		queryDef.addTable(AccountTable.Table, "acnt");
		JoinDef accountUserJoinDef = new JoinDef(AccountTable.Table, JoinDef.InnerJoin);
		accountUserJoinDef.addParameter(AccountTable.AccountKey, ZPayRegionTable.AccountKey);
		queryDef.addJoin(accountUserJoinDef);

		if (searchRequest.getAccountID() != null) {
			// The '%' on both sides makes a case-insensitive substring pattern. A phone fragment
			// "555" becomes "%555%" and matches any number containing it.
			QueryParameter param = new QueryParameter(AccountTable.AccountID, "LIKE",
					'%' + searchRequest.getAccountID() + '%',
					IGNORE_CASE);
			queryDef.addParameter(param);
		}

		if (searchRequest.getNotes() != null) {
			QueryParameter param = new QueryParameter(ZPayRegionTable.Notes, "LIKE",
					'%' + searchRequest.getNotes() + '%',
					IGNORE_CASE);
			queryDef.addParameter(param);
		}

		if (searchRequest.getPhoneNumber() != null) {
			QueryParameter param = new QueryParameter(ZPayRegionTable.PhoneNumber, "LIKE",
					'%' + searchRequest.getPhoneNumber() + '%',
					IGNORE_CASE);
			queryDef.addParameter(param);
		}

		if (searchRequest.getMobileNumber() != null) {
			QueryParameter param = new QueryParameter(ZPayRegionTable.MobileNumber, "LIKE",
					'%' + searchRequest.getMobileNumber() + '%',
					IGNORE_CASE);
			queryDef.addParameter(param);
		}

		// Keeps regions created on or after the given date.
		if (searchRequest.getActiveSince() != null) {
			QueryParameter param = new QueryParameter(ZPayRegionTable.CreatedDate, ">=", searchRequest.getActiveSince());
			queryDef.addParameter(param);
		}

		// isActive is nullable: null applies no status filter, while true or false keeps only that
		// status.
		if (searchRequest.isActive() != null) {
			queryDef.addParameter(ZPayRegionTable.Active, getSqlBooleanValue(searchRequest.isActive()));
		}

		// The null check is required because switching on a null String throws. AccountID and
		// Notes sort ascending and CreatedDate descending. Other names, and a null name, fall back
		// to AccountKey order.
		if (searchRequest.getSortColumnName() != null) {
			String sortColumn = searchRequest.getSortColumnName();

			switch (sortColumn) {
			case "AccountID":
				queryDef.addSortField(AccountTable.AccountID, SortDef.SORT_ASCENDING);
				break;

			case "Notes":
				queryDef.addSortField(ZPayRegionTable.Notes, SortDef.SORT_ASCENDING);
				break;

			case "CreatedDate":
				queryDef.addSortDef(new SortDef(ZPayRegionTable.CreatedDate, SortDef.SORT_DESCENDING));
				break;

			default:
				queryDef.addSortField(ZPayRegionTable.AccountKey);
			}
		} else {
			queryDef.addSortField(ZPayRegionTable.AccountKey);
		}

		return getList(ZPayRegion.class, queryDef.getSelectSQL());
	}
}
