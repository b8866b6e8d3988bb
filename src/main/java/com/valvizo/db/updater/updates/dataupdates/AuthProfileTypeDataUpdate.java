/*
 * Sets the profile type of every existing auth profile to standard authentication, flags each one
 * as modified, and persists it through a single data bean on the update's work unit. With no
 * profiles, nothing is written.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AuthProfileType;
import com.valvizo.value.AuthProfile;

import java.util.List;

public class AuthProfileTypeDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {
		final SqlWorkUnit sqlWorkUnit = getWorkUnit();
		final AuthProfileDataBean authProfileDataBean = new AuthProfileDataBean(
		        sqlWorkUnit);
		final List<AuthProfile> authProfiles = authProfileDataBean
		        .getAllAuthProfiles();

		for (final AuthProfile authProfile : authProfiles) {
			authProfile.setProfileType(AuthProfileType.StandardAuth);
			authProfile.setModified(true);
			authProfileDataBean.persist(authProfile);
		}
	}

}
