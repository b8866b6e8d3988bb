package com.obvaren.cocad;

import com.obvaren.cocad.value.Beep;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Устройство отправляет в ответ двухузловой XML-объект с кодом возврата
 * и параметрами звукового сигнала. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"returnCode", "beep"})

public class BeepResponse {
	
	// Код возврата ответа.
	private int returnCode;
	
	// Переводит устройство в звуковой режим для извещения или информирования 
	// пользователя (см. Параметры сигнала III.5.3.1).
	private Beep beep;
	
	/** Конструктор ответа устройства на запрос звуковых параметров
	 *  @param returnCode - Код возврата ответа
	 *  @param beep - Сигнал устройства */
	public BeepResponse(int returnCode, Beep beep) {
		this.returnCode = returnCode;
		this.beep = beep;
	}
	
	/** Конструктор ответа устройства на запрос звуковых параметров */
	public BeepResponse() {
		// Defaults to return code 500 and a fresh Beep. This keeps the beep element present and
		// non-null even when no signal has been configured.
		this(500, new Beep());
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
	
	/** @param beep - Сигнал устройства */
	public void setBeep(Beep beep) {
		// Passing null here drops the beep element from the marshalled XML entirely.
		this.beep = beep;
	}
	
	/** @return Сигнал устройства */
	@XmlElement
	public Beep getBeep() {
		// Only accessors carry annotations, because of XmlAccessType.NONE. This getter is
		// therefore what makes beep the second element.
		return this.beep;
	}
	
}
