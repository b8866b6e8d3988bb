/*
 * Keeps the admin class keys allowed on one ACL entity in sync with a requested list, and answers
 * whether a user may reach that entity. Saving compares the stored keys with the new list inside
 * one new work unit. It writes delete entries for keys that were dropped and new entries for keys
 * that were added. Access checks let system admins through; for everyone else they match the
 * user's admin class keys against the stored list, and an empty stored list grants access to all.
 */
package com.valvizo.acl;

import com.valvizo.databean.ACLPermissionDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLEntityType;
import com.valvizo.value.ACLPermissionEntry;

import java.util.ArrayList;
import java.util.List;

public class ACLPermissionManager {

	/**
	 * Example: stored [1,2,3] and requested [2,4] give deletes for 1 and 3, leave 2 untouched and
	 * insert 4. A null list deletes every stored key and inserts nothing.
	 */
	public void saveACLPermissions(ACLEntityType entityType, int entityKey,List<Integer>allowedClassKeys)throws DataAccessException {
		SqlWorkUnit sqlWorkUnit=SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			ACLPermissionDataBean aclPermissionDataBean=new ACLPermissionDataBean(sqlWorkUnit);
			List<Integer> prevAllowedClassKeys=aclPermissionDataBean.getAllowedClassKeys(entityType, entityKey);
			List<Integer> skipUpdateClassKeys=new ArrayList<Integer>();
			for(int adminClassKey:prevAllowedClassKeys){
				if(allowedClassKeys==null || !allowedClassKeys.contains(adminClassKey)){
					ACLPermissionEntry permEntry=new ACLPermissionEntry();
					permEntry.setAdminClassKey(adminClassKey);
					permEntry.setEntityKey(entityKey);
					permEntry.setEntityType(entityType);
					permEntry.setPersistent(true);
					permEntry.setDeleted(true);
					aclPermissionDataBean.persist(permEntry);
				}else{
					skipUpdateClassKeys.add(adminClassKey);
				}
			}
			
			if(allowedClassKeys!=null){
				for(int adminClassKey:allowedClassKeys){
					if(skipUpdateClassKeys.contains(adminClassKey))continue;
					ACLPermissionEntry permEntry=new ACLPermissionEntry();
					permEntry.setAdminClassKey(adminClassKey);
					permEntry.setEntityType(entityType);
					permEntry.setEntityKey(entityKey);
					aclPermissionDataBean.persist(permEntry);
				}
			}

		}finally{
			// end runs in finally, so the work unit opened above is closed even when a persist
			// throws.
			sqlWorkUnit.end();
		}
		
	}

	public boolean hasAccess(ACLEntityType entityType,int entityKey,ValviZoUserToken userToken)throws DataAccessException{
		if(userToken.getMembership().isSysAdmin()){
			return true;
		}
		return hasACLPermission(entityType, entityKey, userToken.getMembership().getAdminClassKeys());
				
	}

	private boolean hasACLPermission(ACLEntityType entityType,int entityKey,List<Integer> adminClassKeyList)throws DataAccessException{
		ACLPermissionDataBean aclPermissionDataBean=new ACLPermissionDataBean();
		List<Integer> allowedClassKeys=aclPermissionDataBean.getAllowedClassKeys(entityType, entityKey);
		if(allowedClassKeys.size()==0){
			return true;
		}
		
		for(Integer adminClassKey:adminClassKeyList){
			if(allowedClassKeys.contains(adminClassKey)){
				return true;
			}
		}
		return false;
		
	}
	
	
	
}
