/*
 * Wraps one KeyStore to load it from or save it to a file, list its trusted-certificate entries,
 * and install a CA reply onto an existing key entry. installReply picks a path by reply size. A
 * single certificate goes to establishCertificateChain, which gathers known certificates keyed by
 * subject DN from the keystore and, optionally, the trust store, then follows issuer links
 * recursively through buildCertificateChain. A longer reply goes to validateReply, which reorders
 * the list in place from leaf to top, checks each signature and can require a trust anchor. All
 * changes happen to the wrapped object in memory and reach disk only through save.
 */
package com.valvizo.tls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreManager
{
    private static final Logger log = LoggerFactory.getLogger(KeyStoreManager.class);
	/**
	 * The same object passed to the constructor, never copied, so a caller holding it via
	 * getKeyStore sees every change made here.
	 */
	private final KeyStore keystore;
	
    public KeyStoreManager(KeyStore keystore) 
    {
	    this.keystore = keystore;
	}
    
    public final KeyStore getKeyStore()
    {
        return keystore;
    }
	
    public static KeyStoreManager createKeyStore() throws IOException, GeneralSecurityException 
    {
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A KeyStore must be loaded before any other call; a null stream gives an empty store.
        keystore.load(null, null);
        return new KeyStoreManager(keystore);
    }
    
    /**
     * A missing file is not an error: an empty store is returned and the file appears only after a
     * later save. A null password is passed to load as null rather than as an empty array.
     */
    public static KeyStoreManager openKeyStore(File keystoreFile, String keystorePassword) throws IOException, GeneralSecurityException 
    {
		final KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		if (keystoreFile.exists()) {
			try (FileInputStream fis = new FileInputStream(keystoreFile))
			{
				keystore.load(fis, keystorePassword == null ? null : keystorePassword.toCharArray());
			}
			return new KeyStoreManager(keystore);
		} 
		
		return createKeyStore();
        
    }

    /**
     * Rewrites the whole file with the current contents; the password protects the store, not the
     * individual key entries.
     */
    public void save(File keystoreFile, String keystorePassword) throws IOException, GeneralSecurityException 
    {
		try (FileOutputStream fos = new FileOutputStream(keystoreFile)) 
		{
			keystore.store(fos, keystorePassword == null ? null : keystorePassword.toCharArray());
		}
    }
	
	/**
	 * Collects only trusted-certificate entries, so key entries and their chains are left out; the
	 * order follows the keystore's alias enumeration.
	 */
	public List<String> getCertificateAliases() throws KeyStoreException
	{
		List<String> certAliases = new ArrayList<>();
		for (Enumeration<String> aliases = keystore.aliases(); aliases.hasMoreElements();) {
            String alias = aliases.nextElement();
            if (keystore.isCertificateEntry(alias)) {
				certAliases.add(alias);
			}
		}
		return certAliases;
	}
	
	public List<X509Certificate> getCertificates() throws KeyStoreException
	{
		List<X509Certificate> certList = new ArrayList<>();
		List<String> certAliases = getCertificateAliases();
		for (String alias : certAliases) {
			// Each certificate entry is assumed to be X.509; any other type would fail this cast
			// with ClassCastException.
			X509Certificate cert = (X509Certificate) keystore.getCertificate(alias);
			certList.add(cert);
		}
		return certList;
	}
	
	public List<CertificateDescription> getCertificateDescriptions() throws KeyStoreException, IOException
	{
		List<CertificateDescription> certDescList = new ArrayList<>();
		List<X509Certificate> certList = getCertificates();
		for (X509Certificate cert : certList) {
			CertificateDescription certDesc = new CertificateDescription();
			certDesc.setCertificate(cert);

			// Looks the alias up again from the certificate, which yields the first matching
			// entry, so a certificate stored under two aliases gets the same alias in both
			// descriptions.
			String alias = getCertificateAlias(cert);
			certDesc.setAlias(alias);
			
            String subjectName = "";
            // Prefers the first CN and falls back to the first OU, otherwise leaving an empty
            // string. For example, "CN=web,OU=Ops" gives "web" and "OU=Ops,O=Acme" gives "Ops".
            X500Name subject = new X500Name(cert.getSubjectX500Principal().getName());
            if (subject.getRDNs(BCStyle.CN) != null
                    && subject.getRDNs(BCStyle.CN).length > 0) {
                subjectName = subject.getRDNs(BCStyle.CN)[0].getFirst().getValue().toString();
            } else if (subject.getRDNs(BCStyle.OU) != null
                    && subject.getRDNs(BCStyle.OU).length > 0) {
                subjectName = subject.getRDNs(BCStyle.OU)[0].getFirst().getValue().toString();
            }
			certDesc.setCommonName(subjectName);
			
			String issuerName = "";
            X500Name issuer = new X500Name(cert.getIssuerX500Principal().getName());
            if (issuer.getRDNs(BCStyle.CN) != null
                    && issuer.getRDNs(BCStyle.CN).length > 0) {
                issuerName = issuer.getRDNs(BCStyle.CN)[0].getFirst().getValue().toString();
            } else if (issuer.getRDNs(BCStyle.OU) != null
                    && issuer.getRDNs(BCStyle.OU).length > 0) {
                issuerName = issuer.getRDNs(BCStyle.OU)[0].getFirst().getValue().toString();
            }
			certDesc.setIssuerCommonName(issuerName);
			
			// Self-signed here means the issuer and subject DNs are equal; no signature is
			// checked.
			certDesc.setSelfSigned(cert.getIssuerDN().equals(cert.getSubjectDN()));	
			certDesc.setNotAfterDate(cert.getNotAfter());
			// getBasicConstraints returns -1 for a non-CA certificate and the path length limit
			// otherwise, so any value of zero or more marks a CA.
			certDesc.setCertAuthority(cert.getBasicConstraints() >= 0);
			certDescList.add(certDesc);
		}
		// Sorts by common name case-insensitively, so "alpha" precedes "Beta".
		Collections.sort(certDescList, new Comparator<CertificateDescription>() {
			@Override
			public int compare(CertificateDescription o1, CertificateDescription o2) {
				if (o1.getCommonName() == null) {
					return -1;
				}
				if (o2.getCommonName() == null) {
					return 1;
				}
				return o1.getCommonName().compareToIgnoreCase(o2.getCommonName());
			}
		});
		return certDescList;
	}
	
	/**
	 * Returns true after replacing the alias's chain, false only when validateReply finds no trust
	 * anchor. It throws if the alias has no certificate or the reply is empty. The private key is
	 * read and stored back under the same keyPassword, so the entry keeps its password.
	 */
	public boolean installReply(String alias, String keyPassword, KeyStore trustStore, List<X509Certificate> certs, boolean trustCACerts, boolean validateRoot) throws IOException, CertificateException, KeyStoreException, UnrecoverableKeyException
	{
		X509Certificate userCert = (X509Certificate) keystore.getCertificate(alias);
		if (userCert == null) {
			throw new FileNotFoundException("Certificate not found for alias: " + alias);
		}
		if (certs.isEmpty()) {
			throw new CertificateException("Reply has no certificates");
		}

		PrivateKey privateKey = null;
		try {
			privateKey = (PrivateKey) keystore.getKey(alias, keyPassword.toCharArray());
		} catch (NoSuchAlgorithmException ex) {
			log.error(ex.getMessage(), ex);
		} 
		List<X509Certificate> newCerts;
		// One certificate means the chain must be built from stored certificates; several mean the
		// reply already carries its own chain.
		if (certs.size() == 1) {
			newCerts = establishCertificateChain(trustStore, userCert, certs.get(0), trustCACerts);
		} else {
			newCerts = validateReply(trustStore, alias, userCert, certs, trustCACerts, validateRoot);
		}
		if (newCerts != null) {
			keystore.setKeyEntry(alias, privateKey, keyPassword.toCharArray(), newCerts.toArray(new X509Certificate[newCerts.size()]));
			return true;
		}
		return false;
	}
	
    /**
     * The reply must hold the same public key as the stored certificate but differ from it.
     * Otherwise it belongs to another key or is already installed.
     */
    private List<X509Certificate> establishCertificateChain(KeyStore trustStore, X509Certificate userCert, X509Certificate certReply, boolean trustCACerts) throws CertificateException, KeyStoreException
	{
        if (userCert != null) {
            PublicKey publicKey = userCert.getPublicKey();
            PublicKey replyPublicKey = certReply.getPublicKey();
            if (!publicKey.equals(replyPublicKey)) {
                throw new CertificateException("Public key in reply doesn't match keystore");
            }
            if (certReply.equals(userCert)) {
                throw new CertificateException("Certificate is already installed: reply and certificate in keystore are identical");
            }
        }
        Map<Principal, List<X509Certificate>> knownCerts = new Hashtable<Principal, List<X509Certificate>>();
        if (keystore.size() > 0) {
            // Keystore certificates go in first; for a subject found in both stores, putAll
            // replaces the keystore's list with the trust store's list instead of merging them.
            knownCerts.putAll(getCertificatesByIssuer(keystore));
        }
		if (trustCACerts && trustStore.size() > 0) {
			knownCerts.putAll(getCertificatesByIssuer(trustStore));
		}
        LinkedList<X509Certificate> answer = new LinkedList<X509Certificate>();
        // buildCertificateChain prepends while unwinding, so the list runs from leaf to root. Leaf
        // L issued by I, issued by self-signed R, gives [L, I, R].
        if (buildCertificateChain(certReply, answer, knownCerts)) {
            return answer;
        } 
        
		throw new CertificateException("Failed to establish certificate chain from reply");
		
    }
	
    /**
     * A chain ends only at a certificate whose subject and issuer DNs are equal. Every stored
     * certificate whose subject matches the issuer DN is tried in turn, but it is used only if its
     * key verifies the signature; a failed branch moves on to the next candidate. The answer list
     * changes only on success.
     */
    private boolean buildCertificateChain(X509Certificate certificate, LinkedList<X509Certificate> answer, Map<Principal, List<X509Certificate>> knownCerts)
	{
        Principal subject = certificate.getSubjectDN();
        Principal issuer = certificate.getIssuerDN();
        if (subject.equals(issuer)) {
            answer.addFirst(certificate);
            return true;
        }
        List<X509Certificate> issuerCerts = knownCerts.get(issuer);
        if (issuerCerts == null || issuerCerts.isEmpty()) {
            return false;
        }
        for (X509Certificate issuerCert : issuerCerts) {
            PublicKey publickey = issuerCert.getPublicKey();
			try {
                certificate.verify(publickey);
            } catch (GeneralSecurityException exception) {
                continue;
            }
            if (buildCertificateChain(issuerCert, answer, knownCerts)) {
                answer.addFirst(certificate);
                return true;
            }
        }
        return false;
    }
	
    public Map<Principal, List<X509Certificate>> getCertificatesByIssuer() throws KeyStoreException 
	{
        return getCertificatesByIssuer(keystore);
    }
    
	/**
	 * Despite the name, the map is keyed by each certificate's subject DN, so looking up an issuer
	 * DN gives the certificates that could have signed it. For a key entry, getCertificate returns
	 * the first certificate of its chain, so those are indexed too, and an equal certificate under
	 * a second alias is skipped.
	 */
	public static Map<Principal, List<X509Certificate>> getCertificatesByIssuer(KeyStore ks) throws KeyStoreException 
	{
        Map<Principal, List<X509Certificate>> answer = new HashMap<Principal, List<X509Certificate>>();
        for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
            String alias = aliases.nextElement();
            X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
            if (cert == null)
                continue;
            Principal subjectDN = cert.getSubjectDN();

            List<X509Certificate> certList = answer.get(subjectDN);
            if (certList == null) {
                certList = new ArrayList<X509Certificate>();
                answer.put(subjectDN, certList);
            }
            if (!certList.contains(cert))
                certList.add(cert);
        }
        return answer;
    }
	
	private List<X509Certificate> validateReply(KeyStore trustStore, String alias, X509Certificate userCert, List<X509Certificate> replyCertChain, boolean trustCACerts, boolean verifyRoot) throws CertificateException, KeyStoreException 
	{
        PublicKey pubKey;
        PublicKey userPubKey = userCert.getPublicKey();
        int i = 0;
        // Finds the reply certificate that carries this entry's public key and throws if there is
        // none.
        for (i = 0; i < replyCertChain.size(); i++) {
            if (userPubKey.equals(replyCertChain.get(i).getPublicKey()))
                break;
        }
        if (i == replyCertChain.size())
            throw new CertificateException("Certificate reply does not contain public key for alias " + alias);

        // Swaps that certificate to position 0 so the chain starts at the leaf.
        X509Certificate tmpCert = replyCertChain.get(0);
        replyCertChain.set(0, replyCertChain.get(i));
        replyCertChain.set(i, tmpCert);

        Principal issuer = replyCertChain.get(0).getIssuerDN();
        for (i = 1; i < replyCertChain.size() - 1; i++) {
            int j;
            for (j = i; j < replyCertChain.size(); j++) {
                Principal subject = (replyCertChain.get(j)).getSubjectDN();
                if (subject.equals(issuer)) {
                    tmpCert = replyCertChain.get(i);
                    replyCertChain.set(i, replyCertChain.get(j));
                    replyCertChain.set(j, tmpCert);
                    issuer = replyCertChain.get(i).getIssuerDN();
                    break;
                }
            }
            if (j == replyCertChain.size())
                throw new CertificateException("Certificate chain in reply is incomplete at [" + replyCertChain.get(i).getSubjectDN().toString());
        }

        // Each certificate must verify under the next one's key; the top certificate is not
        // checked here.
        for (i = 0; i < replyCertChain.size() - 1; i++) {
            pubKey = replyCertChain.get(i + 1).getPublicKey();
            try {
                replyCertChain.get(i).verify(pubKey);
            } catch (Exception e) {
                throw new CertificateException("Certificate chain in reply failed to " + "verify at [" + replyCertChain.get(i).getSubjectDN().toString() + "]: " + e.getMessage());
            }
        }
		
		// Without root checking, any internally consistent chain is accepted, whatever issued its
		// top.
		if (!verifyRoot)
			return replyCertChain;

        // The top certificate must be in the key store or trust store,
		// or be signed by a certificate in the trust store
        X509Certificate topCert = replyCertChain.get(replyCertChain.size() - 1);
		// An exact match in the keystore, or in the trust store when CA certificates are trusted,
		// accepts the chain unchanged.
		boolean foundInKeyStore = keystore.getCertificateAlias(topCert) != null;
		boolean foundInCAStore = trustCACerts && trustStore.getCertificateAlias(topCert) != null;
		if (!foundInKeyStore && !foundInCAStore) {
			boolean trustFound = false;
			X509Certificate trustedRootCert = null;
			// Otherwise the first trust-store certificate whose key verifies the top certificate
			// becomes its anchor.
			if (trustCACerts) {
				//is top cert signed by a trusted certificate in cacerts? 
                for (Enumeration<String> aliases = trustStore.aliases(); aliases.hasMoreElements();) {
					String trustedAlias = aliases.nextElement();
					trustedRootCert = (X509Certificate) trustStore.getCertificate(trustedAlias);
					if (trustedRootCert != null) {
						try {
							topCert.verify(trustedRootCert.getPublicKey());
							trustFound = true;
							break;
						} catch (Exception e) {
							//not signed by this cert
						}
					}
				}
			}
			// Returning null tells installReply to leave the entry unchanged and report false.
			if (!trustFound) 
				return null;

			//add the trusted signing cert unless top cert is self-signed
			if (!topCert.getSubjectDN().equals(topCert.getIssuerDN())) 
				replyCertChain.add(trustedRootCert);
		}
        // The list is the caller's reply list after in-place reordering and possibly one appended
        // anchor.
        return replyCertChain;
    }
	
	/**
	 * Copies both the private key and its chain, storing them under the target alias with the same
	 * password and replacing any entry already there.
	 */
	public void copyEntry(String sourceAlias, String targetAlias, String privateKeyPassword) throws GeneralSecurityException, KeyStoreException
	{
		PrivateKey privateKey = (PrivateKey) keystore.getKey(sourceAlias, privateKeyPassword.toCharArray());
		Certificate[] certs = keystore.getCertificateChain(sourceAlias);
		keystore.setKeyEntry(targetAlias, privateKey, privateKeyPassword.toCharArray(), certs);
	}
	
	public final Key getKey(String alias, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
	{
		return keystore.getKey(alias, password);
	}
	
	public final Certificate getCertificate(String alias) throws KeyStoreException
	{
		return keystore.getCertificate(alias);
	}
	
	public final boolean containsAlias(String alias) throws KeyStoreException
	{
		return keystore.containsAlias(alias);
	}
	
	/**
	 * Returns the first alias whose certificate equals cert, or null if there is none.
	 */
	public final String getCertificateAlias(Certificate cert) throws KeyStoreException
	{
		return keystore.getCertificateAlias(cert);
	}
}
