package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ZPayVendorSearchRequest;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ZPayVendorTable;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ZPayVendor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The vendor databean wrapping access to the ZPay vendor table for storing and
 * retrieving vendors
 *
 */
public class ZPayVendorDataBean extends DataBean {

	/**
	 * The default constructor
	 */
	public ZPayVendorDataBean() {
	}

	/**
	 * The constructor for this databean
	 * 
	 * @param sqlWorkUnit
	 *            The sql work unit
	 */
	public ZPayVendorDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	/**
	 * Construct a domain representation of this databean from an instance
	 * resultset
	 * 
	 * @param dto
	 *            The domain object construction from the result set
	 * @param rs
	 *            The result set containing the vendor
	 */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		if (dto instanceof ZPayVendor) {
			ZPayVendor zPayObject = (ZPayVendor) dto;
			// Both the DTO key and the vendor key are read from the account key column, so a
			// vendor's key is always its account key.
			zPayObject.setKey(getInt(rs, ZPayVendorTable.AccountKey));
			zPayObject.setVendorKey(getInt(rs, ZPayVendorTable.AccountKey));
			zPayObject.setFirstName(getString(rs, ZPayVendorTable.FirstName));
			zPayObject.setLastName(getString(rs, ZPayVendorTable.LastName));
			zPayObject.setPhoneNumber(getString(rs, ZPayVendorTable.PhoneNumber));
			zPayObject.setMobileNumber(getString(rs, ZPayVendorTable.MobileNumber));
			zPayObject.setEmail(getString(rs, ZPayVendorTable.EMail));
			zPayObject.setNotes(getString(rs, ZPayVendorTable.Notes));
			zPayObject.setActive(getBoolean(rs, ZPayVendorTable.Active));
			zPayObject.setCreatedDate(getDate(rs, ZPayVendorTable.CreatedDate));

			// If this is an account pull the account info
			if (dto instanceof Account) {
				AccountDataBean accountData = new AccountDataBean();
				accountData.link(this);
				accountData.populateAccountInfo((Account) dto);
			}
		}
	}

	/**
	 * Persist a zPayObject by inserting a new one or updating an original
	 * instance.
	 * <P>
	 * <B> Important: </B>
	 * <I>If this zPayObject does not exist - then it will insert it - otherwise
	 * it will perform an update </I>
	 * </P>
	 * 
	 * @param zPayObject
	 *            The global zPayObject object to create or update
	 * @return zPayVendor The create or updated zPayObject
	 * @exception DataAccessException
	 *                if persistence fails
	 */
	public ZPayVendor persist(ZPayVendor zPayObject) throws DataAccessException {
		try {
			// The begin/end pair brackets the account write and the vendor write, so they are
			// meant to run as one unit of work.
			begin();
			// Persist the account first unless this vendor is being deleted
			if (zPayObject.isDeleted() == false) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(zPayObject);
			}

			// Insert/update the vendor data
			UpdateDef updateDef = new UpdateDef(ZPayVendorTable.Table, getDbDriver());
			updateDef.addField(ZPayVendorTable.FirstName, zPayObject.getFirstName());
			updateDef.addField(ZPayVendorTable.LastName, zPayObject.getLastName());
			updateDef.addField(ZPayVendorTable.PhoneNumber, zPayObject.getPhoneNumber());
			updateDef.addField(ZPayVendorTable.MobileNumber, zPayObject.getMobileNumber());
			updateDef.addField(ZPayVendorTable.EMail, zPayObject.getEmail());
			updateDef.addField(ZPayVendorTable.Notes, zPayObject.getNotes());
			updateDef.addField(ZPayVendorTable.Active, zPayObject.isActive());
			updateDef.addField(ZPayVendorTable.CreatedDate, zPayObject.getCreatedDate());
			// Whether this inserts, updates or deletes is decided from the DTO's own state, keyed
			// on the vendor primary key.
			persistDTO(zPayObject, updateDef, ZPayVendorTable.PK_ZPAYVENDOR);

			// On delete, remove the account after the vendor row
			if (zPayObject.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(zPayObject);
			}
		} finally {
			// This runs even when a write throws, so every begin is matched by an end.
			end();
		}
		return zPayObject;
	}

	/**
	 * Return all vendors
	 * 
	 * @return List of all vendors
	 * @exception DataAccessException
	 *                if the retrieval fails
	 */
	public List<ZPayVendor> getAllZPayVendors() throws DataAccessException {
		QueryDef queryDef = new QueryDef(ZPayVendorTable.Table, getDbDriver());
		return getList(ZPayVendor.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieve a specific vendor by its key
	 *
	 * @param key
	 *           the key
	 * @return ZPayVendor
	 *         The specified vendor that was retrieved
	 * @exception DataAccessException
	 *                if the retrieval fails
	 */
	public ZPayVendor getZPayVendor(int key) throws DataAccessException {
		QueryDef queryDef = new QueryDef(ZPayVendorTable.Table, getDbDriver());
		// The lookup uses the account key, because the vendor table is keyed by its account.
		queryDef.addParameter(ZPayVendorTable.AccountKey, key);	
		return getDTO(ZPayVendor.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieve a specific vendor by its account ID
	 *
	 * @param vendorName
	 *           the vendor name
	 * @return ZPayVendor
	 *         The specified vendor that was retrieved
	 * @exception DataAccessException
	 *                if the retrieval fails
	 */
	public ZPayVendor getZPayVendorByName(String vendorName) throws DataAccessException {
		// The vendor is found through its account. The account ID is matched ignoring case, and
		// when no row matches, whatever getDTO returns for no match is passed back.
		QueryDef queryDef = new QueryDef(ZPayVendorTable.Table, "gpu", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acct");	
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey, ZPayVendorTable.AccountKey);
		queryDef.addJoin(joinDef);
		QueryParameter accountIDParameter = new QueryParameter(AccountTable.AccountID, vendorName);
		accountIDParameter.setIgnoreCase(true);
		queryDef.addParameter(accountIDParameter);
		
		return getDTO(ZPayVendor.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieve a specific vendor by the name stored in its notes
	 *
	 * @param vendorName
	 *           the vendor name
	 * @return ZPayVendor
	 *         The specified vendor that was retrieved
	 * @exception DataAccessException
	 *                if the retrieval fails
	 */
	public ZPayVendor getZPayVendorByNameFromNotes(String vendorName) throws DataAccessException {
		QueryDef queryDef = new QueryDef(ZPayVendorTable.Table, getDbDriver());
		// This is an exact match on the full notes text. Unlike the search request, it uses no
		// wildcards and does not ignore case.
		queryDef.addParameter(ZPayVendorTable.Notes, vendorName);	
		return getDTO(ZPayVendor.class, queryDef.getSelectSQL());
	}

	/**
	 * Select paykiosk Vendors based upon a ZPayVendorSearchRequest
	 * 
	 * @param searchRequest
	 *            The search request to perform.
	 * @return List The list of matching vendors (or all if none was specified)
	 * @exception DataAccessException
	 *                if the retrieval fails
	 */
	public List<ZPayVendor> getAllZPayVendorsSearchRequest(ZPayVendorSearchRequest searchRequest) throws DataAccessException {
		final boolean IGNORE_CASE = true;

		QueryDef queryDef = new QueryDef(ZPayVendorTable.Table, "zpay", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acnt");
		
		// This join type differs from the one used in getZPayVendorByName, and all account ID
		// filters and sorts depend on it.
		JoinDef accountUserJoinDef = new JoinDef(AccountTable.Table, JoinDef.InnerJoin);
		accountUserJoinDef.addParameter(AccountTable.AccountKey,ZPayVendorTable.AccountKey);
		queryDef.addJoin(accountUserJoinDef);
		// Each filter is applied only when its value is non-null and is wrapped in % on both
		// sides, so "12" matches any value containing "12". An empty string therefore matches
		// every non-null value.
		if (searchRequest.getAccountID() != null) {	
			QueryParameter param = new QueryParameter(AccountTable.AccountID,"LIKE", '%' + searchRequest.getAccountID() + '%', IGNORE_CASE);
			queryDef.addParameter(param);
		}	
		if (searchRequest.getNotes() != null) {
			QueryParameter param = new QueryParameter(ZPayVendorTable.Notes,"LIKE", '%' + searchRequest.getNotes() + '%', IGNORE_CASE);
			queryDef.addParameter(param);			
		}
		if (searchRequest.getLastName() != null) { // Vendor last name
			QueryParameter param = new QueryParameter(ZPayVendorTable.LastName,"LIKE", '%' + searchRequest.getLastName() + '%', IGNORE_CASE);
			queryDef.addParameter(param);
		}
		if (searchRequest.getPhoneNumber() != null) { // Phone Number
			QueryParameter param = new QueryParameter(ZPayVendorTable.PhoneNumber,"LIKE", '%' + searchRequest.getPhoneNumber() + '%', IGNORE_CASE);
			queryDef.addParameter(param);
		}
		if (searchRequest.getMobileNumber() != null) { // Mobile Number
			QueryParameter param = new QueryParameter(ZPayVendorTable.MobileNumber,"LIKE", '%' + searchRequest.getMobileNumber() + '%', IGNORE_CASE);
			queryDef.addParameter(param);
		}
		if (searchRequest.getActiveSince() != null) {
			// The lower bound is inclusive, so vendors created exactly on the active-since date
			// are included.
			QueryParameter param = new QueryParameter(ZPayVendorTable.CreatedDate,">=", searchRequest.getActiveSince());
			queryDef.addParameter(param);
		}
		if (searchRequest.isActive() != null) {
			// The Boolean is turned into the database's own boolean literal here. A null value
			// leaves both active and inactive vendors in the result.
			queryDef.addParameter(ZPayVendorTable.Active, getSqlBooleanValue(searchRequest.isActive()));
		}
		if (searchRequest.getSortColumnName() != null) {
			String sortColumn = searchRequest.getSortColumnName();
			switch(sortColumn) {
				case "AccountID":
					queryDef.addSortField(AccountTable.AccountID, SortDef.SORT_ASCENDING);
					break;
				case "Notes":
					queryDef.addSortField(ZPayVendorTable.Notes, SortDef.SORT_ASCENDING);
					break;
				case "FirstName":
					queryDef.addSortField(ZPayVendorTable.FirstName, SortDef.SORT_ASCENDING);
					break;
				case "LastName":
					queryDef.addSortField(ZPayVendorTable.LastName, SortDef.SORT_ASCENDING);
					break;
				case "Email":
					queryDef.addSortField(ZPayVendorTable.EMail, SortDef.SORT_ASCENDING);
					break;
				case "Status":
					// Status and CreatedDate sort descending, unlike the ascending text columns
					// above.
					queryDef.addSortField(ZPayVendorTable.Active, SortDef.SORT_DESCENDING);
					break;
				case "CreatedDate":
					queryDef.addSortDef(new SortDef(ZPayVendorTable.CreatedDate, SortDef.SORT_DESCENDING));
					break;
				// An unknown sort name falls back to the same account key order used when no sort
				// is given, so results always have a fixed order.
				default:
					queryDef.addSortField(ZPayVendorTable.AccountKey);
					break;
			}	
		} else{
			queryDef.addSortField(ZPayVendorTable.AccountKey);
		}
		return getList(ZPayVendor.class, queryDef.getSelectSQL());
	}
}
