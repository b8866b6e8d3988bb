/*
 * Holds the settings for one external authentication source. These are its type, the command or
 * SQL used to authenticate and to look up users, the database connection details, and the names
 * used to read account fields from the source. Every setter sends the old and new value to
 * setModified before assigning, so only a real change flags the row. isUsernameLookupConfigured
 * checks authType together with the matching lookup field to tell whether user names can be looked
 * up.
 */
package com.valvizo.value;

import com.valvizo.types.AuthenticationType;
import com.valvizo.util.StrUtil;

/**
 * Settings of an external authentication source: a command, a database query, a database connect
 * or SSH, with the columns that fill in the account.
 */
public class ExternalAuth extends DataTransferObject {

	private static final long serialVersionUID = 6269156195610318996L;

	private String name;
	/**
	 * Decides which of the fields below apply; isUsernameLookupConfigured reacts to only two of
	 * its values.
	 */
	private AuthenticationType authType;
	private String cmd;
	private String userLookupCmd;
	private String dbDriverClass;
	private String server;
	private String catalog;
	private String userName;
	private String dbPassword;
	private String pwEncryptType;
	private String sqlQuery;
	private String sqlLookupQuery;
	private String attrAccountID;
	private String attrFirstName;
	private String attrLastName;
	private String attrClass;
	private String attrRefNum;
	private String attrEmail;
	/**
	 * An int key that is 0 on a new instance, while the string settings start null.
	 */
	private int defaultClassKey;
	private String attrCardNo;
	/**
	 * Stored as text; the setter neither compiles nor checks the pattern, so any string is
	 * accepted here.
	 */
	private String cardSwipeRegEx;
	/**
	 * False on a new instance; booleans are compared by value, so true over true leaves the row
	 * unmodified.
	 */
	private boolean oracleDbNameAsService;
	private String oracleDriverType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// The old value has to be passed before the assignment; swapping the two lines would
		// compare the new value with itself and never flag the row as changed.
		setModified(this.name, name);
		this.name = name;
	}

	public AuthenticationType getAuthType() {
		return authType;
	}

	public void setAuthType(AuthenticationType authType) {
		setModified(this.authType, authType);
		this.authType = authType;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		setModified(this.cmd, cmd);
		this.cmd = cmd;
	}

	public String getUserLookupCmd() {
		return userLookupCmd;
	}

	public void setUserLookupCmd(String userLookupCmd) {
		setModified(this.userLookupCmd, userLookupCmd);
		this.userLookupCmd = userLookupCmd;
	}

	public String getDbDriverClass() {
		return dbDriverClass;
	}

	public void setDbDriverClass(String dbDriverClass) {
		setModified(this.dbDriverClass, dbDriverClass);
		this.dbDriverClass = dbDriverClass;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		setModified(this.server, server);
		this.server = server;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		setModified(this.catalog, catalog);
		this.catalog = catalog;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		setModified(this.userName, userName);
		this.userName = userName;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		setModified(this.dbPassword, dbPassword);
		this.dbPassword = dbPassword;
	}

	public String getPwEncryptType() {
		return pwEncryptType;
	}

	public void setPwEncryptType(String pwEncryptType) {
		setModified(this.pwEncryptType, pwEncryptType);
		this.pwEncryptType = pwEncryptType;
	}

	public String getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery) {
		setModified(this.sqlQuery, sqlQuery);
		this.sqlQuery = sqlQuery;
	}

	public String getSqlLookupQuery() {
		return sqlLookupQuery;
	}

	public void setSqlLookupQuery(String sqlLookupQuery) {
		setModified(this.sqlLookupQuery, sqlLookupQuery);
		this.sqlLookupQuery = sqlLookupQuery;
	}

	public String getAttrAccountID() {
		return attrAccountID;
	}

	public void setAttrAccountID(String attrAccountID) {
		setModified(this.attrAccountID, attrAccountID);
		this.attrAccountID = attrAccountID;
	}

	public String getAttrFirstName() {
		return attrFirstName;
	}

	public void setAttrFirstName(String attrFirstName) {
		setModified(this.attrFirstName, attrFirstName);
		this.attrFirstName = attrFirstName;
	}

	public String getAttrLastName() {
		return attrLastName;
	}

	public void setAttrLastName(String attrLastName) {
		setModified(this.attrLastName, attrLastName);
		this.attrLastName = attrLastName;
	}

	public String getAttrClass() {
		return attrClass;
	}

	public void setAttrClass(String attrClass) {
		setModified(this.attrClass, attrClass);
		this.attrClass = attrClass;
	}

	public String getAttrRefNum() {
		return attrRefNum;
	}

	public void setAttrRefNum(String attrRefNum) {
		setModified(this.attrRefNum, attrRefNum);
		this.attrRefNum = attrRefNum;
	}

	public String getAttrEmail() {
		return attrEmail;
	}

	public void setAttrEmail(String attrEmail) {
		setModified(this.attrEmail, attrEmail);
		this.attrEmail = attrEmail;
	}

	public int getDefaultClassKey() {
		return defaultClassKey;
	}

	public void setDefaultClassKey(int defaultClassKey) {
		setModified(this.defaultClassKey, defaultClassKey);
		this.defaultClassKey = defaultClassKey;
	}

	public String getAttrCardNo() {
		return attrCardNo;
	}

	public void setAttrCardNo(String attrCardNo) {
		setModified(this.attrCardNo, attrCardNo);
		this.attrCardNo = attrCardNo;
	}

	public String getCardSwipeRegEx() {
		return cardSwipeRegEx;
	}

	public void setCardSwipeRegEx(String cardSwipeRegEx) {
		setModified(this.cardSwipeRegEx, cardSwipeRegEx);
		this.cardSwipeRegEx = cardSwipeRegEx;
	}

	public boolean isOracleDbNameAsService() {
		return oracleDbNameAsService;
	}

	public void setOracleDbNameAsService(boolean oracleDbNameAsService) {
		setModified(this.oracleDbNameAsService, oracleDbNameAsService);
		this.oracleDbNameAsService = oracleDbNameAsService;
	}

	public String getOracleDriverType() {
		return oracleDriverType;
	}

	public void setOracleDriverType(String oracleDriverType) {
		setModified(this.oracleDriverType, oracleDriverType);
		this.oracleDriverType = oracleDriverType;
	}

	/**
	 * A user name can be looked up with a command source that has a lookup command, or a query
	 * source that has a lookup query.
	 */
	public boolean isUsernameLookupConfigured() {
		// equals is called on the constant rather than on authType, so a null authType gives false
		// instead of throwing. For example, ExternalCommand with a lookup command set returns
		// true, and with an empty one returns false.
		if (AuthenticationType.ExternalCommand.equals(authType)) {
			return !StrUtil.isEmpty(userLookupCmd);
		}
		// Only the query type consults sqlLookupQuery; cmd, sqlQuery and the connection fields
		// play no part in the answer.
		if (AuthenticationType.DatabaseQuery.equals(authType)) {
			return !StrUtil.isEmpty(sqlLookupQuery);
		}
		// Every other type, and a null authType, returns false even when a lookup field happens to
		// be filled in.
		return false;
	}
}
