/*
 * Reads and writes reseller rows and joins them to their account records. A row becomes a
 * ZPayReseller in makeDTO, which fills the reseller columns itself and passes the account fields
 * to an AccountDataBean. persist writes both the account and the reseller row between begin() and
 * end(), then stores the object in the cache. Each query method builds a QueryDef on the reseller
 * table, sometimes joined to the account table, and passes its SELECT SQL to getList or getDTO.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ZPayResellerSearchRequest;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ZPayResellerTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ZPayReseller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ZPayResellerDataBean extends DataBean {
	public ZPayResellerDataBean() {
		
	}

	public ZPayResellerDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        // Any other DTO type is left unchanged.
        if (dto instanceof ZPayReseller) {
        	ZPayReseller zPayObject = (ZPayReseller)dto;
        	
        	// Both the key and the reseller key come from the AccountKey column, so a reseller's
        	// key always equals its account's key.
        	zPayObject.setKey(getInt(rs, ZPayResellerTable.AccountKey));
            zPayObject.setResellerKey(getInt(rs, ZPayResellerTable.AccountKey));
            zPayObject.setFirstName(getString(rs, ZPayResellerTable.FirstName));
            zPayObject.setLastName(getString(rs, ZPayResellerTable.LastName));
            zPayObject.setPhoneNumber(getString(rs, ZPayResellerTable.PhoneNumber));
            zPayObject.setMobileNumber(getString(rs, ZPayResellerTable.MobileNumber));
            zPayObject.setEmail(getString(rs, ZPayResellerTable.EMail));
            zPayObject.setNotes(getString(rs, ZPayResellerTable.Notes));
            zPayObject.setActive(getBoolean(rs, ZPayResellerTable.Active));
            zPayObject.setCreatedDate(getDate(rs, ZPayResellerTable.CreatedDate));
            
            // The account fields are filled by a second bean that is linked to this one, not read
            // from this row.
            AccountDataBean accountData = new AccountDataBean();
        	accountData.link(this);
        	accountData.populateAccountInfo(zPayObject);
        }
	}

    public ZPayReseller persist(ZPayReseller zPayObject) throws DataAccessException {
        try {
            // Because end() sits in the finally block, it runs even when either write throws.
            begin();
            
            // The order depends on deletion. For a live object the account row is written before
            // the reseller row. For a deleted one the reseller row is handled first and the
            // account row after it.
            if (!zPayObject.isDeleted()) {
            	AccountDataBean accountData = new AccountDataBean(this);
            	accountData.persist(zPayObject);
            }
            
            UpdateDef updateDef = new UpdateDef(ZPayResellerTable.Table, getDbDriver());
            updateDef.addField(ZPayResellerTable.FirstName, zPayObject.getFirstName());
            updateDef.addField(ZPayResellerTable.LastName, zPayObject.getLastName());
            updateDef.addField(ZPayResellerTable.PhoneNumber, zPayObject.getPhoneNumber());
            updateDef.addField(ZPayResellerTable.MobileNumber, zPayObject.getMobileNumber());
            updateDef.addField(ZPayResellerTable.EMail, zPayObject.getEmail());
            updateDef.addField(ZPayResellerTable.Notes, zPayObject.getNotes());
            updateDef.addField(ZPayResellerTable.Active, zPayObject.isActive());
            updateDef.addField(ZPayResellerTable.CreatedDate, zPayObject.getCreatedDate());
            // The primary-key name tells persistDTO which key identifies this row.
            persistDTO(zPayObject, updateDef, ZPayResellerTable.PK_ZPAYRESELLER);
            
            if (zPayObject.isDeleted()) {
            	AccountDataBean accountData = new AccountDataBean(this);
            	accountData.persist(zPayObject);
            }
        } finally {
            end();
        }

        // The cache is updated only after end() returns, so a failed write leaves the cache
        // untouched.
        return putCachedEntity(zPayObject);
    }
	
    public List<ZPayReseller> getAllZPayResellers() throws DataAccessException {
        // No parameters are added, so every reseller row is selected.
        QueryDef queryDef = new QueryDef(ZPayResellerTable.Table, getDbDriver());

        return getList(ZPayReseller.class, queryDef.getSelectSQL());
    }
    
    public ZPayReseller getZPayReseller(int key) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayResellerTable.Table, getDbDriver());
        // This is an exact match on AccountKey, which is the same value that makeDTO stores as the
        // key.
        queryDef.addParameter(ZPayResellerTable.AccountKey, key);
        
        return getDTO(ZPayReseller.class, queryDef.getSelectSQL());
    }
    
    public ZPayReseller getZPayResellerByName(String resellerName) throws DataAccessException {
        // The aliases "gpu" and "acct" name the two tables in the generated SQL.
        QueryDef queryDef = new QueryDef(ZPayResellerTable.Table, "gpu", getDbDriver());
        queryDef.addTable(AccountTable.Table, "acct");
        
        JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(AccountTable.AccountKey, ZPayResellerTable.AccountKey);
        queryDef.addJoin(joinDef);
        
        // The name is compared with the account's AccountID, not with a reseller column, and the
        // case is ignored. For example, "ACME" matches "acme".
        QueryParameter accountIDParameter = new QueryParameter(AccountTable.AccountID, resellerName);
        accountIDParameter.setIgnoreCase(true);
        queryDef.addParameter(accountIDParameter);

        return getDTO(ZPayReseller.class, queryDef.getSelectSQL());
    }
    
    public ZPayReseller getZPayResellerByNameFromNotes(String resellerName) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayResellerTable.Table, getDbDriver());

        // This looks the name up by exact equality on the Notes column.
        queryDef.addParameter(ZPayResellerTable.Notes, resellerName);

        return getDTO(ZPayReseller.class, queryDef.getSelectSQL());
    }
    
    public List<ZPayReseller> getAllZPayResellersSearchRequest(ZPayResellerSearchRequest searchRequest) throws DataAccessException {
    	final boolean IGNORE_CASE = true;
    	
        QueryDef queryDef = new QueryDef(ZPayResellerTable.Table, "zpay", getDbDriver());

        queryDef.addTable(AccountTable.Table, "acnt");
        // The inner join drops any reseller that has no matching account row.
        JoinDef accountUserJoinDef = new JoinDef(AccountTable.Table, JoinDef.InnerJoin);
        accountUserJoinDef.addParameter(AccountTable.AccountKey, ZPayResellerTable.AccountKey);
        queryDef.addJoin(accountUserJoinDef);
        
		// Each non-null criterion adds one more parameter, and a null one adds nothing. With every
		// field null, the query returns all joined rows sorted by AccountKey.
		if (searchRequest.getAccountID() != null) {
			// The value is wrapped in % on both sides, so "smi" becomes "%smi%" and matches any
			// AccountID containing it, ignoring case.
			QueryParameter param = new QueryParameter(AccountTable.AccountID, "LIKE",
					'%'+searchRequest.getAccountID()+'%', IGNORE_CASE);
			queryDef.addParameter(param);
		}
		if (searchRequest.getLastName() != null) {
			QueryParameter param = new QueryParameter(ZPayResellerTable.LastName, "LIKE",
					'%'+searchRequest.getLastName()+'%', IGNORE_CASE);
			queryDef.addParameter(param);
		}
		if (searchRequest.getPhoneNumber() != null) {
			QueryParameter param = new QueryParameter(ZPayResellerTable.PhoneNumber, "LIKE",
					'%'+searchRequest.getPhoneNumber()+'%', IGNORE_CASE);
			queryDef.addParameter(param);
		}
		if (searchRequest.getMobileNumber() != null) {
			QueryParameter param = new QueryParameter(ZPayResellerTable.MobileNumber, "LIKE",
					'%'+searchRequest.getMobileNumber()+'%', IGNORE_CASE);
			queryDef.addParameter(param);
		}
		if (searchRequest.getActiveSince() != null) {
			// The comparison is inclusive: a reseller created exactly at activeSince is included.
			QueryParameter param = new QueryParameter(ZPayResellerTable.CreatedDate, ">=",
					searchRequest.getActiveSince());
			queryDef.addParameter(param);
		}
		if (searchRequest.isActive() != null) {
			// The Boolean is converted through getSqlBooleanValue and then matched by equality.
			queryDef.addParameter(ZPayResellerTable.Active, getSqlBooleanValue(searchRequest.isActive()));
		}
		if (searchRequest.getSortColumnName() != null) {
			String sortColumn = searchRequest.getSortColumnName();

			// Column names must match these labels exactly, including case. Any other value falls
			// back to sorting by AccountKey.
			switch (sortColumn) {
			case "AccountID":
				queryDef.addSortField(AccountTable.AccountID, SortDef.SORT_ASCENDING);
				break;
			case "FirstName":
				queryDef.addSortField(ZPayResellerTable.FirstName, SortDef.SORT_ASCENDING);
				break;
			case "LastName":
				queryDef.addSortField(ZPayResellerTable.LastName, SortDef.SORT_ASCENDING);
				break;
			case "Email":
				queryDef.addSortField(ZPayResellerTable.EMail, SortDef.SORT_ASCENDING);
				break;
			case "Status":
				// Status and CreatedDate sort descending, while the name and e-mail columns sort
				// ascending.
				queryDef.addSortField(ZPayResellerTable.Active, SortDef.SORT_DESCENDING);
				break;
			case "CreatedDate":
				// The CreatedDate sort is built as an explicit SortDef, not through addSortField.
				queryDef.addSortDef(new SortDef(ZPayResellerTable.CreatedDate, SortDef.SORT_DESCENDING));
				break;
			default:
				queryDef.addSortField(ZPayResellerTable.AccountKey);
				break;
			}
		} else {
			// When no sort column is given, the order is the same as for an unknown name.
			queryDef.addSortField(ZPayResellerTable.AccountKey);
		}

        return getList(ZPayReseller.class, queryDef.getSelectSQL());
    }
}
