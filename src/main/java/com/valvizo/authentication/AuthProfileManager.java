/*
 * Picks the ordered authenticator profiles for a login, and saves auth configurations together
 * with their profile records. Each persistWithAuthProfile overload persists the specific auth
 * record first, copies its key into the profile's auth key, then persists the profile. Both writes
 * go through data beans that share one new work unit. Converting a profile type notifies the data
 * bean that the profile's order slot is leaving its old type, resets the order to zero and stores
 * the new type. On DataAccessException each write method calls rollbackOnEnd and rethrows, and the
 * unit is still ended in finally.
 */
package com.valvizo.authentication;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.ExternalAuthDataBean;
import com.valvizo.databean.LDAPDataBean;
import com.valvizo.databean.NDSAuthDataBean;
import com.valvizo.databean.NetZComAuthDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AuthProfileType;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.LDAP;
import com.valvizo.value.NDSAuth;
import com.valvizo.value.NetZComAuth;

import java.util.List;

public class AuthProfileManager {

	public List<AuthProfile> getAuthenticators(LoginRequestToken loginRequestToken)throws DataAccessException{
		
		// Card swipe logins get only the active swipe-only profiles, and every other login gets
		// the active standard ones, in the order the data bean returns them.
		if(loginRequestToken.isCardSwipe()){
			return new AuthProfileDataBean().getActiveOrderedList(AuthProfileType.SwipeOnlyAuth);
		}else{
			return new AuthProfileDataBean().getActiveOrderedList(AuthProfileType.StandardAuth);
		}
	}
	
	public LDAP persistWithAuthProfile(LDAP ldap,AuthProfile authProfile)throws DataAccessException{
		
		SqlWorkUnit wu = SqlWorkUnit.requiresNew();
		try {
			wu.begin();
			LDAPDataBean ldapDataBean = new LDAPDataBean(wu);
			AuthProfileDataBean authDataBean = new AuthProfileDataBean(wu);
			ldap = ldapDataBean.persist(ldap);
			// The profile is persisted after the LDAP row because it needs the key from the object
			// that persist returned. That reassigned ldap is also what the caller gets back.
			authProfile.setAuthKey(ldap.getKey());
			authDataBean.persist(authProfile);
		} 
		
		catch (DataAccessException ex) {
			wu.rollbackOnEnd();
			throw ex;
		} finally {
			wu.end();
		}
		return ldap;
	}
	
	public AuthProfile convertAuthProfileType(AuthProfile authProfile,AuthProfileType newProfileType)throws DataAccessException{
		
		SqlWorkUnit wu = SqlWorkUnit.requiresNew();
		try {
			wu.begin();
			AuthProfileDataBean authDataBean = new AuthProfileDataBean(wu);
			// The old order and type are read before they are overwritten, so the removal notice
			// names the slot the profile is leaving.
			authDataBean.notifyOrderRemoved(authProfile.getOrder(),authProfile.getProfileType());
			authProfile.setOrder(0);
			authProfile.setProfileType(newProfileType);
			authDataBean.persist(authProfile);
		} 
		
		catch (DataAccessException ex) {
			wu.rollbackOnEnd();
			throw ex;
		} finally {
			wu.end();
		}
		return authProfile;
	}
	
	public ExternalAuth persistWithAuthProfile(ExternalAuth extAuth,AuthProfile authProfile)throws DataAccessException{
		
		SqlWorkUnit wu = SqlWorkUnit.requiresNew();
		try {
			wu.begin();
			ExternalAuthDataBean authDataBean = new ExternalAuthDataBean(wu);
			AuthProfileDataBean authProfileDataBean = new AuthProfileDataBean(wu);
			extAuth = authDataBean.persist(extAuth);
			authProfile.setAuthKey(extAuth.getKey());
			authProfileDataBean.persist(authProfile);
		} 
		
		catch (DataAccessException ex) {
			wu.rollbackOnEnd();
			throw ex;
		} finally {
			wu.end();
		}
		return extAuth;
	}
	
	public NDSAuth persistWithAuthProfile(NDSAuth ndsAuth,AuthProfile authProfile)throws DataAccessException{
		
		SqlWorkUnit wu = SqlWorkUnit.requiresNew();
		try {
			wu.begin();
			NDSAuthDataBean authDataBean = new NDSAuthDataBean(wu);
			AuthProfileDataBean authProfileDataBean = new AuthProfileDataBean(wu);
			ndsAuth = authDataBean.persist(ndsAuth);
			authProfile.setAuthKey(ndsAuth.getKey());
			authProfileDataBean.persist(authProfile);
		} 
		
		catch (DataAccessException ex) {
			wu.rollbackOnEnd();
			throw ex;
		} finally {
			wu.end();
		}
		return ndsAuth;
	}

	
	/**
	 * Follows the same persist-then-link order as the LDAP overload, here for NetZCom records.
	 */
	public NetZComAuth persistWithAuthProfile(NetZComAuth netZenAuth,AuthProfile authProfile)throws DataAccessException{
		
		SqlWorkUnit wu = SqlWorkUnit.requiresNew();
		try {
			wu.begin();
			NetZComAuthDataBean authDataBean = new NetZComAuthDataBean(wu);
			AuthProfileDataBean authProfileDataBean = new AuthProfileDataBean(wu);
			netZenAuth = authDataBean.persist(netZenAuth);
			authProfile.setAuthKey(netZenAuth.getKey());
			authProfileDataBean.persist(authProfile);
		} 
		
		catch (DataAccessException ex) {
			wu.rollbackOnEnd();
			throw ex;
		} finally {
			wu.end();
		}
		return netZenAuth;
	}
}
