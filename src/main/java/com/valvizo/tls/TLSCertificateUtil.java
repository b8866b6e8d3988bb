/*
 * Static helpers to find and unlock the JVM's default CA trust store, reorder distinguished-name
 * strings, add a new RSA key entry with a self-signed chain to a keystore file, write a PKCS#10
 * request as PEM, and split PEM text into DER blobs. The static initialiser registers the Bouncy
 * Castle provider that the factory, key generator, signers and converter ask for by the name "BC".
 * createSelfSignedCertificate relies on KeyStoreManager to open or create the file, add the entry
 * and write it back.
 */
package com.valvizo.tls;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.x500.style.X500NameTokenizer;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TLSCertificateUtil
{
    private static final Logger log = LoggerFactory.getLogger(TLSCertificateUtil.class);

    /**
     * Lower-case attribute keywords in the order getOrderedDNString emits them; attributes not
     * listed are dropped from its output.
     */
    private final static List<String> DN_PREFERRED_ORDER;
    
    static
    {
	// The provider is added only when absent, so loading this class twice does not register it
	// twice.
	if (Security.getProvider("BC") == null)
	    Security.addProvider(new BouncyCastleProvider());

	DN_PREFERRED_ORDER = Arrays.asList(
		"emailaddress",
		"e",
		"uid",
		"cn",
		"serialnumber",
		"sn",
		"givenname",
                "initials",
                "surname",
		"t",
		"ou",
		"o",
		"l",
		"s",
		"st",
		"dc",
		"c",
		"dn",
		"street",
                "generation",
                "unstructuredaddress",
                "unstructuredname",
                "uniqueidentifier",
                "pseudonym",
                "postaladdress",
                "nameofbirth",
                "countryofcitizenship",
                "countryofresidence",
                "gender",
                "placeofbirth",
                "dateofbirth",
                "postalcode",
                "businesscategory",
                "telephonenumber",
                "name");
    }
    
    /**
     * The trustStore system property wins. Otherwise java.home is probed, returning the first
     * existing file among lib/security/jssecacerts, lib/security/cacerts and
     * jre/lib/security/jssecacerts; the last fallback, jre/lib/security/cacerts, is returned
     * without checking that it exists.
     */
    public static String getCACertsPath()
    {
        if (System.getProperty("javax.net.ssl.trustStore") != null)
        {
            return System.getProperty("javax.net.ssl.trustStore");
        }
        
	String javaCaCerts = System.getProperty("java.home");
				
	// look for lib/security/jssecacerts file
	javaCaCerts += File.separatorChar + "lib" + File.separatorChar + "security" + File.separatorChar + "jssecacerts";
	if (new File(javaCaCerts).isFile())
	    return javaCaCerts;

	javaCaCerts = System.getProperty("java.home");

	//look for lib/security/cacerts file
	javaCaCerts += File.separatorChar + "lib" + File.separatorChar + "security" + File.separatorChar + "cacerts";
	if (new File(javaCaCerts).isFile())
	    return javaCaCerts;

	javaCaCerts = System.getProperty("java.home");
	//look for jre/lib/security/jssecacerts file
	javaCaCerts += File.separatorChar + "jre";	
	javaCaCerts += File.separatorChar + "lib" + File.separatorChar + "security" + File.separatorChar + "jssecacerts";
	if (new File(javaCaCerts).isFile())
	    return javaCaCerts;

	javaCaCerts = System.getProperty("java.home");

	//fall back to jre/lib/security/cacerts file
	javaCaCerts += File.separatorChar + "jre";
	javaCaCerts += File.separatorChar + "lib" + File.separatorChar + "security" + File.separatorChar + "cacerts";
	return javaCaCerts;
    }

    /**
     * The trustStorePassword system property wins; otherwise a fixed default is returned, with a
     * different literal only on Mac OS X running Java 1.6.0 update 17 to 19. For example,
     * "1.6.0_18" gives build "18", which is in range. A non-numeric suffix causes a
     * NumberFormatException that is ignored, so the common default is used.
     */
    public static String getCACertsPassword()
    {
        if (System.getProperty("javax.net.ssl.trustStorePassword") != null)
        {
            return System.getProperty("javax.net.ssl.trustStorePassword");
        }
        
	if (System.getProperty("os.name").startsWith("Mac OS X")) 
        {
	    String javaVersion = System.getProperty("java.version");
	    String buildNo = javaVersion.contains("_") ? javaVersion.substring(javaVersion.indexOf('_') + 1) : "0";
	    try {
		if (javaVersion.startsWith("1.6.0_") && Integer.parseInt(buildNo) >= 17 && Integer.parseInt(buildNo) <= 19) {
		    return "changeme";
		}
	    } catch (NumberFormatException e) {
	    }
	}
	return "changeit";
    }

    /**
     * A missing file counts as not writeable.
     */
    public static boolean isCACertsWriteable()
    {
	File cacertsFile = new File(getCACertsPath());
	return cacertsFile.exists() && cacertsFile.canWrite();
    }
    
    /**
     * Returns null after logging if the BC provider or its X.509 factory is unavailable, so
     * callers must check the result.
     */
    public static CertificateFactory getCertificateFactory()
    {
	CertificateFactory certificateFactory = null;
	try {
	    certificateFactory = CertificateFactory.getInstance("X.509", "BC");
	} catch (NoSuchProviderException nspe) {
	    log.error("NoSuchProvider: ", nspe);
	} catch (CertificateException ce) {
	    log.error("CertificateException: ", ce);
	}
	return certificateFactory;
	
    }

    /**
     * Splits the DN into attribute tokens, keeping each token verbatim while keying it by its
     * lower-case name before '='. Then, for each preferred name in turn, it appends every token
     * with that name in its original order. Example: "O=Acme, CN=web, C=US" becomes
     * "CN=web,O=Acme,C=US". Each token must contain '=', because otherwise substring(0, -1)
     * throws.
     */
    public static String getOrderedDNString(String dn)
    {
        StringBuilder ordered = new StringBuilder();
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();

	int equalPos = 0;
	X500NameTokenizer xt = new X500NameTokenizer(dn);
        while (xt.hasMoreTokens()) {
            String pair = xt.nextToken().trim();//does not do escapes and assumes no + or , in string
            equalPos = pair.indexOf('=');
            names.add(pair.substring(0, equalPos).toLowerCase());
            values.add(pair);
        }
        int index;
        for (String preferredName : DN_PREFERRED_ORDER) {
            index = -1;
            // Removing each match from both lists keeps their indexes aligned and stops the while
            // loop once a name is used up.
            while ((index = names.indexOf(preferredName)) != -1) {
                ordered.append(values.get(index)).append(',');
                names.remove(index);
                values.remove(index);
            }
        }
        if (ordered.length() > 0) {
            // Drops the trailing comma left by the last append.
            ordered.setLength(ordered.length() - 1);
        }
        return ordered.toString();
    }
    
    /**
     * Generates a 2048-bit RSA key pair and builds a certificate with the given issuer and subject
     * DNs, dates and serial number, signed with SHA-256 by the new private key itself. It opens
     * the keystore file, or starts an empty one if the file is missing, sets the entry under alias
     * (replacing any existing one), and rewrites the whole file.
     */
    public static void createSelfSignedCertificate(File keystoreFile, String keystorePassword, String alias, String keyPassword, CertificateCreationParameters ccp) throws IOException, GeneralSecurityException, OperatorCreationException
    {
	KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC"); 
	keyPairGenerator.initialize(2048);

	KeyPair keyPair = keyPairGenerator.genKeyPair();
		
	X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(
	    ccp.getIssuerDN(),
	    ccp.getSerialNumber(),
	    ccp.getNotBeforeDate(),
	    ccp.getNotAfterDate(),
	    ccp.getSubjectDN(),
	    keyPair.getPublic()
	);
	
	ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(keyPair.getPrivate());
	// A one-element chain, since the certificate is signed by its own key.
	X509Certificate[] chain = new X509Certificate[1];
	chain[0] = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certBuilder.build(signer));
	
	KeyStoreManager keystoreManager = KeyStoreManager.openKeyStore(keystoreFile, keystorePassword);
	keystoreManager.getKeyStore().setKeyEntry(alias, keyPair.getPrivate(), keyPassword == null ? null : keyPassword.toCharArray(), chain);
	keystoreManager.save(keystoreFile, keystorePassword);
    }

    /**
     * The request reuses the certificate's subject and public key, so privateKey must be its
     * matching key for the request's signature to verify. It returns the PEM text.
     */
    public static String createSigningRequest(X509Certificate cert, PrivateKey privateKey) throws IOException, OperatorCreationException
    {
	ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(privateKey);
	PKCS10CertificationRequest request = new JcaPKCS10CertificationRequestBuilder(
	    cert.getSubjectX500Principal(),
	    cert.getPublicKey()
	).build(signer);

	StringWriter stringWriter = new StringWriter();
	JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
	try
	{
	    pemWriter.writeObject(request);
	    pemWriter.flush();
	} 
	finally 
	{
	    // Closing in finally releases the writer even if writing fails; flush has already pushed
	    // the text into stringWriter.
	    pemWriter.close();
	}
	return stringWriter.toString();
    }

    /**
     * Decodes each BEGIN/END block in turn into one byte array, so two concatenated certificates
     * give two entries. Any IOException, including the missing-boundary ones thrown here, ends the
     * loop and returns the blocks decoded so far; trailing text after the last END therefore ends
     * the scan quietly.
     */
    public static List<byte[]> readDERfromPEM(byte[] pemObjectBytes) {
	List<byte[]> derObjects = new ArrayList<byte[]>();
	String beginKey = "-----BEGIN ";
	String endKey = "-----END ";
	try 
	{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(pemObjectBytes)));
	    while (reader.ready()) 
	    {
		ByteArrayOutputStream pemObject = new ByteArrayOutputStream();
		PrintStream encodedLines = new PrintStream(pemObject); 
		String line;
		// Skips everything up to a line containing the BEGIN marker, such as headers or blank
		// lines.
		while ((line = reader.readLine()) != null && !line.contains(beginKey)) { }
		if (line == null) 
		{
		    throw new IOException("Error in PEM encoding, missing " + beginKey + " boundary");
		}
		while ((line = reader.readLine()) != null && !line.contains(endKey)) 
		{
		    // print adds no line separators, so the Base64 lines are joined into one continuous
		    // string before decoding.
		    encodedLines.print(line);
		}
		if (line == null) 
		{
		    throw new IOException("Error in PEM encoding; missing " + endKey + " boundary");
		}
		encodedLines.close();
		derObjects.add(Base64.decode(pemObject.toByteArray()));
	    }
	    reader.close();
	} 
	catch (IOException e) 
	{
	
	}
	return derObjects;
    }
}
