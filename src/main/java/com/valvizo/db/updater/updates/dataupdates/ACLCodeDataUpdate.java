/*
 * Renumbers ACL codes on class policies. A code that is one of sixteen powers of two, from 16 to
 * 524288, becomes its exponent minus four. Policies with any other code are skipped. Each matching
 * policy is first persisted with its deleted flag set, then persisted again as a non-persistent,
 * undeleted policy carrying the new code.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.ClassPolicyDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.ClassPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACLCodeDataUpdate extends BaseDataUpdate {
	

	private final Map<Integer, Integer> aclCodeMap = new HashMap<Integer, Integer>();

	public ACLCodeDataUpdate() {
		aclCodeMap.put(16, 0);
		aclCodeMap.put(32, 1);
		aclCodeMap.put(64, 2);
		aclCodeMap.put(128, 3);
		aclCodeMap.put(256, 4);
		aclCodeMap.put(512, 5);
		aclCodeMap.put(1024, 6);
		aclCodeMap.put(2048, 7);
		aclCodeMap.put(4096, 8);
		aclCodeMap.put(8192, 9);
		aclCodeMap.put(16384, 10);
		aclCodeMap.put(32768, 11);
		aclCodeMap.put(65536, 12);
		aclCodeMap.put(131072, 13);
		aclCodeMap.put(262144, 14);
		aclCodeMap.put(524288, 15);
	}

	@Override
	public void performUpdate() throws Exception {
		final SqlWorkUnit sqlWorkUnit = getWorkUnit();
		final ClassPolicyDataBean classPolicyDataBean = new ClassPolicyDataBean(
		        sqlWorkUnit);
		final List<ClassPolicy> policies = classPolicyDataBean
		        .getAllClassPolicies();

		for (final ClassPolicy policy : policies) {
			if (!aclCodeMap.containsKey(policy.getAclCode())) {
				continue;
			}

			// For a code of 1024 (two to the tenth) the map yields 6. The lookup cannot return
			// null because the key was checked just above.
			final int newACLCode = aclCodeMap.get(policy.getAclCode())
			        .intValue();
			policy.setDeleted(true);
			classPolicyDataBean.persist(policy);
			policy.setDeleted(false);
			policy.setPersistent(false);
			policy.setAclCode(newACLCode);
			classPolicyDataBean.persist(policy);
		}
	}
}
