/*
 * Removes one entry from the trust store in two steps. validate makes sure an alias was posted and
 * the trust store file can be written. execute then opens the trust store, deletes the alias only
 * if it is a certificate entry, and saves. Every outcome, including an exception, ends at manage()
 * with a positive or negative message.
 */
package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.validator.Validator;

/**
 * Removes the trusted certificate of the given alias from the trusted certificates and returns to
 * the certificate list.
 */
public class TLSDeleteTrustedCertAction extends TLSBaseAction {

	public boolean validate() {
		Validator validator = new Validator();
		validator.checkRequired(getWebRequestData().getParameter(ALIAS), "Alias");
		validator.check(TLSCertificateUtil.isCACertsWriteable(), "The trusted certificate store "
				+ TLSCertificateUtil.getCACertsPath() + " cannot be written.");
		return checkValidator(validator);
	}

	public Dispatchable execute() {
		String alias = getWebRequestData().getParameter(ALIAS);
		try {
			KeyStoreManager trustStore = openTrustStore();
			// isCertificateEntry is false both for an alias that does not exist and for one that
			// holds a private key, so neither is deleted and both get the "no trusted certificate"
			// message.
			if (trustStore.getKeyStore().isCertificateEntry(alias)) {
				trustStore.getKeyStore().deleteEntry(alias);
				saveTrustStore(trustStore);
				getActionMessage().addToPositiveContent("The trusted certificate " + alias + " has been removed.");
			} else {
				getActionMessage().addToNegativeContent("There is no trusted certificate " + alias + ".");
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to remove the trusted certificate " + alias + ": " + ex.getMessage(), ex);
		}
		return manage();
	}
}
