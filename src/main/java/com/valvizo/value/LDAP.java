/*
 * Keeps the settings of one LDAP source in plain fields, each read by a getter and changed by a
 * setter that first passes the old and the new value to setModified, inherited through
 * DataTransferObject, and only then overwrites the field. No setter validates, trims or normalizes
 * its argument, so null, blank and mutually inconsistent values are stored as given. The one
 * derived answer, isUsernameLookupSupported, reads authMethodType alone, so setAuthMethodType is
 * the only call that changes it.
 */
package com.valvizo.value;

import com.valvizo.types.LDAPAuthMethodType;
import com.valvizo.types.LDAPAuthType;

/**
 * Settings of an LDAP directory used to authenticate users, with the attributes that fill in the
 * account and an optional database query for card numbers. The user mask is only read from the
 * deprecated column by data updates; the DataBean does not store it.
 */
public class LDAP extends DataTransferObject {

	/**
	 * Fixed so Java serialization does not compute a new ID when the class is edited; changing it
	 * makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4813429933005996629L;

	private String ldapName;
	private String url;
	private LDAPAuthType authType;
	/**
	 * Null until set, and isUsernameLookupSupported then answers false. authType on the line above
	 * is only stored and returned; no other method here reads it.
	 */
	private LDAPAuthMethodType authMethodType;
	private String baseDN;
	/**
	 * Defaults to false and is stored independently of baseDN, so true with a null baseDN is
	 * accepted here.
	 */
	private boolean appendBaseDN;
	private String searchUserDN;
	private String searchUserPassword;
	private String searchAuthFilter;
	private String attrAccountID;
	private String attrFirstName;
	private String attrLastName;
	private String attrRefNum;
	private String attrEmail;
	private String attrCardNo;
	private String attrClass;
	/**
	 * Primitive, so it reads as 0 rather than null until set.
	 */
	private int defaultClassKey;
	/**
	 * Kept as text only; this class never compiles the pattern, so an invalid expression is
	 * accepted without error.
	 */
	private String cardSwipeRegEx;
	/**
	 * Defaults to false. Setting it false does not clear dbDriverClass through dbAttrCardNo or the
	 * two Oracle fields below; they keep their values and their getters still return them.
	 */
	private boolean useAdditionalDBQuery;
	private String dbDriverClass;
	private String server;
	private String catalog;
	private String userName;
	private String dbPassword;
	/**
	 * Kept as text; this class neither runs nor checks the query, and its value does not depend on
	 * useAdditionalDBQuery.
	 */
	private String sqlQuery;
	private String dbAttrCardNo;
	/**
	 * Defaults to false and is stored whatever dbDriverClass holds.
	 */
	private boolean oracleDbNameAsService;
	private String oracleDriverType;
	private String searchDomainFilter;
	private String userMask;

	public String getLdapName() {
		return ldapName;
	}

	public void setLdapName(String ldapName) {
		// The old value must be read before the assignment below; with the two lines swapped,
		// setModified would be given the new value twice. Every setter in this class keeps this
		// order.
		setModified(this.ldapName, ldapName);
		this.ldapName = ldapName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// Any string is accepted, including null; nothing here parses it as a URL.
		setModified(this.url, url);
		this.url = url;
	}

	public LDAPAuthType getAuthType() {
		return authType;
	}

	public void setAuthType(LDAPAuthType authType) {
		setModified(this.authType, authType);
		this.authType = authType;
	}

	public LDAPAuthMethodType getAuthMethodType() {
		return authMethodType;
	}

	public void setAuthMethodType(LDAPAuthMethodType authMethodType) {
		setModified(this.authMethodType, authMethodType);
		this.authMethodType = authMethodType;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public void setBaseDN(String baseDN) {
		setModified(this.baseDN, baseDN);
		this.baseDN = baseDN;
	}

	public boolean isAppendBaseDN() {
		return appendBaseDN;
	}

	public void setAppendBaseDN(boolean appendBaseDN) {
		setModified(this.appendBaseDN, appendBaseDN);
		this.appendBaseDN = appendBaseDN;
	}

	public String getSearchUserDN() {
		return searchUserDN;
	}

	public void setSearchUserDN(String searchUserDN) {
		setModified(this.searchUserDN, searchUserDN);
		this.searchUserDN = searchUserDN;
	}

	public String getSearchUserPassword() {
		return searchUserPassword;
	}

	public void setSearchUserPassword(String searchUserPassword) {
		// Stored and returned exactly as passed; the getter hands back the same String.
		setModified(this.searchUserPassword, searchUserPassword);
		this.searchUserPassword = searchUserPassword;
	}

	public String getSearchAuthFilter() {
		return searchAuthFilter;
	}

	public void setSearchAuthFilter(String searchAuthFilter) {
		setModified(this.searchAuthFilter, searchAuthFilter);
		this.searchAuthFilter = searchAuthFilter;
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

	public String getAttrCardNo() {
		return attrCardNo;
	}

	public void setAttrCardNo(String attrCardNo) {
		setModified(this.attrCardNo, attrCardNo);
		this.attrCardNo = attrCardNo;
	}

	public String getAttrClass() {
		return attrClass;
	}

	public void setAttrClass(String attrClass) {
		setModified(this.attrClass, attrClass);
		this.attrClass = attrClass;
	}

	public int getDefaultClassKey() {
		return defaultClassKey;
	}

	public void setDefaultClassKey(int defaultClassKey) {
		setModified(this.defaultClassKey, defaultClassKey);
		this.defaultClassKey = defaultClassKey;
	}

	public String getCardSwipeRegEx() {
		return cardSwipeRegEx;
	}

	public void setCardSwipeRegEx(String cardSwipeRegEx) {
		setModified(this.cardSwipeRegEx, cardSwipeRegEx);
		this.cardSwipeRegEx = cardSwipeRegEx;
	}

	public boolean isUseAdditionalDBQuery() {
		return useAdditionalDBQuery;
	}

	public void setUseAdditionalDBQuery(boolean useAdditionalDBQuery) {
		setModified(this.useAdditionalDBQuery, useAdditionalDBQuery);
		this.useAdditionalDBQuery = useAdditionalDBQuery;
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

	/**
	 * Like searchUserPassword, kept and returned as the String passed in.
	 */
	public void setDbPassword(String dbPassword) {
		setModified(this.dbPassword, dbPassword);
		this.dbPassword = dbPassword;
	}

	public String getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery) {
		setModified(this.sqlQuery, sqlQuery);
		this.sqlQuery = sqlQuery;
	}

	public String getDbAttrCardNo() {
		return dbAttrCardNo;
	}

	public void setDbAttrCardNo(String dbAttrCardNo) {
		setModified(this.dbAttrCardNo, dbAttrCardNo);
		this.dbAttrCardNo = dbAttrCardNo;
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

	public String getSearchDomainFilter() {
		return searchDomainFilter;
	}

	public void setSearchDomainFilter(String searchDomainFilter) {
		setModified(this.searchDomainFilter, searchDomainFilter);
		this.searchDomainFilter = searchDomainFilter;
	}

	public String getUserMask() {
		return userMask;
	}

	public void setUserMask(String userMask) {
		setModified(this.userMask, userMask);
		this.userMask = userMask;
	}

	/**
	 * An account can only be looked up by name when the directory is searched, that is with the
	 * search-and-authenticate or search-only method.
	 */
	public boolean isUsernameLookupSupported() {
		// The constant is the receiver, so a null authMethodType gives false instead of a
		// NullPointerException. SEARCH_ONLY gives true, SEARCH_AND_AUTH gives true, and null or
		// any other constant gives false.
		return LDAPAuthMethodType.SEARCH_AND_AUTH.equals(authMethodType)
				|| LDAPAuthMethodType.SEARCH_ONLY.equals(authMethodType);
	}
}
