/*
 * Copies each GS3 LDAP row, in LDAPName order, into a GS4 LDAP record and a StandardAuth
 * AuthProfile of type LDAP that refers to it. Rows come from the GS3 work unit and are written
 * through data beans bound to the GS4 work unit. Every record uses the search-and-auth method, its
 * default cost center is mapped to a GS4 class key through the ID tracker, and each row flags an
 * auth connector as used and advances the LDAPAuth upgrade part.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.LDAPDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.types.LDAPAuthMethodType;
import com.valvizo.types.LDAPAuthType;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.LDAP;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The section for LDAP rows
 */
public class LDAPSection implements IUpgradeSection {
    
    public LDAPSection() {
        super();
    }
    
    public void performUpgrade(SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit, UpgradeContext upgradeContext)
        throws Exception {
        Statement stmt = null;
        ResultSet resultSet = null;
        LDAPDataBean ldapDataBean = new LDAPDataBean(gs4WorkUnit);
        AuthProfileDataBean authProfileDataBean = new AuthProfileDataBean(gs4WorkUnit);
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.LDAPAuth);
        try {
            stmt = gs3WorkUnit.getConnection().createStatement();
            resultSet = stmt.executeQuery("SELECT LDAPName, URL, AuthType, Base, AppendBaseDN, AdminMask, Username, "
                + "Password, UserMask, QuotaAuthFilter, AttrQuotaID, AttrCardNo, AttrFirstName, "
                + "AttrLastName, AttrCostCenter, DefaultCostCenterID, AttrRefNum, AttrEmail FROM LDAP "
                + "ORDER BY LDAPName");
            while (resultSet.next()) {
                LDAP ldap = new LDAP();
                ldap.setLdapName(resultSet.getString(1));
                ldap.setUrl(resultSet.getString(2));
                
                // An auth type string that findAuthType does not resolve, reported as null, falls
                // back to SIMPLE rather than failing the row.
                LDAPAuthType ldapAuthType = LDAPAuthType.findAuthType(resultSet.getString(3));
                if (ldapAuthType == null) {
                    ldapAuthType = LDAPAuthType.SIMPLE;
                }
                ldap.setAuthType(ldapAuthType);
                
                ldap.setBaseDN(resultSet.getString(4));
                // AppendBaseDN becomes true only for "y" or "Y"; any other text gives false.
                ldap.setAppendBaseDN(resultSet.getString(5).equalsIgnoreCase("y"));
                ldap.setSearchAuthFilter(resultSet.getString(6));
                ldap.setSearchUserDN(resultSet.getString(7));
                ldap.setSearchUserPassword(resultSet.getString(8));
                // The search filter that is kept is QuotaAuthFilter from column 10; UserMask from
                // column 9 is used only when that value is empty.
                ldap.setSearchAuthFilter(resultSet.getString(10));
                
                ldap.setAuthMethodType(LDAPAuthMethodType.SEARCH_AND_AUTH);
                
                // Fall back to the user mask when no auth filter is set
                if (StrUtil.isEmpty(ldap.getSearchAuthFilter())) {
                    ldap.setSearchAuthFilter(resultSet.getString(9));
                }
                
                // AttrQuotaID is stored as the account ID and AttrCostCenter as the class
                // attribute.
                ldap.setAttrAccountID(resultSet.getString(11));
                ldap.setAttrCardNo(resultSet.getString(12));
                ldap.setAttrFirstName(resultSet.getString(13));
                ldap.setAttrLastName(resultSet.getString(14));
                ldap.setAttrClass(resultSet.getString(15));
                
                String defaultClassKey = resultSet.getString(16);
                
                // An empty DefaultCostCenterID leaves the default class unset; otherwise it is
                // parsed as an int and looked up with the first GS3 purse, so "7" is resolved as
                // cost center 7 in that purse.
                if (!StrUtil.isEmpty(defaultClassKey)) {
                    int gs3PurseKey =
                        upgradeContext.getUpgradeDBInfo().getGS3Purses(gs3WorkUnit).get(0).getPurseKey();
                    
                    int gs4ClassKey =
                        upgradeContext.getUpgradeIDTracker().getGS4ClassKeyFromGS3CostCenterAndGS3Purse(
                            Integer.parseInt(defaultClassKey), gs3PurseKey);
                    
                    ldap.setDefaultClassKey(gs4ClassKey);
                }
                // Columns 17 and 18 are read after the lookup; what must match the select list is
                // the index, not where the read happens in this method.
                ldap.setAttrRefNum(resultSet.getString(17));
                ldap.setAttrEmail(resultSet.getString(18));
                
                // Saving first supplies the key that the profile below refers to.
                ldap = ldapDataBean.persist(ldap);
                
                AuthProfile authProfile = new AuthProfile();
                // The profile is active only when the GS3 system policy auth type is 1, so every
                // LDAP profile created in one run gets the same active flag.
                authProfile.setActive(upgradeContext.getUpgradeDBInfo().getGS3SystemPolicy(gs3WorkUnit).getAuthType() ==
                    1);
                authProfile.setAuthKey(ldap.getKey());
                authProfile.setAuthType(AuthenticationType.LDAP);
                authProfile.setProfileType(AuthProfileType.StandardAuth);
                
                authProfile = authProfileDataBean.persist(authProfile);
                
                upgradeContext.getUpgradeStatus().setAuthConnectorUsed(true);
                
                upgradePart.processedPart();
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
