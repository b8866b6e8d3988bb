/*
 * Maps the system policy row between the database and SystemPolicy objects and writes changes
 * back. makeDTO copies each column of a result row into a SystemPolicy, decoding coded columns
 * into enum types and filling defaults. getSystemPolicy builds an unfiltered select on the policy
 * table and hands it to getDTO, which relies on makeDTO to fill the object. persist fills default
 * message texts and builds an UpdateDef whose columns depend on whether OAuth2 mail is on. It
 * writes that through persistDTO, re-reads the row, puts it into the system policy cache and
 * notifies SystemPolicyManager. The remaining methods read connection metadata and run standalone
 * update statements.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.db.ConnectionProperties;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.system.SystemPolicyManager;
import com.valvizo.table.SystemPolicyTable;
import com.valvizo.types.BackupOptionType;
import com.valvizo.types.ControlCenterItemDisplayType;
import com.valvizo.types.LogLevelType;
import com.valvizo.types.SSOAuthType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.SystemPolicy;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class SystemPolicyDataBean extends DataBean {
    public SystemPolicyDataBean() {
    }


    public SystemPolicyDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }


    public SystemPolicyDataBean(DatabaseAccessor otherAccessor) {
        super(otherAccessor);
    }


    /**
     * Fills dto from the current row of rs; a DataTransferObject of any other type is left
     * untouched. Coded columns are decoded through each type's lookup: LogLevel is read as a char,
     * while BackupOption and ControlCenterItemDisplayType are read as ints. The order of the
     * setters does not matter except that SessionHistoryLife must be set before its zero check
     * reads it back.
     */
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        if (dto instanceof SystemPolicy) {
            SystemPolicy sp = (SystemPolicy)dto;
            sp.setKey(getInt(rs, SystemPolicyTable.SystemPolicyID));
            sp.setSiteName(getString(rs, SystemPolicyTable.SiteName));
            sp.setSerialNo(getString(rs, SystemPolicyTable.SerialNo));
            sp.setLicenseKey(getString(rs, SystemPolicyTable.LicenseKey));
            sp.setLogLevel(LogLevelType.find(this.getChar(rs,
                                                         SystemPolicyTable.LogLevel)));
            sp.setSmtpHost(getString(rs, SystemPolicyTable.SMTPMailServer));
            sp.setSmtpEmail(getString(rs, SystemPolicyTable.EmailFrom));
            sp.setSmtpPassword(getString(rs, SystemPolicyTable.SmtpPassword));
            sp.setSmtpProtocol(getString(rs, SystemPolicyTable.SmtpProtocol));
            sp.setSmtpPort(getString(rs, SystemPolicyTable.SmtpPort));
            sp.setEmailOnError(getString(rs, SystemPolicyTable.EmailOnError));
            sp.setoAuth2(getBoolean(rs, SystemPolicyTable.oAuth2));
            // The token comes from a blob column as a string, the counterpart of persist writing
            // it as UTF-8 bytes with addBinaryField.
            sp.setoAuthToken(getStringFromBlob(rs, SystemPolicyTable.oAuthToken));
            sp.setoAuthExpiringDate(getLong(rs, SystemPolicyTable.oAuthExpiringDate));
            sp.setoAuthAccessTokenExpiringDate(getLong(rs, SystemPolicyTable.oAuthAccessTokenExpiringDate));
            sp.setoAuthServer(getString(rs, SystemPolicyTable.oAuthServer));
            sp.setoAuthRedirectURL(getString(rs, SystemPolicyTable.oAuthRedirectURL));
            sp.setAllowCredit(getBoolean(rs, SystemPolicyTable.AllowCredit));
            sp.setCreditLimit(getPrice(rs, SystemPolicyTable.CreditLimit));
            sp.setNotifyUser(getBoolean(rs, SystemPolicyTable.NotifyUser));
            sp.setNotifyAmount(getPrice(rs, SystemPolicyTable.NotifyAmount));
            sp.setFiscalYearEnd(getString(rs, SystemPolicyTable.FiscalYearEnd));
            sp.setAllowCopyPINs(getBoolean(rs,
                                                  SystemPolicyTable.AllowCopyPINs));
            sp.setAlwaysAuth(getBoolean(rs,
                                               SystemPolicyTable.AlwaysAuth));
            sp.setLastProcessDate(getDate(rs,
                                                 SystemPolicyTable.LastProcessDate));
            sp.setBackupOption(BackupOptionType.find(getInt(rs,
                SystemPolicyTable.BackupOption)));
            sp.setBackupCommand(getString(rs,
                                          SystemPolicyTable.BackupCommand));
            sp.setBackupPath(getString(rs, SystemPolicyTable.BackupPath));
            sp.setBackupLimit(getInt(rs,
                                             SystemPolicyTable.BackupLimit));
            sp.setExportData(getBoolean(rs,
                                               SystemPolicyTable.ExportData));
            sp.setExportRetainDays(getInt(rs,
                SystemPolicyTable.ExportRetainDays));
            sp.setJobHistoryLifeSpan(getInt(rs,
                SystemPolicyTable.JobHistoryLifeSpan));
            sp.setExternalSystemOfflineMessage(getString(rs,
                SystemPolicyTable.ExternalSystemOfflineMessage));
            sp.setNoExternalSystemAccountMessage(getString(rs,
                SystemPolicyTable.NoExternalSystemAccountMessage));
            sp.setMenuModeId(getInt(rs, SystemPolicyTable.MenuModeId));
            sp.setLogMessageExpiry(getInt(rs,
                                                 SystemPolicyTable.LogMsgExpiry));
            sp.setLogExpiry(getInt(rs, SystemPolicyTable.LogFileExpiry));
            sp.setNightlyProcessExecutionTime(getDate(rs,
                SystemPolicyTable.NightlyProcessExecutionTime));
            sp.setControlCenterBrandingKey(getInt(rs,
                SystemPolicyTable.ControlCenterBrandingKey));
            sp.setControlCenterItemDisplayType(ControlCenterItemDisplayType.find(getInt(rs,
                SystemPolicyTable.ControlCenterItemDisplayType)));
            sp.setAllowLostPasswordRequest(getBoolean(rs,
                SystemPolicyTable.AllowLostPasswordRequest));
            sp.setLostPasswordLifetime(getInt(rs,
                SystemPolicyTable.LostPasswordRequestLifetime));
            sp.setLostPasswordEmailText(getString(rs,
                SystemPolicyTable.LostPasswordEmailText));
            sp.setUseProxyServer(getBoolean(rs,
                                               SystemPolicyTable.UseProxy));
            sp.setHttpProxyServer(getString(rs,
                SystemPolicyTable.HttpProxyServer));
            sp.setHttpProxyPort(getInt(rs,
                                               SystemPolicyTable.HttpProxyPort));
            sp.setAdminSessionTimeout(getInt(rs,
                SystemPolicyTable.AdminSessionTimeout));
            sp.setUserSessionTimeout(getInt(rs,
                SystemPolicyTable.UserSessionTimeout));
            sp.setPort80Listener(getBoolean(rs,
                                               SystemPolicyTable.Port80Listener));
            sp.setNightlyScheduledQuota(getBoolean(rs,
                SystemPolicyTable.NightlyScheduledQuota));
            sp.setSessionHistoryLife(getInt(rs,
                    SystemPolicyTable.SessionHistoryLife));
            // A stored zero is treated as unset and replaced by the SystemPolicy default, so a
            // column holding 0 yields DEFAULT_SESSION_HISTORY_LIFE while 30 stays 30; negative
            // values are kept as read.
            if(sp.getSessionHistoryLife() == 0)
            	sp.setSessionHistoryLife(SystemPolicy.DEFAULT_SESSION_HISTORY_LIFE);
            // A key that findByKey cannot resolve falls back to SSOAuthType.Default, so the field
            // is never left null after loading; the column is read and looked up a second time for
            // the assignment itself.
            if(SSOAuthType.findByKey(getInt(rs, SystemPolicyTable.SSOAuthType)) != null){
            	sp.setSsoAuthType(SSOAuthType.findByKey(getInt(rs,
                        SystemPolicyTable.SSOAuthType)));
            }else{
            	sp.setSsoAuthType(SSOAuthType.Default);
            }
            sp.setCasServerUrlPrefix(getString(rs,
				SystemPolicyTable.CasServerUrlPrefix));
            sp.setCasServerLoginUrl(getString(rs,
 				SystemPolicyTable.CasServerLoginUrl));
            sp.setLastUpdateCheck(getDate(rs, SystemPolicyTable.LastUpdateCheck));
            sp.setNewUpdateAvaialable(getBoolean(rs, SystemPolicyTable.UpdateAvaialable));
            sp.setLicensedDate(getDate(rs, SystemPolicyTable.LicensedDate));
    		
        }
    }


    /**
     * Retrieve database connection metadata using the current database connection.
     */
    public Map<String, String> getDatabaseConnectionProperties() throws
            DataAccessException {
        // end runs in finally, so the begin/end bracket is closed even when reading the metadata
        // throws.
        try {
            begin();

            Connection connection = getConnection();

            try {
                return ConnectionProperties.getConnectionMetadata(connection);
            } catch (SQLException ex) {
                // The SQLException is wrapped with its message prefixed and kept as the cause, so
                // callers deal only with DataAccessException.
                throw new DataAccessException("SQL exception: " + ex.getMessage(),
                                              ex);
            }
        } finally {
            end();
        }
    }


    /**
     * Writes systemPolicy and returns the row as re-read from the database, not the argument, so
     * callers should keep the returned object. The argument itself is changed when its message
     * texts are empty. LogLevel, CreditLimit, NotifyAmount, BackupOption and
     * ControlCenterItemDisplayType are dereferenced and must be non-null, while a null SsoAuthType
     * is stored as key 0.
     */
    public SystemPolicy persist(SystemPolicy systemPolicy) throws
            DataAccessException {
        UpdateDef updateDef = new UpdateDef(SystemPolicyTable.Table,
                                            getDbDriver());
        // Empty texts are replaced before any field is added, so both the stored row and the
        // caller's object end up with the built-in wording.
        if (StrUtil.isEmpty(systemPolicy.getExternalSystemOfflineMessage())) {
            systemPolicy.setExternalSystemOfflineMessage(
                    "The external system is temporarily down. Please try to access it again later.");
        }
        if (StrUtil.isEmpty(systemPolicy.getNoExternalSystemAccountMessage())) {
            systemPolicy.setNoExternalSystemAccountMessage(
                    "You do not have an account in the system. An account may be obtained by " +
                    "contacting any qualified personnel. Once you have obtained an account, you " +
                    "will be granted use of the system.");
        }
        if (StrUtil.isEmpty(systemPolicy.getLostPasswordEmailText())) {
            // The ${FirstName}, ${LastName}, ${Lifetime} and ${Link} placeholders are stored
            // literally; nothing in this class substitutes them.
            systemPolicy.setLostPasswordEmailText("${FirstName} ${LastName},<br>\n" +
                "You are receiving this email because you have requested to reset your password. Follow the link below and you will be allowed to reset your password. This link will automatically expire after ${Lifetime} hour(s).<br>\n" +
                "${Link}\n" +
                "<p>If you cannot click on the link then copy and paste the entire URL into your web browser's address bar and press Enter."
                );
        }

        updateDef.addField(SystemPolicyTable.SiteName,
                           systemPolicy.getSiteName());
        updateDef.addField(SystemPolicyTable.SerialNo,
                           systemPolicy.getSerialNo());
        updateDef.addField(SystemPolicyTable.LicenseKey,
                           systemPolicy.getLicenseKey());
        // Enum values are stored by their key, the same key makeDTO passes to the type's lookup
        // when reading.
        updateDef.addField(SystemPolicyTable.LogLevel,
                           systemPolicy.getLogLevel().getKey());
        updateDef.addField(SystemPolicyTable.EmailOnError,
                           systemPolicy.getEmailOnError());
        updateDef.addField(SystemPolicyTable.AllowCredit,
                           systemPolicy.isAllowCredit());
        updateDef.addField(SystemPolicyTable.CreditLimit,
                           systemPolicy.getCreditLimit().toDouble());
        updateDef.addField(SystemPolicyTable.NotifyUser,
                           systemPolicy.isNotifyUser());
        updateDef.addField(SystemPolicyTable.NotifyAmount,
                           systemPolicy.getNotifyAmount().toDouble());
        updateDef.addField(SystemPolicyTable.FiscalYearEnd,
                           systemPolicy.getFiscalYearEnd());
        updateDef.addField(SystemPolicyTable.AllowCopyPINs,
                           systemPolicy.isAllowCopyPINs());
        updateDef.addField(SystemPolicyTable.AlwaysAuth,
                           systemPolicy.isAlwaysAuth());
        updateDef.addField(SystemPolicyTable.LastProcessDate,
                           systemPolicy.getLastProcessDate());
        updateDef.addField(SystemPolicyTable.BackupOption,
                           systemPolicy.getBackupOption().getKey());
        updateDef.addField(SystemPolicyTable.BackupCommand,
                           systemPolicy.getBackupCommand());
        updateDef.addField(SystemPolicyTable.BackupPath,
                           systemPolicy.getBackupPath());
        updateDef.addField(SystemPolicyTable.BackupLimit,
                           systemPolicy.getBackupLimit());
        updateDef.addField(SystemPolicyTable.ExportData,
                           systemPolicy.isExportData());
        updateDef.addField(SystemPolicyTable.ExportRetainDays,
                           systemPolicy.getExportRetainDays());
        updateDef.addField(SystemPolicyTable.JobHistoryLifeSpan,
                           systemPolicy.getJobHistoryLifeSpan());
        updateDef.addField(SystemPolicyTable.ExternalSystemOfflineMessage,
                           systemPolicy.getExternalSystemOfflineMessage());
        updateDef.addField(SystemPolicyTable.NoExternalSystemAccountMessage,
                           systemPolicy.getNoExternalSystemAccountMessage());
        updateDef.addField(SystemPolicyTable.MenuModeId,
                           systemPolicy.getMenuModeId());
        updateDef.addField(SystemPolicyTable.ControlCenterBrandingKey,
                           systemPolicy.getControlCenterBrandingKey());
        updateDef.addField(SystemPolicyTable.ControlCenterItemDisplayType,
                systemPolicy.getControlCenterItemDisplayType().getKey());
        updateDef.addField(SystemPolicyTable.LogMsgExpiry,
                systemPolicy.getLogMessageExpiry());
        updateDef.addField(SystemPolicyTable.LogFileExpiry,
                systemPolicy.getLogExpiry());
        updateDef.addField(SystemPolicyTable.NightlyProcessExecutionTime,
                           systemPolicy.getNightlyProcessExecutionTime());
        updateDef.addField(SystemPolicyTable.AllowLostPasswordRequest,
                           systemPolicy.isAllowLostPasswordRequest());
        updateDef.addField(SystemPolicyTable.LostPasswordRequestLifetime,
                           systemPolicy.getLostPasswordLifetime());
        updateDef.addField(SystemPolicyTable.LostPasswordEmailText,
                           systemPolicy.getLostPasswordEmailText());
        updateDef.addField(SystemPolicyTable.UseProxy,
                           systemPolicy.isUseProxyServer());
        updateDef.addField(SystemPolicyTable.HttpProxyServer,
                           systemPolicy.getHttpProxyServer());
        updateDef.addField(SystemPolicyTable.HttpProxyPort,
                           systemPolicy.getHttpProxyPort());
        updateDef.addField(SystemPolicyTable.AdminSessionTimeout,
                           systemPolicy.getAdminSessionTimeout());
        updateDef.addField(SystemPolicyTable.UserSessionTimeout,
                           systemPolicy.getUserSessionTimeout());
        updateDef.addField(SystemPolicyTable.Port80Listener,
                           systemPolicy.isPort80Listener());
        updateDef.addField(SystemPolicyTable.NightlyScheduledQuota,
                           systemPolicy.isNightlyScheduledQuota());
        updateDef.addField(SystemPolicyTable.SessionHistoryLife,
                systemPolicy.getSessionHistoryLife());
        // A null type is stored as 0. On reading, any key that findByKey does not resolve comes
        // back as SSOAuthType.Default.
        updateDef.addField(SystemPolicyTable.SSOAuthType,
                systemPolicy.getSsoAuthType() != null ? systemPolicy.getSsoAuthType().getKey(): 0);
        updateDef.addField(SystemPolicyTable.CasServerUrlPrefix,
                systemPolicy.getCasServerUrlPrefix());
        updateDef.addField(SystemPolicyTable.CasServerLoginUrl,
                systemPolicy.getCasServerLoginUrl());
        updateDef.addField(SystemPolicyTable.UpdateAvaialable,
                systemPolicy.isNewUpdateAvaialable());
        updateDef.addField(SystemPolicyTable.LastUpdateCheck,
                systemPolicy.getLastUpdateCheck());
        updateDef.addField(SystemPolicyTable.LicensedDate,
                systemPolicy.getLicensedDate());
        
		// With OAuth2 on, the SMTP host, password, port and protocol columns are not written, so
		// they keep their stored values. Each OAuth column is written only when set (non-null, or
		// a time above zero), so an empty field in the argument does not erase stored data. For
		// example, an oAuthExpiringDate of 0 leaves the stored expiry as it was.
		if (systemPolicy.isoAuth2()) {
			updateDef.addField(SystemPolicyTable.oAuth2, systemPolicy.isoAuth2());
			if (systemPolicy.getoAuthServer() != null)
				updateDef.addField(SystemPolicyTable.oAuthServer, systemPolicy.getoAuthServer());
			if (systemPolicy.getoAuthRedirectURL() != null)
				updateDef.addField(SystemPolicyTable.oAuthRedirectURL, systemPolicy.getoAuthRedirectURL());
			if (systemPolicy.getoAuthExpiringDate() > 0)
				updateDef.addField(SystemPolicyTable.oAuthExpiringDate, systemPolicy.getoAuthExpiringDate());
			if (systemPolicy.getoAuthToken() != null)
				updateDef.addBinaryField(SystemPolicyTable.oAuthToken, systemPolicy.getoAuthToken().getBytes(StandardCharsets.UTF_8));
			if (systemPolicy.getoAuthAccessTokenExpiringDate() > 0)
				updateDef.addField(SystemPolicyTable.oAuthAccessTokenExpiringDate, systemPolicy.getoAuthAccessTokenExpiringDate());
			updateDef.addField(SystemPolicyTable.EmailFrom, systemPolicy.getSmtpEmail());
		} else {
            // With OAuth2 off, all SMTP columns are written and all six OAuth columns are reset to
            // zero, false, empty text or null, which discards any stored token and expiry times.
            updateDef.addField(SystemPolicyTable.SMTPMailServer,
                    systemPolicy.getSmtpHost());
            updateDef.addField(SystemPolicyTable.EmailFrom,
                    systemPolicy.getSmtpEmail());
            updateDef.addField(SystemPolicyTable.SmtpPassword,
                    systemPolicy.getSmtpPassword());
            updateDef.addField(SystemPolicyTable.SmtpPort,
                    systemPolicy.getSmtpPort());
            updateDef.addField(SystemPolicyTable.SmtpProtocol,
                    systemPolicy.getSmtpProtocol());
			updateDef.addField(SystemPolicyTable.oAuthExpiringDate, 0);
			updateDef.addField(SystemPolicyTable.oAuth2, false);
			updateDef.addField(SystemPolicyTable.oAuthServer, "");
			updateDef.addField(SystemPolicyTable.oAuthRedirectURL, "");
			updateDef.addField(SystemPolicyTable.oAuthToken, null);
			updateDef.addField(SystemPolicyTable.oAuthAccessTokenExpiringDate, 0);
		}
		
        persistDTO(systemPolicy, updateDef,
                   SystemPolicyTable.PK_SYSTEMPOLICY);

        // Re-reading returns database values, including columns this call left alone, such as SMTP
        // settings in OAuth2 mode, and defaults applied by makeDTO, such as the session history
        // life.
        systemPolicy = this.getSystemPolicy();

        // force cache to load the latest written values.
        CacheManager.getSystemPolicyCache().setSystemPolicy(systemPolicy);
        
        // The listener is called only after the cache holds the new policy, so a listener that
        // reads the cache sees the update.
        new SystemPolicyManager().onSystemPolicyChanged(systemPolicy);

        return systemPolicy;
    }


    /**
     * QueryDef builds the select with no conditions added; getDTO runs it and maps the result into
     * a SystemPolicy through makeDTO.
     */
    public SystemPolicy getSystemPolicy() throws DataAccessException {
        // There is only one Policy that we are currently supporting.
        QueryDef queryDef = new QueryDef(SystemPolicyTable.Table,
                                         this.getDbDriver());

        return getDTO(SystemPolicy.class, queryDef.getSelectSQL());
    }


    /**
     * Changes the default branding column alone, leaving the other policy fields as stored. Unlike
     * persist, it neither refreshes the system policy cache nor notifies SystemPolicyManager, so a
     * cached policy keeps the old branding key.
     */
    public void updateDefaultControlCenterBranding(int controlCenterBrandingKey)
            throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(SystemPolicyTable.Table,
                                            getDbDriver());

        updateDef.addField(SystemPolicyTable.ControlCenterBrandingKey,
                           controlCenterBrandingKey);
        updateDef.addParameter(SystemPolicyTable.ControlCenterBrandingKey,
                               null);
        executeSql("Update control center default brandings",
                   updateDef.getUpdateSQL());
    }
    
    /**
     * The SQL text is run exactly as the caller supplies it; no parameters are bound here.
     */
    public void executeSqlBackup(String backupSql) throws DataAccessException {
        executeSql("Update control center default brandings",
        		backupSql);
    }
}
