package com.valvizo.value;

import com.valvizo.types.AuthNetEnvironmentType;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.EntityType;

/**
 * The Domain Object Class for the Authorize.net SIM Credit Card Gateway.
 * 
 */
public class AuthNetSIMGateway extends CreditCardGateway {
	/**
	 * Kept fixed so serialized gateway settings stay readable.
	 */
	private static final long serialVersionUID = -2036119364636373966L;
	/** The API login ID. */
    private String APILoginId;
    /** The Transaction Key. */
    private String transKey;
    /** The MD5 Hash Value - the MD5 Signature Key */
    private String MD5HashValue;
    /** The Environment (Sandbox or Live) */
    private AuthNetEnvironmentType environment = AuthNetEnvironmentType.Live;
    /** The Item Name for "purchase" display to user */
    private String itemName = "Print Credits";
    /** The external hostname */
    private String externalHostname;
	
    /** Class constructor */
    public AuthNetSIMGateway() {
        // Each gateway subclass sets its own entity type at construction, so a new instance is
        // already typed for Authorize.net data.
        setEntityType(EntityType.AuthNetEntity);
    }
    
    @Override
	public CreditCardGatewayType getGatewayType() {
		// Fixed for this class regardless of field values.
		return CreditCardGatewayType.AuthNetSIMGateway;
	}
	
	/**
	 * @return the APILoginId
	 */
	public String getAPILoginId() {
		return APILoginId;
	}
	
	/**
	 * @param APILoginId the APILoginId to set
	 */
	public void setAPILoginId(String APILoginId) {
		setModified(this.APILoginId, APILoginId);
		this.APILoginId = APILoginId;
	}
	
	/**
	 * @return the transKey
	 */
	public String getTransKey() {
		return transKey;
	}
	
	/**
	 * @param transKey the transKey to set
	 */
	public void setTransKey(String transKey) {
		setModified(this.transKey, transKey);
		this.transKey = transKey;
	}
	
	/**
	 * @return the MD5HashValue
	 */
	public String getMD5HashValue() {
		return MD5HashValue;
	}
	
	/**
	 * @param MD5HashValue the MD5HashValue to set
	 */
	public void setMD5HashValue(String MD5HashValue) {
		setModified(this.MD5HashValue, MD5HashValue);
		this.MD5HashValue = MD5HashValue;
	}
	
	/**
	 * @return the environment
	 */
	public AuthNetEnvironmentType getEnvironment() {
		// Defaults to Live, so a gateway that is never configured uses the live environment, not
		// Sandbox.
		return environment;
	}
	
	/**
	 * @param environment the environment to set
	 */
	public void setEnvironment(AuthNetEnvironmentType environment) {
		setModified(this.environment, environment);
		this.environment = environment;
	}
	
	/**
	 * @return the itemName
	 */
	public String getItemName() {
		// Defaults to "Print Credits"; this is the purchase name shown to the user.
		return itemName;
	}
	
	/**
	 * @param itemName the itemName to set
	 */
	public void setItemName(String itemName) {
		setModified(this.itemName, itemName);
		this.itemName = itemName;
	}
	
	/**
	 * @return the externalHostname
	 */
	public String getExternalHostname() {
		// Null until set; no default host is provided.
		return externalHostname;
	}
	
	/**
	 * @param externalHostname the externalHostname to set
	 */
	public void setExternalHostname(String externalHostname) {
		setModified(this.externalHostname, externalHostname);
		this.externalHostname = externalHostname;
	}
}
