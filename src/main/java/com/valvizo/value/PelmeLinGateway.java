package com.valvizo.value;

import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.EntityType;

/**
 * PelmeLinGateway class
 */
public class PelmeLinGateway extends CreditCardGateway
{
	
	private static final long serialVersionUID = -6623058402288944710L;

	private String webServiceUrl;
	
	/**
	 * PelmeLin username 
	 */
	private String username;
	
	/**
	 * PelmeLin password
	 */
	private String password;
	
	private String uPaySiteUrl;          //Base URL of your hosted uPay site
	/**
	 * Defaults to 0 until it is set.
	 */
	private int uPaySiteId;              //The ID of your hosted uPay site
	
	//Various options for your hosted uPay site.
	//These options may be used to control some
	//aspects of the look-and-feel of the site.
	private int timeoutSeconds = 60;
	
	/**
	 * Default link texts are fixed English strings until they are set.
	 */
	private String successLinkText = "Return to ValviZo";
	
	private String errorLinkText = "Return to ValviZo (transaction cancelled)";
	
	private String cancelLinkText = "Cancel this transaction";
	
	/**
	 * Defaults to true, so receipts are mailed unless this is turned off.
	 */
	private boolean mailReceipt = true;
	
	
	public PelmeLinGateway()
	{
		// Sets the entity type in the constructor, so every instance carries PelmeLinEntity before
		// any field is set.
		setEntityType(EntityType.PelmeLinEntity);
	}
	
	/**
	 * @return gateway type
	 */
	@Override
	public CreditCardGatewayType getGatewayType()
	{
		// A fixed value that ignores every field, so the gateway type cannot drift from the class.
		return CreditCardGatewayType.PelmeLinGateway;
	}
	
	/**
	 * @return web service url
	 */
	public String getWebServiceUrl() {
		return webServiceUrl;
	}

	/**
	 * @param webServiceUrl
	 */
	public void setWebServiceUrl(String webServiceUrl) {
		setModified(this.webServiceUrl, webServiceUrl);
		this.webServiceUrl = webServiceUrl;
	}

	/**
	 * @return PelmeLin username
	 */
	public String getUsername()
	{
		return this.username;
	}
	
	/**
	 * @param username
	 */
	public void setUsername(String username)
	{
		setModified(this.username, username);
		this.username = username;
	}
	
	/**
	 * @return PelmeLin password
	 */
	public String getPassword()
	{
		return this.password;
	}
	
	/**
	 * @param password
	 */
	public void setPassword(String password)
	{
		// Stored as given and passed to setModified like any other field.
		setModified(this.password, password);
		this.password = password;
	}
    
    public String getUPaySiteUrl()
    {
    	return this.uPaySiteUrl;
    }

    /**
     * The parameter name drops the leading "u", but it sets uPaySiteUrl.
     */
    public void setUPaySiteUrl(String paySiteUrl)
    {
    	setModified(this.uPaySiteUrl, paySiteUrl);
        this.uPaySiteUrl = paySiteUrl;
    }

    public int getUPaySiteId()
    {
    	return this.uPaySiteId;
    }

    /**
     * As with the URL, the parameter name drops the "u" but it sets uPaySiteId.
     */
    public void setUPaySiteId(int paySiteId)
    {
    	setModified(this.uPaySiteId, paySiteId);
        this.uPaySiteId = paySiteId;
    }

    public int getTimeoutSeconds()
    {
    	return this.timeoutSeconds;
    }

    /**
     * @param timeoutSeconds
     */
    public void setTimeoutSeconds(int timeoutSeconds)
    {
    	setModified(this.timeoutSeconds, timeoutSeconds);
        this.timeoutSeconds = timeoutSeconds;
    }

    public String getSuccessLinkText()
	{
		return this.successLinkText;
	}
    
    /**
     * @param successLinkText
     */
	public void setSuccessLinkText(String successLinkText)
	{
		setModified(this.successLinkText, successLinkText);
		this.successLinkText = successLinkText;
	}
	
	public String getErrorLinkText()
	{
		return this.errorLinkText;
	}
	
	/**
	 * @param errorLinkText
	 */
	public void setErrorLinkText(String errorLinkText)
	{
		setModified(this.errorLinkText, errorLinkText);
		this.errorLinkText = errorLinkText;
	}
	
	public String getCancelLinkText()
	{
		return this.cancelLinkText;
	}
	
	/**
	 * @param cancelLinkText
	 */
	public void setCancelLinkText(String cancelLinkText)
	{
		setModified(this.cancelLinkText, cancelLinkText);
		this.cancelLinkText = cancelLinkText;
	}
	
	/**
	 * Mail receipt?
	 * @return mailReceipt
	 */
	public boolean isMailReceipt()
	{
		return this.mailReceipt;
	}
	
	/**
	 * Mail receipt?
	 * @param mailReceipt
	 */
	public void setMailReceipt(boolean mailReceipt)
	{
		setModified(this.mailReceipt, mailReceipt);
		this.mailReceipt = mailReceipt;
	}
}
