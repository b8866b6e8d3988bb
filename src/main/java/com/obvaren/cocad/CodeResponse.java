package com.obvaren.cocad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Устройство отправляет одноузловой XML документ для предоставления
 * нового верификационного кода в ответном теле V3 запроса (см. III.1.5).
 * В случае возвращения кода, отличного от 0, принимающая сторона
 * (MFP устройство, запрошенное MIC) должна очистить предыдущий
 * верификационный код. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder="returnCode")

public class CodeResponse {
	
	// Код возврата ответа.
	private int returnCode;
	
	/** Конструктор ответа устройства на запрос верификационного кода.
	 *  @param returnCode - Код возврата ответа */
	public CodeResponse(int returnCode) {
		this.returnCode = returnCode;
	}
	
	/** Конструктор ответа устройства на запрос верификационного кода. */
	public CodeResponse() {
		// Defaults to 500, a nonzero code. An object that is sent unchanged therefore tells the
		// receiver to clear its previous verification code.
		this(500);
	}
	
	//***************************************************************************
	
	/** @param returnCode - Код возврата ответа */
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	
	/** @return Код возврата ответа */
	@XmlElement(name="ret_code")
	public int getReturnCode() {
		// This is the only element of the document. A nonzero value means the prior verification
		// code must be discarded.
		return this.returnCode;
	}
	
}
