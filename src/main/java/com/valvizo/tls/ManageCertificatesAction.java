/*
 * Serves the certificate list page. It records the view in the session, puts the server
 * certificate chain, the trust store's certificate descriptions, the trust store path and its
 * writeable flag into the request, and returns the manage view.
 */
package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;

/**
 * Lists the certificate chain the TLS ports serve and the trusted CA certificates, from which the
 * certificate wizards start.
 */
public class ManageCertificatesAction extends TLSBaseAction {

	/**
	 * Viewing needs read access to the system policy, as the menu entry does.
	 */
	@Override
	public boolean authorize() {
		// Without a logged-in token the check returns false before the membership is touched.
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		return token != null && token.getMembership().isAdmin()
				&& token.getMembership().hasReadAccess(ACLCode.SYSTEM_POLICY);
	}

	public boolean validate() {
		return true;
	}

	public Dispatchable execute() {
		getWebContext().getSession().rememberView(getActionURI(getClass()), "TLS Certificates");
		try {
			// The two stores are read in separate try blocks. If one fails, the other's attribute
			// is still set, and the failure only adds a negative message.
			KeyStoreManager keyStore = openServerKeyStore();
			// KeyStore.getCertificateChain returns null when the configured alias has no key
			// entry, and that null becomes the attribute.
			getWebRequestData().setAttribute("serverCertificateChain",
					keyStore.getKeyStore().getCertificateChain(SystemProperties.getInstance().getTLSKeyAlias()));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to read the server keystore: " + ex.getMessage(), ex);
		}
		try {
			getWebRequestData().setAttribute("trustedCertificates", openTrustStore().getCertificateDescriptions());
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to read the trusted certificates: " + ex.getMessage(), ex);
		}
		getWebRequestData().setAttribute("trustStorePath", TLSCertificateUtil.getCACertsPath());
		getWebRequestData().setAttribute("trustStoreWriteable", TLSCertificateUtil.isCACertsWriteable());
		return WebView.tlsCertsManageView;
	}
}
