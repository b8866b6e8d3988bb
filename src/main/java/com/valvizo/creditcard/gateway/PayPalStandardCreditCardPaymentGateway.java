package com.valvizo.creditcard.gateway;

import com.valvizo.dispatch.action.Action;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.tls.TLSUtil;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.PayPalStandardGateway;
import com.valvizo.webaction.user.UserCreditCardCheckStatusAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Builds a PayPal encrypted button. The button fields are signed with this server's key, then
 * encrypted for PayPal's certificate, and the buyer's browser posts the result to PayPal.
 */
public class PayPalStandardCreditCardPaymentGateway extends PayPalProCreditCardPaymentGateway {
    
	
	/*
	A unique ID to identify the merchant's uploaded PayPal certificate.
	 */	
	private static final String CERT_ID = "cert_id";
	
	/* 
	The button command: _s-xclick for the posted encrypted button, _xclick inside the encrypted data.
	 */
	private static final String COMMAND = "cmd";
	private static final String SECURE_BUY_NOW_COMMAND = "_s-xclick";
	private static final String BUY_NOW_COMMAND = "_xclick";
	
	/*
	The signed and encrypted button contents.
	 */
	private static final String ENCRYPTED_DATA = "encrypted";
	
	/*
	Email address or Customer ID of the payee.
	 */
	private static final String BUSINESS = "business";
	
	/*
	The price or amount of the product, service, or contribution, not including shipping, handling, or tax.
	 */
	private static final String AMOUNT = "amount";
	
	/*
	The item name or service name as you would like it to appear on the PayPal and PayPal Credit pages.
	 */
	private static final String ITEM_NAME = "item_name";
	
	/*
	The currency of the payment.
	 */
	private static final String CURRENCY_CODE = "currency_code";
	
	/*
	Pass-through variable for you to track order_id, invoice, or similar. PayPal sends this value back unchanged.
	 */
	private static final String CUSTOM = "custom";
	
	/*
	Do not prompt buyers to include a note with their payments.
	1 - No note field
	0 - Prompt buyers for the note field
	 */
	private static final String NO_NOTE = "no_note";
	
	/*
	The no_shipping parameter is used to specify whether PayPal prompts the buyer to enter a shipping address.
	0 – PayPal displays the shipping address on the PayPal pages; buyer cannot edit it
	1 – PayPal does not display shipping address fields; buyer shipping address is taken from their profile
	2  -PayPal prompts the buyer to enter an address
	 */
	private static final String NO_SHIPPING = "no_shipping";
	
	/*
	After successfully purchasing, the return variable specifies the page to which to return the buyer to web page
	 */
	private static final String RETURN_URL = "return";
	
	/*
	How the buyer is returned to the return page.
	 */
	private static final String RETURN_METHOD = "rm";
	
	
	
	static {
		//pre-register bouncy castle as standard jce provider
		if (Security.getProvider("BC") == null) {
			// Registers Bouncy Castle once so that the later "BC" lookups (certificate factory,
			// signer, digest and encryptor) resolve. The null check keeps a second load from
			// adding it twice.
			Security.addProvider(new BouncyCastleProvider());
		}
	}
	
	private PayPalStandardGateway gatewaySettings = null;
		
	
	@Override
	public CreditCardProcessStatus applyCharge(CreditCardDeposit cardDetails,
			SqlWorkUnit workUnit) {
		return null;
	}
	
	@Override
	public int getAccountKey() {
		// Without settings every getter returns a neutral default (-1, null, 0 or false) rather
		// than throwing.
		return (gatewaySettings!=null) ? gatewaySettings.getKey() : -1;
	}
	
	@Override
	public String getAccountID() {
		return (gatewaySettings!=null) ? gatewaySettings.getAccountID() : null;
	}
	
	@Override
	public CreditCardGatewayType getGatewayType() {
		return (gatewaySettings!=null) ? gatewaySettings.getGatewayType() : null;
	}
	
	@Override
	public Price getUserFlatFee() {
		return (gatewaySettings!=null) ? gatewaySettings.getUserFlatFee() : null;
	}
	
	@Override
	public float getUserPercentageFee() {
		return (gatewaySettings!=null) ? gatewaySettings.getUserPercentageFee() : 0;
	}
	
	@Override
	public Price getGatewayFlatFee() {
		return (gatewaySettings!=null) ? gatewaySettings.getGatewayFlatFee() : null;
	}
	
	@Override
	public float getGatewayPercentageFee() {
		return (gatewaySettings!=null) ? gatewaySettings.getGatewayPercentageFee() : 0;
	}
	
	@Override
	public boolean isIrreconcilable() {
		return (gatewaySettings!=null) ? gatewaySettings.isIrreconcilable() : false;
	}
	
	@Override
	protected URL getPostBackURL() throws MalformedURLException {
		return new URL(this.gatewaySettings.getEnvironment().getPostBackUrl());
	}
	
	@Override
	public void setGatewaySettings(CreditCardGateway gatewaySettings)
			throws Exception {
		
		// Settings of any other type are ignored, and the previous settings, or null, stay in
		// place.
		if (gatewaySettings instanceof PayPalStandardGateway) {
			this.gatewaySettings = (PayPalStandardGateway) gatewaySettings;
			
			String certFilename = this.gatewaySettings.getPaypalPublicCertPath();
			
			File certFile = new File(certFilename);
			
			// A missing certificate fails at configuration time instead of on the first checkout.
			// This only checks that a regular file exists; it is parsed later, when a button is
			// built.
			if (!certFile.isFile()) {
				throw new FileNotFoundException("Certificate File is not present on the server.");
			}
		}
	}
	
	@Override
	public boolean isRemoteInfoCollection() {
		return true;
	}
	
	@Override
	public boolean isTransactionLookupSupported() {
		return false;
	}
	
	@Override
	public boolean isPostForRemoteCollection() {
		return true;
	}

	@Override
	public Map<String, String> getPostParameters(CreditCardTran transaction, HttpServletRequest httpRequest)
			throws DataAccessException {
		
		Map<String, String> nameToValueMap = new HashMap<String, String>();
		// The outer post carries only the command and the encrypted blob. Every button field
		// travels inside the blob.
		nameToValueMap.put(COMMAND, SECURE_BUY_NOW_COMMAND);
		nameToValueMap.put(ENCRYPTED_DATA, getPostParametersEncrypted(transaction, httpRequest));
		return nameToValueMap;
	}

	@Override
	public String getRemoteCollectionUrl(CreditCardTran transaction, HttpServletRequest httpRequest)
			throws DataAccessException {
		return gatewaySettings.getEnvironment().getPostBackUrl();
	}
	
	private String getPostParametersEncrypted(CreditCardTran transaction, HttpServletRequest httpRequest) throws DataAccessException {
		try {
			
			StringBuilder payPalParameters = new StringBuilder();
			// One name=value pair per line. Values are appended as they are, with no escaping.
			payPalParameters.append(CERT_ID).append('=').append(gatewaySettings.getCertificateId());
			payPalParameters.append('\n');
			payPalParameters.append(COMMAND).append('=').append(BUY_NOW_COMMAND);
			payPalParameters.append('\n');
			payPalParameters.append(BUSINESS).append('=').append(gatewaySettings.getEmailAddress());
			payPalParameters.append('\n');
			payPalParameters.append(AMOUNT).append('=').append(transaction.getTotalTranAmount().toString());
			payPalParameters.append('\n');
			payPalParameters.append(ITEM_NAME).append('=').append(gatewaySettings.getItemName());
			payPalParameters.append('\n');
			payPalParameters.append(CURRENCY_CODE).append('=').append(gatewaySettings.getCurrencyCode());
			payPalParameters.append('\n');
			payPalParameters.append(NO_NOTE).append('=').append('1');
			payPalParameters.append('\n');
			payPalParameters.append(NO_SHIPPING).append('=').append('1');
			payPalParameters.append('\n');
			// The transaction key is sent in custom, which PayPal returns unchanged, so the
			// payment can be matched to this transaction.
			payPalParameters.append(CUSTOM).append('=').append(transaction.getKey());
			payPalParameters.append('\n');
			
			StringBuilder returnUri = new StringBuilder();
			returnUri.append((httpRequest.isSecure()? "https://" : "http://"));
			returnUri.append(httpRequest.getServerName());
			returnUri.append(':');
			returnUri.append(httpRequest.getServerPort());
			returnUri.append(Action.getActionURI(UserCreditCardCheckStatusAction.class));
			
			payPalParameters.append(RETURN_URL).append('=').append(returnUri);
			payPalParameters.append('\n');
			// 2 returns the buyer by POST with the payment variables. This is the last pair, so it
			// has no trailing newline.
			payPalParameters.append(RETURN_METHOD).append('=').append('2');
			
			
			SystemProperties sysProps = SystemProperties.getInstance();
			String tlsAlias = sysProps.getTLSKeyAlias();
			String tlsKeystorePassword = sysProps.getTLSKeystorePassword();
						
			File tlsFile = new File(sysProps.getGTXTLSKeystoreFilename());
			
			// Key and certificate come from the same keystore and alias, so they must form a
			// matching pair for the signature to verify.
			PrivateKey valviZoPrivateKey = (PrivateKey)TLSUtil.getKey(tlsFile,
					tlsKeystorePassword, tlsAlias);
			X509Certificate valviZoCertificate = TLSUtil.getCertificate(tlsFile,
					tlsKeystorePassword, tlsAlias);
			
			CertificateFactory cf = CertificateFactory.getInstance("X509", "BC");
			X509Certificate payPalCert;
			// PayPal's certificate is read from disk again for every button, so replacing the file
			// takes effect without reconfiguring.
			try (FileInputStream certStream = new FileInputStream(gatewaySettings.getPaypalPublicCertPath())) {
				payPalCert = (X509Certificate)cf.generateCertificate(certStream);
			}
			
			//sign the button request
			byte[] data = payPalParameters.toString().getBytes();
			CMSSignedDataGenerator signedGenerator = new CMSSignedDataGenerator();
			
			// The content is signed first and then encrypted, so the envelope wraps the complete
			// signed structure.
			ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(valviZoPrivateKey);
			
			signedGenerator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(signer, valviZoCertificate));
			
			List<X509Certificate> certList = new ArrayList<X509Certificate>();
			certList.add(valviZoCertificate);
			JcaCertStore certStore = new JcaCertStore(certList);
			
			
			// Embeds this server's certificate so the signature can be checked from the message
			// alone.
			signedGenerator.addCertificates(certStore);
			
			CMSProcessableByteArray cmsByteArray = new CMSProcessableByteArray(data);
			// true encapsulates the button text inside the SignedData instead of producing a
			// detached signature.
			CMSSignedData signedData = signedGenerator.generate(cmsByteArray, true);
			
			//encrypt the signed request for PayPal's certificate
			CMSEnvelopedDataGenerator envGenerator = new CMSEnvelopedDataGenerator();

            envGenerator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(payPalCert).setProvider("BC"));
            
            // Only the holder of the private key for PayPal's certificate can open this envelope.
            CMSEnvelopedData envData = envGenerator.generate(new CMSProcessableByteArray(signedData.getEncoded()), new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider("BC").build());
			
			StringWriter stringWriter = new StringWriter();
			JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
			try {
				// The envelope is written as PEM text, and that text is what is posted in the
				// encrypted field.
				pemWriter.writeObject(envData.toASN1Structure());
				pemWriter.flush();
			}
			finally {
				// Closing in finally releases the writer even when writing fails.
				pemWriter.close();
			}
			
			return stringWriter.toString();
			
		} catch (Exception ex) {
			// Any failure, whether keystore, certificate file or crypto, surfaces as a
			// DataAccessException with the original cause attached.
			throw new DataAccessException("Error generating encrypted PayPal URL Parameters.", ex);
		}
	}
}
