package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Adds the certificate a TLS server presents (an LDAP server's, for instance) to the trusted
 * certificates: Next connects to the given host and port and shows the server's chain, Save adds
 * the chosen certificate of that chain under the given alias.
 */
public class TLSImportSocketCertWizard extends TLSBaseAction {

	static final String HOST = "host";
	static final String PORT = "port";
	static final String CERT_INDEX = "certIndex";

	/**
	 * Set in validate on Save; execute adds its first element.
	 */
	private List<X509Certificate> certificates;

	public boolean validate() {
		if (isNextPressed()) {
			Validator validator = new Validator();
			validator.checkRequired(getWebRequestData().getParameter(HOST), "Host");
			validator.check(StrUtil.isNumeric(getWebRequestData().getParameter(PORT)), "Port", "must be a number.");
			return checkValidator(validator);
		}
		if (isSavePressed()) {
			try {
				certificates = readCertificates();
				// CERT_INDEX picks one chain entry. A missing, zero or out-of-range index keeps
				// the whole list, whose first element Save uses. Index 1 of a three-certificate
				// chain keeps only the second.
				int index = getWebRequestData().hasParameter(CERT_INDEX) ? Integer.parseInt(getWebRequestData().getParameter(CERT_INDEX)) : 0;
				if (index > 0 && index < certificates.size())
					certificates = certificates.subList(index, index + 1);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("The certificate could not be read: " + ex.getMessage());
			}
			// Runs even after a read failure; validateTrustedCertificate reports a null or empty
			// list.
			return checkValidator(TLSImportTrustedCertWizard.validateTrustedCertificate(this, certificates));
		}
		return true;
	}

	public Dispatchable execute() {
		if (isCancelPressed())
			return manage();
		try {
			if (isNextPressed()) {
				List<X509Certificate> chain = getServerCertificates(getWebRequestData().getParameter(HOST).trim(),
						Integer.parseInt(getWebRequestData().getParameter(PORT)));
				getWebRequestData().setAttribute("certificates", chain);
				getWebRequestData().setAttribute(CERTIFICATE_TEXT, toPEM(chain.toArray()));
				return WebView.tlsImportSocketCertConfirmView;
			}
			if (isSavePressed()) {
				TLSImportTrustedCertWizard.addTrusted(this, certificates.get(0));
				return manage();
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to get the server's certificate: " + ex.getMessage(), ex);
		}
		return WebView.tlsImportSocketCertView;
	}

	/**
	 * The chain the server presents in a TLS handshake; every certificate is accepted here, since
	 * the point is to look at it.
	 */
	private static List<X509Certificate> getServerCertificates(String host, int port) throws Exception {
		Socket plain = new Socket();
		// Connects with a 15-second timeout before TLS is layered on. autoClose true makes closing
		// the TLS socket close this one too.
		plain.connect(new InetSocketAddress(host, port), 15000);
		try (SSLSocket socket = (SSLSocket) TLSUtil.getTLSSocketFactory().createSocket(plain, host, port, true)) {
			socket.setSoTimeout(15000);
			socket.startHandshake();
			List<X509Certificate> chain = new ArrayList<X509Certificate>();
			// getPeerCertificates returns the server's own certificate first, and that order
			// reaches the confirmation page.
			for (Certificate certificate : Arrays.asList(socket.getSession().getPeerCertificates()))
				chain.add((X509Certificate) certificate);
			return chain;
		}
	}
}
