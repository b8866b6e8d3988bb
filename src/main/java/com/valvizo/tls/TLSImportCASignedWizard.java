package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.SystemProperties;
import com.valvizo.validator.Validator;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Installs a Certificate Authority's reply to the signing request on the key the TLS ports serve.
 * The reply (the signed certificate, alone or with its chain) is posted, shown for confirmation,
 * and installed on Save; its chain must lead to a certificate of the keystore or of the trusted
 * certificates.
 */
public class TLSImportCASignedWizard extends TLSBaseAction {

	/**
	 * Set only by validate, on Next or Save; execute reads it in those two branches.
	 */
	private List<X509Certificate> certificates;

	public boolean validate() {
		// Other requests skip reading the posted certificates.
		if (!isNextPressed() && !isSavePressed())
			return true;
		Validator validator = new Validator();
		try {
			certificates = readCertificates();
			validator.check(!certificates.isEmpty(), "The signed certificate must be provided.");
		} catch (Exception ex) {
			validator.check(false, "The signed certificate could not be read: " + ex.getMessage());
		}
		return checkValidator(validator);
	}

	public Dispatchable execute() {
		if (isCancelPressed())
			return manage();
		if (isNextPressed()) {
			try {
				getWebRequestData().setAttribute("certificates", certificates);
				// The confirmation page shows the parsed list again as PEM text.
				getWebRequestData().setAttribute(CERTIFICATE_TEXT, toPEM(certificates.toArray()));
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent(ex.getMessage(), ex);
				return WebView.tlsImportCASignedView;
			}
			return WebView.tlsImportCASignedConfirmView;
		}
		// Only Save installs; any other request shows the form.
		if (!isSavePressed())
			return WebView.tlsImportCASignedView;
		SystemProperties sysProps = SystemProperties.getInstance();
		try {
			KeyStoreManager keyStore = openServerKeyStore();
			// A false result returns before saving, so the keystore file keeps its old entry.
			if (!keyStore.installReply(sysProps.getTLSKeyAlias(), sysProps.getTLSKeyPassword(),
					openTrustStore().getKeyStore(), certificates, true, true)) {
				getActionMessage().addToNegativeContent("The certificate chain does not lead to a trusted certificate. "
						+ "Import the Certificate Authority's certificate as a trusted certificate first.");
				return WebView.tlsImportCASignedView;
			}
			saveServerKeyStore(keyStore);
			getActionMessage().addToPositiveContent("The signed certificate for "
					+ certificates.get(0).getSubjectX500Principal().getName()
					+ " has been installed. Restart the server to use the new TLS certificate.");
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to install the signed certificate: " + ex.getMessage(), ex);
			return WebView.tlsImportCASignedView;
		}
		return manage();
	}
}
