package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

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
		try {
			// Any failure while building the request is shown to the user as a negative message,
			// and the action returns to manage() instead of the signing request view.
			setServerSigningRequest();
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to create the signing request: " + ex.getMessage(), ex);
			return manage();
		}
		return WebView.tlsShowSigningRequestView;
	}
}
