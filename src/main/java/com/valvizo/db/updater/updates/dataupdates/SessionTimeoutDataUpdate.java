/*
 * Loads the system policy record and, when one exists, sets the admin session timeout to 60 and
 * the user session timeout to 30 before persisting it.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.value.SystemPolicy;

/**
 * Set the default session timeouts, one for Admin,
 * one for non-Admin users.
 */
public class SessionTimeoutDataUpdate extends BaseDataUpdate
{
	@Override
	public void performUpdate() throws Exception
	{
		SystemPolicyDataBean spdb = new SystemPolicyDataBean(getWorkUnit());
		SystemPolicy systemPolicy = spdb.getSystemPolicy();
		
		// With no policy record, the update changes nothing and raises no error.
		if (systemPolicy != null)
		{
			systemPolicy.setAdminSessionTimeout(60);
			systemPolicy.setUserSessionTimeout(30);
			spdb.persist(systemPolicy);
		}
	}
}
