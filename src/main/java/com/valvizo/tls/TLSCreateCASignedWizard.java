package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

/**
 * Makes a new key pair for the TLS ports, named from the form, and shows its certificate signing
 * request for a Certificate Authority. Until the signed certificate is imported
 * (TLSImportCASignedWizard) the key carries a self-signed certificate.
 */
public class TLSCreateCASignedWizard extends TLSBaseAction {

	public boolean validate() {
		return validateDNOnNext();
	}

	public Dispatchable execute() {
		if (isCancelPressed())
			return manage();
		// Any request other than Cancel or Next shows the form filled with default DN values.
		if (!isNextPressed()) {
			setDNDefaults();
			return WebView.tlsCreateCASignedView;
		}
		try {
			createServerKeyFromPage();
			// Runs after createServerKeyFromPage, so the request is built for the key just
			// created.
			setServerSigningRequest();
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to create the signing request: " + ex.getMessage(), ex);
			return WebView.tlsCreateCASignedView;
		}
		return WebView.tlsShowSigningRequestView;
	}
}
