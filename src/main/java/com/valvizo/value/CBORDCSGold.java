package com.valvizo.value;

import com.valvizo.types.EntityType;

/**
 * The Domain Object Class for the CBORD gateway.
 * 
 */
public class CBORDCSGold extends Account {
	/**
	 * Kept fixed so serialized CBORD settings stay readable.
	 */
	private static final long serialVersionUID = 9116619836846733035L;

	/** The CBORD server - all gateways must have a server, even if it isn't really an server */
	private String server;
	/** The CBORD port */
	private int port;
	/** The CBORD encryption key */
	private String cryptoKey;
	/** The CBORD location number. */
	private int locationNo;
	/** The CBORD plan code. */
	private String planCode;
	
	/** Class constructor */
	public CBORDCSGold() {
	    // Marks the extra account data as CBORD data from construction on.
	    setEntityType(EntityType.CBORDCSGoldEntity);
	}
	
	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}
	
	/**
	 * @param server the server to set
	 */
	public void setServer(String server) {
		setModified(this.server, server);
		this.server = server;
	}
	
	/**
	 * @return the port
	 */
	public int getPort() {
		// Defaults to 0 until set.
		return port;
	}
	
	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		setModified(this.port, port);
		this.port = port;
	}
    
	/**
	 * @return the cryptoKey
	 */
	public String getCryptoKey() {
		return cryptoKey;
	}
	
	/**
	 * @param cryptoKey the cryptoKey to set
	 */
	public void setCryptoKey(String cryptoKey) {
		// Stored as given; no format check is made here.
		setModified(this.cryptoKey, cryptoKey);
		this.cryptoKey = cryptoKey;
	}
	
	/**
	 * @return the locationNo
	 */
	public int getLocationNo() {
		return locationNo;
	}
	
	/**
	 * @param locationNo the locationNo to set
	 */
	public void setLocationNo(int locationNo) {
		// Defaults to 0 until set.
		setModified(this.locationNo, locationNo);
		this.locationNo = locationNo;
	}
	
	/**
	 * @return the planCode
	 */
	public String getPlanCode() {
		return planCode;
	}
	
	/**
	 * @param planCode the planCode to set
	 */
	public void setPlanCode(String planCode) {
		setModified(this.planCode, planCode);
		this.planCode = planCode;
	}  
}
