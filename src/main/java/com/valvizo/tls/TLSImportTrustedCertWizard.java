package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.validator.Validator;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Adds a certificate (a Certificate Authority's, or a server's such as an LDAP server's) to the
 * trusted certificates under the given alias. The posted certificate is shown with its
 * fingerprints for confirmation and added on Save.
 */
public class TLSImportTrustedCertWizard extends TLSBaseAction {

	/**
	 * Set by readTrusted; a failed read leaves the earlier value.
	 */
	private List<X509Certificate> certificates;

	public boolean validate() {
		if (!isNextPressed() && !isSavePressed())
			return true;
		return checkValidator(validateTrustedCertificate(this, readTrusted()));
	}

	private List<X509Certificate> readTrusted() {
		try {
			certificates = readCertificates();
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("The certificate could not be read: " + ex.getMessage());
		}
		// After a read failure this is the earlier value, null on a fresh action, which
		// validateTrustedCertificate reports as missing.
		return certificates;
	}

	/**
	 * The alias must be given and free, the certificate present, and the trust store writeable.
	 */
	static Validator validateTrustedCertificate(TLSBaseAction action, List<X509Certificate> certificates) {
		Validator validator = new Validator();
		String alias = action.getWebRequestData().getParameter(ALIAS);
		validator.checkRequired(alias, "Alias");
		validator.check(certificates != null && !certificates.isEmpty(), "The certificate must be provided.");
		validator.check(TLSCertificateUtil.isCACertsWriteable(), "The trusted certificate store "
				+ TLSCertificateUtil.getCACertsPath() + " cannot be written.");
		// The trust store is opened only after the simpler checks pass, so alias has passed
		// checkRequired here.
		if (!validator.hasErrors()) {
			try {
				// The trimmed alias is compared, matching the trimmed alias that addTrusted
				// stores.
				validator.check(!openTrustStore().containsAlias(alias.trim()), "The alias " + alias + " is already in use.");
			} catch (Exception ex) {
				validator.check(false, "The trusted certificates could not be read: " + ex.getMessage());
			}
		}
		return validator;
	}

	/**
	 * Hands the confirmation view the certificate, its SHA-1 and MD5 fingerprints, its PEM text and
	 * the alias read from the (multipart) first page.
	 */
	static void showForConfirmation(TLSBaseAction action, X509Certificate certificate) throws Exception {
		action.getWebRequestData().setAttribute("certificate", certificate);
		// Both fingerprints are taken over the DER encoding.
		action.getWebRequestData().setAttribute("sha1Fingerprint", TLSUtil.getDigestHexString(certificate.getEncoded(), "SHA1"));
		action.getWebRequestData().setAttribute("md5Fingerprint", TLSUtil.getDigestHexString(certificate.getEncoded(), "MD5"));
		action.getWebRequestData().setAttribute(CERTIFICATE_TEXT, toPEM(certificate));
		// Copies the alias into an attribute so the confirmation view has it.
		action.getWebRequestData().setAttribute(ALIAS, action.getWebRequestData().getParameter(ALIAS));
	}

	static void addTrusted(TLSBaseAction action, X509Certificate certificate) throws Exception {
		String alias = action.getWebRequestData().getParameter(ALIAS).trim();
		KeyStoreManager trustStore = openTrustStore();
		// Validation refused aliases already in use; setCertificateEntry would otherwise replace a
		// certificate entry of that name.
		trustStore.getKeyStore().setCertificateEntry(alias, certificate);
		saveTrustStore(trustStore);
		action.getActionMessage().addToPositiveContent("The certificate " + certificate.getSubjectX500Principal().getName()
				+ " has been added to the trusted certificates as " + alias + ".");
	}

	public Dispatchable execute() {
		if (isCancelPressed())
			return manage();
		try {
			if (isNextPressed()) {
				// Only the first posted certificate is shown and added; the others are ignored.
				showForConfirmation(this, certificates.get(0));
				return WebView.tlsImportTrustedCertConfirmView;
			}
			if (isSavePressed()) {
				addTrusted(this, certificates.get(0));
				return manage();
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to import the trusted certificate: " + ex.getMessage(), ex);
		}
		return WebView.tlsImportTrustedCertView;
	}
}
