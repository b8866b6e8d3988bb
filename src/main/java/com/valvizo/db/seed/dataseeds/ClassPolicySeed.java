/*
 * Gives the default admin class the ALL permission for every ACL code. runSeed builds one policy
 * per code in ACLCode.asList() and looks up the stored policy for the same code and class. A
 * missing policy is persisted as new, one stored with any other permission is overwritten, and one
 * already at ALL is left alone.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.ClassPolicyDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLPermission;
import com.valvizo.value.Account;
import com.valvizo.value.ClassPolicy;
import com.valvizo.value.ValviZoClass;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassPolicySeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(ClassPolicySeed.class);

    /**
     * Returns one policy per ACL code, so the list is as long as ACLCode.asList(); every entry
     * carries the given class key and ALL, and is stamped with SYSTEM_ACCOUNT_ID.
     */
    private List<ClassPolicy> createDefaultAdminSystemPolicies(int classKey) {
        List<ClassPolicy> systemPolicies = new ArrayList<ClassPolicy>();
        List<ACLCode> allCodes = ACLCode.asList();
        ClassPolicy policy;

        for (ACLCode code : allCodes) {
            policy = new ClassPolicy();
            policy.setAclCode(code.getId());
            policy.setClassKey(classKey);
            policy.setUpdateByUserID(Account.SYSTEM_ACCOUNT_ID);
            policy.setAclPermission(ACLPermission.ALL.getId());

            systemPolicies.add(policy);
        }

        return systemPolicies;
    }

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        List<ClassPolicy> classPolicyList = createDefaultAdminSystemPolicies(ValviZoClass.DEFAULT_ADMIN_CLASS_KEY);
        ClassPolicyDataBean classPolicyData = new ClassPolicyDataBean(sqlWorkUnit);
        ClassPolicy existingPolicy;

        // A single try wraps the whole loop: an exception on one code skips every code after it in
        // the list.
        try {
            for (ClassPolicy classPolicy : classPolicyList) {
                existingPolicy = classPolicyData.getClassPolicyByCodeAndClass(classPolicy.getAclCode(), classPolicy.getClassKey());

                if (existingPolicy == null) {
                    log.info("Seeding Default Admin Class Policy for " + ACLCode.getById(classPolicy.getAclCode()).getName() + "...");
                    classPolicyData.persist(classPolicy);
                    log.info("...  Default Admin Class Policy for " + ACLCode.getById(classPolicy.getAclCode()).getName() + " Seeded.");
                }
                else {
                    // Compares permission ids: a stored policy whose id differs from ALL's is
                    // rebuilt, while one already equal to it is skipped.
                    if (existingPolicy.getAclPermission() != ACLPermission.ALL.getId()) {
                        log.info("Seeding Default Admin Class Policy for " + ACLCode.getById(classPolicy.getAclCode()).getName() + "...");
                        // This is the only step that differs from the insert branch: the freshly
                        // built policy is flagged as already persistent before being written over
                        // the stored one.
                        classPolicy.setPersistent(true);
                        classPolicyData.persist(classPolicy);
                        log.info("...  Default Admin Class Policy for " + ACLCode.getById(classPolicy.getAclCode()).getName() + " Seeded.");
                    }
                }
            }
        }
        catch (Exception ex) {
            log.error("Unable to seed Default Admin Class Policies.", ex);
        }
    }
}
