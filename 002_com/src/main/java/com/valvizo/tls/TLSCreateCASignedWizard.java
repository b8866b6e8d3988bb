package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.SystemProperties;
import com.valvizo.validator.Validator;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Makes a new key pair for the TLS ports, named from the form, and shows its certificate signing
 * request for a Certificate Authority. Until the signed certificate is imported
 * (TLSImportCASignedWizard) the key carries a self-signed certificate.
 */
public class TLSCreateCASignedWizard extends TLSBaseAction {

	public boolean validate() {
		if (!isNextPressed())
			return true;
		Validator validator = new Validator();
		validator.checkRequired(getWebRequestData().getParameter("hostname"), "Host name");
		return checkValidator(validator);
	}

	public Dispatchable execute() {
		if (isCancelPressed())
			return manage();
		if (!isNextPressed()) {
			setDNDefaults();
			return WebView.tlsCreateCASignedView;
		}
		SystemProperties sysProps = SystemProperties.getInstance();
		try {
			X500Name name = getDNFromPage();
			CertificateCreationParameters ccp = DefaultCertificateGenerator.newCertificateCreationParameters();
			ccp.setIssuerDN(name);
			ccp.setSubjectDN(name);
			TLSCertificateUtil.createSelfSignedCertificate(new File(sysProps.getGTXTLSKeystoreFilename()),
					sysProps.getTLSKeystorePassword(), sysProps.getTLSKeyAlias(), sysProps.getTLSKeyPassword(), ccp);
			KeyStoreManager keyStore = openServerKeyStore();
			getWebRequestData().setAttribute("signingRequest", TLSCertificateUtil.createSigningRequest(
					(X509Certificate) keyStore.getCertificate(sysProps.getTLSKeyAlias()),
					(PrivateKey) keyStore.getKey(sysProps.getTLSKeyAlias(), sysProps.getTLSKeyPassword().toCharArray())));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to create the signing request: " + ex.getMessage(), ex);
			return WebView.tlsCreateCASignedView;
		}
		return WebView.tlsShowSigningRequestView;
	}
}
