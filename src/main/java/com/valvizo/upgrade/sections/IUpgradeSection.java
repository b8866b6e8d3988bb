package com.valvizo.upgrade.sections;

import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.upgrade.UpgradeContext;

/**
 * Every section of the upgrade will implement this interface
 */
public interface IUpgradeSection {
    /**
     * Perform the upgrade of a section of the database
     * 
     * @param gs3WorkUnit The work unit that reads the gs3 system
     * @param gs4WorkUnit The work unit that writes to the gs4 system
     * @param upgradeContext The shared state of the running upgrade
     * @throws Exception if reading or writing fails
     */
    public void performUpgrade(SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit, UpgradeContext upgradeContext)
        throws Exception;
}
