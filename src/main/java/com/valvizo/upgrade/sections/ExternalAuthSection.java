/*
 * Copies every row of the GS3 ExternalAuth table into the GS4 system as an ExternalAuth record
 * plus a StandardAuth AuthProfile that points at it. Rows are read through a plain statement on
 * the GS3 work unit, while both data beans write through the GS4 work unit. A numeric GS3 auth
 * code picks the GS4 authentication type, and the optional default cost center is turned into a
 * GS4 class key through the upgrade ID tracker. Each persisted row flags an auth connector as used
 * and advances the ExternalAuth upgrade part by one.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.ExternalAuthDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.ExternalAuth;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Upgrade Section for ExternalAuth rows
 */
public class ExternalAuthSection implements IUpgradeSection {
    
    public ExternalAuthSection() {
        super();
    }
    
    public void performUpgrade(SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit, UpgradeContext upgradeContext)
        throws Exception {
        Statement stmt = null;
        ResultSet resultSet = null;
        ExternalAuthDataBean externalAuthDataBean = new ExternalAuthDataBean(gs4WorkUnit);
        AuthProfileDataBean authProfileDataBean = new AuthProfileDataBean(gs4WorkUnit);
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.ExternalAuth);
        try {
            stmt = gs3WorkUnit.getConnection().createStatement();
            resultSet = stmt.executeQuery("SELECT AuthType, Cmd, DBDriverClass, Server, Catalog, UserName, "
                + "Password, PWEncryptType, SQL, AttrQuotaID, AttrFirstName, AttrLastName, "
                + "AttrCostCenter, AttrRefNum, AttrEmail, DefaultCostCenterID FROM ExternalAuth");
            while (resultSet.next()) {
                int authKey = resultSet.getInt(1);
                
                AuthenticationType authType = null;
                // Only codes 2, 4, 5 and 6 are mapped; for example 5 becomes DatabaseConnect,
                // while 3 or any other code throws and ends the loop, so later rows are not read.
                switch (authKey) {
                    case 2:
                        authType = AuthenticationType.ExternalCommand;
                        break;
                    
                    case 4:
                        authType = AuthenticationType.DatabaseQuery;
                        break;
                    
                    case 5:
                        authType = AuthenticationType.DatabaseConnect;
                        break;
                    
                    case 6:
                        authType = AuthenticationType.SSH;
                        break;
                    
                    default:
                        throw new RuntimeException("Unable to find Authentication Type for AuthKey " + authKey);
                }
                
                ExternalAuth externalAuth = new ExternalAuth();
                externalAuth.setAuthType(authType);
                
                // Columns 2 to 15 are copied by select-list position, so changing the query means
                // changing these indexes too; AttrQuotaID is stored as the account ID and
                // AttrCostCenter as the class attribute.
                externalAuth.setCmd(resultSet.getString(2));
                externalAuth.setDbDriverClass(resultSet.getString(3));
                externalAuth.setServer(resultSet.getString(4));
                externalAuth.setCatalog(resultSet.getString(5));
                externalAuth.setUserName(resultSet.getString(6));
                externalAuth.setDbPassword(resultSet.getString(7));
                externalAuth.setPwEncryptType(resultSet.getString(8));
                externalAuth.setSqlQuery(resultSet.getString(9));
                externalAuth.setAttrAccountID(resultSet.getString(10));
                externalAuth.setAttrFirstName(resultSet.getString(11));
                externalAuth.setAttrLastName(resultSet.getString(12));
                externalAuth.setAttrClass(resultSet.getString(13));
                externalAuth.setAttrRefNum(resultSet.getString(14));
                externalAuth.setAttrEmail(resultSet.getString(15));
                String defaultClassKey = resultSet.getString(16);
                
                // A DefaultCostCenterID that StrUtil judges empty leaves the default class key
                // unset; otherwise the text is parsed as an int, so "12" becomes 12 and a
                // non-numeric value throws NumberFormatException.
                if (!StrUtil.isEmpty(defaultClassKey)) {
                    // The GS4 class is found from the cost center together with a purse, and the
                    // purse used is the first one returned for the GS3 database.
                    int gs3PurseKey =
                        upgradeContext.getUpgradeDBInfo().getGS3Purses(gs3WorkUnit).get(0).getPurseKey();
                    
                    int gs4ClassKey =
                        upgradeContext.getUpgradeIDTracker().getGS4ClassKeyFromGS3CostCenterAndGS3Purse(
                            Integer.parseInt(defaultClassKey), gs3PurseKey);
                    
                    externalAuth.setDefaultClassKey(gs4ClassKey);
                }
                
                externalAuth.setName("External Authentication");
                
                // The ExternalAuth must be saved first because the profile's auth key is the key
                // of the returned record.
                externalAuth = externalAuthDataBean.persist(externalAuth);
                
                AuthProfile authProfile = new AuthProfile();
                // The profile is active only when the GS3 system policy auth type equals 2; the
                // LDAP and NDS sections compare the same policy value with 1 and 3, so one policy
                // value activates profiles from at most one of these sections.
                authProfile.setActive(upgradeContext.getUpgradeDBInfo().getGS3SystemPolicy(gs3WorkUnit).getAuthType() ==
                    2);
                authProfile.setAuthKey(externalAuth.getKey());
                authProfile.setAuthType(authType);
                authProfile.setProfileType(AuthProfileType.StandardAuth);
                
                authProfile = authProfileDataBean.persist(authProfile);
                
                upgradeContext.getUpgradeStatus().setAuthConnectorUsed(true);
                
                upgradePart.processedPart();
            }
        } finally {
            // The result set is closed before its statement, and this runs whether the loop
            // finished or threw.
            if (resultSet != null) {
                resultSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
