/*
 * Copies a key and its chain from an uploaded PKCS#12 file into the server keystore. On Save,
 * validate only checks that the upload has a KEY_FILE part. execute loads those bytes with the
 * posted password and picks the first key alias. It stores that key and chain under the TLS key
 * alias and password, then saves the keystore. A failure returns to the import view with a
 * message, and success returns to manage().
 */
package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.SystemProperties;
import com.valvizo.validator.Validator;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.Enumeration;

/**
 * Replaces the key and certificate chain the TLS ports serve with the first key entry of an
 * uploaded PKCS#12 file (a key and certificate made elsewhere).
 */
public class TLSImportKeyAndCertWizard extends TLSBaseAction {

	/**
	 * Form names of the uploaded file part and its password field.
	 */
	static final String KEY_FILE = "keyFile";
	static final String KEY_FILE_PASSWORD = "keyFilePassword";

	public boolean validate() {
		if (!isSavePressed())
			return true;
		Validator validator = new Validator();
		validator.check(getWebRequestData().hasFiles() && getWebRequestData().getFileNames().containsKey(KEY_FILE),
				"A PKCS#12 key and certificate file must be provided.");
		return checkValidator(validator);
	}

	public Dispatchable execute() {
		if (isCancelPressed())
			return manage();
		if (!isSavePressed())
			return WebView.tlsImportKeyAndCertView;
		SystemProperties sysProps = SystemProperties.getInstance();
		try {
			// A missing password parameter counts as an empty password. The same characters both
			// open the file and recover the key, so a file whose key has a different password
			// fails at getKey.
			String password = getWebRequestData().hasParameter(KEY_FILE_PASSWORD) ? getWebRequestData().getParameter(KEY_FILE_PASSWORD) : "";
			KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
			pkcs12.load(new ByteArrayInputStream(getWebRequestData().getFileContentsAsBytes(KEY_FILE)), password.toCharArray());
			String keyAlias = null;
			// The loop ends at the first key entry, because a non-null keyAlias stops the
			// condition. Which one is first depends on the enumeration order the KeyStore gives.
			for (Enumeration<String> aliases = pkcs12.aliases(); aliases.hasMoreElements() && keyAlias == null;) {
				String alias = aliases.nextElement();
				if (pkcs12.isKeyEntry(alias))
					keyAlias = alias;
			}
			if (keyAlias == null) {
				getActionMessage().addToNegativeContent("The file holds no private key.");
				return WebView.tlsImportKeyAndCertView;
			}
			Key key = pkcs12.getKey(keyAlias, password.toCharArray());
			KeyStoreManager keyStore = openServerKeyStore();
			// setKeyEntry replaces any entry already under the TLS alias. The key is protected
			// again with the server's TLS key password, not the file's password.
			keyStore.getKeyStore().setKeyEntry(sysProps.getTLSKeyAlias(), key, sysProps.getTLSKeyPassword().toCharArray(),
					pkcs12.getCertificateChain(keyAlias));
			saveServerKeyStore(keyStore);
			getActionMessage().addToPositiveContent("The key and certificate have been imported. Restart the server to use the new TLS certificate.");
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to import the key and certificate: " + ex.getMessage(), ex);
			return WebView.tlsImportKeyAndCertView;
		}
		return manage();
	}
}
