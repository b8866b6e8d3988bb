/*
 * Maps rows of the ZPaySite table to ZPaySite objects and writes them back, and builds the select
 * queries that list, look up and search sites. Each query is built from a QueryDef with
 * parameters, joins and sort definitions, and its SQL is passed to getList or getDTO from
 * DataBean, which fill each row's object through makeDTO. makeDTO also loads the linked customer
 * through ZPayCustomerDataBean and, for Account objects, the account fields through a linked
 * AccountDataBean. persist does the account write and the site write between begin and end, with
 * the AccountDataBean built on this bean.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ZPaySiteSearchRequest;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.ParameterGroup;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ZPaySiteTable;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.value.ZPaySite;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Data bean for ZPaySite rows; its list and lookup methods return objects filled by makeDTO, and
 * persist stores them back.
 */
public class ZPaySiteDataBean extends DataBean {
    public ZPaySiteDataBean() {}

    /**
     * Builds the bean on a given SqlWorkUnit, passed to DataBean's constructor.
     */
    public ZPaySiteDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        // Only ZPaySite objects are filled; any other DTO passed in is left as it is.
        if(dto instanceof ZPaySite) {
            ZPaySite zPayObject = (ZPaySite)dto;
            
            // Key and site key are both read from the AccountKey column, so after loading they
            // hold the same number.
            zPayObject.setKey(getInt(rs, ZPaySiteTable.AccountKey));
            zPayObject.setSiteKey(getInt(rs, ZPaySiteTable.AccountKey));
            zPayObject.setCustomerKey(getInt(rs, ZPaySiteTable.CustomerKey));
            zPayObject.setRegionKey(getInt(rs, ZPaySiteTable.RegionKey));
            zPayObject.setGroupKey(getInt(rs, ZPaySiteTable.GroupKey));
            zPayObject.setFirstName(getString(rs, ZPaySiteTable.FirstName));
            zPayObject.setLastName(getString(rs, ZPaySiteTable.LastName));
            zPayObject.setPhoneNumber(getString(rs, ZPaySiteTable.PhoneNumber));
            zPayObject.setMobileNumber(getString(rs, ZPaySiteTable.MobileNumber));
            zPayObject.setEmail(getString(rs, ZPaySiteTable.EMail));
            zPayObject.setNotes(getString(rs, ZPaySiteTable.Notes));
            zPayObject.setActive(getBoolean(rs, ZPaySiteTable.Active));
            zPayObject.setCreatedDate(getDate(rs, ZPaySiteTable.CreatedDate));
            zPayObject.setMobileServiceQueueNo(getInt(rs, ZPaySiteTable.MobileQueueNo));
            zPayObject.setInheritCustomer(getBoolean(rs, ZPaySiteTable.InheritCustomer));
            zPayObject.setPrintOption(getBoolean(rs, ZPaySiteTable.PrintOption));
            zPayObject.setShowLogin(getBoolean(rs, ZPaySiteTable.ShowLogin));
            zPayObject.setUserName(getString(rs, ZPaySiteTable.UserName));
            zPayObject.setPassword(getString(rs, ZPaySiteTable.Password));
            zPayObject.setLogin(getString(rs, ZPaySiteTable.Login));
            zPayObject.setLogout(getString(rs, ZPaySiteTable.Logout));
            zPayObject.setGuestLoginPrompt(getString(rs, ZPaySiteTable.GuestLogin));
            zPayObject.setPassCodeOption(getBoolean(rs, ZPaySiteTable.PassCodeOption));
            zPayObject.setPrintName(getString(rs, ZPaySiteTable.PrintName));
            zPayObject.setPassCode(getString(rs, ZPaySiteTable.PassCode));
            zPayObject.setLatitude((getString(rs, ZPaySiteTable.Latitude)));
            zPayObject.setLongitude(getString(rs, ZPaySiteTable.Longitude));
            zPayObject.setHeight(getString(rs, ZPaySiteTable.Height));
            zPayObject.setSearchTags(getString(rs, ZPaySiteTable.SearchTags));
            zPayObject.setGlobal(getBoolean(rs, ZPaySiteTable.Global));
            zPayObject.setServerURL(getString(rs, ZPaySiteTable.ServerURL));
            zPayObject.setShowGuest(getBoolean(rs, ZPaySiteTable.ShowGuest));
            zPayObject.setAddressLineOne(getString(rs, ZPaySiteTable.AddressLineOne));
            zPayObject.setAddressLineTwo(getString(rs, ZPaySiteTable.AddressLineTwo));
            zPayObject.setCity(getString(rs, ZPaySiteTable.City));
            zPayObject.setState(getString(rs, ZPaySiteTable.State));
            zPayObject.setCountry(getString(rs, ZPaySiteTable.Country));
            zPayObject.setPostalCode(getString(rs, ZPaySiteTable.PostalCode));
            // The logo column is read as raw bytes through getImage and stored on the object
            // unchanged.
            byte[] logoBytes = getImage(rs, ZPaySiteTable.LogoImage);
            zPayObject.setLogoImage(logoBytes);
            zPayObject.setInstruction(getString(rs, ZPaySiteTable.Instruction));
            zPayObject.setMessage(getString(rs, ZPaySiteTable.Message));
            zPayObject.setUrl(getString(rs, ZPaySiteTable.URL));
            zPayObject.setSelectPrinter(getString(rs, ZPaySiteTable.SelectPrinter));
            zPayObject.setDirectionEnabled(getBoolean(rs, ZPaySiteTable.Direction));
            // The customer is looked up only for a positive key, so 0 or a negative key leaves it
            // unset. Each such row costs one more lookup. Any exception from that lookup is
            // caught, the customer stays unset, and the rest of the row still loads.
            if(zPayObject.getCustomerKey()>0) {
            	try {
            		ZPayCustomer customer = new ZPayCustomerDataBean().getZPayCustomer(zPayObject.getCustomerKey());
            		zPayObject.setCustomer(customer);
            	}
            	catch(Exception e){
            		//do nothing
            	}
        	}
            
            // When the site object is also an Account, its account fields are filled by a separate
            // AccountDataBean that is linked to this bean first.
            if(dto instanceof Account) {
                AccountDataBean accountData = new AccountDataBean();
                accountData.link(this);
                accountData.populateAccountInfo((Account)dto);
            }
        }
    }

    /**
     * Saves the site and its account data and returns the result of putCachedEntity. Any
     * DataAccessException from the writes propagates after end has run.
     */
    public ZPaySite persist(ZPaySite zPayObject) throws DataAccessException {
        try {
            // begin is paired with end in the finally block, so end runs even when one of the
            // writes throws.
            begin();
            // For a live object the account is saved before the site row is written. For a deleted
            // one it is saved after, below, so the two writes run in opposite orders.
            if(!zPayObject.isDeleted()) {
                AccountDataBean accountData = new AccountDataBean(this);
                accountData.persist(zPayObject);
            }
            
            UpdateDef updateDef = new UpdateDef(ZPaySiteTable.Table, this.getDbDriver());
            updateDef.addField(ZPaySiteTable.CustomerKey, zPayObject.getCustomerKey());
            updateDef.addField(ZPaySiteTable.RegionKey, zPayObject.getRegionKey());
            updateDef.addField(ZPaySiteTable.GroupKey, zPayObject.getGroupKey());            
            updateDef.addField(ZPaySiteTable.FirstName, zPayObject.getFirstName());
            updateDef.addField(ZPaySiteTable.LastName, zPayObject.getLastName());
            updateDef.addField(ZPaySiteTable.PhoneNumber, zPayObject.getPhoneNumber());
            updateDef.addField(ZPaySiteTable.MobileNumber, zPayObject.getMobileNumber());
            updateDef.addField(ZPaySiteTable.EMail, zPayObject.getEmail());
            updateDef.addField(ZPaySiteTable.Notes, zPayObject.getNotes());
            updateDef.addField(ZPaySiteTable.Active, zPayObject.isActive());
            updateDef.addField(ZPaySiteTable.CreatedDate, zPayObject.getCreatedDate());
            updateDef.addField(ZPaySiteTable.MobileQueueNo, zPayObject.getMobileServiceQueueNo());
            updateDef.addField(ZPaySiteTable.InheritCustomer, zPayObject.isInheritCustomer());
            updateDef.addField(ZPaySiteTable.PrintOption, zPayObject.isPrintOption());
            updateDef.addField(ZPaySiteTable.ShowLogin, zPayObject.isShowLogin());
            updateDef.addField(ZPaySiteTable.UserName, zPayObject.getUserName());
            updateDef.addField(ZPaySiteTable.Password, zPayObject.getPassword());
            updateDef.addField(ZPaySiteTable.Login, zPayObject.getLogin());
            updateDef.addField(ZPaySiteTable.Logout, zPayObject.getLogout());
            updateDef.addField(ZPaySiteTable.GuestLogin, zPayObject.getGuestLoginPrompt());
            updateDef.addField(ZPaySiteTable.PassCodeOption, zPayObject.isPassCodeOption());
            updateDef.addField(ZPaySiteTable.PrintName, zPayObject.getPrintName());
            updateDef.addField(ZPaySiteTable.PassCode, zPayObject.getPassCode());
            updateDef.addField(ZPaySiteTable.Latitude, zPayObject.getLatitude());
            updateDef.addField(ZPaySiteTable.Longitude, zPayObject.getLongitude());
            updateDef.addField(ZPaySiteTable.Height, zPayObject.getHeight());
            updateDef.addField(ZPaySiteTable.SearchTags, zPayObject.getSearchTags());
            updateDef.addField(ZPaySiteTable.Global, zPayObject.isGlobal());
            updateDef.addField(ZPaySiteTable.ServerURL, zPayObject.getServerURL());
            updateDef.addField(ZPaySiteTable.ShowGuest, zPayObject.isShowGuest());
            updateDef.addField(ZPaySiteTable.AddressLineOne, zPayObject.getAddressLineOne());
            updateDef.addField(ZPaySiteTable.AddressLineTwo, zPayObject.getAddressLineTwo());
            updateDef.addField(ZPaySiteTable.City, zPayObject.getCity());
            updateDef.addField(ZPaySiteTable.State, zPayObject.getState());
            updateDef.addField(ZPaySiteTable.Country, zPayObject.getCountry());
            updateDef.addField(ZPaySiteTable.PostalCode, zPayObject.getPostalCode());
            updateDef.addField(ZPaySiteTable.Direction, zPayObject.isDirectionEnabled());
            // Both branches set LogoImage. With no logo, a null is written, so saving an object
            // without an image clears any stored logo rather than keeping it.
            if(zPayObject.getLogoImage()!=null){
                updateDef.addBinaryField(ZPaySiteTable.LogoImage, zPayObject.getLogoImage());                
            }else{
                updateDef.addBinaryField(ZPaySiteTable.LogoImage, (byte[])null);	
            }
            updateDef.addField(ZPaySiteTable.Instruction, zPayObject.getInstruction());
            updateDef.addField(ZPaySiteTable.Message, zPayObject.getMessage());
            updateDef.addField(ZPaySiteTable.URL, zPayObject.getUrl());
            updateDef.addField(ZPaySiteTable.SelectPrinter, zPayObject.getSelectPrinter());
            
            // persistDTO writes the collected fields, with PK_ZPAYSITE given as the table's key.
            persistDTO(zPayObject,updateDef, ZPaySiteTable.PK_ZPAYSITE);
            
            if(zPayObject.isDeleted()) {
                AccountDataBean accountData = new AccountDataBean(this);
                accountData.persist(zPayObject);
            }
        }
        finally {
            end();
        }
        // Reached only when no exception escaped, so only a completed save goes through
        // putCachedEntity.
        return putCachedEntity(zPayObject);
    }
    
    /**
     * Lists non-global sites, newest first. A row counts as non-global when Global is 'N' or null,
     * so a row with any other Global value is left out.
     */
    public List<ZPaySite> getAllZPaySites() throws DataAccessException { 
        QueryDef queryDef = new QueryDef(ZPaySiteTable.Table, this.getDbDriver());
        
        // The two conditions are OR'ed inside one group so that null Global values, which an
        // equality test alone would not match, are included.
        ParameterGroup globalOrParam = new ParameterGroup("OR");
        globalOrParam.addParameter(new QueryParameter(ZPaySiteTable.Global, "=", "N"));
        globalOrParam.addParameter(new QueryParameter(ZPaySiteTable.Global, "is", null));
    	queryDef.addParameter(globalOrParam);
        queryDef.addSortDef(new SortDef(ZPaySiteTable.CreatedDate, SortDef.SORT_DESCENDING));        
        return getList(ZPaySite.class, queryDef.getSelectSQL());
    }
   
    /**
     * Like the no-argument version, but narrowed by one key. A positive customerKey wins over
     * siteKey. For example, (5, 9) filters by customer 5 only, (0, 9) by account key 9, and (0, 0)
     * adds no key filter at all.
     */
    public List<ZPaySite> getAllZPaySites(int customerKey, int siteKey) throws DataAccessException {
    	        
    	        QueryDef queryDef = new QueryDef(ZPaySiteTable.Table, this.getDbDriver());
    	        
    	        ParameterGroup globalOrParam = new ParameterGroup("OR");
    	        globalOrParam.addParameter(new QueryParameter(ZPaySiteTable.Global, "=", "N"));
    	        globalOrParam.addParameter(new QueryParameter(ZPaySiteTable.Global, "is", null));
    	    	        
    	        if(customerKey > 0) {
    	        	queryDef.addParameter(ZPaySiteTable.CustomerKey, customerKey);
    	        }
    	        else if (siteKey > 0){
    	        	queryDef.addParameter(ZPaySiteTable.AccountKey, siteKey);
    	        }
    	        	
    	        // The Global group is added after the key filter, so the key and the non-global
    	        // condition both apply.
    	        queryDef.addParameter(globalOrParam);

    	        queryDef.addSortDef(new SortDef(ZPaySiteTable.CreatedDate, SortDef.SORT_DESCENDING));
    	        return getList(ZPaySite.class, queryDef.getSelectSQL());
    	    }
    
    /**
     * Lists every site, global or not, newest CreatedDate first.
     */
    public List<ZPaySite> getZPaySites() throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPaySiteTable.Table, this.getDbDriver());
        queryDef.addSortDef(new SortDef(ZPaySiteTable.CreatedDate, SortDef.SORT_DESCENDING));
        
        return getList(ZPaySite.class, queryDef.getSelectSQL());
    }
    
    /**
     * Looks up a site by its AccountKey, the same column that makeDTO copies into both key and
     * site key.
     */
    public ZPaySite getZPaySite(int key) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPaySiteTable.Table, this.getDbDriver());
        
        queryDef.addParameter(ZPaySiteTable.AccountKey, key);
        
        return getDTO(ZPaySite.class, queryDef.getSelectSQL());
    }
         
    /**
     * Finds a site by the AccountID of its joined account row, compared without regard to case.
     */
    public ZPaySite getZPaySiteByName(String siteName) throws DataAccessException {
        
    	QueryDef queryDef = new QueryDef(ZPaySiteTable.Table, "gpu", this.getDbDriver());
    	queryDef.addTable(AccountTable.Table, "acct");
    	
    	// A left join keeps the site side of the join even without a matching account row, though
    	// the AccountID filter then needs an account match.
    	JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
    	joinDef.addParameter(AccountTable.AccountKey, ZPaySiteTable.AccountKey);
    	
    	queryDef.addJoin(joinDef);
    	
    	QueryParameter accountIDParameter = new QueryParameter(AccountTable.AccountID, siteName);
    	accountIDParameter.setIgnoreCase(true);
    	queryDef.addParameter(accountIDParameter);
             
        return getDTO(ZPaySite.class, queryDef.getSelectSQL());  
    }
    
    /**
     * Finds a site whose Notes column equals the given text exactly, with no wildcard added,
     * unlike the LIKE search below.
     */
    public ZPaySite getZPaySiteByNameFromNotes(String trialSite) throws DataAccessException {
        
        QueryDef queryDef = new QueryDef(ZPaySiteTable.Table, this.getDbDriver());
              
        queryDef.addParameter(ZPaySiteTable.Notes, trialSite);
        
        return getDTO(ZPaySite.class, queryDef.getSelectSQL());
    }
    
    /**
     * Searches sites with optional filters from the request plus optional site and customer keys.
     * Unlike getAllZPaySites(int, int), both keys can apply together. Each text filter is skipped
     * when its request value is null, and each one that is set narrows the result further.
     */
    public List<ZPaySite> getAllZPaySitesSearchRequest(ZPaySiteSearchRequest searchRequest,
            int customerKey, int siteKey) throws DataAccessException {
        // The same case flag is passed to every parameter below, including the numeric key
        // comparisons.
        boolean IGNORE_CASE = true;
        QueryDef queryDef = new QueryDef(ZPaySiteTable.Table, "zpay", this.getDbDriver());
        queryDef.addTable(AccountTable.Table, "acnt");
        
        // An inner join means only sites with a matching account row are returned, which the
        // AccountID sort relies on.
        JoinDef accountUserJoinDef = new JoinDef(AccountTable.Table, JoinDef.InnerJoin);
    	accountUserJoinDef.addParameter(AccountTable.AccountKey, ZPaySiteTable.AccountKey);
    	queryDef.addJoin(accountUserJoinDef);
    	
        if (siteKey > 0) {
            QueryParameter param = new QueryParameter(ZPaySiteTable.AccountKey,
                    "=", siteKey, IGNORE_CASE);
            queryDef.addParameter(param);
        }
        
        if (customerKey > 0) {
            QueryParameter param = new QueryParameter(ZPaySiteTable.CustomerKey, "=",
                    customerKey, IGNORE_CASE);
            queryDef.addParameter(param);
        }
            
        // the account ID search matches against the site notes
        if (searchRequest.getAccountID() != null) {
            // The value is wrapped in wildcards, so "smi" becomes "%smi%" and matches anywhere in
            // the column. The same pattern is used for last name and both phone numbers.
            QueryParameter param = new QueryParameter(ZPaySiteTable.Notes, "LIKE",
                    "%" + searchRequest.getAccountID() + "%", IGNORE_CASE);
            queryDef.addParameter(param);
        }
        if (searchRequest.getLastName() != null) {
            QueryParameter param = new QueryParameter(ZPaySiteTable.LastName, "LIKE",
                    "%" + searchRequest.getLastName() + "%", IGNORE_CASE);
            queryDef.addParameter(param);
        }
        if (searchRequest.getPhoneNumber() != null) {
            QueryParameter param = new QueryParameter(ZPaySiteTable.PhoneNumber, "LIKE",
                    "%" + searchRequest.getPhoneNumber() + "%", IGNORE_CASE);
            queryDef.addParameter(param);
        }
        if (searchRequest.getMobileNumber() != null) {
            QueryParameter param = new QueryParameter(ZPaySiteTable.MobileNumber, "LIKE",
                    "%" + searchRequest.getMobileNumber() + "%", IGNORE_CASE);
            queryDef.addParameter(param);
        }
        // Keeps sites created on or after the given date.
        if (searchRequest.getActiveSince() != null) {
            QueryParameter param = new QueryParameter(ZPaySiteTable.CreatedDate, ">=",
                    searchRequest.getActiveSince());
            queryDef.addParameter(param);
        }
        // isActive is compared with null, so it returns an object. Null means no status filter,
        // and a set value is turned into the database's boolean form by getSqlBooleanValue.
        if (searchRequest.isActive() != null) {
            queryDef.addParameter(ZPaySiteTable.Active,
                    getSqlBooleanValue(searchRequest.isActive()));
        }

        // Known column names pick a single sort column. Any other name, or none, falls back to
        // sorting by AccountKey through addSortField's one-argument form.
        if (searchRequest.getSortColumnName() != null) {
            String sortColumn = searchRequest.getSortColumnName();
            switch (sortColumn) {
            case "AccountID":
            	// Sorts on the joined account table's AccountID rather than on a site column.
            	queryDef.addSortField(AccountTable.AccountID, SortDef.SORT_ASCENDING);
                break;
            case "LastName":
            	queryDef.addSortField(ZPaySiteTable.LastName, SortDef.SORT_ASCENDING);
                break;
            case "FirstName":
                queryDef.addSortField(ZPaySiteTable.FirstName, SortDef.SORT_ASCENDING);
                break;
            case "Email":
            	queryDef.addSortField(ZPaySiteTable.EMail, SortDef.SORT_ASCENDING);
                break;
            case "Status":
            	// Status sorts descending like CreatedDate, unlike the name columns, which sort
            	// ascending.
            	queryDef.addSortField(ZPaySiteTable.Active, SortDef.SORT_DESCENDING);
                break;
            // CreatedDate sorts newest first, the same order the plain list methods use.
            case "CreatedDate":
                queryDef.addSortDef(new SortDef(ZPaySiteTable.CreatedDate,
                        SortDef.SORT_DESCENDING));
                break;
            case "Notes":
                queryDef.addSortField(ZPaySiteTable.Notes, SortDef.SORT_ASCENDING);
                break;
                // A name not listed above, including one that differs only in case, such as
                // "lastname", lands here and sorts by AccountKey.
                default:
                	queryDef.addSortField(ZPaySiteTable.AccountKey);
            }
        } else {
        	queryDef.addSortField(ZPaySiteTable.AccountKey);
        }

        // getList builds one ZPaySite per returned row through makeDTO, so each row with a
        // customer key also triggers a customer lookup.
        return getList(ZPaySite.class, queryDef.getSelectSQL());
    }
}
