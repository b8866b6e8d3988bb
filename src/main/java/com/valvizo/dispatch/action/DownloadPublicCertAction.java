/*
 * Exports the server's TLS certificate as a PEM file for admins. execute takes the keystore file,
 * its password and the key alias from system properties, writes the certificate as PEM text into
 * memory, and hands the bytes, a text content type and a hostname-based file name to the generic
 * file servlet through request attributes. If any step throws, the error is reported and control
 * goes to the certificate management action instead.
 */
package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.system.SystemProperties;
import com.valvizo.tls.ManageCertificatesAction;
import com.valvizo.tls.TLSUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

/**
 * Downloads contents of the public certificate.
 *
 */
public class DownloadPublicCertAction extends WebAction {
	public boolean authorize() {
		ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		return loggedInUserToken != null && loggedInUserToken.getMembership().isAdmin();
	}
	
	public boolean validate() {
		return true;
	}
	
	public Dispatchable execute() {
		try {
			SystemProperties sysProps = SystemProperties.getInstance();
			// For example, a hostname of print01 gives print01_cert.pem.
			String filename = sysProps.getGTXHostname() + "_cert.pem";
			String tlsAlias = sysProps.getTLSKeyAlias();
			String tlsKeystorePassword = sysProps.getTLSKeystorePassword();
			File tlsFile = new File(sysProps.getGTXTLSKeystoreFilename());

			// the certificate is exported as PEM text; exportContentType
			// tells the file servlet the data is text and not binary
			StringWriter stringWriter = new StringWriter();
			JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
			try {
				pemWriter.writeObject(TLSUtil.getCertificate(tlsFile, tlsKeystorePassword, tlsAlias));
				pemWriter.flush();
			} finally {
				// Closed in finally so the writer is released even when reading the certificate
				// fails; that exception still reaches the outer catch.
				pemWriter.close();
			}
			
			InputStream inputStream = new ByteArrayInputStream(stringWriter.toString().getBytes());
			getWebRequestData().setAttribute("exportContentType", "text");
			getWebRequestData().setAttribute("exportFileData", inputStream);
			getWebRequestData().setAttribute("exportFileName", filename);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Unable to export the public certificate: " + ex.getMessage(), ex);
			return getDispatchable(ManageCertificatesAction.class);
		}
		// Reached only after all three export attributes are set on the request.
		return WebView.genericFileServlet;
	}
}
