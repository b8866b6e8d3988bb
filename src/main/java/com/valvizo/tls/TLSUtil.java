package com.valvizo.tls;

import com.valvizo.exception.AppException;
import com.valvizo.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for a shared TLS context, JKS keystore reads and hex digest fingerprints.
 */
public class TLSUtil {
    private static final Logger log = LoggerFactory.getLogger(TLSUtil.class);
    
    /**
     * Set only after the context's socket factory has become the HttpsURLConnection default, so
     * later calls return early.
     */
    private static boolean customTrustManagerInstalled = false;

    /**
     * Created lazily by getCustomTLSContext and reused by every later caller.
     */
    private static SSLContext tlsContext = null;
 
    /**
     * Returns an SSLSocketFactory with a custom TrustManager registered that will accept
     * self-signed certificates.  If unable to load a suitable TLS SSL Context, then will return the
     * default.
     * @return an SSLSocketFactory, default or if one can be found a custom one.
     */
    public static final SSLSocketFactory getTLSSocketFactory(){
        // Any Throwable, including an AppException from context setup, falls back to the JVM
        // default factory, so callers always get a factory.
        try{
            return getCustomTLSContext().getSocketFactory();
        }catch(Throwable t){
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    /**
     * Call this method once to allow the use of server certificates that did NOT
     *  originate from a Certificate Authority.
     * @return true if the custom TrustManager is installed
     */
    public static final boolean installCustomTrustManager() {
        if(customTrustManagerInstalled){
            return true;
        }
        try {
            SSLContext sc = getCustomTLSContext();
            SSLSocketFactory ssf = sc.getSocketFactory();
            // This affects every HttpsURLConnection created afterwards in this JVM, not one
            // connection.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
            customTrustManagerInstalled = true;
            return true;
        } catch (Exception ex) {
            log.warn("Failed to install custom TLS TrustManager, self-signed TLS certificates cannot be used", ex);
            return false;
        }
    }

    /**
     * Returns an {@link SSLContext} whose TrustManager accepts every certificate and logs it.
     * Hence X509Certificates from either a real Certificate Authority or self-signed will be considered trusted.
     * @return the cached TLS context
     * @throws AppException if the TLS context cannot be created or initialised
     */
    public static final SSLContext getCustomTLSContext() throws AppException{
        if (tlsContext != null) {
            return tlsContext;
        }
        try {
            tlsContext = SSLContext.getInstance("TLS");
            TrustManager[] tma = {new X509TrustManager() {

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates,
                        String s) throws CertificateException {
                    logCertificateChain("Accepting client TLS certificate", x509Certificates);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates,
                        String s) throws CertificateException {
                    logCertificateChain("Accepting server TLS certificate", x509Certificates);
                }
            }};
            // Null key managers and a null random source leave those to the installed providers'
            // defaults; only the trust decision is replaced.
            tlsContext.init(null, tma, null);
            return tlsContext;
        } catch (NoSuchAlgorithmException ex) {
            throw new AppException("TLS algorithm not present in your Java runtime!", ex);
        } catch (KeyManagementException ex) {
            throw new AppException("Failed to install key manager for TLS context", ex);
        }
    }

    /**
     * Holds "subject||issuer" for each certificate already logged, so each name pair is logged
     * once per JVM run; entries are never removed.
     */
    private static final Set<String> loggedCerts = new HashSet<String>();
    
    private static void logCertificateChain(String description, X509Certificate[] x509Certificates) {
        StringBuilder sb = new StringBuilder();
        // A null chain logs nothing.
        for (int i = 0; x509Certificates != null && i < x509Certificates.length; i++) {
            X509Certificate x509Certificate = x509Certificates[i];

            Date expiration = x509Certificate.getNotAfter();
            String issuer = x509Certificate.getIssuerDN().getName();
            String subject = x509Certificate.getSubjectDN().getName();
            
            // Keyed on names rather than the certificate, so a renewed certificate with the same
            // subject and issuer is not logged again.
            String key = subject + "||" + issuer;
            if (!loggedCerts.contains(key)) {
                loggedCerts.add(key);
                // When subject and issuer are the same name, it is printed once on a single line.
                if (subject.equals(issuer)) {
                    sb.append("\n  Subject/Issuer: ").append(subject);
                } else {
                    sb.append("\n  Subject: ").append(subject);
                    sb.append("\n  Issuer: ").append(issuer);
                }
                sb.append("\n  Expires: ").append(DateUtil.formatDate(expiration));
            }
        }
        // Nothing is logged when every certificate in the chain was seen before.
        if (sb.length() > 0) {
            log.info(description + sb.toString());
        }
    }

    /**
     * Loads the JKS keystore and returns the certificate stored under alias;
     * KeyStore.getCertificate returns null for an unknown alias.
     */
    public static X509Certificate getCertificate(File keystoreFile, String keystorePassword, String alias) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        FileInputStream fis = new FileInputStream(keystoreFile);
        keyStore.load(fis, keystorePassword.toCharArray());
        fis.close();
        return (X509Certificate) keyStore.getCertificate(alias);
    }

    /**
     * The keystore password is also used as the password of the key entry.
     */
    public static Key getKey(File keystoreFile, String keystorePassword, String alias) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        FileInputStream fis = new FileInputStream(keystoreFile);
        keyStore.load(fis, keystorePassword.toCharArray());
        fis.close();
        return keyStore.getKey(alias, keystorePassword.toCharArray());
    }

    // Return a hexadecimal string fingerprint for SHA1 and MD5 key digests
    public static String  getDigestHexString(byte[] input, String algorithm)
            throws NoSuchAlgorithmException{
        MessageDigest message = MessageDigest.getInstance(algorithm);
        message.update(input);
        // digest() resets the MessageDigest, so compute it only once
        byte[] digest = message.digest();
        // Each byte takes two hex digits plus a colon, e.g. {0x0A, 0xFF} gives "0A:FF".
        StringBuilder builder = new StringBuilder(digest.length*3);
        for(int i = 0; i < digest.length;i++){
            // Masking with 0xFF stops negative bytes from sign-extending, so 0xFF prints as "FF",
            // not "FFFFFFFF".
            String hex = Integer.toHexString(0xFF & digest[i]).toUpperCase();
            if(hex.length() == 1){
                builder.append('0');
            }
            builder.append(hex+':');
        }
        // Drops the trailing colon.
        builder.setLength(builder.length()-1);
        return builder.toString();
    }
}
