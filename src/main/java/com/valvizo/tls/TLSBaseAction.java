package com.valvizo.tls;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.CancelButtonTag;
import com.valvizo.webtags.NextButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Common ground of the TLS certificate actions: the server keystore (the key the TLS ports serve,
 * under the configured alias) and the trust store of CA certificates, the wizard buttons
 * (Next leads to the next step, Save finishes, Cancel returns to the certificate list), and the
 * reading of certificates posted as PEM text or as an uploaded file.
 */
abstract class TLSBaseAction extends WebAction {

	/** Form fields of the distinguished name, named as in the node's TLS certificate page. */
	static final String[] DN_FIELDS = { "hostname", "orgunit", "org", "city", "state", "country" };
	static final String CERTIFICATE_TEXT = "certificateText";
	static final String CERTIFICATE_FILE = "certificateFile";
	static final String ALIAS = "alias";

	/**
	 * Changes need write access to the system policy.
	 */
	public boolean authorize() {
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		return token != null && token.getMembership().isAdmin()
				&& token.getMembership().hasWriteAccess(ACLCode.SYSTEM_POLICY);
	}

	boolean isNextPressed() {
		return NextButtonTag.isPressed(getWebRequestData());
	}

	boolean isSavePressed() {
		return SaveButtonTag.isPressed(getWebRequestData());
	}

	boolean isCancelPressed() {
		return CancelButtonTag.isPressed(getWebRequestData());
	}

	static Dispatchable manage() {
		return getDispatchable(ManageCertificatesAction.class);
	}

	/**
	 * A missing keystore file gives an empty store, not an error. The file appears only when
	 * saved.
	 */
	static KeyStoreManager openServerKeyStore() throws IOException, GeneralSecurityException {
		SystemProperties sysProps = SystemProperties.getInstance();
		return KeyStoreManager.openKeyStore(new File(sysProps.getGTXTLSKeystoreFilename()), sysProps.getTLSKeystorePassword());
	}

	static void saveServerKeyStore(KeyStoreManager keyStore) throws IOException, GeneralSecurityException {
		SystemProperties sysProps = SystemProperties.getInstance();
		keyStore.save(new File(sysProps.getGTXTLSKeystoreFilename()), sysProps.getTLSKeystorePassword());
	}

	static KeyStoreManager openTrustStore() throws IOException, GeneralSecurityException {
		return KeyStoreManager.openKeyStore(new File(TLSCertificateUtil.getCACertsPath()), TLSCertificateUtil.getCACertsPassword());
	}

	static void saveTrustStore(KeyStoreManager trustStore) throws IOException, GeneralSecurityException {
		trustStore.save(new File(TLSCertificateUtil.getCACertsPath()), TLSCertificateUtil.getCACertsPassword());
	}

	/**
	 * The name from the DN fields of the form; empty fields are left out.
	 */
	X500Name getDNFromPage() {
		X500NameBuilder nameBuilder = new X500NameBuilder();
		// values is indexed by DN_FIELDS position, so the order of DN_FIELDS fixes which attribute
		// each form field becomes: 0 CN, 1 OU, 2 O, 3 L, 4 ST, 5 C.
		String[] values = new String[DN_FIELDS.length];
		for (int i = 0; i < DN_FIELDS.length; i++)
			values[i] = getWebRequestData().hasParameter(DN_FIELDS[i]) ? getWebRequestData().getParameter(DN_FIELDS[i]).trim() : "";
		// RDNs are added in CN, OU, O, L, ST, C order. Example: host name "node1" and country "DE"
		// with the rest empty give a name of CN and C only. With every field empty, the name is
		// empty.
		if (values[0].length() > 0) nameBuilder.addRDN(BCStyle.CN, values[0]);
		if (values[1].length() > 0) nameBuilder.addRDN(BCStyle.OU, values[1]);
		if (values[2].length() > 0) nameBuilder.addRDN(BCStyle.O, values[2]);
		if (values[3].length() > 0) nameBuilder.addRDN(BCStyle.L, values[3]);
		if (values[4].length() > 0) nameBuilder.addRDN(BCStyle.ST, values[4]);
		if (values[5].length() > 0) nameBuilder.addRDN(BCStyle.C, values[5]);
		return nameBuilder.build();
	}

	/**
	 * Next needs the host name of the new certificate's name.
	 */
	boolean validateDNOnNext() {
		// Only Next is validated; Save and Cancel pass.
		if (!isNextPressed())
			return true;
		Validator validator = new Validator();
		validator.checkRequired(getWebRequestData().getParameter("hostname"), "Host name");
		return checkValidator(validator);
	}

	/**
	 * Replaces the key the TLS ports serve with a new one under a self-signed certificate named
	 * from the DN fields of the form, and returns that name.
	 */
	X500Name createServerKeyFromPage() throws IOException, GeneralSecurityException, OperatorCreationException {
		SystemProperties sysProps = SystemProperties.getInstance();
		X500Name name = getDNFromPage();
		// Issuer and subject are the same name, which is what buildCertificateChain treats as the
		// end of a chain.
		CertificateCreationParameters ccp = DefaultCertificateGenerator.newCertificateCreationParameters();
		ccp.setIssuerDN(name);
		ccp.setSubjectDN(name);
		TLSCertificateUtil.createSelfSignedCertificate(new File(sysProps.getGTXTLSKeystoreFilename()),
				sysProps.getTLSKeystorePassword(), sysProps.getTLSKeyAlias(), sysProps.getTLSKeyPassword(), ccp);
		return name;
	}

	/**
	 * Hands the page a certificate signing request for the key the TLS ports serve.
	 */
	void setServerSigningRequest() throws IOException, GeneralSecurityException, OperatorCreationException {
		SystemProperties sysProps = SystemProperties.getInstance();
		KeyStoreManager keyStore = openServerKeyStore();
		// getTLSKeyPassword must not be null, and the casts need an X.509 certificate and a
		// private key under the TLS alias.
		getWebRequestData().setAttribute("signingRequest", TLSCertificateUtil.createSigningRequest(
				(X509Certificate) keyStore.getCertificate(sysProps.getTLSKeyAlias()),
				(PrivateKey) keyStore.getKey(sysProps.getTLSKeyAlias(), sysProps.getTLSKeyPassword().toCharArray())));
	}

	/**
	 * Hands the form its default name: this server's host name and the configured TLS fields.
	 */
	void setDNDefaults() {
		SystemProperties sysProps = SystemProperties.getInstance();
		String hostname = sysProps.getGTXHostname();
		// A blank host name falls back to the configured CN.
		if (hostname == null || hostname.trim().length() == 0)
			hostname = sysProps.getTLS_CN();
		// Same order as DN_FIELDS. The city has no configured default and starts empty.
		String[] defaults = { hostname, sysProps.getTLS_OU(), sysProps.getTLS_O(), "", sysProps.getTLS_ST(), sysProps.getTLS_C() };
		for (int i = 0; i < DN_FIELDS.length; i++)
			getWebRequestData().setAttribute(DN_FIELDS[i], defaults[i]);
	}

	/**
	 * The certificates posted as PEM text, or else in the uploaded file (PEM or DER); empty if
	 * there are none.
	 */
	List<X509Certificate> readCertificates() throws IOException, GeneralSecurityException {
		WebRequestData webRequestData = getWebRequestData();
		byte[] data = null;
		// Posted text wins even when a file is uploaded too.
		if (webRequestData.hasParameter(CERTIFICATE_TEXT))
			data = webRequestData.getParameter(CERTIFICATE_TEXT).getBytes("US-ASCII");
		else if (webRequestData.hasFiles() && webRequestData.getFileNames().containsKey(CERTIFICATE_FILE))
			data = webRequestData.getFileContentsAsBytes(CERTIFICATE_FILE);
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		if (data == null)
			return certs;
		// The JDK's factory, so that the names compare equal to those of the keystores' certificates
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		List<byte[]> derObjects = TLSCertificateUtil.readDERfromPEM(data);
		// Input without PEM blocks is taken as one DER certificate, so a binary upload yields a
		// single certificate.
		if (derObjects.isEmpty())
			derObjects.add(data);
		for (byte[] der : derObjects)
			certs.add((X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(der)));
		return certs;
	}

	/**
	 * Writes each object as a PEM block, in argument order, into one string.
	 */
	static String toPEM(Object... objects) throws IOException {
		StringWriter stringWriter = new StringWriter();
		JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
		try {
			for (Object object : objects)
				pemWriter.writeObject(object);
			pemWriter.flush();
		} finally {
			// Closing a StringWriter has no effect, so its content is still read afterwards.
			pemWriter.close();
		}
		return stringWriter.toString();
	}
}
