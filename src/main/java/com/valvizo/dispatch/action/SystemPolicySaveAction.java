/*
 * validate checks the numeric, proxy, email and time fields. execute then copies the form onto the
 * cached SystemPolicy through the param, flag and number helpers. It persists the policy and hands
 * the stored result to SystemPolicyManager.onSystemPolicyChanged. Checkboxes are read by presence,
 * so an unticked box turns its setting off. Optional selects are applied only when they hold an
 * integer, and a few fields change only when posted. Every path returns to the edit page with a
 * success or failure message.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.extended.Price;
import com.valvizo.system.SystemPolicyManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.BackupOptionType;
import com.valvizo.types.ControlCenterItemDisplayType;
import com.valvizo.types.LogLevelType;
import com.valvizo.types.SSOAuthType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.SystemPolicy;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Saves the system policy form of {@link SystemPolicyEditAction}, then applies the policy to the
 * running services. Each field is posted under its SystemPolicy property name; a blank password
 * keeps the stored one.
 */
public class SystemPolicySaveAction extends BaseEditSaveAction
{
    /** Whole-number fields and the smallest value each accepts. */
    private static final String[] INT_FIELDS = { "adminSessionTimeout", "userSessionTimeout", "backupLimit", "exportRetainDays",
            "jobHistoryLifeSpan", "sessionHistoryLife", "logExpiry", "logMessageExpiry", "lostPasswordLifetime" };
    /**
     * Parallel to INT_FIELDS: entry i is the minimum for field i, so both arrays must keep the
     * same length and order. For example, both session timeouts need at least 1, and the rest
     * accept 0.
     */
    private static final int[] INT_MINIMUMS = { 1, 1, 0, 0, 0, 0, 0, 0, 0 };

    @Override
    protected ACLCode getACLCode()
    {
        return ACLCode.SYSTEM_POLICY;
    }

    @Override
    public boolean authorize()
    {
        return performStandardSaveAuthorization();
    }

    @Override
    public boolean validate()
    {
        Validator v = new Validator();
        for (int i = 0; i < INT_FIELDS.length; i++)
        {
            // The bound passed is the minimum minus one, to match the "at least" wording of the
            // message; for the session timeouts that is 1 - 1 = 0.
            v.check(InputCheck.isIntGreaterThan(param(INT_FIELDS[i]), INT_MINIMUMS[i] - 1),
                    "The value of " + INT_FIELDS[i] + " must be a whole number of at least " + INT_MINIMUMS[i] + '.');
        }
        v.check(InputCheck.isFloat(param("creditLimit")), "The credit limit must be a number.");
        v.check(InputCheck.isFloat(param("notifyAmount")), "The notification amount must be a number.");
        // The proxy host and port are required only while the proxy checkbox is ticked; otherwise
        // they may be blank.
        if (getWebRequestData().hasParameter("useProxyServer"))
        {
            v.check(!StrUtil.isEmpty(param("httpProxyServer")), "A proxy server must be given.");
            v.check(InputCheck.isIntWithinRange(param("httpProxyPort"), 1, 65535), "The proxy port must be a number from 1 to 65535.");
        }
        if (!StrUtil.isEmpty(param("emailOnError")))
        {
            v.check(InputCheck.isValidEmailAddress(param("emailOnError")), "The error notification address must be a valid email address.");
        }
        if (!StrUtil.isEmpty(param("nightlyProcessExecutionTime")))
        {
            // Accepts 0:00 to 23:59, with a one- or two-digit hour and a two-digit minute. For
            // example, 7:05 and 19:30 pass, while 24:00 and 9:5 fail.
            v.check(param("nightlyProcessExecutionTime").matches("([01]?\\d|2[0-3]):[0-5]\\d"), "The nightly process time must be given as HH:MM.");
        }
        return checkValidator(v);
    }

    @Override
    public Dispatchable execute()
    {
        // The setters below act on the policy object returned by the cache.
        SystemPolicy sp = CacheManager.getSystemPolicyCache().getSystemPolicy();

        sp.setSiteName(param("siteName"));
        sp.setLogLevel(LogLevelType.find(param("logLevel")));
        sp.setEmailOnError(param("emailOnError"));
        sp.setSmtpHost(param("smtpHost"));
        sp.setSmtpProtocol(param("smtpProtocol"));
        sp.setSmtpPort(param("smtpPort"));
        sp.setSmtpEmail(param("smtpEmail"));
        if (!StrUtil.isEmpty(param("smtpPassword")))
            sp.setSmtpPassword(param("smtpPassword"));
        sp.setoAuth2(flag("oAuth2"));
        // oAuthServer is overwritten only when it is posted, so a form without that field keeps
        // the stored server.
        if (getWebRequestData().hasParameter("oAuthServer"))
            sp.setoAuthServer(param("oAuthServer"));

        sp.setAllowCredit(flag("allowCredit"));
        // validate has checked creditLimit and notifyAmount with isFloat, so parseFloat here works
        // on checked text.
        sp.setCreditLimit(new Price(Float.parseFloat(param("creditLimit"))));
        sp.setNotifyUser(flag("notifyUser"));
        sp.setNotifyAmount(new Price(Float.parseFloat(param("notifyAmount"))));
        sp.setFiscalYearEnd(param("fiscalYearEnd"));
        sp.setAllowCopyPINs(flag("allowCopyPINs"));
        sp.setAlwaysAuth(flag("alwaysAuth"));

        // Select-style fields are applied only when they parse as integers; otherwise the stored
        // value is kept.
        if (InputCheck.isInt(param("backupOption")))
            sp.setBackupOption(BackupOptionType.find(Integer.parseInt(param("backupOption"))));
        sp.setBackupCommand(param("backupCommand"));
        sp.setBackupPath(param("backupPath"));
        sp.setExportData(flag("exportData"));
        // These fields are all in INT_FIELDS, so validate has already checked them before number()
        // parses them.
        sp.setAdminSessionTimeout(number("adminSessionTimeout"));
        sp.setUserSessionTimeout(number("userSessionTimeout"));
        sp.setBackupLimit(number("backupLimit"));
        sp.setExportRetainDays(number("exportRetainDays"));
        sp.setJobHistoryLifeSpan(number("jobHistoryLifeSpan"));
        sp.setSessionHistoryLife(number("sessionHistoryLife"));
        sp.setLogExpiry(number("logExpiry"));
        sp.setLogMessageExpiry(number("logMessageExpiry"));

        sp.setExternalSystemOfflineMessage(param("externalSystemOfflineMessage"));
        sp.setNoExternalSystemAccountMessage(param("noExternalSystemAccountMessage"));
        if (InputCheck.isInt(param("menuModeId")))
            sp.setMenuModeId(number("menuModeId"));
        if (InputCheck.isInt(param("controlCenterBrandingKey")))
            sp.setControlCenterBrandingKey(number("controlCenterBrandingKey"));
        if (InputCheck.isInt(param("controlCenterItemDisplayType")))
            sp.setControlCenterItemDisplayType(ControlCenterItemDisplayType.find(number("controlCenterItemDisplayType")));

        sp.setAllowLostPasswordRequest(flag("allowLostPasswordRequest"));
        sp.setLostPasswordLifetime(number("lostPasswordLifetime"));
        sp.setLostPasswordEmailText(param("lostPasswordEmailText"));

        sp.setUseProxyServer(flag("useProxyServer"));
        // The proxy host is stored even when the proxy is switched off.
        sp.setHttpProxyServer(param("httpProxyServer"));
        // The port is taken only when it is an integer; with the proxy off it may be blank, and
        // then the stored port stays.
        if (InputCheck.isInt(param("httpProxyPort")))
            sp.setHttpProxyPort(number("httpProxyPort"));

        sp.setNightlyScheduledQuota(flag("nightlyScheduledQuota"));
        if (!StrUtil.isEmpty(param("nightlyProcessExecutionTime")))
        {
            // The time is stored as a Timestamp on today's date with the seconds and milliseconds
            // cleared. For example, 2:30 becomes today at 02:30:00.000 local time. A blank field
            // leaves the stored time unchanged.
            String[] hhmm = param("nightlyProcessExecutionTime").split(":");
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm[0]));
            cal.set(Calendar.MINUTE, Integer.parseInt(hhmm[1]));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            sp.setNightlyProcessExecutionTime(new Timestamp(cal.getTimeInMillis()));
        }

        if (InputCheck.isInt(param("ssoAuthType")))
            sp.setSsoAuthType(SSOAuthType.findByKey(number("ssoAuthType")));
        sp.setCasServerUrlPrefix(param("casServerUrlPrefix"));
        sp.setCasServerLoginUrl(param("casServerLoginUrl"));

        // The serial number and license key are stored as entered; the license check reads them.
        if (getWebRequestData().hasParameter("serialNo"))
            sp.setSerialNo(param("serialNo"));
        if (getWebRequestData().hasParameter("licenseKey"))
            sp.setLicenseKey(param("licenseKey"));

        try
        {
            // The policy returned by persist is the one passed to onSystemPolicyChanged, not the
            // form-filled object.
            sp = new SystemPolicyDataBean().persist(sp);
            new SystemPolicyManager().onSystemPolicyChanged(sp);
            getActionMessage().addToPositiveContent("The System Policy has been saved.");
        }
        catch (Exception ex)
        {
            // A failure in either persisting or applying the policy is reported here, and the
            // request still returns to the edit page.
            getActionMessage().addToNegativeContent("Failed to save the System Policy", ex);
        }

        return getDispatchable(SystemPolicyEditAction.class);
    }

    private String param(String name)
    {
        return getWebRequestData().getParameter(name);
    }

    /**
     * Presence alone counts, so a checkbox posted with any value, even an empty one, reads as
     * true.
     */
    private boolean flag(String name)
    {
        return getWebRequestData().hasParameter(name);
    }

    private int number(String name)
    {
        // Throws NumberFormatException on missing or non-numeric text. Every caller uses it only
        // on an INT_FIELDS entry checked in validate or after an isInt check.
        return Integer.parseInt(param(name));
    }
}
