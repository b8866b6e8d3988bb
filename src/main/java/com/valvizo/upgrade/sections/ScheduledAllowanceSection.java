/*
 * Converts each GS3 ScheduledAllowance row into one GS4 ScheduledQuota on the ALLOWANCE purse of
 * the class mapped from the row's cost center and the allowance purse chosen in the upgrade
 * options. Each schedule spans year 1900 to year 2200. Its GS3 months, days and weekday rules are
 * expanded by ScheduledQuotaManager into a specific-dates list running from the time of the
 * upgrade to the expiration. Rows whose class did not migrate are skipped but still counted as
 * processed.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.accounting.ScheduledQuotaManager;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.ScheduledQuotaDataBean;
import com.valvizo.extended.DayOfWeekData;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.RepeatOptionType;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.util.DateUtil;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.Purse;
import com.valvizo.value.ScheduledQuota;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Migrates Scheduled Allowance definitions from GS3 to GS4
 *
 */
public class ScheduledAllowanceSection implements IUpgradeSection {

    /**
     * {@inheritDoc}
     */
    @Override
    public void performUpgrade(SqlWorkUnit gs3WorkUnit,
                               SqlWorkUnit gs4WorkUnit,
                               UpgradeContext upgradeContext)
        throws Exception {

        Statement stmt = null;
        ResultSet resultSet = null;
        
        // Used only to expand the GS3 date rules into a specific-dates string.
        ScheduledQuotaManager manager = new ScheduledQuotaManager();
        ScheduledQuotaDataBean scheduledQuotaDataBean = new ScheduledQuotaDataBean(gs4WorkUnit);
        ValviZoClassDataBean valviZoClassDataBean = new ValviZoClassDataBean(gs4WorkUnit);
        PurseDataBean purseDataBean = new PurseDataBean(gs4WorkUnit);
        
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.ScheduledAllowances);
        
        try {
            
            // Read the GS3 records
            stmt = gs3WorkUnit.getConnection().createStatement();
            resultSet = stmt.executeQuery("SELECT CostCenterID, AllowanceAmt, Days, Months, DayOfWeek FROM ScheduledAllowance");
            while (resultSet.next()) {
                
                // Identify which class
                int costCenterID = resultSet.getInt(1);

                // Work with the user-specified Allowance Purse
                int allowancePurse = upgradeContext.getUpgradeOptions().getAllowancePurse();
                // Every row is mapped with the same allowance purse, so only the cost center
                // varies from row to row.
                int gs4ClassKey =
                    upgradeContext.getUpgradeIDTracker().getGS4ClassKeyFromGS3CostCenterAndGS3Purse(costCenterID, allowancePurse);
                ValviZoClass valviZoClass = valviZoClassDataBean.getClassByKey(gs4ClassKey);
                
                // Don't migrate the allowance if the class didn't migrate
                if (valviZoClass == null) {
                    // Counting the skipped row keeps the processed count in step with the rows
                    // read.
                    upgradePart.processedPart();
                    continue;
                }
                
                // The ALLOWANCE purse of the class, not its QUOTA purse, receives the schedule.
                Purse gs4Purse = purseDataBean.getPurseByClassAndPayMethod(gs4ClassKey, PayMethodType.ALLOWANCE);
                
                // Build the new ScheduledQuota (allowance edition)
                ScheduledQuota scheduledQuota = new ScheduledQuota();
                // Only the year is changed, so the month, day and time of day come from when the
                // upgrade runs.
                Calendar date = new GregorianCalendar();
                date.set(GregorianCalendar.YEAR, 1900);
                scheduledQuota.setEffectiveDate(new Timestamp(date.getTime().getTime()));
                // The calendar is reused safely because the effective Timestamp was already built
                // from its millisecond value.
                date.set(GregorianCalendar.YEAR, 2200);
                scheduledQuota.setExpirationDate(new Timestamp(date.getTime().getTime()));
                scheduledQuota.setScheduleID(valviZoClass.getClassName() + " Scheduled Allowance");
                scheduledQuota.setPurseKey(gs4Purse.getKey());
                scheduledQuota.setAccrue(false);
                // The amount is read as a float before being wrapped in a Price.
                scheduledQuota.setQuotaAmt(new Price(resultSet.getFloat(2)));
                // Column 4 (Months) is passed before column 3 (Days); the dates are generated from
                // now until the 2200 expiration date.
                String specificDates = manager.getSpecificDates(resultSet.getString(4),
                                                                resultSet.getString(3),
                                                                DayOfWeekData.buildFrom(resultSet.getString(5)),
                                                                new GregorianCalendar(),
                                                                DateUtil.timestamp2Cal(scheduledQuota.getExpirationDate()));
                scheduledQuota.setSpecificDates(specificDates);
                // Marked SpecificDates so the list built above is the one the schedule follows.
                scheduledQuota.setRepeatOptionType(RepeatOptionType.SpecificDates);
                scheduledQuota.setApplyToNewUser(true);
                scheduledQuota.setActive(true);
                scheduledQuota.setUpdateByUserID("GS3 Upgrade");
                scheduledQuota = scheduledQuotaDataBean.persist(scheduledQuota);
                
                upgradePart.processedPart();

            }
        }
        finally {
            // Closed in reverse order of opening, skipping whichever was never created.
            if (resultSet != null) {
                resultSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        
    }

}
