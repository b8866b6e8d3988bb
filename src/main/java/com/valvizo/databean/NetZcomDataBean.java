/*
 * Reads and writes NetZcom device rows, and looks devices up by account key, pay point, IP address
 * and MAC address. The read methods build SQL with QueryDef and pass it to the inherited getList,
 * getDTO and getSimpleObject helpers, which call makeDTO to fill each object. persist works inside
 * a begin()/end() bracket and passes itself to each data bean it creates. It writes account data,
 * then the device row, then account data again, and last updates or removes the device in the
 * NetZcom cache. The MAC helpers load every device through getAllNetZcoms and filter the list in
 * memory.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.netzcom.NetZcomDevice;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.NetZcomTable;
import com.valvizo.types.NetZtouchDeviceType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.NetZcom;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NetZcomDataBean extends DataBean {

	public NetZcomDataBean() {}
	
	public NetZcomDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}
	
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		if (dto instanceof NetZcom) {
			NetZcom netzcom = (NetZcom) dto;
			netzcom.setKey(getInt(rs, NetZcomTable.AccountKey));
			netzcom.setPayPointKey(getInt(rs, NetZcomTable.PayPointKey));
			netzcom.setDeviceType(NetZtouchDeviceType.find(getInt(rs, NetZcomTable.DeviceType)));
			netzcom.setDeviceID(getString(rs, NetZcomTable.DeviceID));
			netzcom.setIP(getString(rs, NetZcomTable.IP));
			netzcom.setTimeout(getInt(rs, NetZcomTable.Timeout));
			netzcom.setCardRegEx(getString(rs, NetZcomTable.CardRegEx));
			netzcom.setPayMethod(PayMethodType.findById(getIntOptional(rs, NetZcomTable.PayMethodType)));
			netzcom.setAllowCredit(getBoolean(rs, NetZcomTable.AllowCredit));
			netzcom.setPassthroughMode(getBoolean(rs, NetZcomTable.PassthroughMode));
			netzcom.setPurseKey(getInt(rs, NetZcomTable.PurseKey));
			netzcom.setPrimaryPrintServerKey(getIntOptional(rs, NetZcomTable.PrimaryPrintServerKey));
			netzcom.setPrimaryQueueNo(getIntOptional(rs, NetZcomTable.PrimaryQueueNo));
			netzcom.setPrinterSettings(StationPrinterSettingType.findByKey(getString(rs, NetZcomTable.PrinterSettings)));
			netzcom.setListAllJobs(getBoolean(rs, NetZcomTable.ListAllJobs));
			netzcom.setMacAddress(getString(rs, NetZcomTable.MacAddress));
			netzcom.setSerialNumber(getString(rs, NetZcomTable.SerialNumber));
			netzcom.setBalance(getPrice(rs, NetZcomTable.Balance));
			netzcom.setRequestedTimeMS(getLong(rs, NetZcomTable.RequestedTimeMS));
			netzcom.setLastActivity(getDate(rs, NetZcomTable.LastActivity));
			netzcom.setStatus(getInt(rs, NetZcomTable.Status));
			netzcom.setPriceLineSheetID(getInt(rs, NetZcomTable.PriceLineSheet));
			netzcom.setColorPrimaryQueueNo(getInt(rs, NetZcomTable.ColorPrimaryQueueNo));
			netzcom.setColorPrimaryPrintServerKey(getInt(rs, NetZcomTable.ColorPrimaryPrintServerKey));
			netzcom.setColourPrinterSettings(StationPrinterSettingType.findByKey(getString(rs, NetZcomTable.DefaultColourPrinter)));
			netzcom.setLastPaymentSource(getString(rs, NetZcomTable.LastPaymentSource));
			// No stored value counts as active
			if (StrUtil.isEmpty(getString(rs, NetZcomTable.Active))) {
				netzcom.setActive(true);
			} else {
				netzcom.setActive(getBoolean(rs, NetZcomTable.Active));
			}
			netzcom.setInvalidCardSwipeMessage(getString(rs, NetZcomTable.InvalidCardSwipeMessage));
		}
		if (dto instanceof Account) {
			AccountDataBean accountData = new AccountDataBean();
			accountData.link(this);
			accountData.populateAccountInfo((Account) dto);
		}
	}

	/**
	 * Always returns the same object it was given. end() runs in the finally block even when a
	 * write throws.
	 */
	public NetZcom persist(NetZcom netzcom) throws DataAccessException {
		try {
			begin();
			// For a deleted device, every step below is keyed by the device's account key.
			// Transactions and account balances are marked as belonging to a deleted device,
			// payment journal entries are unlinked from its transactions, and its payment
			// overrides are removed. All of this happens before the device row is written.
			if (!netzcom.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(netzcom);
			} else {
				
				
				TransactionDataBean tdb = new TransactionDataBean(this);
				tdb.setAsDeletedDevice(netzcom.getKey());
				PaymentJournalDataBean pjdb = new PaymentJournalDataBean(this);
				pjdb.unlinkTransactions(netzcom.getKey());
			
				
				AccountBalanceDataBean abdb = new AccountBalanceDataBean(this);
				abdb.setAsDeletedDevice(netzcom.getKey());
				PaymentOverrideDataBean podb = new PaymentOverrideDataBean(this);
				podb.deleteAccountOverrides(netzcom.getKey());
				
			}

			UpdateDef updateDef = new UpdateDef(NetZcomTable.Table, getDbDriver());
			updateDef.addField(NetZcomTable.PayPointKey, netzcom.getPayPointKey());
			// The device type, printer settings and colour printer setting must be non-null,
			// because their codes and keys are read directly. The pay method alone may be null,
			// and is then stored as null.
			updateDef.addField(NetZcomTable.DeviceType, netzcom.getDeviceType().getModel());
			updateDef.addField(NetZcomTable.DeviceID, netzcom.getDeviceID());
			updateDef.addField(NetZcomTable.IP, netzcom.getIP());
			updateDef.addField(NetZcomTable.Timeout, netzcom.getTimeout());
			updateDef.addField(NetZcomTable.CardRegEx, netzcom.getCardRegEx());
			updateDef.addField(NetZcomTable.PayMethodType, (netzcom.getPayMethod() != null ? netzcom.getPayMethod().getMethodID() : null));
			updateDef.addField(NetZcomTable.AllowCredit, netzcom.getAllowCredit());
			updateDef.addField(NetZcomTable.PassthroughMode, netzcom.getPassthroughMode());
			updateDef.addField(NetZcomTable.PurseKey, netzcom.getPurseKey());
			updateDef.addField(NetZcomTable.PrimaryPrintServerKey, netzcom.getPrimaryPrintServerKey());
			updateDef.addField(NetZcomTable.PrimaryQueueNo, netzcom.getPrimaryQueueNo());
			updateDef.addField(NetZcomTable.PrinterSettings, netzcom.getPrinterSettings().getKey());
			updateDef.addField(NetZcomTable.ListAllJobs, netzcom.isListAllJobs());
			updateDef.addField(NetZcomTable.MacAddress, netzcom.getMacAddress());
			updateDef.addField(NetZcomTable.SerialNumber, netzcom.getSerialNumber());
			updateDef.addField(NetZcomTable.Balance, netzcom.getBalance());
			updateDef.addField(NetZcomTable.RequestedTimeMS, netzcom.getRequestedTimeMS());
			updateDef.addField(NetZcomTable.LastActivity, netzcom.getLastActivity());
			updateDef.addField(NetZcomTable.Status,netzcom.getStatus());
			updateDef.addField(NetZcomTable.PriceLineSheet, netzcom.getPriceLineSheetID());
			
			updateDef.addField(NetZcomTable.ColorPrimaryQueueNo, netzcom.getColorPrimaryQueueNo());
			updateDef.addField(NetZcomTable.ColorPrimaryPrintServerKey, netzcom.getColorPrimaryPrintServerKey());
			updateDef.addField(NetZcomTable.DefaultColourPrinter, netzcom.getColourPrinterSetting().getKey());
			
			updateDef.addField(NetZcomTable.LastPaymentSource, netzcom.getLastPaymentSource());
			// If the flag is null the Active column is left out of the update, so no value is
			// written for it here.
			if (netzcom.isActive() != null) {
				if (netzcom.isActive()) {
					updateDef.addField(NetZcomTable.Active, "Y");
				} else {
					updateDef.addField(NetZcomTable.Active, "N");
				}
			}
			updateDef.addField(NetZcomTable.InvalidCardSwipeMessage, netzcom.getInvalidCardSwipeMessage());
			// The field list goes to the inherited persistDTO together with the table's primary
			// key name.
			persistDTO(netzcom, updateDef, NetZcomTable.PK_NETZCOM);
			
			
			// This account persist runs for deleted and non-deleted devices alike, after the
			// device row is written.
			AccountDataBean accountData = new AccountDataBean(this);
			accountData.persist(netzcom);	
			
			// The cache is changed only after all the database writes in this call have returned.
			// A deleted device is removed by its device ID. Any other device is rebuilt as a
			// connector and stored in the cache.
			if (netzcom.isDeleted()) {
				CacheManager.getNetZcomCache().removeDevice(netzcom.getDeviceID());
			} else {
				// If building the connector or updating the cache fails, persist still returns the
				// saved object and does not throw.
				try {
					CacheManager.getNetZcomCache().updateDevice(NetZcomDevice.createConnector(netzcom));
				} catch (Exception e) {
					//Ignore all exceptions
				}
			}
			
		} finally {
			end();
		}
		return netzcom;
	}

	/**
	 * Selects every row of the device table, with no filter and no sort order.
	 */
	public List<NetZcom> getAllNetZcoms() throws DataAccessException {
		QueryDef queryDef = new QueryDef(NetZcomTable.Table, getDbDriver());
		return getList(NetZcom.class, queryDef.getSelectSQL());
	}

	/**
	 * Keeps only devices whose pay point key is in the given list, which is inlined into the SQL
	 * as a bracketed text list. The left join on account key keeps devices that have no matching
	 * account row, and results are sorted by account ID.
	 */
	public List<NetZcom> getAllNetZcomsForPayPoints(ListStringData payPointKeys) throws DataAccessException {		
		QueryDef queryDef = new QueryDef(NetZcomTable.Table, "nzc", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acct");
		queryDef.addParameter(new QueryParameter(NetZcomTable.PayPointKey, "IN", payPointKeys.getEntryStringForSqlWithParens()));
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey, NetZcomTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addSortField(AccountTable.AccountID);
		return getList(NetZcom.class, queryDef.getSelectSQL());
	}

	/**
	 * Same join and sort as the list variant, but matches one pay point key passed as a query
	 * parameter.
	 */
	public List<NetZcom> getNetZcomsByPayPoint(int payPointKey) throws DataAccessException {		
		QueryDef queryDef = new QueryDef(NetZcomTable.Table, "nzc", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acct");
		queryDef.addParameter(NetZcomTable.PayPointKey, payPointKey);
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey, NetZcomTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addSortField(AccountTable.AccountID);
		return getList(NetZcom.class, queryDef.getSelectSQL());
	}
	
	/**
	 * Matches on the account key, which is the device's key (makeDTO sets it with setKey).
	 */
	public NetZcom getNetZcom(int accountKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(NetZcomTable.Table, getDbDriver());
		queryDef.addParameter(NetZcomTable.AccountKey, accountKey);
		return getDTO(NetZcom.class, queryDef.getSelectSQL());
	}

	public NetZcom getNetZcomByIP(String ip) throws DataAccessException {
		QueryDef queryDef = new QueryDef(NetZcomTable.Table, getDbDriver());
		queryDef.addParameter(NetZcomTable.IP, ip);
		return getDTO(NetZcom.class, queryDef.getSelectSQL());
	}
	
	/**
	 * Compares the given string with the stored MAC exactly as stored. getAllMacAddress, by
	 * contrast, returns lowercased values with colons removed.
	 */
	public NetZcom getNetZcomByMAC(String mac) throws DataAccessException {
		QueryDef queryDef = new QueryDef(NetZcomTable.Table, getDbDriver());
		queryDef.addParameter(NetZcomTable.MacAddress, mac);
		return getDTO(NetZcom.class, queryDef.getSelectSQL());
	}
	
	/**
	 * Selects only the pay point key column for the given account key, instead of loading a whole
	 * device.
	 */
	public Integer getPayPointKey(int netzcomKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(getDbDriver());
		queryDef.addField(NetZcomTable.PayPointKey);
		queryDef.addParameter(NetZcomTable.AccountKey, netzcomKey);
		return getSimpleObject(Integer.class, queryDef.getSelectSQL());
	}
	
	/**
	 * Devices with an empty MAC are skipped. Each remaining MAC is lowercased and its colons are
	 * removed, so "00:1A:2B:3C:4D:5E" becomes "001a2b3c4d5e".
	 */
	public List<String> getAllMacAddress() throws DataAccessException {		
		List<NetZcom> netZcoms = getAllNetZcoms();
		
		List<String> macs = new ArrayList<String>();
		for(NetZcom device : netZcoms){
			if(!StrUtil.isEmpty(device.getMacAddress())){
				macs.add(device.getMacAddress().toLowerCase().replaceAll(":", ""));
			}
		}
		
		return macs;
	}
	
	/**
	 * Does a case-insensitive substring search over the normalised MACs, so macSubStr must not be
	 * null. For example, "1A2B" matches "001a2b3c4d5e". A search string containing ":" finds
	 * nothing, since the colons have already been removed.
	 */
	public List<String> getAllMacConstains(String macSubStr) throws DataAccessException {
				
		List<String> macs = new ArrayList<String>();
		List<String> allMacs = getAllMacAddress();
		for(String mac : allMacs){
			if(!StrUtil.isEmpty(mac)) {
				if(mac.toLowerCase().contains(macSubStr.toLowerCase())){
					macs.add(mac);
				}
			}
		}
		return macs;		
	}
	
	/**
	 * Returns lowercased account IDs, but only for devices with a non-empty MAC address. The
	 * account ID must be non-null for each of those devices.
	 */
	public List<String> getElitenames() throws DataAccessException {		
		List<NetZcom> netZcoms = getAllNetZcoms();
		
		List<String> names = new ArrayList<String>();
		for(NetZcom device : netZcoms){
			if(!StrUtil.isEmpty(device.getMacAddress())){
				names.add(device.getAccountID().toLowerCase());

			}
		}
		
		return names;
	}
	
}
