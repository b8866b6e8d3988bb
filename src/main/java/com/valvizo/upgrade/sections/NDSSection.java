/*
 * Copies each GS3 NDSAuth row's tree, organization and org unit into a GS4 NDSAuth record named
 * "NDS Authentication", then creates a StandardAuth AuthProfile of type NDS keyed to the saved
 * record. Reads use the GS3 work unit and writes go through data beans on the GS4 work unit. Each
 * row flags an auth connector as used and advances the NDSAuth upgrade part.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.NDSAuthDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.NDSAuth;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Section for NDSAuth rows
 */
public class NDSSection implements IUpgradeSection {
    
    public NDSSection() {
        super();
    }
    
    public void performUpgrade(SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit, UpgradeContext upgradeContext)
        throws Exception {
        Statement stmt = null;
        ResultSet resultSet = null;
        NDSAuthDataBean ndsAuthDataBean = new NDSAuthDataBean(gs4WorkUnit);
        AuthProfileDataBean authProfileDataBean = new AuthProfileDataBean(gs4WorkUnit);
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.NDSAuth);
        try {
            stmt = gs3WorkUnit.getConnection().createStatement();
            resultSet = stmt.executeQuery("SELECT Tree, Organization, OrgUnit FROM NDSAuth");
            while (resultSet.next()) {
                NDSAuth ndsAuth = new NDSAuth();
                ndsAuth.setTree(resultSet.getString(1));
                ndsAuth.setOrganization(resultSet.getString(2));
                ndsAuth.setOrgUnit(resultSet.getString(3));
                
                ndsAuth.setName("NDS Authentication");
                
                // The saved record's key feeds the profile below, so the save has to come first.
                ndsAuth = ndsAuthDataBean.persist(ndsAuth);
                
                AuthProfile authProfile = new AuthProfile();
                // The profile is active only when the GS3 system policy auth type is 3.
                authProfile.setActive(upgradeContext.getUpgradeDBInfo().getGS3SystemPolicy(gs3WorkUnit).getAuthType() ==
                    3);
                authProfile.setAuthKey(ndsAuth.getKey());
                authProfile.setAuthType(AuthenticationType.NDS);
                authProfile.setProfileType(AuthProfileType.StandardAuth);
                
                authProfile = authProfileDataBean.persist(authProfile);
                upgradeContext.getUpgradeStatus().setAuthConnectorUsed(true);

                upgradePart.processedPart();
            }
        } finally {
            // Closing runs even when a row fails, the result set first and then the statement.
            if (resultSet != null) {
                resultSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
