/*
 * Copies every GS3 admin user except the row with adminuserid 1 into the GS4 database as a user,
 * and gives each one its own admin class holding that user as its only member. The GS3 access
 * codes for the admin are translated through the static map into a permission map, which is saved
 * as that class's policy. Account IDs that clash with existing GS4 users are renamed, and each
 * rename is reported to the upgrade status. All reads go through the GS3 work unit and all writes
 * through the data beans bound to the GS4 work unit.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.ClassMemberDataBean;
import com.valvizo.databean.ClassPolicyDataBean;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLPermission;
import com.valvizo.types.ClassType;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.ClassMember;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * This section of the upgrade handles the creation of new valvizo_users for
 * each of the admin_users found in GS3.
 */
public class AdminUserSection implements IUpgradeSection
{
    // map relevant aclcodes
    private static final Map<String, ACLCode> gs3ACLCodeToGS4ACLCodeMap = new HashMap<String, ACLCode>();
    // appended to an admin's account ID while it collides with an existing user.
    private static final String ADMIN_ID_SUFFIX = "-admin";
    // static initializer to setup the map.
    static
    {
        // Only these fifteen GS3 codes can be translated, and the lookup is an exact,
        // case-sensitive match. An adminacl row with any other code makes performUpgrade throw,
        // which ends the section partway through the admin list.
        gs3ACLCodeToGS4ACLCodeMap.put("SYSTM", ACLCode.SYSTEM_POLICY);
        gs3ACLCodeToGS4ACLCodeMap.put("USER", ACLCode.VALVIZO_USERS);
        gs3ACLCodeToGS4ACLCodeMap.put("ADMIN", ACLCode.ADMIN_USERS);
        gs3ACLCodeToGS4ACLCodeMap.put("PRJOB", ACLCode.PRINT_JOB_CONTROL);
        gs3ACLCodeToGS4ACLCodeMap.put("PAYST", ACLCode.PAY_STATION);
        gs3ACLCodeToGS4ACLCodeMap.put("DEPST", ACLCode.DEPOSIT_STATION);
        gs3ACLCodeToGS4ACLCodeMap.put("PRICE", ACLCode.PRICING);
        gs3ACLCodeToGS4ACLCodeMap.put("AGENT", ACLCode.AGENTS);
        gs3ACLCodeToGS4ACLCodeMap.put("RULES", ACLCode.RULES);
        gs3ACLCodeToGS4ACLCodeMap.put("JE", ACLCode.JOURNAL_ENTRY);
        gs3ACLCodeToGS4ACLCodeMap.put("RPTS", ACLCode.NON_FINANCIAL_REPORTS);
        gs3ACLCodeToGS4ACLCodeMap.put("FRPTS", ACLCode.FINANCIAL_REPORTS);
        gs3ACLCodeToGS4ACLCodeMap.put("PSADM", ACLCode.PAYSTATION_ADMIN);
        gs3ACLCodeToGS4ACLCodeMap.put("PRICELINE", ACLCode.PRICE_LINE);
        gs3ACLCodeToGS4ACLCodeMap.put("FUNDALL", ACLCode.FUND_ALL_ACTIVITY);
    }

    @Override
    public void performUpgrade(
        SqlWorkUnit gs3WorkUnit,
        SqlWorkUnit gs4WorkUnit,
        UpgradeContext upgradeContext
    ) throws Exception
    {
        Statement adminUserStmt = null;
        ResultSet adminUserResultSet = null;
        PreparedStatement adminUserACLStmt = null;
        ResultSet adminUserACLResultSet = null;
        
        ValviZoUserDataBean valvizoUserDataBean = new ValviZoUserDataBean(gs4WorkUnit);
        ValviZoClassDataBean valvizoClassDataBean = new ValviZoClassDataBean(gs4WorkUnit);
        ClassPolicyDataBean classPolicyDataBean = new ClassPolicyDataBean(gs4WorkUnit);
        ClassMemberDataBean classMemberDataBean = new ClassMemberDataBean (gs4WorkUnit);
        // This part's counter is bumped once per adminusers row, including the skipped row, so its
        // final count equals the number of rows read.
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.AdminUsers);
        
        try
        {
            adminUserStmt = gs3WorkUnit.getConnection().createStatement();
            // The statement is prepared once before the loop. For each admin it is re-bound with
            // that admin's GS3 id and run again, rather than a new statement being built per row.
            adminUserACLStmt = gs3WorkUnit.getConnection().
                prepareStatement("SELECT aclcode, aclpermission FROM adminacl WHERE adminuserid = ?");
            
            adminUserResultSet = adminUserStmt.executeQuery(
                "SELECT adminuserid, logonname, password, email FROM adminusers"
            );
            
            // process each row of result set
            while(adminUserResultSet.next())
            {
                // first check if the admin user is the system account, do not
                // want(should be) to persist it in this loop.
                int adminUserId = adminUserResultSet.getInt(1);
                // The row with id 1 gets no user, class or policy. The part counter below still
                // counts it.
                if (adminUserId != 1)
                {
                    ValviZoUser adminUser = new ValviZoUser();
                    // keep appending the suffix until the account ID no longer
                    // collides with an existing user.
                    String accountId = adminUserResultSet.getString(2).trim();
                    String newAccountId = accountId;
                    // Each pass adds one more suffix. If "jsmith" and "jsmith-admin" both exist,
                    // the loop gives "jsmith-admin-admin". Users persisted earlier in this same
                    // loop are also looked up, so two admins whose trimmed IDs are equal cannot
                    // both keep the same ID.
                    while (valvizoUserDataBean.getUserByAccountID(newAccountId) != null)
                    {
                        newAccountId += ADMIN_ID_SUFFIX;
                    }
                    // A rename is reported only when at least one suffix was added.
                    if (!accountId.equals(newAccountId))
                    {
                        upgradeContext.
                            getUpgradeStatus().
                                addRenamedAdminUser(accountId, newAccountId);
                    }
                    adminUser.setAccountID(newAccountId);
                    adminUser.setPassword(adminUserResultSet.getString(3));
                    adminUser.setEmail(adminUserResultSet.getString(4));
                    adminUser.setUpdateByUserID("GS3 Upgrade");
                    // The returned object is kept because its key is needed below to link the user
                    // to the class.
                    adminUser = valvizoUserDataBean.persist(adminUser);
                    ValviZoClass adminClass = new ValviZoClass();
                    // The class name is built from the final, possibly suffixed ID, so a renamed
                    // admin gets a class such as "jsmith-admin Class".
                    adminClass.setClassName(adminUser.getAccountID() + " Class");
                    adminClass.setClassType(ClassType.ADMIN);
                    adminClass.setUpdateByUserID("GS3 Upgrade");
                    adminClass = valvizoClassDataBean.persist(adminClass);
                    ClassMember classMember = new ClassMember();
                    // This member row is what ties the new user to the new admin class, and the
                    // policy saved below is attached to that class.
                    classMember.setAccountKey(adminUser.getKey());
                    classMember.setClassKey(adminClass.getKey());
                    classMember.setIsExternal(false);
                    classMember.setUpdateByUserID("GS3 Upgrade");
                    classMember = classMemberDataBean.persist(classMember);

                    adminUserACLStmt.setInt(1, adminUserId);
                    adminUserACLResultSet = adminUserACLStmt.executeQuery();
                    ValviZoPermissionMap permissionMap = new ValviZoPermissionMap();
                    // Each adminacl row for this admin adds one code and permission pair to the
                    // map. The code is translated first, and that lookup throws if the code is
                    // unknown.
                    while (adminUserACLResultSet.next())
                    {
                        String gs3ACLCode = adminUserACLResultSet.getString(1);
                        int aclPermission = adminUserACLResultSet.getInt(2);
                        ACLCode aclCode = gs3ACLCodeToGS4ACLCodeMap.get(gs3ACLCode);
                        ACLPermission permission;
                        if (aclCode == null)
                        {
                            throw new RuntimeException(
                                "Unable to find GS4 ACLCode for GS3 ACLCode (" +
                                    gs3ACLCode + ')'
                            );
                        }
                        // A GS3 permission of exactly 1 becomes READ. Every other value, such as 0
                        // or 2, becomes WRITE.
                        if (aclPermission == 1)
                            permission = ACLPermission.READ;
                        else
                            permission = ACLPermission.WRITE;
                        permissionMap.setPermission(aclCode, permission);
                    }
                    // The map is saved against the admin's class even when the admin had no
                    // adminacl rows.
                    classPolicyDataBean.savePermissionMap(
                        adminClass.getKey(),
                        permissionMap,
                        "GS3 Upgrade"
                    );
                }
                upgradePart.processedPart();
            }
        }
        finally
        {
            // The result sets and statements are closed in the reverse order of their creation,
            // whether the loop ends normally or by an exception.
            if (adminUserACLResultSet != null)
                adminUserACLResultSet.close();
            if (adminUserACLStmt != null)
                adminUserACLStmt.close();
            if (adminUserResultSet != null)
                adminUserResultSet.close();
            if (adminUserStmt != null)
                adminUserStmt.close();
        }
    }
}
