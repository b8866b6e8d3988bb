/*
 * Maintains which user class keys are allowed on one print queue, identified by a server key plus
 * a queue key, and checks admin access to that queue. Saving reads the current keys from the print
 * queue ACL cache rather than through the data bean. Then, in one new work unit, it writes delete
 * entries for keys missing from the new list and new entries for added keys. Access checks read
 * the same cache.
 */
package com.valvizo.acl;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.PrintQueueACLDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.PrintQueueACLEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrintQueueACLManager {

	
	public void saveACLPermissions(int printServerKey, int printQueueKey,List<Integer>allowedClassKeys)throws DataAccessException {
		SqlWorkUnit sqlWorkUnit=SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			PrintQueueACLDataBean printQueueACLDataBean=new PrintQueueACLDataBean(sqlWorkUnit);
			// Copying into a local HashSet means the loop below walks this copy rather than the
			// cached set.
			Set<Integer> prevAllowedClassKeys=new HashSet<Integer>();
			prevAllowedClassKeys.addAll(CacheManager.getPrintQueueACLCache().getPrintQueueACLSet(QueueKeyUtil.getQueueKey(printServerKey, printQueueKey)));
			List<Integer> skipUpdateClassKeys=new ArrayList<Integer>();
			for(int userClassKey:prevAllowedClassKeys){
				// A null list deletes nothing here, unlike the entity ACL save. Every cached key
				// goes to the skip list and the insert loop is bypassed, so the queue's keys stay
				// as they were.
				if(allowedClassKeys!=null && !allowedClassKeys.contains(userClassKey)){
					PrintQueueACLEntry permEntry=new PrintQueueACLEntry();
					permEntry.setUserClassKey(userClassKey);
					permEntry.setPrintServerKey(printServerKey);
					permEntry.setPrintQueueKey(printQueueKey);
					permEntry.setPersistent(true);
					permEntry.setDeleted(true);
					printQueueACLDataBean.persist(permEntry);
				}else{
					skipUpdateClassKeys.add(userClassKey);
				}
			}
			
			if(allowedClassKeys!=null){
				for(int userClassKey:allowedClassKeys){
					if(skipUpdateClassKeys.contains(userClassKey))continue;
					PrintQueueACLEntry permEntry=new PrintQueueACLEntry();
					permEntry.setUserClassKey(userClassKey);
					permEntry.setPrintServerKey(printServerKey);
					permEntry.setPrintQueueKey(printQueueKey);
					printQueueACLDataBean.persist(permEntry);
				}
			}

		}finally{
			sqlWorkUnit.end();
		}
		
	}

	public boolean hasAdminAccess(int serverKey,int queueKey,ValviZoUserToken userToken)throws DataAccessException{
		if(userToken.getMembership().isSysAdmin()){
			return true;
		}
		return hasACLPermission(serverKey, queueKey, userToken.getMembership().getAdminClassKeys());
				
	}

	private boolean hasACLPermission(int serverKey,int queueKey,List<Integer> classKeyList)throws DataAccessException{
		Set<Integer> allowedClassKeys=CacheManager.getPrintQueueACLCache().getPrintQueueACLSet(QueueKeyUtil.getQueueKey(serverKey, queueKey));
		// An empty cached set means no restriction, so any caller passes. Otherwise a single
		// shared key is enough.
		if(allowedClassKeys.size()==0){
			return true;
		}
		
		for(Integer adminClassKey:classKeyList){
			if(allowedClassKeys.contains(adminClassKey)){
				return true;
			}
		}
		return false;
		
	}
}
