package com.valvizo.connector.authentication.nds;

import com.valvizo.connector.authentication.AuthenticationPluginBase;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.NDSAuth;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;
import com.novell.java.security.Authenticator;
import com.novell.java.security.Identity;
import com.novell.java.security.IdentityScope;
import com.novell.java.security.KeyManagementException;
import com.novell.java.security.LoginException;
import com.novell.java.security.LogoutException;
import com.novell.service.security.NdsIdentity;
import com.novell.service.security.NdsIdentityScope;
import com.novell.service.security.NdsPasswordIdentity;
import com.novell.service.security.Password;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**This class provides NDS functionality for the connector.
 */
public class  NDSAuthenticationPlugin extends AuthenticationPluginBase {

	/**
	 * These fields are overwritten on every standardLogin call and read later by buildNdsIdentity
	 * and logout, so one instance holds the state of the latest login only.
	 */
	private static final Logger log = LoggerFactory.getLogger(NDSAuthenticationPlugin.class);

	private String username, orgunit, organization, tree;
	private NdsPasswordIdentity ndsPasswordIdentity = null;
	private NDSAuth ndsSetting = null;

	/**Construct an instance of an NDS Authentication Plugin.
	 */
	public NDSAuthenticationPlugin() {
		
	}

    /**
     * Loads the settings from GTX by id. Whichever of this or setNDSAuth runs last decides the
     * settings used.
     */
    public void setAuthSettingID( int authSettingID ) throws Exception {

      this.ndsSetting = ConnectorToGTXClientBean.getInstance().getNDSAuth(authSettingID);

    }

	public void setNDSAuth(NDSAuth ndsSetting) {
		this.ndsSetting = ndsSetting;
	}

	/**Authenticate a user who uses swipe flow
	 * @param loginRequestToken holds information from the user that is used to create this object to be used for authentication.
	 * @return the full user account
	 * @throws Exception
	 */
	@Override
	protected ValviZoUserToken cardSwipeLogin(final LoginRequestToken loginRequestToken) throws Exception {
		// Card swipe is not supported by NDS, so this always fails instead of returning a user.
		throw new AppException("Attempting a Card Swipe Login with an NDS Authenticator.");
	}
	
	/**Authenticate a standard user.
	 * @param loginRequestToken holds information from the user that is used to create this object to be used for authentication.
	 * @return the full user account.
	 * @throws Exception
	 */
	@Override
	protected ValviZoUserToken standardLogin(final LoginRequestToken loginRequestToken) throws Exception {
		
		// Missing settings give a null token rather than an exception.
		if(this.ndsSetting==null){
			this.log.error("No NDS Settings found.");
			return null;
		}
		
		// These must be set before createNDSPasswordIdentity, because buildNdsIdentity reads them
		// to form the user's context.
		this.tree = this.ndsSetting.getTree();
		this.organization = this.ndsSetting.getOrganization();
		this.orgunit = this.ndsSetting.getOrgUnit();
		this.username = loginRequestToken.getUsername();

		log.debug("NDS auth - Tree: " + this.tree + " Org: " + this.organization + " OrgUnit: " + this.orgunit + " User: " + this.username);

		// Null means building the identity threw; the cause was logged in
		// createNDSPasswordIdentity.
		ndsPasswordIdentity = createNDSPasswordIdentity();
		if (ndsPasswordIdentity == null) {
			throw new AppException("External auth with NDS could not build the user identity.");
		}
		// Perform login using the NDS identity
		try
		{
			// A wrong password surfaces as a LoginException. A LogoutException from the following
			// logout is not caught here and leaves the method as is.
			login(loginRequestToken.getPassword());
			logout();	// the login session is only used to verify the credentials

			// auth succeeds
			ValviZoUser valviZoUser = new ValviZoUser();
			valviZoUser.setAccountID(this.username);
			valviZoUser.setActive(true);
			// The returned user carries the MD5Base64 encoding of the password, not the plain
			// text.
			valviZoUser.setPassword(MD5Base64.encode(loginRequestToken.getPassword()));
			return new ValviZoUserToken(valviZoUser);
		}
		catch ( LoginException e )
		{
			throw new AppException("External auth with NDS caused error: " + e.getMessage(), e);
		}
	}

	/**Get a List of class keys that this user will belong to.
	 * @return the classes that the external user will belong to.
	 */
	@Override
	public List<Integer> getExternalClassMembership() {
		List<Integer> classKeys = new ArrayList<Integer>();
		// Always exactly one key, the default class of the settings. Settings must have been set
		// first.
		classKeys.add( this.ndsSetting.getDefaultClassKey() );
		return classKeys;
	}

	/**
	 * The password is put on the shared identity, which logout later uses to end the same session.
	 */
	private void login(String passwd) throws LoginException {

		Password myPassword = new Password(passwd);
		ndsPasswordIdentity.setPassword(myPassword);

		Authenticator.login(ndsPasswordIdentity);

	}

	/**
	 * Any Throwable while building is logged and turned into null, which standardLogin reports as
	 * an AppException.
	 */
	private NdsPasswordIdentity createNDSPasswordIdentity() {

		try
		{
			Identity identity = null;

			identity = buildNdsIdentity();

				ndsPasswordIdentity = new NdsPasswordIdentity (identity);
		}
		catch ( java.lang.Throwable e )
		{
			log.error("createNDSIdentity() threw: " + e.toString(), e);
			ndsPasswordIdentity = null;
		}

		return ndsPasswordIdentity;
	}

	/**
	 * Builds the chain root domain, tree, organization, org unit, user. With tree T, organization
	 * O, unit U and user u, the identity is u in U in O in T.
	 */
	private Identity buildNdsIdentity() throws KeyManagementException {
		IdentityScope administrativeDomain = new NdsIdentityScope();
		IdentityScope treeScope = new NdsIdentityScope(this.tree, administrativeDomain);
		IdentityScope organizationScope = new NdsIdentityScope(this.organization, treeScope);
		IdentityScope orgunitScope = new NdsIdentityScope(this.orgunit, organizationScope);
		return new NdsIdentity(this.username, orgunitScope);
	}

	private void logout() throws LogoutException {
		boolean success = true;

		Authenticator.logout(ndsPasswordIdentity);
	}

	@Override
	public boolean isAccountIDInUse(String accountID) throws Exception {
		// Always false, so any account id counts as free.
		return false;
	}

	@Override
	public ValviZoUserToken createUser(LoginRequestToken loginRequestToken) throws Exception {
		// NDS accounts cannot be created through this plugin.
		throw new AppException("Create User is unsupported by the NDS Authentication Plugin.");
	}
}
