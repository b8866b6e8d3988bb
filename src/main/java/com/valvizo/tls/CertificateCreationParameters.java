/*
 * Holds the issuer and subject distinguished names, serial number and validity window that are
 * handed to TLSCertificateUtil when a certificate is created. All state is plain mutable fields
 * set through setters, and the names can be given either as X500Name objects or as strings parsed
 * on the spot.
 */
package com.valvizo.tls;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * 
 * Parameter class used to pass certificate parameters to
 * the TLSCertificateUtil.
 * 
 */
public class CertificateCreationParameters {
    
    private X500Name issuerDN;
    private X500Name subjectDN;
    
    /**
     * Defaults to 1, so a caller that never sets a serial still passes a non-null value.
     */
    private BigInteger serialNumber = BigInteger.valueOf(1);
    private Date notBeforeDate;
    private Date notAfterDate;
    
    public X500Name getIssuerDN() {
        return issuerDN;
    }

    public void setIssuerDN(X500Name issuerDN) {
        this.issuerDN = issuerDN;
    }

    /**
     * The string is parsed into an X500Name at call time, e.g. "CN=host, O=Org".
     */
    public void setIssuerDN(String issuerDN) {
        this.issuerDN = new X500Name(issuerDN);
    }

    public X500Name getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(X500Name subjectDN) {
        this.subjectDN = subjectDN;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = new X500Name(subjectDN);
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Date getNotBeforeDate() {
        return notBeforeDate;
    }

    public void setNotBeforeDate(Date notBeforeDate) {
        this.notBeforeDate = notBeforeDate;
    }

    public Date getNotAfterDate() {
        return notAfterDate;
    }

    public void setNotAfterDate(Date notAfterDate) {
        this.notAfterDate = notAfterDate;
    }

}
