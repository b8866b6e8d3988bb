/*
 * Reads and writes cPad touchscreen device settings, which live in a device table keyed by account
 * key and on a linked account record. makeDTO turns one result-set row into a CPadTouchscreen and
 * fills in its account fields through AccountDataBean. The query methods build a QueryDef and pass
 * its SQL to the DataBean helpers getList, getDTO or getSimpleObject, which call makeDTO for each
 * row. persist runs between begin() and end(). It saves or deletes the device row together with
 * its account and related rows, then updates the device cache to match.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.obvaren.CPadTouchscreenDevice;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.CPadTouchscreenTable;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.value.Account;
import com.valvizo.value.CPadTouchscreen;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Data bean for cPad Touchscreen connectors
 * 
 */
public class CPadTouchscreenDataBean extends DataBean {

    public CPadTouchscreenDataBean() {
    }

    public CPadTouchscreenDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    /**
     * Fills the DTO in two independent stages: device columns when it is a CPadTouchscreen, then
     * account columns when it is an Account, so one object can receive both.
     */
    @Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs)
        throws SQLException {

        if (dto instanceof CPadTouchscreen) {
            CPadTouchscreen cpad = (CPadTouchscreen)dto;
            // The device key is read from the AccountKey column, so one key identifies both the
            // device and its account; getCPadTouchscreen and getPayPointKey also filter on that
            // column.
            cpad.setKey(getInt(rs, CPadTouchscreenTable.AccountKey));
            cpad.setPayPointKey(getInt(rs, CPadTouchscreenTable.PayPointKey));
            cpad.setDeviceID(getString(rs, CPadTouchscreenTable.DeviceID));
            cpad.setIP(getString(rs, CPadTouchscreenTable.IP));
            cpad.setTimeout(getInt(rs, CPadTouchscreenTable.Timeout));
            cpad.setLoginCard(getString(rs, CPadTouchscreenTable.LoginCard));
            cpad.setLoginUser(getBoolean(rs, CPadTouchscreenTable.LoginUser));
            cpad.setCardRegEx(getString(rs, CPadTouchscreenTable.CardRegEx));
            cpad.setNumericUser(getBoolean(rs, CPadTouchscreenTable.NumericUser));
            cpad.setNumericCode(getBoolean(rs, CPadTouchscreenTable.NumericCode));
            cpad.setPeripheralType(getString(rs, CPadTouchscreenTable.PeripheralType));
            cpad.setPeripheralAddress(getString(rs, CPadTouchscreenTable.PeripheralAddress));
            cpad.setPeripheralInterface(getString(rs, CPadTouchscreenTable.PeripheralInterface));
            cpad.setLetterAllowed(getBoolean(rs, CPadTouchscreenTable.LetterAllowed));
            cpad.setLegalAllowed(getBoolean(rs, CPadTouchscreenTable.LegalAllowed));
            cpad.setA4Allowed(getBoolean(rs, CPadTouchscreenTable.A4Allowed));
            cpad.setA3Allowed(getBoolean(rs, CPadTouchscreenTable.A3Allowed));
            cpad.setScanAllowed(getBoolean(rs, CPadTouchscreenTable.ScanAllowed));
            cpad.setFaxAllowed(getBoolean(rs, CPadTouchscreenTable.FaxAllowed));
            cpad.setMonochrome(getBoolean(rs, CPadTouchscreenTable.Monochrome));
            cpad.setDuplex(getBoolean(rs, CPadTouchscreenTable.Duplex));
            cpad.setLetterMono(getPrice(rs, CPadTouchscreenTable.LetterMono));
            cpad.setLetterMonoDuplex(getPrice(rs, CPadTouchscreenTable.LetterMonoDuplex));
            cpad.setLetterColor(getPrice(rs, CPadTouchscreenTable.LetterColor));
            cpad.setLetterColorDuplex(getPrice(rs, CPadTouchscreenTable.LetterColorDuplex));
            cpad.setLegalMono(getPrice(rs, CPadTouchscreenTable.LegalMono));
            cpad.setLegalMonoDuplex(getPrice(rs, CPadTouchscreenTable.LegalMonoDuplex));
            cpad.setLegalColor(getPrice(rs, CPadTouchscreenTable.LegalColor));
            cpad.setLegalColorDuplex(getPrice(rs, CPadTouchscreenTable.LegalColorDuplex));
            cpad.setScanAny(getPrice(rs, CPadTouchscreenTable.ScanAny));
            cpad.setFaxAny(getPrice(rs, CPadTouchscreenTable.FaxAny));
            // The pay method id is read as optional and mapped back to a PayMethodType; persist
            // writes getMethodID() or null, so the two conversions must stay matched.
            cpad.setPayMethod(PayMethodType.findById(getIntOptional(rs, CPadTouchscreenTable.PayMethodType)));
            cpad.setAllowCredit(getBoolean(rs, CPadTouchscreenTable.AllowCredit));
            cpad.setPassthroughMode(getBoolean(rs, CPadTouchscreenTable.PassthroughMode));
            cpad.setPurseKey(getInt(rs, CPadTouchscreenTable.PurseKey));
            // The primary print server and queue number are read as optional ints, so a device may
            // have no primary queue.
            cpad.setPrimaryPrintServerKey(getIntOptional(rs, CPadTouchscreenTable.PrimaryPrintServerKey));
            cpad.setPrimaryQueueNo(getIntOptional(rs, CPadTouchscreenTable.PrimaryQueueNo));
            // Printer settings are stored as a string key and mapped back to a
            // StationPrinterSettingType; persist writes getPrinterSettings().getKey().
            cpad.setPrinterSettings(StationPrinterSettingType.findByKey(getString(rs, CPadTouchscreenTable.PrinterSettings)));
            cpad.setListAllJobs(getBoolean(rs, CPadTouchscreenTable.ListAllJobs));
            cpad.setVersion(getInt(rs, CPadTouchscreenTable.Version));
        }
        // A new AccountDataBean is linked to this bean before it copies the account columns into
        // the same DTO.
        if (dto instanceof Account){
		    AccountDataBean accountData = new AccountDataBean();
		    accountData.link(this);
		    accountData.populateAccountInfo((Account)dto);
        }
    }

    /**
     * Will insert or update depending on the state of the DTO passed in.
     *
     * @param cpad cPad Touchscreen entry
     *
     * @return CPadTouchscreen database entry
     *
     * @throws DataAccessException Error.
     */
    public CPadTouchscreen persist(CPadTouchscreen cpad)
        throws DataAccessException {

        // Transactional.
        try {
            // begin() is paired with end() in the finally block, so the pairing holds even when a
            // cleanup or write step throws.
            begin();
            // For a live device the account is saved before the device row is written. For a
            // deleted device the related rows are cleaned up first instead.
            if (!cpad.isDeleted()){
	            AccountDataBean accountData = new AccountDataBean(this);
	            accountData.persist(cpad);
            }else{ // cleanup related tables when deleting
            	//unlink transactions from device
            	TransactionDataBean tdb = new TransactionDataBean(this);
            	// Every cleanup below is keyed by cpad.getKey(), the account key. Each bean is
            	// built from this bean and runs before the device row is removed.
            	tdb.setAsDeletedDevice(cpad.getKey());
            	//unlink payments from device
            	PaymentJournalDataBean pjdb = new PaymentJournalDataBean(this);
            	pjdb.unlinkTransactions(cpad.getKey());
            	//mark account balances as belonging to a deleted device
            	AccountBalanceDataBean abdb = new AccountBalanceDataBean(this);
            	abdb.setAsDeletedDevice(cpad.getKey());
            	//delete payment overrides for the account
            	PaymentOverrideDataBean podb = new PaymentOverrideDataBean(this);
            	podb.deleteAccountOverrides(cpad.getKey());
            }
            // Lists every device column except the key; persistDTO uses the DTO's state to decide
            // whether to insert, update or delete.
            UpdateDef updateDef = new UpdateDef(CPadTouchscreenTable.Table, getDbDriver());

            updateDef.addField(CPadTouchscreenTable.PayPointKey, cpad.getPayPointKey());
            updateDef.addField(CPadTouchscreenTable.DeviceID, cpad.getDeviceID());
            updateDef.addField(CPadTouchscreenTable.IP, cpad.getIP());
            updateDef.addField(CPadTouchscreenTable.Timeout, cpad.getTimeout());
            updateDef.addField(CPadTouchscreenTable.LoginCard, cpad.getLoginCard());
            updateDef.addField(CPadTouchscreenTable.LoginUser, cpad.isLoginUser());
            updateDef.addField(CPadTouchscreenTable.CardRegEx, cpad.getCardRegEx());
            updateDef.addField(CPadTouchscreenTable.NumericUser, cpad.isNumericUser());
            updateDef.addField(CPadTouchscreenTable.NumericCode, cpad.isNumericCode());
            updateDef.addField(CPadTouchscreenTable.PeripheralType, cpad.getPeripheralType());
            updateDef.addField(CPadTouchscreenTable.PeripheralAddress, cpad.getPeripheralAddress());
            updateDef.addField(CPadTouchscreenTable.PeripheralInterface, cpad.getPeripheralInterface());
            updateDef.addField(CPadTouchscreenTable.LetterAllowed, cpad.isLetterAllowed());
            updateDef.addField(CPadTouchscreenTable.LegalAllowed, cpad.isLegalAllowed());
            updateDef.addField(CPadTouchscreenTable.A4Allowed, cpad.isA4Allowed());
            updateDef.addField(CPadTouchscreenTable.A3Allowed, cpad.isA3Allowed());
            updateDef.addField(CPadTouchscreenTable.ScanAllowed, cpad.isScanAllowed());
            updateDef.addField(CPadTouchscreenTable.FaxAllowed, cpad.isFaxAllowed());
            updateDef.addField(CPadTouchscreenTable.Monochrome, cpad.isMonochrome());
            updateDef.addField(CPadTouchscreenTable.Duplex, cpad.isDuplex());
            updateDef.addField(CPadTouchscreenTable.LetterMono, cpad.getLetterMono());
            updateDef.addField(CPadTouchscreenTable.LetterMonoDuplex, cpad.getLetterMonoDuplex());
            updateDef.addField(CPadTouchscreenTable.LetterColor, cpad.getLetterColor());
            updateDef.addField(CPadTouchscreenTable.LetterColorDuplex, cpad.getLetterColorDuplex());
            updateDef.addField(CPadTouchscreenTable.LegalMono, cpad.getLegalMono());
            updateDef.addField(CPadTouchscreenTable.LegalMonoDuplex, cpad.getLegalMonoDuplex());
            updateDef.addField(CPadTouchscreenTable.LegalColor, cpad.getLegalColor());
            updateDef.addField(CPadTouchscreenTable.LegalColorDuplex, cpad.getLegalColorDuplex());
            updateDef.addField(CPadTouchscreenTable.ScanAny, cpad.getScanAny());
            updateDef.addField(CPadTouchscreenTable.FaxAny, cpad.getFaxAny());
            // A missing pay method is stored as null rather than dereferenced.
            updateDef.addField(CPadTouchscreenTable.PayMethodType, cpad.getPayMethod()!=null?cpad.getPayMethod().getMethodID():null);
            updateDef.addField(CPadTouchscreenTable.AllowCredit, cpad.getAllowCredit());
            updateDef.addField(CPadTouchscreenTable.PassthroughMode, cpad.getPassthroughMode());
            updateDef.addField(CPadTouchscreenTable.PurseKey, cpad.getPurseKey());
            updateDef.addField(CPadTouchscreenTable.PrimaryPrintServerKey, cpad.getPrimaryPrintServerKey());
            updateDef.addField(CPadTouchscreenTable.PrimaryQueueNo, cpad.getPrimaryQueueNo());
            // Unlike the pay method, printer settings have no null check here, so callers must set
            // them before persisting.
            updateDef.addField(CPadTouchscreenTable.PrinterSettings, cpad.getPrinterSettings().getKey());
            updateDef.addField(CPadTouchscreenTable.ListAllJobs, cpad.isListAllJobs());
            updateDef.addField(CPadTouchscreenTable.Version, cpad.getVersion());
  

            // PK_CPAD is passed as the key definition for the device table.
            persistDTO(cpad, updateDef, CPadTouchscreenTable.PK_CPAD);

            // This account write runs in both branches. For a deleted device it is the only
            // account step and comes after the device row and related rows have been handled.
            AccountDataBean accountData = new AccountDataBean(this);
            accountData.persist(cpad);
            // Keeps the device cache in step with the database. A deleted device is removed by
            // device ID; otherwise a fresh connector built from the saved settings replaces the
            // cached one.
            if (cpad.isDeleted()) {
                    CacheManager.getCPadTouchscreenCache().removeDevice(cpad.getDeviceID());
            } else {
                    CacheManager.getCPadTouchscreenCache().updateDevice(CPadTouchscreenDevice.createConnector(cpad));
            }
        } finally {
            end();
        }

        // Returns the same object passed in, as left by persistDTO and the account writes.
        return cpad;
    }

    /**
     * Get all the cpad entries in the database.
     *
     * @return List of CPadTouchscreen cPad Touchscreen config
     *
     * @throws DataAccessException Thrown by getList().
     */
    public List<CPadTouchscreen> getAllCPadTouchscreens()
        throws DataAccessException {

        // Selects every device row with no filter or sort; account fields still come from makeDTO.
        QueryDef queryDef = new QueryDef(CPadTouchscreenTable.Table, getDbDriver());
        return getList(CPadTouchscreen.class, queryDef.getSelectSQL());
    }

    public List<CPadTouchscreen> getAllCPadTouchscreensForPayPoints(ListStringData payPointKeys)
    throws DataAccessException{
    	// Aliases the device table as cpd and the account table as acct, left-joined on account
    	// key. The join is there so rows can be sorted by AccountID.
    	QueryDef queryDef = new QueryDef(CPadTouchscreenTable.Table, "cpd", getDbDriver());
    	queryDef.addTable(AccountTable.Table,"acct");
    	// The pay point keys are turned into a parenthesised list string and used as the
    	// right-hand side of an IN test.
    	queryDef.addParameter(new QueryParameter(CPadTouchscreenTable.PayPointKey,"IN",payPointKeys.getEntryStringForSqlWithParens()));
    	JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
    	joinDef.addParameter(AccountTable.AccountKey,CPadTouchscreenTable.AccountKey);
    	queryDef.addJoin(joinDef);
    	queryDef.addSortField(AccountTable.AccountID);
        return getList(CPadTouchscreen.class, queryDef.getSelectSQL());
    }

    /**
     * Get all the cpad entries for a pay point in the database, sorted by account ID.
     *
     * @param paypointKey Pay point key in the database.
     *
     * @return List of CPadTouchscreen cPad Touchscreen config
     *
     * @throws DataAccessException Thrown by getList().
     */
    public List<CPadTouchscreen> getCPadTouchscreensByPayPoint(int paypointKey)
        throws DataAccessException {

        // Same query shape as getAllCPadTouchscreensForPayPoints, but with a single equality test
        // on the pay point key.
        QueryDef queryDef = new QueryDef(CPadTouchscreenTable.Table, "cpd", getDbDriver());
    	queryDef.addTable(AccountTable.Table,"acct");
    	queryDef.addParameter(CPadTouchscreenTable.PayPointKey,paypointKey);
    	JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
    	joinDef.addParameter(AccountTable.AccountKey,CPadTouchscreenTable.AccountKey);
    	queryDef.addJoin(joinDef);
    	queryDef.addSortField(AccountTable.AccountID);
        return getList(CPadTouchscreen.class, queryDef.getSelectSQL());
    }

    /**
     * Get the cPad Touchscreen data for a particular account
     * 
     * @param accountKey Account Key in the database.
     *
     * @return The matching entry, null if none exist.
     * 
     * @throws DataAccessException Thrown by getDTO().
     */
    public CPadTouchscreen getCPadTouchscreen(int accountKey) throws DataAccessException {
        // Matches on the account key; getDTO yields one entry, or null when no row exists.
        QueryDef queryDef = new QueryDef(CPadTouchscreenTable.Table, getDbDriver());
        queryDef.addParameter(CPadTouchscreenTable.AccountKey, accountKey);

        return getDTO(CPadTouchscreen.class, queryDef.getSelectSQL());
    }

    /**
     * Get the cPad Touchscreen data for a particular device id
     * 
     * @param identifier Device ID of the cPad Touchscreen.
     *
     * @return The matching entry, null if none exist.
     * 
     * @throws DataAccessException Thrown by getDTO().
     */
    public CPadTouchscreen getCPadTouchscreenByIdentifier(String identifier) throws DataAccessException {
        // Matches on the device ID string instead of the account key.
        QueryDef queryDef = new QueryDef(CPadTouchscreenTable.Table, getDbDriver());
        queryDef.addParameter(CPadTouchscreenTable.DeviceID, identifier);

        return getDTO(CPadTouchscreen.class, queryDef.getSelectSQL());
    }

	/**
	 * Selects only the pay point column for the device whose account key is cpadKey. The Integer
	 * return type leaves room for a null result instead of a primitive.
	 */
	public Integer getPayPointKey(int cpadKey) throws DataAccessException {
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(CPadTouchscreenTable.PayPointKey);
        queryDef.addParameter(CPadTouchscreenTable.AccountKey, cpadKey);

        return getSimpleObject(Integer.class, queryDef.getSelectSQL());
	}
}
