/*
 * Holds what is known of one keystore certificate, through plain getters and setters: the
 * X509Certificate itself, its alias, the subject and issuer common names, the expiry date and two
 * flags. Nothing is computed here. Each field stays null or false until its setter is called, so
 * whoever fills it must keep the values consistent with the certificate.
 */
package com.valvizo.tls;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * What the Control Center shows of one certificate of the keystore.
 */
public class CertificateDescription {
	private X509Certificate certificate;
	private String alias;
	private String commonName;
	private String issuerCommonName;
	private boolean selfSigned;
	/**
	 * The setter stores and the getter returns the same Date reference, so changing that Date
	 * elsewhere changes this description too.
	 */
	private Date notAfterDate;
	private boolean certAuthority;

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getIssuerCommonName() {
		return issuerCommonName;
	}

	public void setIssuerCommonName(String issuerCommonName) {
		this.issuerCommonName = issuerCommonName;
	}

	public boolean isSelfSigned() {
		return selfSigned;
	}

	public void setSelfSigned(boolean selfSigned) {
		this.selfSigned = selfSigned;
	}

	public Date getNotAfterDate() {
		return notAfterDate;
	}

	public void setNotAfterDate(Date notAfterDate) {
		this.notAfterDate = notAfterDate;
	}

	public boolean isCertAuthority() {
		return certAuthority;
	}

	public void setCertAuthority(boolean certAuthority) {
		this.certAuthority = certAuthority;
	}
}
