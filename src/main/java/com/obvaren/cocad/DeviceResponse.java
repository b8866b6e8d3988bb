package com.obvaren.cocad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Устройство-MFP отправляет двухузловой XML-документ в тело ответа
 с кодом возврата и токеном устройства. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"returnCode", "token"})

public class DeviceResponse {
	
	// Код возврата ответа.
	private int returnCode;
	
	// Выдается на каждое создание устройством в пределах его самой короткой жизни.
	private String token;
	
	/** Конструктор ответа с токеном устройства
	 *  @param returnCode - Код возврата ответа
	 *  @param token - Токен устройства */
	public DeviceResponse(int returnCode, String token) {
		this.returnCode = returnCode;
		this.token = token;
	}
	
	/** Конструктор ответа с токеном устройства */
	public DeviceResponse() {
		// Defaults to 500 with an empty token, which marshals as an empty dev element.
		this(500, "");
	}
	
	//***************************************************************************
	
	/** @param returnCode - Код возврата ответа */
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	
	/** @return Код возврата ответа */
	@XmlElement(name="ret_code")
	public int getReturnCode() {
		return this.returnCode;
	}
	
	/** @param token - Токен */
	public void setToken(String token) {
		this.token = token;
	}
	
	/** @return Токен */
	@XmlElement(name="dev")
	public String getToken() {
		// The token is written under the element name dev, not token.
		return this.token;
	}
	
}
