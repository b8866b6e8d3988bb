package com.valvizo.value;

import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.EntityType;
import com.valvizo.types.PayPalEnvironmentType;

/**
 * PayPal Standard Payments Gateway Value Object
 */
public class PayPalStandardGateway extends CreditCardGateway{

	private static final long serialVersionUID = -7483536152663586540L;

	private String emailAddress;

	/**
	 * Default item name and currency; both can be replaced through their setters.
	 */
	private String itemName = "Print Credits";
	
	private String currencyCode = "USD";

	private String certificateId;

	/**
	 * New gateways start in the Sandbox environment and stay there until setEnvironment is called.
	 */
	private PayPalEnvironmentType environment = PayPalEnvironmentType.Sandbox;

	private String paypalPublicCertPath;

	
	/**
	 * Constructor
	 */
	public PayPalStandardGateway(){
		super();
		// Tags every instance with the PayPal Standard entity type, so it is set even when no
		// other field is.
		setEntityType(EntityType.PayPalStandardEntity);
	}
	
	/* (non-Javadoc)
	 * @see com.valvizo.value.CreditCardGateway#getGatewayType()
	 */
	@Override
	public CreditCardGatewayType getGatewayType(){
		// Fixed for this class, whatever its field values.
		return CreditCardGatewayType.PayPalStandardGateway;
	}

	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress(){
		return emailAddress;
	}

	/**
	 * @param emailAddress the emailAddress to set
	 */
	public void setEmailAddress(String emailAddress){
		// Each setter passes the old and new values to setModified before assigning, so the old
		// value is still available for comparison.
		setModified(this.emailAddress,emailAddress);
		this.emailAddress = emailAddress;
	}

	/**
	 * @return the itemName
	 */
	public String getItemName(){
		return itemName;
	}

	/**
	 * @param itemName the itemName to set
	 */
	public void setItemName(String itemName){
		setModified(this.itemName,itemName);
		this.itemName = itemName;
	}

	/**
	 * @return the currencyCode
	 */
	public String getCurrencyCode(){
		return currencyCode;
	}

	/**
	 * @param currencyCode the currencyCode to set
	 */
	public void setCurrencyCode(String currencyCode){
		setModified(this.currencyCode,currencyCode);
		this.currencyCode = currencyCode;
	}

	/**
	 * @return the certificateId
	 */
	public String getCertificateId(){
		return certificateId;
	}

	/**
	 * @param certificateId the certificateId to set
	 */
	public void setCertificateId(String certificateId){
		setModified(this.certificateId,certificateId);
		this.certificateId = certificateId;
	}

	/**
	 * @return the environment
	 */
	public PayPalEnvironmentType getEnvironment(){
		return environment;
	}

	/**
	 * @param environment the environment to set
	 */
	public void setEnvironment(PayPalEnvironmentType environment){
		setModified(this.environment,environment);
		this.environment = environment;
	}

	/**
	 * @return the paypalPublicCertPath
	 */
	public String getPaypalPublicCertPath(){
		return paypalPublicCertPath;
	}

	/**
	 * @param paypalPublicCertPath the paypalPublicCertPath to set
	 */
	public void setPaypalPublicCertPath(String paypalPublicCertPath){
		setModified(this.paypalPublicCertPath,paypalPublicCertPath);
		this.paypalPublicCertPath = paypalPublicCertPath;
	}
}
