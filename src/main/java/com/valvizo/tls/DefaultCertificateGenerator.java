/*
 * Builds a self-signed TLS certificate for this host from values in SystemProperties and has
 * TLSCertificateUtil write it to the given key file. One distinguished name is assembled and used
 * as both issuer and subject. Serial number and validity come from the static factory, which can
 * also be used on its own.
 */
package com.valvizo.tls;

import com.valvizo.system.SystemProperties;

import java.io.File;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class DefaultCertificateGenerator {
    
    public void generateDefaultCertificate(File keyFile) throws Exception {
        
        SystemProperties sysProp = SystemProperties.getInstance();
        
        String hostname = sysProp.getGTXHostname();
        // Falls back to the configured CN when the host name is null or blank, e.g. "  " trims to
        // length 0.
        if (hostname==null || hostname.trim().length()==0) {
           hostname = sysProp.getTLS_CN();
        }
        X500NameBuilder nameBuilder = new X500NameBuilder();
        nameBuilder.addRDN(BCStyle.CN , hostname );
        nameBuilder.addRDN(BCStyle.OU , sysProp.getTLS_OU());
        nameBuilder.addRDN(BCStyle.O  , sysProp.getTLS_O() );
        nameBuilder.addRDN(BCStyle.ST , sysProp.getTLS_ST() );
        nameBuilder.addRDN(BCStyle.C  , sysProp.getTLS_C() );

        CertificateCreationParameters ccp = newCertificateCreationParameters();
        ccp.setIssuerDN(nameBuilder.build());
        // Issuer and subject are the same name, which is what makes the certificate self-signed.
        ccp.setSubjectDN(nameBuilder.build());
        
        TLSCertificateUtil.createSelfSignedCertificate(keyFile, 
                                                       sysProp.getTLSKeystorePassword(), 
                                                       sysProp.getTLSKeyAlias(), 
                                                       sysProp.getTLSKeyPassword(),
                                                       ccp);
    }


    public static CertificateCreationParameters newCertificateCreationParameters() {
        
        CertificateCreationParameters ccp = new CertificateCreationParameters();
        ccp.setSerialNumber(BigInteger.valueOf(1));
        // Validity starts 500000 ms (about 8.3 minutes) before now, so a peer whose clock runs
        // slightly behind still sees it as valid.
        ccp.setNotBeforeDate(new Date( System.currentTimeMillis() - 500000L ));
        Calendar cal = new GregorianCalendar();
        // Adds 20 years to the current calendar time, keeping the same day and time of day.
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)+20);
        ccp.setNotAfterDate(cal.getTime());

        return ccp;
    }
    
}
