package com.obvaren.cocad;

import com.obvaren.cocad.value.Beep;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Устройство отправляет в ответ трехузловой XML-объект, с помощью
 * которого устройство информирует пользователя об ошибке, чтобы
 * пользователь попробовал еще раз. При каждом таком сообщении идет
 * запрос на устройство (запрос com/detailsbeep (см.III.2.7)).   */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"returnCode", "details", "beep"})

public class DetailsBeepResponse {
	
	// Код возврата ответа.
	private int returnCode;
	
	// Сообщение, которое МФП устройство покажет на дисплее для информирования
	// пользователя о деталях ошибки.
	private String details;
	
	// Переводит устройство в звуковой режим для извещения или информирования 
	// пользователя (см. Параметры сигнала III.5.3.1).
	private Beep beep;
	
	/** Конструктор ответа устройства на запрос ошибки */
	public DetailsBeepResponse(int returnCode, String details, Beep beep) {
		this.returnCode = returnCode;
		this.details = details;
		this.beep = beep;
	}
	
	/** Конструктор ответа устройства на запрос ошибки */
	public DetailsBeepResponse() {
		// Defaults are 500, empty details and a new Beep. err_details is then sent empty, so the
		// device displays no text.
		this(500, "", new Beep());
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
	
	/** @param details - Сообщение, которое МФП устройство покажет
	 * на дисплее для информирования пользователя о деталях ошибки */
	public void setDetails(String details) {
		this.details = details;
	}
	
	/** @return Сообщение, которое МФП устройство покажет на дисплее для
	 * информирования пользователя о деталях ошибки */
	@XmlElement(name="err_details")
	public String getDetails() {
		// Marshalled as err_details, between ret_code and beep as propOrder fixes it.
		return this.details;
	}
	
	/** @param beep - Сигнал устройства */
	public void setBeep(Beep beep) {
		this.beep = beep;
	}
	
	/** @return Сигнал устройства */
	@XmlElement
	public Beep getBeep() {
		// A null beep omits the element. The default constructor avoids that by creating one.
		return this.beep;
	}

}
