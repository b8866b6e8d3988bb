/*
 * Sets the menu mode on the system policy to expandRightMenuMode and saves it, doing nothing when
 * no policy exists.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.MenuMode;
import com.valvizo.value.SystemPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuModeDataUpdate extends BaseDataUpdate {

    private static final Logger log = LoggerFactory.getLogger(MenuModeDataUpdate.class);

    @Override
    public void performUpdate() throws Exception {
        SqlWorkUnit sqlWorkUnit = getWorkUnit();
        try {
            SystemPolicyDataBean systemPolicyData = new SystemPolicyDataBean(sqlWorkUnit);
            SystemPolicy systemPolicy = systemPolicyData.getSystemPolicy();
            if (systemPolicy != null) {
                systemPolicy.setMenuModeId(MenuMode.expandRightMenuMode.getMenuModeId());
                systemPolicyData.persist(systemPolicy);
            }
        } catch (Exception ex) {
            log.error("Error while running: " + MenuModeDataUpdate.class.getName(), ex);
            throw ex;
        }
    }
}
