/*
 * Reads and writes pay-group rows that are keyed by an account key and paired with an account row.
 * Queries are built with QueryDef and JoinDef and run through the inherited getList or getDTO.
 * makeDTO turns each returned row into a ZPayGroup. persist writes the account and the group row
 * between begin and end. Searches join the account table so the account ID can be filtered and
 * sorted on alongside the group's own columns.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ZPayGroupSearchRequest;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ZPayGroupTable;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ZPayGroup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ZPayGroupDataBean extends DataBean {

	public ZPayGroupDataBean() {
		super();
	}

	public ZPayGroupDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {

		if (dto instanceof ZPayGroup) {
			ZPayGroup zPayObject = (ZPayGroup) dto;
			zPayObject.setKey(getInt(rs, ZPayGroupTable.AccountKey));
			zPayObject.setGroupKey(getInt(rs, ZPayGroupTable.AccountKey));
			zPayObject.setFirstName(getString(rs, ZPayGroupTable.FirstName));
			zPayObject.setLastName(getString(rs, ZPayGroupTable.LastName));
			zPayObject.setPhoneNumber(getString(rs, ZPayGroupTable.PhoneNumber));
			zPayObject.setMobileNumber(getString(rs, ZPayGroupTable.MobileNumber));
			zPayObject.setEmail(getString(rs, ZPayGroupTable.EMail));
			zPayObject.setNotes(getString(rs, ZPayGroupTable.Notes));
			zPayObject.setActive(getBoolean(rs, ZPayGroupTable.Active));
			zPayObject.setCreatedDate(getDate(rs, ZPayGroupTable.CreatedDate));

			if (dto instanceof Account) {
				AccountDataBean accountData = new AccountDataBean();
				accountData.link(this);
				accountData.populateAccountInfo((Account) dto);
			}
		}
	}

	/**
	 * When saving, the account is persisted before the group row. When the object is flagged
	 * deleted, the group row goes first and the account follows. The two checks are opposites, so
	 * the account is persisted exactly once per call. end runs in finally even when a write
	 * throws. The value returned is whatever putCachedEntity yields for the saved object.
	 */
	public ZPayGroup persist(ZPayGroup zPayObject) throws DataAccessException {

		try {

			begin();

			if (!zPayObject.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(zPayObject);
			}

			UpdateDef updateDef = new UpdateDef(ZPayGroupTable.Table, getDbDriver());
			updateDef.addField(ZPayGroupTable.FirstName, zPayObject.getFirstName());
			updateDef.addField(ZPayGroupTable.LastName, zPayObject.getLastName());
			updateDef.addField(ZPayGroupTable.PhoneNumber, zPayObject.getPhoneNumber());
			updateDef.addField(ZPayGroupTable.MobileNumber, zPayObject.getMobileNumber());
			updateDef.addField(ZPayGroupTable.EMail, zPayObject.getEmail());
			updateDef.addField(ZPayGroupTable.Notes, zPayObject.getNotes());
			updateDef.addField(ZPayGroupTable.Active, zPayObject.isActive());
			updateDef.addField(ZPayGroupTable.CreatedDate, zPayObject.getCreatedDate());
			persistDTO(zPayObject, updateDef, ZPayGroupTable.PK_ZPAYGROUP);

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

	public List<ZPayGroup> getAllZPayGroups() throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayGroupTable.Table, getDbDriver());

		return getList(ZPayGroup.class, queryDef.getSelectSQL());
	}

	/**
	 * Looks up by AccountKey, the same column makeDTO uses as the key, with an exact match.
	 */
	public ZPayGroup getZPayGroup(int key) throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayGroupTable.Table, getDbDriver());
		queryDef.addParameter(ZPayGroupTable.AccountKey, key);
		return getDTO(ZPayGroup.class, queryDef.getSelectSQL());
	}

	/**
	 * Matches the account's AccountID exactly but ignoring case. The join is a left join, but a
	 * group with no account row has no AccountID, so it cannot satisfy this condition.
	 */
	public ZPayGroup getZPayGroupByName(String GroupName) throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayGroupTable.Table, "gpu", getDbDriver());

		queryDef.addTable(AccountTable.Table, "acct");

		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey, ZPayGroupTable.AccountKey);
		queryDef.addJoin(joinDef);

		QueryParameter accountIDParameter = new QueryParameter(AccountTable.AccountID, GroupName);

		accountIDParameter.setIgnoreCase(true);
		queryDef.addParameter(accountIDParameter);

		return getDTO(ZPayGroup.class, queryDef.getSelectSQL());
	}

	/**
	 * Finds a group by an exact match on its Notes column, not the substring match used by the
	 * search method.
	 */
	public ZPayGroup getZPayGroupByNameFromNotes(String trialGroup) throws DataAccessException {

		QueryDef queryDef = new QueryDef(ZPayGroupTable.Table, getDbDriver());
		queryDef.addParameter(ZPayGroupTable.Notes, trialGroup);
		return getDTO(ZPayGroup.class, queryDef.getSelectSQL());
	}

	/**
	 * Each non-null field of the request adds one condition. A null field adds none, so an empty
	 * request returns every group. Because the join is inner, only groups that have a matching
	 * account row are returned.
	 */
	public List<ZPayGroup> getAllZPayGroupsSearchRequest(ZPayGroupSearchRequest searchRequest)
			throws DataAccessException {

		final boolean IGNORE_CASE = true;

		QueryDef queryDef = new QueryDef(ZPayGroupTable.Table, "zpay", getDbDriver());

		queryDef.addTable(AccountTable.Table, "acnt");
		JoinDef accountUserJoinDef = new JoinDef(AccountTable.Table, JoinDef.InnerJoin);
		accountUserJoinDef.addParameter(AccountTable.AccountKey, ZPayGroupTable.AccountKey);
		queryDef.addJoin(accountUserJoinDef);

		if (searchRequest.getAccountID() != null) {
			// '%' + text gives a substring pattern with case ignored. An account ID of "abc"
			// becomes "%abc%", which matches "xabcy".
			QueryParameter param = new QueryParameter(AccountTable.AccountID, "LIKE",
					'%' + searchRequest.getAccountID() + '%',
					IGNORE_CASE);
			queryDef.addParameter(param);
		}

		if (searchRequest.getNotes() != null) {
			QueryParameter param = new QueryParameter(ZPayGroupTable.Notes, "LIKE",
					'%' + searchRequest.getNotes() + '%',
					IGNORE_CASE);
			queryDef.addParameter(param);
		}

		if (searchRequest.getPhoneNumber() != null) {
			QueryParameter param = new QueryParameter(ZPayGroupTable.PhoneNumber, "LIKE",
					'%' + searchRequest.getPhoneNumber() + '%',
					IGNORE_CASE);
			queryDef.addParameter(param);
		}

		if (searchRequest.getMobileNumber() != null) {
			QueryParameter param = new QueryParameter(ZPayGroupTable.MobileNumber, "LIKE",
					'%' + searchRequest.getMobileNumber() + '%',
					IGNORE_CASE);
			queryDef.addParameter(param);
		}

		// Keeps only groups created on or after the given date.
		if (searchRequest.getActiveSince() != null) {
			QueryParameter param = new QueryParameter(ZPayGroupTable.CreatedDate, ">=", searchRequest.getActiveSince());
			queryDef.addParameter(param);
		}

		// isActive is nullable: null means no status filter, while true or false limits results to
		// that status. The value is passed in the driver's SQL boolean form.
		if (searchRequest.isActive() != null) {
			queryDef.addParameter(ZPayGroupTable.Active, getSqlBooleanValue(searchRequest.isActive()));
		}

		// The null check is needed because switching on a null String throws. Recognised names
		// sort ascending, except Status and CreatedDate, which sort descending. Any other name
		// falls back to AccountKey order, as a null name does.
		if (searchRequest.getSortColumnName() != null) {
			String sortColumn = searchRequest.getSortColumnName();

			switch (sortColumn) {
			case "AccountID":
				queryDef.addSortField(AccountTable.AccountID, SortDef.SORT_ASCENDING);
				break;

			case "FirstName":
				queryDef.addSortField(ZPayGroupTable.FirstName, SortDef.SORT_ASCENDING);
				break;

			case "LastName":
				queryDef.addSortField(ZPayGroupTable.LastName, SortDef.SORT_ASCENDING);
				break;

			case "Email":
				queryDef.addSortField(ZPayGroupTable.EMail, SortDef.SORT_ASCENDING);
				break;

			case "Status":
				queryDef.addSortField(ZPayGroupTable.Active, SortDef.SORT_DESCENDING);
				break;

			case "CreatedDate":
				queryDef.addSortDef(new SortDef(ZPayGroupTable.CreatedDate, SortDef.SORT_DESCENDING));
				break;

			default:
				queryDef.addSortField(ZPayGroupTable.AccountKey);
			}

		} else {
			queryDef.addSortField(ZPayGroupTable.AccountKey);
		}

		return getList(ZPayGroup.class, queryDef.getSelectSQL());
	}
}
