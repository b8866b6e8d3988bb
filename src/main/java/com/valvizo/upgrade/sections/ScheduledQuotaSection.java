/*
 * Turns each GS3 ScheduledQuota row, a purse and an amount, into one GS4 ScheduledQuota for every
 * GS3 cost center whose mapped class for that purse exists in GS4. Each record goes to that
 * class's QUOTA purse with the same amount and is set to never repeat. Progress is counted once
 * per GS3 row, however many GS4 records it produces.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.ScheduledQuotaDataBean;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.RepeatOptionType;
import com.valvizo.upgrade.GS3CostCenter;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.Purse;
import com.valvizo.value.ScheduledQuota;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Migrates Scheduled Quota definitions from GS3 to GS4
 *
 */
public class ScheduledQuotaSection implements IUpgradeSection {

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
        
        ScheduledQuotaDataBean scheduledQuotaDataBean = new ScheduledQuotaDataBean(gs4WorkUnit);
        ValviZoClassDataBean valviZoClassDataBean = new ValviZoClassDataBean(gs4WorkUnit);
        PurseDataBean purseDataBean = new PurseDataBean(gs4WorkUnit);
        
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.ScheduledQuotas);
        
        try {
            
            // Read the GS3 records
            stmt = gs3WorkUnit.getConnection().createStatement();
            resultSet = stmt.executeQuery("SELECT Purse, QuotaAmt FROM ScheduledQuota");
            while (resultSet.next()) {
                
                // Identify the purse and quota amount
                int purseId = resultSet.getInt(1);
                // The amount is read as a float before being wrapped in a Price, and is shared by
                // all classes created from this row.
                Price quotaAmount = new Price(resultSet.getFloat(2));
                
                // Each class needs its own ScheduledQuota record
                List<?> costCenters = upgradeContext.getUpgradeDBInfo().getGS3CostCenters(gs3WorkUnit);
                for (Object obj : costCenters) {
                    GS3CostCenter costCenter = (GS3CostCenter)obj;
                    // The class is found from the cost center paired with this row's purse.
                    int gs4ClassKey =
                        upgradeContext.getUpgradeIDTracker().getGS4ClassKeyFromGS3CostCenterAndGS3Purse(costCenter.getCostCenterId(), purseId);
                    
                    // Make sure the class migrated
                    ValviZoClass valviZoClass = valviZoClassDataBean.getClassByKey(gs4ClassKey);
                    // Unmigrated classes are skipped without touching the progress count, which is
                    // advanced once per row below.
                    if (valviZoClass == null) {
                        continue;
                    }

                    // Populate the Schedules
                    Purse gs4Purse = purseDataBean.getPurseByClassAndPayMethod(gs4ClassKey, PayMethodType.QUOTA);
                    ScheduledQuota scheduledQuota = new ScheduledQuota();
                    Calendar date = new GregorianCalendar();
                    // Effective and expiration dates are built from the same 1900-year calendar,
                    // so the two timestamps are equal.
                    date.set(GregorianCalendar.YEAR, 1900);
                    scheduledQuota.setEffectiveDate(new Timestamp(date.getTime().getTime()));
                    scheduledQuota.setExpirationDate(new Timestamp(date.getTime().getTime()));
                    scheduledQuota.setScheduleID(valviZoClass.getClassName() + " Scheduled Quota");
                    scheduledQuota.setAccrue(false);
                    scheduledQuota.setApplyToNewUser(true);
                    scheduledQuota.setRepeatOptionType(RepeatOptionType.Never);
                    scheduledQuota.setActive(true);
                    scheduledQuota.setPurseKey(gs4Purse.getKey());
                    scheduledQuota.setUpdateByUserID("GS3 Upgrade");
                    scheduledQuota.setQuotaAmt(quotaAmount);
                    
                    scheduledQuota = scheduledQuotaDataBean.persist(scheduledQuota);
                }
                
                // One increment per GS3 row, regardless of how many classes received a record.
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
