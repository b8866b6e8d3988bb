package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.SystemProperties;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Shows a new certificate signing request for the key the TLS ports already serve, so that a
 * Certificate Authority can renew its certificate; the renewed certificate is imported with
 * TLSImportCASignedWizard.
 */
public class TLSRenewCASignedWizard extends TLSBaseAction {

	public boolean validate() {
		return true;
	}

	public Dispatchable execute() {
		SystemProperties sysProps = SystemProperties.getInstance();
		try {
			KeyStoreManager keyStore = openServerKeyStore();
			getWebRequestData().setAttribute("signingRequest", TLSCertificateUtil.createSigningRequest(
					(X509Certificate) keyStore.getCertificate(sysProps.getTLSKeyAlias()),
					(PrivateKey) keyStore.getKey(sysProps.getTLSKeyAlias(), sysProps.getTLSKeyPassword().toCharArray())));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to create the signing request: " + ex.getMessage(), ex);
			return manage();
		}
		return WebView.tlsShowSigningRequestView;
	}
}
