package com.obvaren.cocad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Устройство-MFP отправляет двухузловой XML-документ в тело ответа
 с кодом возврата и идентификатором карты оператора. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"returnCode", "identifier"})

public class CardResponse {
	
	// Код возврата ответа.
	private int returnCode;
	
	// Идентификатор карты оператора.
	private String identifier;
	
	/** Конструктор ответа устройства на автоматический запрос
	 *  @param returnCode - Код возврата ответа
	 *  @param identifier - Идентификатор карты оператора */
	public CardResponse(int returnCode, String identifier) {
		this.returnCode = returnCode;
		this.identifier = identifier;
	}
	
	/** Конструктор ответа устройства на автоматический запрос*/
	public CardResponse() {
		// Defaults to code 500 with an empty identifier. The empty string still marshals as an
		// empty cardid element, whereas null would omit it.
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
	
	/** @param identifier - Идентификатор карты оператора */
	public void setIdentifier(String identifier) {
		// The value is written as cardid. Renaming the element name breaks the wire contract even
		// if the Java name stays the same.
		this.identifier = identifier;
	}
	
	/** @return Идентификатор карты оператора */
	@XmlElement(name="cardid")
	public String getIdentifier() {
		return this.identifier;
	}
	
}
