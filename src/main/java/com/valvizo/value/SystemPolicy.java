/*
 * Holds system-wide settings as one serializable data transfer object: site identity and license,
 * logging, SMTP and OAuth2 mail settings, credit rules, backup and export retention, session
 * timeouts, proxy, SSO/CAS and update-check state. Each setter passes the current and the incoming
 * value to the inherited setModified before overwriting the field, so that call always sees the
 * old value. Defaults come from field initializers and from the constructor, which fixes the
 * nightly run time at 01:00. Price fields are wrapped in a new Price on both read and write.
 * Timestamp fields are stored and returned as the same instance.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.BackupOptionType;
import com.valvizo.types.ControlCenterItemDisplayType;
import com.valvizo.types.LogLevelType;
import com.valvizo.types.SSOAuthType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * System policies are recorded in this entity.
 */
public class SystemPolicy extends DataTransferObject implements Serializable
{   
	/**
	 * Written as two-digit month, a slash and two-digit day; the fiscalYearEnd field is not
	 * initialized from this constant and starts null.
	 */
	public static final String DEFAULT_FISCAL_YEAR_END = "06/30";
	/**
	 * Number of days of detailed session history kept by default; sessionHistoryLife takes its
	 * starting value from here.
	 */
	public static final int DEFAULT_SESSION_HISTORY_LIFE = 120;

	/**
	 * Fixed serial version, so serialized instances stay readable across builds as long as this
	 * value and the field layout are compatible.
	 */
	private static final long serialVersionUID = 8786735760535866326L;    
    
    /**
     * System name
     */
    private String siteName;
    
    /**
     * System serial
     */
    private String serialNo;
    
    /**
     * System license
     */
    private String licenseKey;
    
    /**
     * Log level
     */
    private LogLevelType logLevel = LogLevelType.Warn;
    
    /**
     * Smtp server
     */
    private String smtpHost;

	/**
	 * Smtp protocol
	 */
	private String smtpProtocol;

	/**
	 * Smtp port
	 */
	private String smtpPort;

	/**
	 * Smtp email
	 */
	private String smtpEmail;

	/**
	 * Smtp password
	 */
	private String smtpPassword;
	
	/**
	 * oAuth2 value
	 */
	private boolean oAuth2;
	/**
	 * accessToken
	 */
	private String oAuthToken;
	/**
	 * expire date
	 */
	private long oAuthExpiringDate;

	/**
	 * accessToken expire date
	 */
	private long oAuthAccessTokenExpiringDate;
	/**
	 * oAuth2 server
	 */
	private String oAuthServer;
	/**
	 * oAuth2 redirect url
	 */
	private String oAuthRedirectURL;
	
    /** 
     * Email on error
     */
    private String emailOnError; 
    
    /**
     * Allow credit?
     */
    private boolean allowCredit;
    
    /**
     * Credit limit
     */
    private Price creditLimit = new Price();
    
    /**
     * Notify user ?
     */
    private boolean notifyUser;
    
    /**
     * User notification
     */
    private Price notifyAmount = new Price();
    
    /**
     * Fiscal year end
     */
    private String fiscalYearEnd;
    
    /**
     * Allow to copy user pins?
     */
    private boolean allowCopyPINs;
    
    /**
     * Always authenticate?
     */
    private boolean alwaysAuth;
    
    /**
     * Last process date
     */
    private Timestamp lastProcessDate;    
          
    /**
     * Backup strategy
     */
    private BackupOptionType backupOption = BackupOptionType.sqlBackup;
    
    /**
     * Backup command
     */
    private String backupCommand;
    
    /**
     * Backup path
     */
    private String backupPath = "backups";
    
    /**
     * Backup limit
     */
    private int backupLimit = 14;
    
    /**
     * Perform auto export?
     */
    private boolean exportData;
    
    /**
     * Exported data retained days
     */
    private int exportRetainDays = 14;

    /**
	 * Restricts job history
	 */
	private int jobHistoryLifeSpan;

	/**
	 * Shown-message text for when the external system is offline; null until set, with no default
	 * text.
	 */
	private String externalSystemOfflineMessage;	
	/**
	 * Message text for users without an external system account; like the offline message it
	 * starts null.
	 */
	private String noExternalSystemAccountMessage;
	
	/**
	 * Has no initializer, so a new policy starts with menu mode 0.
	 */
	private int menuModeId;
	/**
	 * Starts at 6 rather than 0; the accessors pass the value through unchanged with no range
	 * check.
	 */
	private int controlCenterBrandingKey = 6;
    
	/**
	 * Control center display item
	 */
	private ControlCenterItemDisplayType controlCenterItemDisplayType = ControlCenterItemDisplayType.None;
	
	/**
	 * Allow lost password request?
	 */
	private boolean allowLostPasswordRequest;
	
	/**
	 * Lost password life time
	 */
	private int lostPasswordLifetime;
	
	/**
     * Lost password Email Text
     */
	private String lostPasswordEmailText; 
	
	/**
	 * Execution time of daily nightly process
	 */
	private Timestamp nightlyProcessExecutionTime; 
	
	/**
	 * Life time of log message, in days
	 */
	private int logMessageExpiry = 30;
	
	/**
	 * Life time of log, in days
	 */
	private int logExpiry = 30;
	
	/**
	 * Life time of log-in history, in days
	 */
	private int loginHistoryExpiry = 7;
	
	/**
	 * Session time-out for administrative users
	 */
	private int adminSessionTimeout = 60;
	
	/**
	 * Session time-out for users
	 */
	private int userSessionTimeout = 30;
	
	/**
	 * Use HTTP proxy server?
	 */
	private boolean useProxyServer;
	
	/**
	 * HTTP proxy server
	 */
	private String httpProxyServer;
	
	/**
	 * HTTP proxy port
	 */
	private int httpProxyPort;
	
	/**
	 * Port 80 listener?
	 */
	private boolean port80Listener = false;
	
	/**
	 * Toggles whether to schedule and run the quota deduction process nightly
	 */
	private boolean nightlyScheduledQuota = true;
	
	/**
	 * Number of days to retain detailed session history
	 */
	private int sessionHistoryLife = DEFAULT_SESSION_HISTORY_LIFE;
	
	/**
	 * SSO type
	 */
	private SSOAuthType ssoAuthType = SSOAuthType.Default;
	
	/**
	 * CAS url prefix
	 */
	private String casServerUrlPrefix;
	
	/**
	 * CAS server login url
	 */
	private String casServerLoginUrl;
	
	/**
	 * Last time to auto-check if new update available
	 */
	private Timestamp lastUpdateCheck = new Timestamp(System.currentTimeMillis());
	
	
	/**
	 * New update available?
	 */
	private boolean newUpdateAvaialable = false;
	

	/**
	 * License Date
	 */
	private Timestamp licensedDate;
    
	/**
	 * Builds a policy whose defaults all come from field initializers, apart from the nightly
	 * execution time computed here.
	 */
	public SystemPolicy()
	{
		// Nightly process runs at 01:00 by default
		Calendar c = new GregorianCalendar();
		// The calendar starts at the current instant in the default time zone, and only the
		// time-of-day fields are overwritten, so the date part stays the day of construction.
		c.set(Calendar.HOUR_OF_DAY, 1);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Clearing seconds and milliseconds as well makes the time exactly 01:00:00.000, so two
		// policies built on the same day in the same zone hold equal timestamps.
		c.set(Calendar.MILLISECOND, 0);
		// Example: an object built at 14:35:12.480 gets 01:00:00.000 of that same day, a moment
		// earlier than its own construction.
		nightlyProcessExecutionTime = new Timestamp(c.getTimeInMillis());
	}
	
    public String getSiteName()
    {
    	return this.siteName;
    }

    public void setSiteName(String siteName)
    {
    	// setModified receives the current and the new value, so it must run before the
    	// assignment; swapping the two lines would hand it the new value twice.
    	setModified(this.siteName, siteName);
        this.siteName = siteName;
    }

    public String getSerialNo()
    {
    	return this.serialNo;
    }

    public void setSerialNo(String serialNo)
    {
    	setModified(this.serialNo, serialNo);
        this.serialNo = serialNo;
    }

    public String getLicenseKey()
    {
    	return this.licenseKey;
    }
    
    /**
     * Site license key
     * @param licenseKey
     */
    public void setLicenseKey(String licenseKey)
    {
    	setModified(this.licenseKey, licenseKey);
        this.licenseKey = licenseKey;
    }
    
    public boolean hasLicenseKey()
    {
    	// Trimming means a key of only spaces, such as "   ", counts as absent; a null key returns
    	// false before trim is reached.
    	return (this.licenseKey != null && this.licenseKey.trim().length() > 0);
    }

    /**
     * Log level
     */
    public LogLevelType getLogLevel()
    {
    	return this.logLevel;
    }

    public void setLogLevel(LogLevelType logLevel)
    {
    	// Passing null replaces the Warn default with null; no fallback level is applied here.
    	setModified(this.logLevel, logLevel);
        this.logLevel = logLevel;
    }        

    public String getSmtpHost()
    {
    	return this.smtpHost;
    }

    public void setSmtpHost(String smtpHost)
    {
    	setModified(this.smtpHost, smtpHost);
        this.smtpHost = smtpHost;
    }

	/**
	 * @return protocol
	 */
	public String getSmtpProtocol()
	{
		return smtpProtocol;
	}

	/**
	 * @param protocol
	 */
	public void setSmtpProtocol(String protocol)
	{
		setModified(this.smtpProtocol, protocol);
		this.smtpProtocol = protocol;
	}

	/**
	 * @return port
	 */
	public String getSmtpPort()
	{
		// The SMTP port is kept as text, unlike the int proxy port, so an empty or non-numeric
		// value is accepted by this class and any parsing happens in callers.
		return smtpPort;
	}

	/**
	 * @param port
	 */
	public void setSmtpPort(String port)
	{
		setModified(this.smtpPort, port);
		this.smtpPort = port;
	}

	/**
	 * @return password
	 */
	public String getSmtpPassword()
	{
		return smtpPassword;
	}

	/**
	 * @param password
	 */
	public void setSmtpPassword(String password)
	{
		setModified(this.smtpPassword, password);
		this.smtpPassword = password;
	}

	/**
	 * @return email
	 */
	public String getSmtpEmail()
	{
		return smtpEmail;
	}

	/**
	 * @param email
	 */
	public void setSmtpEmail(String email)
	{
		// Reads smtpEmail without this., which still names the field because the parameter is
		// called email.
		setModified(smtpEmail, email);
		this.smtpEmail = email;
	}

	/**
	 * @return oAuth2
	 */
	public boolean isoAuth2() {
		return oAuth2;
	}
	
	/**
	 * @param oAuth2 Flag
	 */
	public void setoAuth2(boolean oAuth2) {
		setModified(this.oAuth2, oAuth2);
		this.oAuth2 = oAuth2;
	}
	
	/**
	 * @return oAuthToken
	 */
	public String getoAuthToken() {
		return oAuthToken;
	}

	/**
	 * @param oAuthToken
	 */
	public void setoAuthToken(String oAuthToken) {
		setModified(this.oAuthToken, oAuthToken);
		this.oAuthToken = oAuthToken;
	}
	
	/**
	 * @return oAuthExpiringDate
	 */
	public long getoAuthExpiringDate() {
		return oAuthExpiringDate;
	}

	/**
	 * @param oAuthExpiringDate
	 */
	public void setoAuthExpiringDate(long oAuthExpiringDate) {
		// The expiry is a plain long with no unit enforced here; it stays 0 until a value is set.
		setModified(this.oAuthExpiringDate, oAuthExpiringDate);
		this.oAuthExpiringDate = oAuthExpiringDate;
	}

	/**
	 * @return oAuthAccessTokenExpiringDate
	 */
	public long getoAuthAccessTokenExpiringDate() {
		return oAuthAccessTokenExpiringDate;
	}

	/**
	 * @param oAuthAccessTokenExpiringDate
	 */
	public void setoAuthAccessTokenExpiringDate(long oAuthAccessTokenExpiringDate) {
		// Kept apart from oAuthExpiringDate, so the access token and the wider OAuth2 grant can
		// carry different expiry values.
		setModified(this.oAuthAccessTokenExpiringDate, oAuthAccessTokenExpiringDate);
		this.oAuthAccessTokenExpiringDate = oAuthAccessTokenExpiringDate;
	}
	
	/**
	 * @return oAuthServer
	 */
	public String getoAuthServer() {
		return oAuthServer;
	}

	/**
	 * @param oAuthServer
	 */
	public void setoAuthServer(String oAuthServer) {
		setModified(this.oAuthServer, oAuthServer);
		this.oAuthServer = oAuthServer;
	}

	/**
	 * @return oAuthRedirectURL
	 */
	public String getoAuthRedirectURL() {
		return oAuthRedirectURL;
	}

	/**
	 * @param oAuthRedirectURL
	 */
	public void setoAuthRedirectURL(String oAuthRedirectURL) {
		setModified(this.oAuthRedirectURL, oAuthRedirectURL);
		this.oAuthRedirectURL = oAuthRedirectURL;
	}
	
    public String getEmailOnError()
    {
    	return this.emailOnError;
    }

    public void setEmailOnError(String emailOnError)
    {
    	setModified(this.emailOnError, emailOnError);
        this.emailOnError = emailOnError;
    }

    public boolean isAllowCredit()
    {
    	return this.allowCredit;
    }

    public void setAllowCredit(boolean allowCredit)
    {
    	setModified(this.allowCredit, allowCredit);
        this.allowCredit = allowCredit;
    }

    public Price getCreditLimit()
    {
    	// Returns a newly constructed Price built from the field and never the stored instance
    	// itself.
    	return new Price(this.creditLimit);
    }

    public void setCreditLimit(Price creditLimit)
    {
    	// setModified gets the caller's own instance as the new value, while the field then holds
    	// a separate Price built from it, so the caller's object is not the one stored.
    	setModified(this.creditLimit, creditLimit);
		
        this.creditLimit = new Price(creditLimit);
    }

    public boolean isNotifyUser()
    {
    	return this.notifyUser;
    }

    public void setNotifyUser(boolean notifyUser)
    {
    	setModified(this.notifyUser, notifyUser);
        this.notifyUser = notifyUser;
    }

    public Price getNotifyAmount()
    {
    	// Same wrap-on-read handling as the credit limit: the stored notify amount instance is
    	// never returned.
    	return new Price(this.notifyAmount);
    }

    public void setNotifyAmount(Price notifyAmount)
    {
    	setModified(this.notifyAmount, notifyAmount);
		
        // Same wrap-on-write handling as setCreditLimit, after setModified has seen the caller's
        // instance.
        this.notifyAmount = new Price(notifyAmount);
    }

    public String getFiscalYearEnd()
    {
    	return this.fiscalYearEnd;
    }

    public void setFiscalYearEnd(String fiscalYearEnd)
    {
    	setModified(this.fiscalYearEnd, fiscalYearEnd);
        // No format check is done: any string, even one not in the month/day form of
        // DEFAULT_FISCAL_YEAR_END, is stored as given.
        this.fiscalYearEnd = fiscalYearEnd;
    }

    public boolean isAllowCopyPINs()
    {
    	return this.allowCopyPINs;
    }

    public void setAllowCopyPINs(boolean allowCopyPINs)
    {
    	setModified(this.allowCopyPINs, allowCopyPINs);
        this.allowCopyPINs = allowCopyPINs;
    }

    public boolean isAlwaysAuth()
    {
    	return this.alwaysAuth;
    }

    public void setAlwaysAuth(boolean alwaysAuth)
    {
    	setModified(this.alwaysAuth, alwaysAuth);
        this.alwaysAuth = alwaysAuth;
    }
    
    public Timestamp getLastProcessDate()
    {
    	// Returns the stored Timestamp instance itself, unlike the Price getters, so calling
    	// setTime on the result changes this policy without passing through setModified.
    	return this.lastProcessDate;
    }
    
    public void setLastProcessDate(Timestamp lastProcessDate)
    {
    	setModified(this.lastProcessDate, lastProcessDate);
        this.lastProcessDate = lastProcessDate;
    }    
    
    
    /**
     * Backup option
     */
    public BackupOptionType getBackupOption()
    {
    	return this.backupOption;
    }

    public void setBackupOption(BackupOptionType backupOption)
    {
    	setModified(this.backupOption, backupOption);
        this.backupOption = backupOption;
    }
    
    /**
     * Backup command
     */
    public boolean hasBackupCommand()
    {
    	// Null, empty and whitespace-only commands all give false; since the field starts null,
    	// this is false until a command is set.
    	return (this.backupCommand != null && this.backupCommand.trim().length() > 0);
    }

    public String getBackupCommand()
    {
    	return this.backupCommand;
    }

    public void setBackupCommand(String backupCommand)
    {
    	setModified(this.backupCommand, backupCommand);
        this.backupCommand = backupCommand;
    }
    
    /**
     * Backup path
     */
    public boolean hasBackupPath()
    {
    	// True on a new policy because backupPath defaults to "backups"; setting null, "" or "  "
    	// makes it false.
    	return (this.backupPath != null	&& this.backupPath.trim().length() > 0);
    }

    public String getBackupPath()
    {
    	return this.backupPath;
    }

    public void setBackupPath(String backupPath)
    {
    	setModified(this.backupPath, backupPath);
        this.backupPath = backupPath;
    }
    
    /**
     * Get backup limit
     */
    public int getBackupLimit()
    {
        // Defaults to 14 from the field initializer.
        return this.backupLimit;
    }

    /**
     * Set backup limit
     */
    public void setBackupLimit(int backupLimit)
    {
    	setModified(this.backupLimit, backupLimit);
        // No bounds are enforced, so 0 or a negative limit is stored exactly as passed.
        this.backupLimit = backupLimit;
    }
    
    public boolean isExportData()
    {
    	return this.exportData;
    }

    public void setExportData(boolean exportData)
    {
    	setModified(this.exportData, exportData);
        this.exportData = exportData;
    }
    
    public int getExportRetainDays()
    {
    	// Defaults to 14 days, the same starting value as the backup limit.
    	return this.exportRetainDays;
    }

    public void setExportRetainDays(int exportRetainDays)
    {
    	setModified(this.exportRetainDays, exportRetainDays);
        this.exportRetainDays = exportRetainDays;
    }
    
	public int getJobHistoryLifeSpan()
	{
		// Starts at 0, since the field has no initializer.
		return this.jobHistoryLifeSpan;
	}

	public void setJobHistoryLifeSpan(int lifeSpan)
	{
		setModified(this.jobHistoryLifeSpan, lifeSpan); 
		this.jobHistoryLifeSpan = lifeSpan; 
	}                

	public String getExternalSystemOfflineMessage()
    {
    	return this.externalSystemOfflineMessage;
    }

    public void setExternalSystemOfflineMessage(String externalSystemOfflineMessage)
    {
    	setModified(this.externalSystemOfflineMessage, externalSystemOfflineMessage);
        this.externalSystemOfflineMessage = externalSystemOfflineMessage;
    }
    
	public String getNoExternalSystemAccountMessage()
	{
		return this.noExternalSystemAccountMessage;
	}
	
	public void setNoExternalSystemAccountMessage(String noExternalSystemAccountMessage)
	{
		setModified(this.noExternalSystemAccountMessage, noExternalSystemAccountMessage);
		this.noExternalSystemAccountMessage = noExternalSystemAccountMessage;
	}
    
	/**
     * Menu mode id
     */
    public int getMenuModeId()
    {
        return menuModeId;
    }

    public void setMenuModeId(int menuModeId)
    {
    	setModified(this.menuModeId, menuModeId);
        this.menuModeId = menuModeId;
    }

    /**
     * Control center branding mode
     */
    public int getControlCenterBrandingKey()
    {
        // Starts at 6 from the field initializer.
        return controlCenterBrandingKey;
    }

    public void setControlCenterBrandingKey(int controlCenterBrandingKey)
    {
    	setModified(this.controlCenterBrandingKey, controlCenterBrandingKey);
        this.controlCenterBrandingKey = controlCenterBrandingKey;
    }

    /**
     * Flag to control center item display method
     */
    public ControlCenterItemDisplayType getControlCenterItemDisplayType() {
		// Defaults to ControlCenterItemDisplayType.None until set.
		return controlCenterItemDisplayType;
	}

	public void setControlCenterItemDisplayType(
			ControlCenterItemDisplayType controlCenterItemDisplayType) {
		setModified(this.controlCenterItemDisplayType, controlCenterItemDisplayType);
		this.controlCenterItemDisplayType = controlCenterItemDisplayType;
	}

    public Timestamp getNightlyProcessExecutionTime() {
		// Holds the constructor's 01:00 value until replaced, and returns the stored instance
		// rather than a copy.
		return nightlyProcessExecutionTime;
	}

	public void setNightlyProcessExecutionTime(Timestamp nightlyProcessExecutionTime) {
		setModified(this.nightlyProcessExecutionTime, nightlyProcessExecutionTime);
		
		this.nightlyProcessExecutionTime = nightlyProcessExecutionTime;
	}

	public int getLogMessageExpiry() {
		// Defaults to 30 days, separate from logExpiry, so log messages and logs can age out at
		// different rates.
		return logMessageExpiry;
	}

	public void setLogMessageExpiry(int logMessageExpiry) {
		setModified(this.logMessageExpiry, logMessageExpiry);
		this.logMessageExpiry = logMessageExpiry;
	}

	public int getLogExpiry() {
		// Defaults to 30 days.
		return logExpiry;
	}

	public void setLogExpiry(int logExpiry) {
		setModified(this.logExpiry, logExpiry);
		this.logExpiry = logExpiry;
	}

	/**
	 * @return allowLostPasswordRequest
	 */
	public boolean isAllowLostPasswordRequest()
	{
		// Starts false, since the field has no initializer.
		return allowLostPasswordRequest;
	}

	/**
	 * @param allowLostPasswordRequest
	 */
	public void setAllowLostPasswordRequest(boolean allowLostPasswordRequest)
	{
		setModified(this.allowLostPasswordRequest, allowLostPasswordRequest);
		this.allowLostPasswordRequest = allowLostPasswordRequest;
	}
	
	/**
	 * Lost password life time
	 * @return Life time of lost password
	 */
	public int getLostPasswordLifetime()
	{
		// Starts at 0; this class sets no unit or lower bound for the lifetime.
		return this.lostPasswordLifetime;
	}
	
	/**
	 * Lost password life time
	 * @param lifetime Life time of lost password
	 */
	public void setLostPasswordLifetime(int lifetime)
	{
		setModified(this.lostPasswordLifetime, lifetime);
		this.lostPasswordLifetime = lifetime;
	}
	
	
	public String getLostPasswordEmailText()
	{
		return this.lostPasswordEmailText;
	}

	
	public void setLostPasswordEmailText(String emailText)
	{
		setModified(this.lostPasswordEmailText, emailText); 
		this.lostPasswordEmailText = emailText; 
	}

	public int getAdminSessionTimeout() {
		// Defaults to 60, twice the user default of 30; no unit is enforced here.
		return adminSessionTimeout;
	}

	public void setAdminSessionTimeout(int adminSessionTimeout) {
		setModified(this.adminSessionTimeout, adminSessionTimeout); 
		this.adminSessionTimeout = adminSessionTimeout; 
	}
	
	public int getUserSessionTimeout() {
		// Defaults to 30.
		return userSessionTimeout;
	}

	public void setUserSessionTimeout(int userSessionTimeout) {
		setModified(this.userSessionTimeout, userSessionTimeout); 
		this.userSessionTimeout = userSessionTimeout; 
	}


    public boolean isUseProxyServer()
    {
      // Only a flag: httpProxyServer and httpProxyPort are kept unchanged while it is false.
      return this.useProxyServer;
    }

    public void setUseProxyServer(boolean useProxyServer)
    {
    	setModified(this.useProxyServer, useProxyServer); 
        this.useProxyServer = useProxyServer;
    }

	
    public String getHttpProxyServer()
	{
		return this.httpProxyServer;
	}

	public void setHttpProxyServer(String httpProxyServer)
	{
		setModified(this.httpProxyServer, httpProxyServer); 
		this.httpProxyServer = httpProxyServer; 
	}

    public int getHttpProxyPort()
	{
		// Starts at 0 when never set, and no check against the valid port range is made.
		return this.httpProxyPort;
	}

	public void setHttpProxyPort(int httpProxyPort)
	{
		setModified(this.httpProxyPort, httpProxyPort); 
		this.httpProxyPort = httpProxyPort; 
	}


	public boolean isPort80Listener() {
		// Defaults to false.
		return port80Listener;
	}

	public void setPort80Listener(boolean port80Listener) {
		setModified(this.port80Listener, port80Listener); 
		this.port80Listener = port80Listener;
	}

	

	/**
	 * @return nightlyScheduledQuota
	 */
	public boolean isNightlyScheduledQuota() {
		// Defaults to true, so the nightly quota deduction is scheduled unless turned off.
		return nightlyScheduledQuota;
	}

	/**
	 * @param nightlyScheduledQuota
	 */
	public void setNightlyScheduledQuota(boolean nightlyScheduledQuota) {
		setModified(this.nightlyScheduledQuota, nightlyScheduledQuota); 
		this.nightlyScheduledQuota = nightlyScheduledQuota;
	}

	public int getSessionHistoryLife() {
		// Starts at DEFAULT_SESSION_HISTORY_LIFE, that is 120 days.
		return sessionHistoryLife;
	}

	public void setSessionHistoryLife(int sessionHistoryLife) {
		setModified(this.sessionHistoryLife, sessionHistoryLife); 
		this.sessionHistoryLife = sessionHistoryLife;
	}

	
	/**
	 * SSO authentication type
	 */
	public SSOAuthType getSsoAuthType() {
		// Defaults to SSOAuthType.Default; the CAS URL prefix and login URL are stored whichever
		// type is selected.
		return ssoAuthType;
	}

	public void setSsoAuthType(SSOAuthType ssoAuthType) {
		setModified(this.ssoAuthType, ssoAuthType);
		this.ssoAuthType = ssoAuthType;
	}

	public String getCasServerUrlPrefix() {
		return casServerUrlPrefix;
	}

	public void setCasServerUrlPrefix(String casServerUrlPrefix) {
		setModified(this.casServerUrlPrefix, casServerUrlPrefix);
		this.casServerUrlPrefix = casServerUrlPrefix;
	}

	public String getCasServerLoginUrl() {
		return casServerLoginUrl;
	}

	public void setCasServerLoginUrl(String casServerLoginUrl) {
		setModified(this.casServerLoginUrl, casServerLoginUrl);
		this.casServerLoginUrl = casServerLoginUrl;
	}

	public boolean isNewUpdateAvaialable() {
		// Starts false.
		return newUpdateAvaialable;
	}

	public void setNewUpdateAvaialable(boolean newUpdateAvaialable) {
		setModified(this.newUpdateAvaialable, newUpdateAvaialable);
		this.newUpdateAvaialable = newUpdateAvaialable;
	}
	
	public Timestamp getLastUpdateCheck() {
		// Defaults to the instant the policy was constructed, so a new object reports a check at
		// its own creation time until a stored value replaces it.
		return lastUpdateCheck;
	}

	public void setLastUpdateCheck(Timestamp lastUpdateCheck) {
		setModified(this.lastUpdateCheck, lastUpdateCheck);
		this.lastUpdateCheck = lastUpdateCheck;
	}

	public Timestamp getLicensedDate() {
		// Starts null, and no presence test like hasLicenseKey exists for it.
		return licensedDate;
	}

	public void setLicensedDate(Timestamp licensedDate) {
		setModified(this.licensedDate, licensedDate);
		this.licensedDate = licensedDate;
	}

	
}
