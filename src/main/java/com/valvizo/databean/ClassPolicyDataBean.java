package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoPermission;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ClassPolicyTable;
import com.valvizo.types.ACLCode;
import com.valvizo.util.DateUtil;
import com.valvizo.value.ClassPolicy;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DataBean used to access class policy information.
 *
 */
public class ClassPolicyDataBean extends DataBean {

    public ClassPolicyDataBean() {
        super();
    }

    public ClassPolicyDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    public ClassPolicyDataBean(DatabaseAccessor other) {
        super(other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void makeDTO(DataTransferObject dataTransferObject,
                           ResultSet resultSet)
            throws SQLException {

        // Any other DTO type is left untouched, so a bean passed the wrong class yields an object
        // with no fields set.
        if (dataTransferObject instanceof ClassPolicy) {
            ClassPolicy classPolicy = (ClassPolicy)dataTransferObject;

            classPolicy.setClassKey(getInt(resultSet, ClassPolicyTable.ClassKey));
            classPolicy.setAclCode(getInt(resultSet, ClassPolicyTable.ACLCode));
            classPolicy.setAclPermission(getInt(resultSet, ClassPolicyTable.ACLPermission));

            classPolicy.setUpdateDate(getDate(resultSet, ClassPolicyTable.UpdateDate));
            classPolicy.setUpdateByUserID(getString(resultSet, ClassPolicyTable.UpdateByUserID));
        }
    }

    /**
     * Inserts or updates a ClassPolicy.
     *
     * @param classPolicy The ClassPolicy to persist
     * @return The persisted classPolicy
     * @throws DataAccessException on error
     */
    public ClassPolicy persist(ClassPolicy classPolicy) throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(ClassPolicyTable.Table, getDbDriver());

        // Only the permission and the audit columns are written; class key and ACL code are the
        // key and are not updated here.
        updateDef.addField(ClassPolicyTable.ACLPermission, classPolicy.getAclPermission());

        updateDef.addField(ClassPolicyTable.UpdateDate, classPolicy.getUpdateDate());
        updateDef.addField(ClassPolicyTable.UpdateByUserID, classPolicy.getUpdateByUserID());

        // Whether this inserts, updates or deletes is decided by persistDTO from the object's
        // state and the primary key.
        persistDTO(classPolicy, updateDef, ClassPolicyTable.PK_CLASSPOLICY);

        return classPolicy;
    }

    /**
     * Returns all classPolicies.
     *
     * @return Returns all classPolicies
     * @throws DataAccessException on error
     */
    public List<ClassPolicy> getAllClassPolicies() throws DataAccessException {
        QueryDef queryDef = new QueryDef(ClassPolicyTable.Table, getDbDriver());

        return getList(ClassPolicy.class, queryDef.getSelectSQL());
    }

    /**
     * Returns the ClassPolicy for the specified code and class.
     *
     * @param code  The ACL code
     * @param classKey The  class key
     *
     * @return Returns the ClassPolicy, or null if not found
     * @throws DataAccessException on error
     */
    public ClassPolicy getClassPolicyByCodeAndClass(int code, int classKey) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ClassPolicyTable.Table, getDbDriver());

        // Both filters narrow to at most the one policy a class can hold for an ACL code.
        queryDef.addParameter(ClassPolicyTable.ClassKey, classKey);
        queryDef.addParameter(ClassPolicyTable.ACLCode, code);

        return getDTO(ClassPolicy.class, queryDef.getSelectSQL());
    }

    /**
     * Deletes all class policies for the specified class key.
     *
     * @param classKey The class key
     * @throws DataAccessException on error
     */
    public void deleteClassPolicies(int classKey) throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(ClassPolicyTable.Table, getDbDriver());
        updateDef.addParameter(ClassPolicyTable.ClassKey, classKey);

        // Removes every policy row of the class in one statement; a class with no rows simply
        // deletes nothing.
        executeSql("Delete class policies", updateDef.getDeleteSQL());
    }

    /**
     * This will get the ClassPolicy records for the class, and construct a permission map
     *  based on those values. Records with an unknown ACL code are skipped.
     *
     * @param key The class key
     * @return Returns the permission map, empty if no records are defined for that class key.
     * @throws DataAccessException on error
     */
    public ValviZoPermissionMap getValviZoPermissionMapByClassKey(int key) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ClassPolicyTable.Table, getDbDriver());
        queryDef.addParameter(ClassPolicyTable.ClassKey, key);
        List<ClassPolicy> permissionList = getList(ClassPolicy.class, queryDef.getSelectSQL());
        ValviZoPermissionMap permissionMap = new ValviZoPermissionMap();

        // Codes that ACLCode does not recognise are dropped, so the map can hold fewer entries
        // than the table has rows.
        for (ClassPolicy classPolicy : permissionList) {
            ACLCode aclCode = ACLCode.getById(classPolicy.getAclCode());
            if (aclCode != null) {
                permissionMap.setPermission(aclCode, new ValviZoPermission(classPolicy.getAclPermission()));
            }
        }

        return permissionMap;
    }

    /**
     * Makes the stored policies of a class match the map: existing rows are updated or deleted,
     * and codes present only in the map are inserted.
     */
    public void savePermissionMap(int classKey, ValviZoPermissionMap permissionMap, String updateByUserId)
            throws DataAccessException {
        QueryDef queryDef = new QueryDef(ClassPolicyTable.Table, getDbDriver());
        queryDef.addParameter(ClassPolicyTable.ClassKey, classKey);
        List<ClassPolicy> permissionList = getList(ClassPolicy.class, queryDef.getSelectSQL());
        Map<ACLCode, String> updatedACLCodes = new HashMap<ACLCode, String>();

        //Set the values on what is already there
        for (ClassPolicy policy : permissionList) {
            // An unknown stored code gives a null ACLCode; the map is then asked for null, and any
            // row whose lookup returns null is deleted.
            ACLCode aclCode = ACLCode.getById(policy.getAclCode());

            ValviZoPermission perm = permissionMap.getPermission(aclCode);
            // A code absent from the map means the class no longer has that permission, so its row
            // is marked for deletion rather than kept.
            if (perm == null) {
                //remove the policy
                policy.setDeleted(true);
            } else {
                policy.setAclPermission(perm.getLevel());
            }

            policy.setUpdateByUserID(updateByUserId);
            policy.setUpdateDate(DateUtil.getCurrentTimestamp());

            // Each row is persisted on its own, so a failure partway leaves earlier rows already
            // written within this work unit.
            persist(policy);

            // Records codes already handled, whether updated or deleted, so the second loop never
            // inserts a duplicate row for them; only the keys are used.
            updatedACLCodes.put(aclCode, "");
        }

        //Add any new ones that didn't exist
        for (ACLCode aclCode : ACLCode.asList()) {

            //skip any that already existed before.
            if (updatedACLCodes.containsKey(aclCode)) {
                continue;
            }
            ValviZoPermission perm = permissionMap.getPermission(aclCode);

            // No permission in the map and no existing row means nothing to store for this code.
            if (perm == null) {
                //skip these
                continue;
            }

            // A new DTO with no key set, so persist inserts it as a fresh row.
            ClassPolicy policy = new ClassPolicy();

            policy.setClassKey(classKey);
            policy.setAclCode(aclCode.getId());
            policy.setAclPermission(perm.getLevel());

            policy.setUpdateByUserID(updateByUserId);
            policy.setUpdateDate(DateUtil.getCurrentTimestamp());

            persist(policy);
        }
    }
}
