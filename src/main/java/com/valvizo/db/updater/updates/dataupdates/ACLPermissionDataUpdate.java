/*
 * Converts old ACL permission values on class policies into sums of ACLPermission ids: 0 becomes
 * NONE, 1 becomes READ, 3 becomes READ plus WRITE, and 7 becomes READ plus WRITE plus GRANT. Any
 * other value is left as it is, and each matching policy is persisted once in place.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.ClassPolicyDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLPermission;
import com.valvizo.value.ClassPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACLPermissionDataUpdate extends BaseDataUpdate {

	private Map<Integer, Integer> aclPermissionMap = new HashMap<Integer, Integer>();

	public ACLPermissionDataUpdate() {
		aclPermissionMap.put(0, ACLPermission.NONE.getId());
		aclPermissionMap.put(1, ACLPermission.READ.getId());
		aclPermissionMap.put(3, ACLPermission.READ.getId()
		        + ACLPermission.WRITE.getId());
		aclPermissionMap.put(7, ACLPermission.READ.getId()
		        + ACLPermission.WRITE.getId() + ACLPermission.GRANT.getId());
	}

	@Override
	public void performUpdate() throws Exception {
		final SqlWorkUnit sqlWorkUnit = getWorkUnit();
		final ClassPolicyDataBean classPolicyDataBean = new ClassPolicyDataBean(
		        sqlWorkUnit);
		final List<ClassPolicy> policies = classPolicyDataBean
		        .getAllClassPolicies();

		// Each policy is looked up once per run, so a new value that happens to equal an old key
		// is not converted again within the same run.
		for (final ClassPolicy policy : policies) {
			if (!aclPermissionMap.containsKey(policy.getAclPermission())) {
				continue;
			}

			final int newACLPermissionValue = aclPermissionMap.get(
			        policy.getAclPermission()).intValue();
			policy.setAclPermission(newACLPermissionValue);
			classPolicyDataBean.persist(policy);
		}
	}
}
