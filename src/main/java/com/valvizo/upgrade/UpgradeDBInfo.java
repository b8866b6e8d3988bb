/*
 * Holds the connection settings for the database being upgraded and reads some of its existing
 * data. Each reader takes the caller's SqlWorkUnit connection and runs plain JDBC queries. It then
 * keeps the result in a field, so later calls return the cached object without querying. The purse
 * and cost-center lists, and the system policy once a row exists, are loaded at most once per
 * instance. checkDisabledQueues stores a flag that isHasDisabledQueues reports afterwards.
 */
package com.valvizo.upgrade;

import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.SqlWorkUnit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpgradeDBInfo {
	private DatabaseDriver driver;
	private String server;
	private String database;
	private String schema;
	private String userId;
	private String password;
	/**
	 * Only set and read through its accessors; none of the queries in this class fill it.
	 */
	private Map<Integer, String> purseIdToNameMap;

	/**
	 * False until checkDisabledQueues finds at least one disabled print queue.
	 */
	private boolean hasDisabledQueues;
	/**
	 * These caches are null until first loaded. After that they hold the loaded objects for the
	 * life of this instance.
	 */
	private List<GS3Purse> gs3Purses = null;
	private List<GS3CostCenter> gs3CostCenters = null;
	private GS3SystemPolicy gs3SystemPolicy = null;

	
	/**
	 * Counts the print queues whose status is 'Disabled' and stores whether that count is above
	 * zero. The result set and statement are closed in finally, and any SQLException reaches the
	 * caller.
	 */
	public void checkDisabledQueues(SqlWorkUnit workUnit) throws SQLException {
		ResultSet resultSet = null;
		Statement stmt = null;
		try {

			stmt = workUnit.getConnection().createStatement();

			resultSet = stmt
					.executeQuery("select count(*) from printqueue where status = 'Disabled'");
			// A count without grouping returns one row, so the flag is set whenever the query
			// succeeds; otherwise it keeps its earlier value.
			if (resultSet.next()) {
				hasDisabledQueues = resultSet.getInt(1) > 0;
			}

		} finally {
			if (resultSet != null)
				resultSet.close();
			if (stmt != null)
				stmt.close();
		}
	}
	
	
	/**
	 * Loads the SystemPolicy row lazily. If the table has no rows, it returns null and leaves the
	 * cache null, so the next call queries again.
	 */
	public GS3SystemPolicy getGS3SystemPolicy(SqlWorkUnit workUnit) throws SQLException {
		if(gs3SystemPolicy == null){
			ResultSet resultSet = null;
			try {
				Statement stmt = workUnit.getConnection().createStatement();
				
				// Make sure the ClientNuVisionID column exists so the select below does not fail.
				try {
					// Runs on every load attempt. Any SQLException from it is swallowed, not only
					// an existing-column error, so a real problem shows up in the select that
					// follows.
					stmt.execute("alter table SystemPolicy add ClientNuVisionID int");
				} catch (SQLException e) {
					// Ignored; the column may already exist
				}
				
				resultSet = stmt
				.executeQuery("select SMTPMailServer, EmailFrom, EmailOnError, AllowCredit, CreditLimit, AllowInitialPINChange, AllowPINChange"
						+ ", LogonIDPrompt, LogonIDDefaultText, UserFundDisplay, AuthType, AlwaysAuth, AutoFillUserName, AutoFillExclude, PINPrompt"
						+ ", BackupPath, BackupLimit, UnitConversion, ExportData, ClientType, ClientPurse, ClientBlackBoardID, ClientCBordID, ClientNuVisionID"
						+ ", SelfServeAcctAllow, JobHistoryLifeSpan, FiscalYearEnd"
						+ " FROM systempolicy");
		        // Only the first row is read; any further rows are ignored.
		        if (resultSet.next()) {

		        	gs3SystemPolicy = new GS3SystemPolicy();
		        	
		        	gs3SystemPolicy.setSMTPMailServer(resultSet.getString(1));
		        	gs3SystemPolicy.setEmailFrom(resultSet.getString(2));
		        	gs3SystemPolicy.setEmailOnError(resultSet.getString(3));
		        	gs3SystemPolicy.setAllowCredit(resultSet.getString(4));
		        	gs3SystemPolicy.setCreditLimit(resultSet.getFloat(5));
		        	gs3SystemPolicy.setAllowInitialPINChange(resultSet.getString(6));
		        	gs3SystemPolicy.setAllowPINChange(resultSet.getString(7));
		        	gs3SystemPolicy.setLogonIDPrompt(resultSet.getString(8));
		        	gs3SystemPolicy.setLogonIDDefaultText(resultSet.getString(9));
		        	gs3SystemPolicy.setUserFundDisplay(resultSet.getString(10));
		        	gs3SystemPolicy.setAuthType(resultSet.getInt(11));
		        	gs3SystemPolicy.setAlwaysAuth(resultSet.getString(12));		        	
		        	gs3SystemPolicy.setAutoFillUserName(resultSet.getString(13));
		        	gs3SystemPolicy.setAutoFillExclude(resultSet.getString(14));
		        	gs3SystemPolicy.setPINPrompt(resultSet.getString(15));
		        	gs3SystemPolicy.setBackupPath(resultSet.getString(16));
		 
		        	gs3SystemPolicy.setBackupLimit(resultSet.getInt(17));

		        	// Read as a string rather than with getFloat so that NULL stays null instead
		        	// of becoming 0.0f. For example, "1.5" becomes 1.5f.
		        	String buff = resultSet.getString(18);
		        	if (buff != null){
		        		gs3SystemPolicy.setUnitConversion(new Float(buff));
		        	}
					
					gs3SystemPolicy.setExportData(resultSet.getString(19));
					
					gs3SystemPolicy.setClientType(resultSet.getString(20));
		        	// Same pattern for the integer client columns: "7" becomes 7, NULL leaves the
		        	// field null, and non-integer text throws NumberFormatException.
		        	buff = resultSet.getString(21);
		        	if (buff != null){
		        		gs3SystemPolicy.setClientPurse(new Integer(buff));
		        	}
		        	buff = resultSet.getString(22);
		        	if (buff != null){
		        		gs3SystemPolicy.setClientBlackBoardID(new Integer(buff));
		        	}
		        	buff = resultSet.getString(23);
		        	if (buff != null){
		        		gs3SystemPolicy.setClientCBordID(new Integer(buff));
		        	}
		        	buff = resultSet.getString(24);
		        	if (buff != null){
		        		gs3SystemPolicy.setClientNuVisionID(new Integer(buff));
		        	}
		        	gs3SystemPolicy.setSelfServeAcctAllow(resultSet.getString(25));
		        	gs3SystemPolicy.setJobHistoryLifeSpan(resultSet.getInt(26));
		        	gs3SystemPolicy.setFiscalYearEnd(resultSet.getString(27));

		        	
		        }
			} finally {
				if (resultSet != null)
					resultSet.close();
			}
		}

		return gs3SystemPolicy;
	}
	
	/**
	 * Returns the same list instance on every call, so changes a caller makes to it also change
	 * the cache.
	 */
	public List<GS3Purse> getGS3Purses(SqlWorkUnit workUnit) throws SQLException {
		if(gs3Purses == null){
			gs3Purses = new ArrayList<GS3Purse>();
			ResultSet resultSet = null;
			try {
				
				Statement stmt = workUnit.getConnection().createStatement();

				resultSet = stmt
				.executeQuery("select purse, pursename, active from purse");
		           while(resultSet.next()) {
		        	   GS3Purse gs3Purse = new GS3Purse();
		        	   gs3Purse.setPurseKey(resultSet.getInt(1));
		        	   gs3Purse.setPurseName(resultSet.getString(2));
		        	   String activeString = resultSet.getString(3);
		        	   boolean active = false;
		        	   // A NULL active column counts as inactive; only "y" or "Y" gives true.
		        	   if(activeString != null){
		        		   active = activeString.equalsIgnoreCase("y");
		        	   }
		        	   gs3Purse.setActive(active);
		        	   gs3Purses.add(gs3Purse);
		           }
			} finally {
				if (resultSet != null)
					resultSet.close();
			}
		}

		return gs3Purses;
	}
	
	/**
	 * Scans the cached purses and returns the name of the first one whose key matches. It loads
	 * the purses first if needed. When no purse matches, the result is an empty string, not null.
	 */
	public String getGS3PurseName(SqlWorkUnit workUnit, int gs3PurseId) throws SQLException {
		List<GS3Purse> gs3Purses = getGS3Purses(workUnit);
		
		for(GS3Purse gs3Purse : gs3Purses){
			if(gs3Purse.getPurseKey() == gs3PurseId){
				return gs3Purse.getPurseName();
			}
		}
		
		return "";
	}
	
	
	/**
	 * Same lazy pattern as getGS3Purses: the first call fills and caches the list, and later calls
	 * return that same instance.
	 */
	public List<GS3CostCenter> getGS3CostCenters(SqlWorkUnit workUnit) throws SQLException {
		if(gs3CostCenters == null){
			gs3CostCenters = new ArrayList<GS3CostCenter>();
			ResultSet resultSet = null;
			try {
				
				Statement stmt = workUnit.getConnection().createStatement();

				resultSet = stmt
				.executeQuery("select costcenterid, costcentername, incomeacctno, refundacctno, allowanceexpenseacctno from costcenter");
		           // The query has no ORDER BY, so the list follows whatever order the database
		           // returns.
		           while(resultSet.next()) {
		        	   GS3CostCenter gs3CostCenter = new GS3CostCenter();
		        	   gs3CostCenter.setCostCenterId(resultSet.getInt(1));
		        	   gs3CostCenter.setCostCenterName(resultSet.getString(2));
		        	   gs3CostCenter.setIncomeAcctNo(resultSet.getString(3));
		        	   gs3CostCenter.setRefundAcctNo(resultSet.getString(4));
		        	   gs3CostCenter.setAllowanceExpenseAcctNo(resultSet.getString(5));

		        	   gs3CostCenters.add(gs3CostCenter);
		           }
			} finally {
				if (resultSet != null)
					resultSet.close();
			}
		}

		return gs3CostCenters;
	}

	
	
	
	
	
	public DatabaseDriver getDriver() {
		return driver;
	}

	public void setDriver(DatabaseDriver driver) {
		this.driver = driver;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public Map<Integer, String> getPurseIdToNameMap() {
		return purseIdToNameMap;
	}

	public void setPurseIdToNameMap(Map<Integer, String> purseIdToNameMap) {
		this.purseIdToNameMap = purseIdToNameMap;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Reports the value stored by the last checkDisabledQueues call, or false if it never ran.
	 */
	public boolean isHasDisabledQueues() {
		return hasDisabledQueues;
	}
}
