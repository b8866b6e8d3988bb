package com.obvaren.cocad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Тело запроса это однинодный XML блок содержащий простую структуру, которая
 * описывает устройство запроса. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"identifier", "secret"})

public class DeviceTokenRequest {
	
	private String identifier; 
	// Marshalled in plain text as the secret element. Nothing in this class masks or hashes it.
	private String secret;
	
	/** Тело запроса это однинодный XML блок содержащий простую структуру, которая
	 * описывает устройство запроса.
	 *  @param identifier - Сервис устройства
	 *  @param secret - PIN, определяющий для сервиса устройства. */
	public DeviceTokenRequest(String identifier, String secret) {
		this.identifier = identifier;
		this.secret = secret;
	}
	
	/** Тело запроса это однинодный XML блок содержащий простую структуру, которая
	 * описывает устройство запроса. */
	public DeviceTokenRequest() {
		// Both values default to empty strings, so both elements are always emitted unless a field
		// is set to null.
		this("", "");
	}
	
	//***************************************************************************
	
	/** @param identifier - Сервис устройства. */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	/** @return Сервис устройства. */
	@XmlElement(name = "id")
	public String getIdentifier() {
		// Written as id, ahead of secret as propOrder fixes it.
		return this.identifier;
	}
	
	/** @param secret  - PIN, определяющий для сервиса устройства. */
	public void setSecret(String secret) {
		this.secret = secret;
	}
	
	/** @return  PIN, определяющий для сервиса устройства. */
	@XmlElement
	public String getSecret() {
		return this.secret;
	}
	
}
