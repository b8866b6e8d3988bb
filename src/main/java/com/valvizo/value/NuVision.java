/*
 * Holds the connection settings of one transaction server as an Account subtype. Each setter
 * passes the old and the new value to setModified before storing the new one. The constructor tags
 * every new instance with its entity type before any setter can run on it.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;
import com.valvizo.types.NuVisionPacketType;

/**
 * Settings of a NuVision transaction server connection.
 */
public class NuVision extends Account {

	private static final long serialVersionUID = 8842955588118422798L;

	private String server;
	private int port;
	private String cryptoKey;
	private int deviceAddress;
	/**
	 * The packet type is null until one of the two setPacketType overloads runs.
	 */
	private NuVisionPacketType packetType;

	public NuVision() {
		setEntityType(EntityType.NuvisionEntity);
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		setModified(this.server, server);
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		setModified(this.port, port);
		this.port = port;
	}

	public String getCryptoKey() {
		return cryptoKey;
	}

	public void setCryptoKey(String cryptoKey) {
		setModified(this.cryptoKey, cryptoKey);
		this.cryptoKey = cryptoKey;
	}

	public int getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(int deviceAddress) {
		setModified(this.deviceAddress, deviceAddress);
		this.deviceAddress = deviceAddress;
	}

	public NuVisionPacketType getPacketType() {
		return packetType;
	}

	public void setPacketType(NuVisionPacketType packetType) {
		setModified(this.packetType, packetType);
		this.packetType = packetType;
	}

	/** Sets the packet type from its code letter, as the edit page sends it. */
	public void setPacketType(String packetTypeCode) {
		// Resolves the code through NuVisionPacketType.find and then delegates to the typed
		// overload. This way setModified sees the change exactly as it would for a direct enum
		// call.
		setPacketType(NuVisionPacketType.find(packetTypeCode));
	}
}
