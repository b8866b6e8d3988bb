package com.valvizo.upgrade.sections;

import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.upgrade.GS3CostCenter;
import com.valvizo.upgrade.GS3Purse;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.Purse;

import java.sql.Timestamp;

/**
 * Migrates the cost centers (classes) and purses to the new ValviZo4 database
 *
 */
public class ClassesSection implements IUpgradeSection {

    /**
     * Builds one GS4 class per cost center and purse pair, so the class count is cost centers
     * times purses. With 3 cost centers and 2 purses, 6 classes and at least 6 quota purses are
     * created.
     */
    @Override
    public void performUpgrade(SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit, UpgradeContext upgradeContext) throws Exception {
        // Migrate cost centers and purses
        // Cost Centers become classes and purses become purses
        // We will create one class for every cost center/purse combination
       PurseDataBean purseData = new PurseDataBean(gs4WorkUnit); 
       ValviZoClassDataBean classData = new ValviZoClassDataBean(gs4WorkUnit);
       UpgradePart classPart = upgradeContext.getUpgradePart(UpgradePartType.Classes);
       
       // Get the default credit limit from the system policy
       double creditLimit = upgradeContext.getUpgradeDBInfo().getGS3SystemPolicy(gs3WorkUnit).getCreditLimit();
       
       //For every cost center/purse combination in GS3, create a class with its purses in GS4
       for (Object ccObj : upgradeContext.getUpgradeDBInfo().getGS3CostCenters(gs3WorkUnit)) {
           GS3CostCenter curCC = (GS3CostCenter) ccObj;
           // The purse list is fetched again for every cost center rather than once before the
           // outer loop.
           for (Object purseObj : upgradeContext.getUpgradeDBInfo().getGS3Purses(gs3WorkUnit)) {
               GS3Purse curPurse = (GS3Purse) purseObj;
               // Purse key 1 is always renamed "Purse", whatever name it had in GS3. Every other
               // key keeps its GS3 name.
               String purseName = curPurse.getPurseKey() == 1 ? "Purse" : curPurse.getPurseName();
               
               // Create a class in GS4
               ValviZoClass newClass = new ValviZoClass();
               newClass.setClassName(curCC.getCostCenterName() + " - " + purseName);
               newClass.setClassType(ClassType.USERS);
               newClass.setUpdateByUserID("GS3 Upgrade");
               // The class must be persisted before the tracker mapping and the purses, since both
               // use its key.
               newClass = classData.persist(newClass);
               // This counts classes only; the purses created below do not advance the part.
               classPart.processedPart();
               
               // Save the GS3 cost center/purse id and the GS4 class key
               upgradeContext.getUpgradeIDTracker().mapCostCenterAndPurse(curCC.getCostCenterId(), curPurse.getPurseKey(), newClass.getKey());
               
               // Create the quota purse
              Purse newPurse = new Purse();
              newPurse.setActive(curPurse.isActive());
              newPurse.setPurseName(purseName);
              newPurse.setClassKey(newClass.getKey());
              newPurse.setPayMethod(PayMethodType.QUOTA);
              newPurse.setUpdateByUserID("GS3 Upgrade");
              newPurse.setCreditLimit(creditLimit);
              newPurse.setUpdateDate(new Timestamp(System.currentTimeMillis()));
              newPurse = purseData.persist(newPurse);
              
              // If this is the allowance purse selected in the upgrade options, also make an allowance purse
              if (curPurse.getPurseKey() == upgradeContext.getUpgradeOptions().getAllowancePurse()) {
              newPurse = new Purse();
              newPurse.setActive(curPurse.isActive());
              newPurse.setPurseName(purseName);
              newPurse.setClassKey(newClass.getKey());
              newPurse.setPayMethod(PayMethodType.ALLOWANCE);
              newPurse.setUpdateByUserID("GS3 Upgrade");
              newPurse.setCreditLimit(creditLimit);
              newPurse.setUpdateDate(new Timestamp(System.currentTimeMillis()));
              newPurse = purseData.persist(newPurse);
              }

           }
           
       } 
               
    }
    
}
