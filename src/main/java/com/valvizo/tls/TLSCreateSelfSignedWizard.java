package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Replaces the key and certificate the TLS ports serve with a new self-signed one, named from the
 * form. The TLS ports take it up when the server restarts.
 */
public class TLSCreateSelfSignedWizard extends TLSBaseAction {

	public boolean validate() {
		return validateDNOnNext();
	}

	public Dispatchable execute() {
		if (isCancelPressed())
			return manage();
		// Any request other than Cancel or Next shows the form with default DN values.
		if (!isNextPressed()) {
			setDNDefaults();
			return WebView.tlsCreateSelfSignedView;
		}
		try {
			X500Name name = createServerKeyFromPage();
			getActionMessage().addToPositiveContent("A self-signed certificate for " + name
					+ " has been created. Restart the server to use the new TLS certificate.");
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to create the certificate: " + ex.getMessage(), ex);
			// On failure the form is shown again with the message, instead of returning through
			// manage().
			return WebView.tlsCreateSelfSignedView;
		}
		return manage();
	}
}
