/*
 * Holds the single SystemPolicy row as plain settings with getters and setters.
 * UpgradeDBInfo.getGS3SystemPolicy creates it and fills it from one select. That select covers
 * every field except KeyStatus and AllowQuotaCCPurchase, so on that path those two keep their Java
 * defaults. Primitive fields read SQL NULL as 0. Boxed fields stay null for NULL because the
 * loader parses their column text itself.
 */
package com.valvizo.upgrade;

/**
 * Corresponds to SystemPolicy table.
 */
public class GS3SystemPolicy {

	private String SMTPMailServer;
	private String EmailFrom;
	private String EmailOnError;
	private String AllowCredit;
	/**
	 * Loaded with getFloat, so a NULL CreditLimit column becomes 0.0f rather than null.
	 */
	private float CreditLimit;
	private String AllowInitialPINChange;
	private String AllowPINChange;
	private String LogonIDPrompt;
	private String LogonIDDefaultText;
	/**
	 * The default "A" holds only for instances not built by getGS3SystemPolicy, which always calls
	 * the setter with the column value, null included.
	 */
	private String UserFundDisplay = "A";
	/**
	 * Loaded with getInt, so a NULL column yields 0, matching this default.
	 */
	private int AuthType = 0;
	/**
	 * The default "N" is overwritten by the loader with the column text, which may be null.
	 */
	private String AlwaysAuth = "N";
	private String AutoFillUserName;
	private String AutoFillExclude;
	private String PINPrompt;
	private String BackupPath;
	/**
	 * Loaded with getInt, so a NULL column reads as 0.
	 */
	private int BackupLimit;
	/**
	 * Boxed so that a NULL column can stay null. The loader parses the column text, so "2.5"
	 * becomes 2.5f, while non-numeric text throws NumberFormatException.
	 */
	private Float UnitConversion;
	private String ExportData;
	private String ClientType;
	/**
	 * This field and the three client ID fields after it are boxed Integers left null for NULL
	 * columns. The loader parses their text, so "12" becomes 12 and non-integer text throws
	 * NumberFormatException.
	 */
	private Integer ClientPurse;
	private Integer ClientBlackBoardID;
	private Integer ClientCBordID;
	/**
	 * The loader adds this column to SystemPolicy when it is missing, so on such databases it
	 * reads as null.
	 */
	private Integer ClientNuVisionID;
	private String SelfServeAcctAllow;
	/**
	 * The getGS3SystemPolicy select does not include this column, so a loaded policy leaves it
	 * null.
	 */
	private String AllowQuotaCCPurchase;
	/**
	 * The getGS3SystemPolicy select does not include this column, so a loaded policy leaves it at
	 * 0.
	 */
	private int KeyStatus;
	/**
	 * Loaded with getInt, so a NULL column gives 0, the same as this default.
	 */
	private int JobHistoryLifeSpan = 0;
	/**
	 * Copied as raw text; no date parsing happens here.
	 */
	private String FiscalYearEnd;
	
	
	public String getSMTPMailServer() {
		return SMTPMailServer;
	}
	public void setSMTPMailServer(String SMTPMailServer) {
		this.SMTPMailServer = SMTPMailServer;
	}
	public String getEmailFrom() {
		return EmailFrom;
	}
	public void setEmailFrom(String emailFrom) {
		EmailFrom = emailFrom;
	}
	public String getEmailOnError() {
		return EmailOnError;
	}
	public void setEmailOnError(String emailOnError) {
		EmailOnError = emailOnError;
	}
	public String getAllowCredit() {
		return AllowCredit;
	}
	public void setAllowCredit(String allowCredit) {
		AllowCredit = allowCredit;
	}
	public float getCreditLimit() {
		return CreditLimit;
	}
	public void setCreditLimit(float creditLimit) {
		CreditLimit = creditLimit;
	}
	public String getAllowInitialPINChange() {
		return AllowInitialPINChange;
	}
	public void setAllowInitialPINChange(String allowInitialPINChange) {
		AllowInitialPINChange = allowInitialPINChange;
	}
	public String getAllowPINChange() {
		return AllowPINChange;
	}
	public void setAllowPINChange(String allowPINChange) {
		AllowPINChange = allowPINChange;
	}
	public String getLogonIDPrompt() {
		return LogonIDPrompt;
	}
	public void setLogonIDPrompt(String logonIDPrompt) {
		LogonIDPrompt = logonIDPrompt;
	}
	public String getLogonIDDefaultText() {
		return LogonIDDefaultText;
	}
	public void setLogonIDDefaultText(String logonIDDefaultText) {
		LogonIDDefaultText = logonIDDefaultText;
	}
	public String getUserFundDisplay() {
		return UserFundDisplay;
	}
	public void setUserFundDisplay(String userFundDisplay) {
		UserFundDisplay = userFundDisplay;
	}
	public int getAuthType() {
		return AuthType;
	}
	public void setAuthType(int authType) {
		AuthType = authType;
	}
	public String getAlwaysAuth() {
		return AlwaysAuth;
	}
	public void setAlwaysAuth(String alwaysAuth) {
		AlwaysAuth = alwaysAuth;
	}
	public String getAutoFillUserName() {
		return AutoFillUserName;
	}
	public void setAutoFillUserName(String autoFillUserName) {
		AutoFillUserName = autoFillUserName;
	}
	public String getAutoFillExclude() {
		return AutoFillExclude;
	}
	public void setAutoFillExclude(String autoFillExclude) {
		AutoFillExclude = autoFillExclude;
	}
	public String getPINPrompt() {
		return PINPrompt;
	}
	public void setPINPrompt(String PINPrompt) {
		this.PINPrompt = PINPrompt;
	}
	public String getBackupPath() {
		return BackupPath;
	}
	public void setBackupPath(String backupPath) {
		BackupPath = backupPath;
	}
	public int getBackupLimit() {
		return BackupLimit;
	}
	public void setBackupLimit(int backupLimit) {
		BackupLimit = backupLimit;
	}
	public Float getUnitConversion() {
		return UnitConversion;
	}
	public void setUnitConversion(Float unitConversion) {
		UnitConversion = unitConversion;
	}
	public String getExportData() {
		return ExportData;
	}
	public void setExportData(String exportData) {
		ExportData = exportData;
	}
	public String getClientType() {
		return ClientType;
	}
	public void setClientType(String clientType) {
		ClientType = clientType;
	}
	public Integer getClientPurse() {
		return ClientPurse;
	}
	public void setClientPurse(Integer clientPurse) {
		ClientPurse = clientPurse;
	}
	public Integer getClientBlackBoardID() {
		return ClientBlackBoardID;
	}
	public void setClientBlackBoardID(Integer clientBlackBoardID) {
		ClientBlackBoardID = clientBlackBoardID;
	}
	public Integer getClientCBordID() {
		return ClientCBordID;
	}
	public void setClientCBordID(Integer clientCBordID) {
		ClientCBordID = clientCBordID;
	}
	public Integer getClientNuVisionID() {
		return ClientNuVisionID;
	}
	public void setClientNuVisionID(Integer clientNuVisionID) {
		ClientNuVisionID = clientNuVisionID;
	}
	public String getSelfServeAcctAllow() {
		return SelfServeAcctAllow;
	}
	public void setSelfServeAcctAllow(String selfServeAcctAllow) {
		SelfServeAcctAllow = selfServeAcctAllow;
	}
	public String getAllowQuotaCCPurchase() {
		return AllowQuotaCCPurchase;
	}
	public void setAllowQuotaCCPurchase(String allowQuotaCCPurchase) {
		AllowQuotaCCPurchase = allowQuotaCCPurchase;
	}
	public int getKeyStatus() {
		return KeyStatus;
	}
	public void setKeyStatus(int keyStatus) {
		KeyStatus = keyStatus;
	}
	public int getJobHistoryLifeSpan() {
		return JobHistoryLifeSpan;
	}
	public void setJobHistoryLifeSpan(int jobHistoryLifeSpan) {
		JobHistoryLifeSpan = jobHistoryLifeSpan;
	}
	public String getFiscalYearEnd() {
		return FiscalYearEnd;
	}
	public void setFiscalYearEnd(String fiscalYearEnd) {
		FiscalYearEnd = fiscalYearEnd;
	}

	
}
