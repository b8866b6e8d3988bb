package com.valvizo.connector.authentication.external;

import com.valvizo.connector.authentication.AuthenticationPluginBase;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.system.SystemProperties;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.ValviZoUser;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.SshEventAdapter;
import com.sshtools.j2ssh.authentication.KBIAuthenticationClient;
import com.sshtools.j2ssh.authentication.KBIPrompt;
import com.sshtools.j2ssh.authentication.KBIRequestHandler;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.authentication.SshAuthenticationClient;
import com.sshtools.j2ssh.configuration.ConfigurationLoader;
import com.sshtools.j2ssh.configuration.SshConnectionProperties;
import com.sshtools.j2ssh.transport.HostKeyVerification;
import com.sshtools.j2ssh.transport.TransportProtocol;
import com.sshtools.j2ssh.transport.TransportProtocolException;
import com.sshtools.j2ssh.transport.publickey.SshPublicKey;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates users by opening an SSH session to the server named in the ExternalAuth settings;
 * no user record is read from that server.
 */
public class ExternalSSHAuthenticationPlugin extends AuthenticationPluginBase {

	private static final Logger log = LoggerFactory.getLogger(ExternalSSHAuthenticationPlugin.class);

	private ExternalAuth external = null;

	/**Creates a new instance of ExternalSSHAuthenticationPlugin */
	public ExternalSSHAuthenticationPlugin() {
		
	}

	public void setExternalAuth(ExternalAuth externalAuth){
		this.external = externalAuth;
	}

    /**
     * Overwrites any settings given to setExternalAuth, so whichever setter runs last wins.
     */
    public void setAuthSettingID( int authSettingID ) throws Exception {

      this.external = ConnectorToGTXClientBean.getInstance().getExternalAuth(authSettingID);

    }

	/**Authenticate a user who uses swipe flow
	 * @param loginRequestToken holds information from the user that is used to create this object to be used for authentication.
	 * @return the full user account
	 * @throws Exception
	 */
	@Override
	protected ValviZoUserToken cardSwipeLogin(LoginRequestToken loginRequestToken) throws Exception {
		// Card swipe has no SSH equivalent, so this flow always fails.
		throw new AppException("Attempting a Card Swipe Login with an SSH Authenticator.");
	}

	/**Authenticate a standard user.
	 * @param loginRequestToken holds information from the user that is used to create this object to be used for authentication.
	 * @return the full user account.
	 * @throws Exception
	 */
	@Override
	public ValviZoUserToken standardLogin(LoginRequestToken loginRequestToken) throws Exception {
		if(this.external!=null){
			final String sshHost = this.external.getServer();

			// initialize the ssh config
			ConfigurationLoader.initialize(false);
			// The SSH configuration is set up before the client is created, using the application
			// home directory.
			ConfigurationLoader.setHomeDirectory(SystemProperties.getHomeDirectory().getAbsolutePath());
			
			SshClient ssh = new SshClient();

			HostKeyVerification hkverify = null;
			log.debug("Using non-interactive host key verification (behavior = Accept and log)");
			// verifyHost always returns true, so every server key is accepted; the other callbacks
			// only log.
			hkverify = new HostKeyVerification() {
						public boolean verifyHost(String host, SshPublicKey sshPublicKey) throws TransportProtocolException {
							log.debug("Accepting key for host " + host + ": " + sshPublicKey.getFingerprint());
							return true;
						}

						public void onUnknownHost(String host, String fingerprint) {
							log.debug("Accepting key for unknown host " + host + ": " + fingerprint);
						}

						public void onHostKeyMismatch(String host, String knownFingerprint, String newFingerprint) {
							log.debug("Host key mismatch!  Host " + host + " known by " + knownFingerprint + " now sends " + newFingerprint);
						}

						public void onDeniedHost(String host) {
							log.debug("Denying key for host " + host);
						}
					};

			ssh.addEventHandler( new SshEventAdapter()	{
					public void onSocketTimeout(TransportProtocol transportProtocol)
					{
						log.info("SSH Socket Timeout");
						super.onSocketTimeout(transportProtocol);
						
					}
					public void onDisconnect(TransportProtocol transportProtocol)
					{
						log.debug("SSH Disconnect: " + transportProtocol.getState().getDisconnectReason());
						super.onDisconnect(transportProtocol);
					}
					public void onConnected(TransportProtocol transportProtocol)
					{
						super.onConnected(transportProtocol);
					}
					public void onAuthenticationComplete()
					{
						super.onAuthenticationComplete();
					}
			} );

			SshConnectionProperties properties = new SshConnectionProperties();
			properties.setHost(sshHost);
			// The port is fixed at 22; the settings supply only the host.
			int sshPort = 22;
			properties.setPort(sshPort);

			// These are preferences offered in negotiation with the server.
			properties.setPrefCSEncryption("blowfish-cbc");
			properties.setPrefSCEncryption("blowfish-cbc");
			properties.setPrefCSMac("hmac-sha1");
			properties.setPrefSCMac("hmac-sha1");
			properties.setPrefPublicKey("ssh-rsa");
			properties.setPrefSCComp("none");
			properties.setPrefCSComp("none");

			ssh.connect(properties, hkverify);
			if (ssh.isConnected()) {
				log.debug("SSH connected: remote is " + ssh.getServerId());
			}

			// Only 4 counts as success below; any other value is logged and null is returned.
			int result = 2;
			try
			{
				// Start the authentication for a user
				// Negotiate the authentication method to use by obtaining a list
				// of the supported methods
				List<String> authMethods = ssh.getAvailableAuthMethods(loginRequestToken.getUsername());
	
				SshAuthenticationClient authClient = null;
	
				// If password is supported use that authentication client,
				// otherwise fall back to keyboard interactive. The user shouldnt
				// care how the server authenticates the user so we just pick an
				// authentication mechanism we support.
				if (authMethods.contains("password"))
				{
					// The password authentication method is supported, so we
					// use it
					PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
					// Password auth is chosen whenever the server lists it, even if
					// keyboard-interactive is also offered.
					pwd.setUsername(loginRequestToken.getUsername());
					pwd.setPassword(loginRequestToken.getPassword());
					authClient = pwd;
				}
				else if (authMethods.contains("keyboard-interactive"))
				{
					// The keyboard interactive method is supported so we use
					// this, answering a password prompt with the user's password.
					KBIAuthenticationClient pwd = new KBIAuthenticationClient();
					pwd.setUsername(loginRequestToken.getUsername());
					pwd.setKBIRequestHandler(new KBIRequestHandler()
					{
						public void showPrompts(String name, String instruction,
							KBIPrompt[] prompts)
						{
							// If the first prompt asks for a password, answer it
							// with the user's password
							if (prompts != null && prompts.length > 0 &&
								prompts[0].getPrompt().toLowerCase().startsWith("password")) {
									// Only the first prompt is answered, and only when it starts
									// with "password" in any case; other prompts stay unanswered
									// and the server rejects the login.
									prompts[0].setResponse(loginRequestToken.getPassword());
							}
							// no passwd? then later on the authentication will fail
						}
	
					});
					authClient = pwd;
				}
				else
				{
					// There are no supported authentication methods
					throw new AppException("No supported SSH authentication methods: password or keyboard-interactive");
				}
	
				// Try the authentication
				result = ssh.authenticate(authClient);
			} finally {
				// The session is closed whether authentication succeeds, fails or throws, so
				// result is read only after disconnecting.
				ssh.disconnect(); ssh = null;
			}
	
			if (result == 4)
			{
				// Login success
	       	ValviZoUserToken secureUser = new ValviZoUserToken(new ValviZoUser());
	        	ValviZoUser valviZoUser = secureUser.getValviZoUser();
	        	valviZoUser.setAccountID(loginRequestToken.getUsername());
	        	valviZoUser.setActive(true);
	        	// The submitted password is kept only as its MD5Base64 encoding.
	        	valviZoUser.setPassword(MD5Base64.encode(loginRequestToken.getPassword()));
	        
				return secureUser;
			}
			else {
				String errMsg = "Login failed (SSH error " + result + ')';
				// A failed login returns null instead of throwing; only missing settings or an
				// unusable server throw.
				log.warn(errMsg);
			}
		} else {
			throw new AppException("No external authorization settings found.");
		}
		return null;
	}
	
	/**Get a List of class keys that this user will belong to.
	 * @return the classes that the external user will belong to.
	 */
	@Override
	public List<Integer> getExternalClassMembership() {
		// Every SSH user gets exactly one class, the default from the settings.
		List<Integer> classKeys = new ArrayList<Integer>();
		classKeys.add( this.external.getDefaultClassKey() );
		return classKeys;
	}

	@Override
	public boolean isAccountIDInUse(String accountID) throws Exception {
		// Always false, so account IDs are never reported as taken.
		return false;
	}

	@Override
	public ValviZoUserToken createUser(LoginRequestToken loginRequestToken) throws Exception {
		// Accounts must already exist on the SSH server; none are created here.
		throw new AppException("Create User is unsupported by the SSH Authentication Plugin.");
	}
}
