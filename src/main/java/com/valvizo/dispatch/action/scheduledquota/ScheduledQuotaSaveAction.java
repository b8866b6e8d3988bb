/*
 * Handles the save, delete, copy and apply-now buttons of the scheduled quota form. validate
 * checks the request parameters, with extra rules for the chosen repeat option. fillFromPage
 * copies form fields onto a quota and is used by save and copy. execute loads the quota by key, or
 * makes a new one, and acts on the pressed button. It normally returns to the edit action with the
 * key written back as a parameter; delete goes to the quota list instead.
 */
package com.valvizo.dispatch.action.scheduledquota;

import com.valvizo.accounting.ScheduledQuotaManager;
import com.valvizo.databean.ScheduledQuotaDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DayOfWeekData;
import com.valvizo.extended.Price;
import com.valvizo.types.DayOfWeekType;
import com.valvizo.types.RegExPattern;
import com.valvizo.types.RepeatOptionType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.util.DateUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.ScheduledQuota;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.CopyButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ScheduledQuotaSaveAction extends ScheduledQuotaBaseAction {

    /**
     * Runs every check rather than stopping at the first failure, so the user sees all problems at
     * once; each failure adds its own message and clears valid.
     */
    public boolean validate() {
        boolean valid = true;
        WebRequestData webRequestData = getWebContext().getWebRequestData();

        // name
        if (!webRequestData.hasParameter("scheduleName")) {
            getActionMessage().addToNegativeContent(
                    "A Name must be specified.");
            valid = false;
        }
        // amount
        if (!webRequestData.hasParameter("amount")
                || !InputCheck.isFloatGreaterThanZero(webRequestData
                        .getParameter("amount"))) {
            getActionMessage().addToNegativeContent(
                    "A positive amount must be specified.");
            valid = false;
        }

        String repeatOption = webRequestData.getParameter("repeatOption");
        // daily
        if (repeatOption.equals(RepeatOptionType.Daily.getName())) {
            // Numeric is tested before positive so the two cases get different messages: "0" gives
            // the greater-than-zero message, while "abc" or a missing value gives the numeric
            // message. The weekly and monthly blocks follow the same pattern.
            if (webRequestData.hasParameter("dailyFreq")
                    && (InputCheck.isNumeric(webRequestData
                            .getParameter("dailyFreq")))) {
                if (!(InputCheck.isIntGreaterThanZero(webRequestData
                        .getParameter("dailyFreq")))) {
                    getActionMessage().addToNegativeContent(
                            "Daily frequency must be greater than zero.");
                    valid = false;
                }
            } else {
                getActionMessage().addToNegativeContent(
                        "A numeric daily frequency must be specified");
                valid = false;
            }
        }
        // weekly
        if (repeatOption.equals(RepeatOptionType.Weekly.getName())) {
            if (webRequestData.hasParameter("weeklyFreq")
                    && (InputCheck.isNumeric(webRequestData
                            .getParameter("weeklyFreq")))) {
                if (!InputCheck.isIntGreaterThanZero(webRequestData
                        .getParameter("weeklyFreq"))) {
                    getActionMessage().addToNegativeContent(
                            "Weekly frequency must be greater than zero.");
                    valid = false;
                }
            } else {
                getActionMessage().addToNegativeContent(
                        "A numeric weekly frequency must be specified");
                valid = false;
            }
            // DayOfWeek is the multi-valued day selector; at least one value must be present.
            if (!webRequestData.hasParameter("DayOfWeek")) {
                getActionMessage().addToNegativeContent(
                        "Days of the week must be specified");
                valid = false;
            }
        }
        // monthly
        if (repeatOption.equals(RepeatOptionType.Monthly.getName())) {
            if (webRequestData.hasParameter("monthlyFreq")
                    && (InputCheck.isNumeric(webRequestData
                            .getParameter("monthlyFreq")))) {
                if (!InputCheck.isIntGreaterThanZero(webRequestData
                        .getParameter("monthlyFreq"))) {
                    getActionMessage().addToNegativeContent(
                            "Monthly frequency must be greater than zero.");
                    valid = false;
                }
            } else {
                getActionMessage().addToNegativeContent(
                        "A numeric monthly frequency must be specified");
                valid = false;
            }
            if (!webRequestData.hasParameter("monthlyDays")
                    || InputCheck.isEmpty(webRequestData
                            .getParameter("monthlyDays"))) {
                getActionMessage().addToNegativeContent(
                        "Days of the month must be specified");
                valid = false;
            }
        }

        // specific dates
        if (repeatOption.equals(RepeatOptionType.SpecificDates.getName())) {
            // Specific dates are entered one per line; each line is checked on its own, so two bad
            // lines produce two messages.
            if (webRequestData.hasParameter("specificDates")
                    && !InputCheck.isEmpty(webRequestData
                            .getParameter("specificDates"))) {
                String specificDates = this.getWebRequestData().getParameter(
                        "specificDates");
                List specificDatesList;
                String date;

                if (specificDates.length() > 0) {
                    specificDatesList = Arrays
                            .asList(RegExPattern.PATTERN_LINE
                                    .split(specificDates));
                    for (Iterator i = specificDatesList.iterator(); i.hasNext();) {
                        date = (String) i.next();
                        if (!CalendarUtil.isValidDate(date)) {
                            getActionMessage().addToNegativeContent(
                                    "Invalid input for a specific date: "
                                            + date + '.');
                            valid = false;
                        }
                    }
                }
            } else {
                getActionMessage().addToNegativeContent(
                        "Specific Dates must be specified");
                valid = false;
            }

        }
        // effective date
        if (webRequestData.hasParameter("effectiveDate")) {
            String effectiveDate = webRequestData.getParameter("effectiveDate");
            if (!CalendarUtil.isValidDate(effectiveDate)) {
                getActionMessage().addToNegativeContent(
                        "Invalid input for the effective date: " + effectiveDate
                                + '.');
                valid = false;
            }
        } else {
            getActionMessage().addToNegativeContent(
                    "An effective date must be specified.");
            valid = false;
        }
        // expiration date
        if (webRequestData.hasParameter("expireDate")) {
            String expireDate = webRequestData.getParameter("expireDate");
            if (!CalendarUtil.isValidDate(expireDate)) {
                getActionMessage().addToNegativeContent(
                        "Invalid input for the expire date: " + expireDate);
                valid = false;
            }
        }
        // effective date before expire date
        if (valid && webRequestData.hasParameter("expireDate")
                && webRequestData.hasParameter("effectiveDate")) {
            try {
                String effectiveDate = webRequestData
                        .getParameter("effectiveDate");
                Calendar effectiveCalendar = CalendarUtil
                        .parseDateToCalendar(effectiveDate);
                String expireDate = webRequestData
                        .getParameter("expireDate");
                Calendar expireCalendar = CalendarUtil
                        .parseDateToCalendar(expireDate);
                if (expireCalendar.before(effectiveCalendar)) {
                    valid = false;
                    getActionMessage()
                            .addToNegativeContent(
                                    "The expiration data cannot be before the effective date");
                }
            } catch (ParseException ex) {
                valid = false;
                getActionMessage().addToNegativeContent(
                        "The dates are not in the correct format: "
                                + ex.getMessage());
            }
        }
        // Apply-now works on the stored record, so it needs a saved key; a missing key or -1 means
        // the quota was never saved.
        if (ButtonTag.isPressed(webRequestData, APPLY_NOW)) {
            if (!getWebRequestData().hasParameter("scheduledQuotaKey")
                    || getWebRequestData().getParameter("scheduledQuotaKey")
                            .equals(Integer.toString(-1))) {
                getActionMessage().addToNegativeContent(
                        "Unable to apply a Scheduled Quota that is not saved.");
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Assumes validate passed. Any exception thrown here, such as a failed integer parse,
     * propagates to the save or copy catch in execute and is reported there.
     */
    private void fillFromPage(ScheduledQuota scheduledQuota) {
        scheduledQuota.setScheduleID(getWebRequestData().getParameter(
                "scheduleName"));
        // Checkbox fields count as checked by their mere presence.
        scheduledQuota.setActive(getWebRequestData().hasParameter("active"));
        scheduledQuota.setApplyToNewUser(getWebRequestData().hasParameter(
                "applyToNewUsers"));
        scheduledQuota.setPurseKey(Integer.parseInt(getWebRequestData()
                .getParameter("purseKey")));
        
        Price quotaAmount = new Price(getWebRequestData().getParameter("amount"));
        scheduledQuota.setQuotaAmt(quotaAmount);
        
        // Only "accrue", in any letter case, sets accrual; any other value means reset.
        if (getWebRequestData().getParameter("accrueOrReset").equalsIgnoreCase(
                "accrue")) {
            scheduledQuota.setAccrue(true);
        } else {
            scheduledQuota.setAccrue(false);
        }

        RepeatOptionType repeatOption = RepeatOptionType
                .find(getWebRequestData().getParameter("repeatOption"));
        scheduledQuota.setRepeatOptionType(repeatOption);

        // A parse failure here keeps the quota's previous effective date and only adds messages;
        // the save still goes ahead.
        if (getWebRequestData().hasParameter("effectiveDate")) {
            try {
                String timeString = getWebRequestData().getParameter(
                        "effectiveDate");
                Calendar effectiveCalendar = CalendarUtil
                        .parseDateToCalendar(timeString);
                scheduledQuota.setEffectiveDate(DateUtil
                        .cal2Timestamp(effectiveCalendar));

                // A quota that never repeats expires at the same instant it takes effect. Its
                // expireDate parameter is then ignored by the next block.
                if (repeatOption.equals(RepeatOptionType.Never)) {
                    scheduledQuota
                            .setExpirationDate(DateUtil
                                    .cal2Timestamp(effectiveCalendar));
                }

            } catch (ParseException ex) {
                getActionMessage().addToNegativeContent(
                        "Error determining effective date: " + ex.getMessage());
                getActionMessage().addToNegativeContent(
                        "The effective date has not been saved.");
            }
        }

        if (getWebRequestData().hasParameter("expireDate")
                && !repeatOption.equals(RepeatOptionType.Never)) {
            try {
                String timeString = getWebRequestData().getParameter(
                        "expireDate");
                Calendar expireCalendar = CalendarUtil
                        .parseDateToCalendar(timeString);

                scheduledQuota.setExpirationDate(DateUtil
                        .cal2Timestamp(expireCalendar));
            } catch (ParseException ex) {
                getActionMessage().addToNegativeContent(
                        "Error determining expire date: " + ex.getMessage());
                getActionMessage().addToNegativeContent(
                        "The expire date has not been saved.");
            }
        }

        // Only the fields of the chosen repeat option are written; fields of the other options
        // keep their earlier values on the quota.
        if (repeatOption.equals(RepeatOptionType.Daily)) {
            scheduledQuota.setDailyFreq(Integer.parseInt(getWebRequestData()
                    .getParameter("dailyFreq")));
        } else if (repeatOption.equals(RepeatOptionType.Weekly)) {
            scheduledQuota.setWeeklyFreq(Integer.parseInt(getWebRequestData()
                    .getParameter("weeklyFreq")));
            // Day values arrive as integer codes and are mapped through DayOfWeekType.find; when
            // no days are sent, an empty DayOfWeekData is stored.
            String[] days = getWebRequestData().getParameterArray("DayOfWeek");
            DayOfWeekData dow = new DayOfWeekData();
            if (days != null) {
                for (int i = 0; i < days.length; i++) {
                	dow.add(DayOfWeekType.find(Integer.parseInt(days[i])));
                }
			}
			scheduledQuota.setWeeklyDays(dow);
        } else if (repeatOption.equals(RepeatOptionType.Monthly)) {
            scheduledQuota.setMonthlyDays(getWebRequestData().getParameter(
                    "monthlyDays"));
            scheduledQuota.setMonthlyFreq(Integer.parseInt(getWebRequestData()
                    .getParameter("monthlyFreq")));
        } else if (repeatOption.equals(RepeatOptionType.SpecificDates)) {
            String specificDates = getWebRequestData().getParameter(
                    "specificDates");
            // Line breaks become ", ", so the two lines "A" and "B" are stored as "A, B".
            if (specificDates.length() > 0) {
                specificDates = RegExPattern.PATTERN_LINE.matcher(
                        specificDates).replaceAll(", ");
            }
            scheduledQuota.setSpecificDates(specificDates);
        }

        // Audit fields record the logged-in account and the current time on every save or copy.
        scheduledQuota.setUpdateByUserID(getWebContext().getLoggedInUserToken()
                .getValviZoUser().getAccountID());
        scheduledQuota.setUpdateDate(new Timestamp(System.currentTimeMillis()));
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebContext().getWebRequestData();
        // Default destination is the edit page; delete and invalid usage replace it.
        Dispatchable result = getDispatchable(ScheduledQuotaEditAction.class);
        ScheduledQuota scheduledQuota = null;

        String scheduledQuotaKey = webRequestData
                .getParameter("scheduledQuotaKey");
        // A missing key or -1 means a new quota. A failed lookup is reported and also falls
        // through to a new quota.
        if ((scheduledQuotaKey != null)
                && !scheduledQuotaKey.equals(Integer.toString(-1))) {
            try {
                int key = Integer.parseInt(webRequestData
                        .getParameter("scheduledQuotaKey"));
                scheduledQuota = (new ScheduledQuotaDataBean())
                        .getScheduledQuota(key);
            } catch (Exception ex) {
                getActionMessage()
                        .addToNegativeContent(
                                "Error retrieving Scheduled Quota", ex);
            }
        }

        if (scheduledQuota == null) {
            scheduledQuota = new ScheduledQuota();
        }

        // Apply-now uses the stored quota as loaded, not the values currently on the form.
        if (ButtonTag.isPressed(webRequestData, APPLY_NOW)) {
            try {
                (new ScheduledQuotaManager()).applyScheduledQuota(
                        scheduledQuota, getWebContext().getLoggedInUserToken(),
                        null);
                getActionMessage().addToPositiveContent(
                        "Scheduled Quota '" + scheduledQuota.getScheduleID()
                                + "' has been applied.");
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent(
                        "Error applying Scheduled Quota", ex);
            }
        } else if (DeleteButtonTag.isPressed(webRequestData)) {
            try {
                // Deletion sets the deleted flag and persists the record, then sends the user to
                // the list, since the record can no longer be edited.
                scheduledQuota.setDeleted(true);
                (new ScheduledQuotaDataBean()).persist(scheduledQuota);
                result = getDispatchable(ScheduledQuotasViewAction.class);
                getActionMessage().addToPositiveContent(
                        "Scheduled Quota " + scheduledQuota.getScheduleID()
                                + " has been deleted.");
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent(
                        "Error deleting Scheduled Quota", ex);
            }

        } else if (SaveButtonTag.isPressed(webRequestData)) {
            try {
                fillFromPage(scheduledQuota);
                (new ScheduledQuotaDataBean()).persist(scheduledQuota);
                getActionMessage().addToPositiveContent(
                        "Scheduled Quota " + scheduledQuota.getScheduleID()
                                + " has been saved.");
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent(
                        "Error saving Scheduled Quota", ex);
            }
        } else if (CopyButtonTag.isPressed(getWebRequestData())) {
            try {
                // The copy takes the form's values, then key -1 and non-persistent status make
                // persist store a new record. The name is trimmed and suffixed, e.g. "Term "
                // becomes "Term Copy". The persisted copy replaces the local reference, so the key
                // written back points at the copy.
                fillFromPage(scheduledQuota);
                scheduledQuota.setKey(-1);
                scheduledQuota.setPersistent(false);
                // Original name saved before the suffix is added, for the success message.
                String scheduledQuotaID = scheduledQuota.getScheduleID();
                scheduledQuota.setScheduleID(scheduledQuota.getScheduleID()
                        .trim()
                        + " Copy");
                scheduledQuota = (new ScheduledQuotaDataBean())
                        .persist(scheduledQuota);
                getActionMessage().addToPositiveContent(
                        "Successfully copied Scheduled Quota "
                                + scheduledQuotaID);
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent(
                        "Error copying Scheduled Quota", ex);
            }
        } else {
            // No recognised button was pressed.
            result = invalidUsage();
        }
        // Hands the current key to the edit action so it reloads this record, or the new copy.
        webRequestData.setParameter("scheduledQuotaKey", Integer
                .toString(scheduledQuota.getKey()));
        return result;
    }

}
