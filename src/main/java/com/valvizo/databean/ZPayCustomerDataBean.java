package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ZPayCustomerSearchRequest;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ZPayCustomerTable;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ZPayCustomer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This class is a DataBean class that retrieves and makes persistent ZPayCustomer class. Since ZPayCustomer class uses a 1:1 relationship with the 
 * Account, the ZPayCustomerDataBean class can be linked to the AccountDataBean.
 * <p>
 * <h3>Retrieval And Persistent Design</h3>
 * The ZPayCustomerDataBean contains the typical search methods to retrieve a single ZPayCustomer object given sufficient search criteria. The 
 * Account DataBean also saves the specific Account data when the ZPayCustomer object is saved to the database.
 * 
 * @see Account
 * @see AccountDataBean
 *
 */
public class ZPayCustomerDataBean extends DataBean {

	/**
	 * Default constructor.
	 */
	public ZPayCustomerDataBean() {
	}

	/**
	 * This constructor allows the ZPayCustomerDataBean to share the given SqlWorkUnit with other DataBean classes.
	 * 
	 * @param sqlWorkUnit The SqlWorkUnit to work in.
	 */
	public ZPayCustomerDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	/**
	 *  This method is called from within the find methods to populate a Value Object DTO from a SQL query.
	 */
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		// Any DTO other than a ZPayCustomer is left untouched.
		if (!(dto instanceof ZPayCustomer)) return;
		ZPayCustomer zPayObject = (ZPayCustomer)dto;
		// Both the DTO key and the customer key come from AccountKey, because a customer row is
		// keyed by its account key.
		zPayObject.setKey(getInt(rs, ZPayCustomerTable.AccountKey));
		zPayObject.setCustomerKey(getInt(rs, ZPayCustomerTable.AccountKey));
		zPayObject.setFirstName(getString(rs, ZPayCustomerTable.FirstName));
		zPayObject.setLastName(getString(rs, ZPayCustomerTable.LastName));
		zPayObject.setPhoneNumber(getString(rs, ZPayCustomerTable.PhoneNumber));
		zPayObject.setMobileNumber(getString(rs, ZPayCustomerTable.MobileNumber));
		zPayObject.setEmail(getString(rs, ZPayCustomerTable.EMail));
		zPayObject.setNotes(getString(rs, ZPayCustomerTable.Notes));
		zPayObject.setActive(getBoolean(rs, ZPayCustomerTable.Active));
		zPayObject.setCreatedDate(getDate(rs, ZPayCustomerTable.CreatedDate));
		zPayObject.setPrintOption(getBoolean(rs, ZPayCustomerTable.PrintOption));
		zPayObject.setShowLogin(getBoolean(rs, ZPayCustomerTable.ShowLogin));
		zPayObject.setUserName(getString(rs, ZPayCustomerTable.UserName));
		zPayObject.setPassword(getString(rs, ZPayCustomerTable.Password));
		zPayObject.setLogin(getString(rs, ZPayCustomerTable.Login));
		zPayObject.setLogout(getString(rs, ZPayCustomerTable.Logout));
		zPayObject.setGuestLoginPrompt(getString(rs, ZPayCustomerTable.GuestLogin));
		zPayObject.setPassCodeOption(getBoolean(rs, ZPayCustomerTable.PassCodeOption));
		zPayObject.setPrintName(getString(rs, ZPayCustomerTable.PrintName));
		zPayObject.setPassCode(getString(rs, ZPayCustomerTable.PassCode));
		zPayObject.setSiteSelectPrompt(getString(rs, ZPayCustomerTable.SiteSelect));
		// Account fields are read only when the DTO is also an Account. The AccountDataBean is
		// linked to this bean so that its lookup runs in the same work unit as the current read.
		if (dto instanceof Account) {
			AccountDataBean accountData = new AccountDataBean();
			accountData.link(this);
			accountData.populateAccountInfo((Account)dto);
		}
	}

	/**
	 * This method will save the ZPayCustomer object with all their properties. The AccountDataBean is used as well, so that both 
	 * tables are updated for the ZPayCustomer object data.
	 */
	public ZPayCustomer persist(ZPayCustomer zPayObject) throws DataAccessException {
		try {
			// begin() and the end() in the finally block enclose both the account write and the
			// customer write, so they run in one work unit. end() runs even when a write throws.
			begin();
			// Unless the customer is being deleted, the account record is saved before the
			// customer row. On delete the order is reversed at the end of this method.
			if (!zPayObject.isDeleted()) {
				// Built on this bean so that it joins the open work unit.
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(zPayObject);
			}
			// AccountKey is not written, and persistDTO finds the row through PK_ZPAYCUSTOMER.
			// Every other column read in makeDTO is written here, so a new column has to be added
			// in both places.
			UpdateDef updateDef = new UpdateDef(ZPayCustomerTable.Table, getDbDriver());
			updateDef.addField(ZPayCustomerTable.FirstName, zPayObject.getFirstName());
			updateDef.addField(ZPayCustomerTable.LastName, zPayObject.getLastName());
			updateDef.addField(ZPayCustomerTable.PhoneNumber, zPayObject.getPhoneNumber());
			updateDef.addField(ZPayCustomerTable.MobileNumber, zPayObject.getMobileNumber());
			updateDef.addField(ZPayCustomerTable.EMail, zPayObject.getEmail());
			updateDef.addField(ZPayCustomerTable.Notes, zPayObject.getNotes());
			updateDef.addField(ZPayCustomerTable.Active, zPayObject.isActive());
			updateDef.addField(ZPayCustomerTable.CreatedDate, zPayObject.getCreatedDate());
			updateDef.addField(ZPayCustomerTable.PrintOption, zPayObject.isPrintOption());
			updateDef.addField(ZPayCustomerTable.ShowLogin, zPayObject.isShowLogin());
			updateDef.addField(ZPayCustomerTable.UserName, zPayObject.getUserName());
			updateDef.addField(ZPayCustomerTable.Password, zPayObject.getPassword());
			updateDef.addField(ZPayCustomerTable.Login, zPayObject.getLogin());
			updateDef.addField(ZPayCustomerTable.Logout, zPayObject.getLogout());
			updateDef.addField(ZPayCustomerTable.GuestLogin, zPayObject.getGuestLoginPrompt());
			updateDef.addField(ZPayCustomerTable.PassCodeOption, zPayObject.isPassCodeOption());
			updateDef.addField(ZPayCustomerTable.PrintName, zPayObject.getPrintName());
			updateDef.addField(ZPayCustomerTable.PassCode, zPayObject.getPassCode());
			updateDef.addField(ZPayCustomerTable.SiteSelect, zPayObject.getSiteSelectPrompt());
			persistDTO(zPayObject, updateDef, ZPayCustomerTable.PK_ZPAYCUSTOMER);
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

	/**
	 * Return a list of all the ZPayCustomer objects in the Database.
	 */
	public List<ZPayCustomer> getAllZPayCustomers() throws DataAccessException {
		// No filter and no sort are added, so every row is returned.
		QueryDef queryDef = new QueryDef(ZPayCustomerTable.Table, getDbDriver());
		return getList(ZPayCustomer.class, queryDef.getSelectSQL());
	}

	/**
	 * Get a specific ZPayCustomer object fetched by the primary key.
	 */
	public ZPayCustomer getZPayCustomer(int key) throws DataAccessException {
		QueryDef queryDef = new QueryDef(ZPayCustomerTable.Table, getDbDriver());
		// The key is matched against AccountKey, the value that makeDTO puts in both key
		// properties.
		queryDef.addParameter(ZPayCustomerTable.AccountKey, key);
		return getDTO(ZPayCustomer.class, queryDef.getSelectSQL());
	}

	/**
	 * Get a specific ZPayCustomer object by Customer Name
	 */
	public ZPayCustomer getZPayCustomerByName(String customerName) throws DataAccessException {
		// The name is compared with the account's AccountID as a whole value, ignoring case, and
		// no wildcards are added as the search method does. With the left join, a customer with no
		// account row has no AccountID and cannot match a non-null name.
		QueryDef queryDef = new QueryDef(ZPayCustomerTable.Table, "gpu", getDbDriver());
		
		queryDef.addTable(AccountTable.Table, "acct");
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey, ZPayCustomerTable.AccountKey);
		queryDef.addJoin(joinDef);
		
		QueryParameter accountIDParameter = new QueryParameter(AccountTable.AccountID, customerName);
		accountIDParameter.setIgnoreCase(true);
		queryDef.addParameter(accountIDParameter);
		
		return getDTO(ZPayCustomer.class, queryDef.getSelectSQL());
	}
	
	/**
	 * Get a specific ZPayCustomer object by Customer Name stored in the notes
	 */
	public ZPayCustomer getZPayCustomerByNameFromNotes(String customerName) throws DataAccessException {
		QueryDef queryDef = new QueryDef(ZPayCustomerTable.Table, getDbDriver());
		// Exact match on Notes with no wildcards, unlike the LIKE filter on Notes in the search
		// method.
		queryDef.addParameter(ZPayCustomerTable.Notes, customerName);
		return getDTO(ZPayCustomer.class, queryDef.getSelectSQL());
	}
	
	/**
	 * Return a list of all the ZPayCustomer objects in the Database based on the search request.
	 */
	public List<ZPayCustomer> getAllZPayCustomersSearchRequest(ZPayCustomerSearchRequest searchRequest) throws DataAccessException {
		// Passed to every LIKE filter below.
		boolean IGNORE_CASE = true;
		
		QueryDef queryDef = new QueryDef(ZPayCustomerTable.Table, "zpay", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acnt");
		
		
		// This is an inner join, so customers with no account row are left out of every search.
		JoinDef accountUserJoinDef = new JoinDef(AccountTable.Table, JoinDef.InnerJoin);
		accountUserJoinDef.addParameter(AccountTable.AccountKey, ZPayCustomerTable.AccountKey);
		queryDef.addJoin(accountUserJoinDef);
				
		
		if (searchRequest.getAccountID() != null) {
			// Each text filter matches anywhere in its column. For example, "55" becomes "%55%".
			// An empty string becomes "%%" and matches every non-null value. A null field adds no
			// filter.
			QueryParameter param = new QueryParameter(AccountTable.AccountID, "LIKE", '%'+searchRequest.getAccountID()+'%', IGNORE_CASE);
			queryDef.addParameter(param);
		}
		
		if (searchRequest.getNotes() != null) {
			QueryParameter param = new QueryParameter(ZPayCustomerTable.Notes, "LIKE", '%'+searchRequest.getNotes()+'%', IGNORE_CASE);
			queryDef.addParameter(param);			
		}		
		
		if (searchRequest.getPhoneNumber() != null) {
			QueryParameter param = new QueryParameter(ZPayCustomerTable.PhoneNumber, "LIKE", '%'+searchRequest.getPhoneNumber()+'%', IGNORE_CASE);
			queryDef.addParameter(param);			
		}
		
		if (searchRequest.getMobileNumber() != null) {
			QueryParameter param = new QueryParameter(ZPayCustomerTable.MobileNumber, "LIKE", '%'+searchRequest.getMobileNumber()+'%', IGNORE_CASE);
			queryDef.addParameter(param);			
		}
		
		// Keeps only customers created on or after the given date.
		if (searchRequest.getActiveSince() != null) {
			QueryParameter param = new QueryParameter(ZPayCustomerTable.CreatedDate, ">=", searchRequest.getActiveSince());
			queryDef.addParameter(param);			
		}
		
		if (searchRequest.isActive() != null) {
			// A null flag keeps both active and inactive customers. Otherwise the flag is turned
			// into the driver's SQL boolean value.
			queryDef.addParameter(ZPayCustomerTable.Active, getSqlBooleanValue(searchRequest.isActive()));
		}
		
		// A missing or unlisted sort name falls back to the account key. Status and CreatedDate
		// sort descending, and the text columns sort ascending.
		if (searchRequest.getSortColumnName() != null) {
			String sortColumn = searchRequest.getSortColumnName();
			// A switch on a String compares with equals, so names match exactly and
			// case-sensitively. For example, "email" falls to the default.
			switch(sortColumn) {
				case "AccountID":
					queryDef.addSortField(AccountTable.AccountID, SortDef.SORT_ASCENDING);
					break;
				case "FirstName":
					queryDef.addSortField(ZPayCustomerTable.FirstName, SortDef.SORT_ASCENDING);
					break;
				case "LastName":
					queryDef.addSortField(ZPayCustomerTable.LastName, SortDef.SORT_ASCENDING);
					break;
				case "Email":
					queryDef.addSortField(ZPayCustomerTable.EMail, SortDef.SORT_ASCENDING);
					break;
				case "Status":
					queryDef.addSortField(ZPayCustomerTable.Active, SortDef.SORT_DESCENDING);
					break;
				case "CreatedDate":
					queryDef.addSortDef(new SortDef(ZPayCustomerTable.CreatedDate, SortDef.SORT_DESCENDING));
					break;
				default:
					queryDef.addSortField(ZPayCustomerTable.AccountKey);
					break;
			}
		} else {
			queryDef.addSortField(ZPayCustomerTable.AccountKey);
		}
		
		return getList(ZPayCustomer.class, queryDef.getSelectSQL());
	}
}
