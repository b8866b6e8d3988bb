package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.SystemProperties;
import com.valvizo.validator.Validator;

import java.io.File;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Replaces the key and certificate the TLS ports serve with a new self-signed one, named from the
 * form. The TLS ports take it up when the server restarts.
 */
public class TLSCreateSelfSignedWizard extends TLSBaseAction {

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
			return WebView.tlsCreateSelfSignedView;
		}
		SystemProperties sysProps = SystemProperties.getInstance();
		try {
			X500Name name = getDNFromPage();
			CertificateCreationParameters ccp = DefaultCertificateGenerator.newCertificateCreationParameters();
			ccp.setIssuerDN(name);
			ccp.setSubjectDN(name);
			TLSCertificateUtil.createSelfSignedCertificate(new File(sysProps.getGTXTLSKeystoreFilename()),
					sysProps.getTLSKeystorePassword(), sysProps.getTLSKeyAlias(), sysProps.getTLSKeyPassword(), ccp);
			getActionMessage().addToPositiveContent("A self-signed certificate for " + name
					+ " has been created. Restart the server to use the new TLS certificate.");
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to create the certificate: " + ex.getMessage(), ex);
			return WebView.tlsCreateSelfSignedView;
		}
		return manage();
	}
}
