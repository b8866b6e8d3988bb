package com.obvaren.cocad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Устройство отвечает на V3.2 запрос пятиузловым XML блоком,
 * включающим параметры обновления сервера. */

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"returnCode", "delay", "reboot", "versionSP",
					"versionDP"})

public class DeviceStatusResponse {
	
	// Код возврата ответа.
	private int returnCode;
	
	// Время в секундах, в течение которого устройство должно подождать до следующей проверки.
	private int delay;
	
	// Ребут устройства.
	private boolean reboot;
	
	// Содержит версию вспомогательного внутреннего файла конфигурации устройства (или пусто).
	private String versionSP;
	
	// Содержит версию основного внутреннего файла конфигурации устройства (или пусто).
	private String versionDP;
	
	/** Конструктор ответа сервера на запрос об обновлении сервера
	 *  @param returnCode - Код возврата ответа
	 *  @param delay - Время между проверками статуса
	 *  @param reboot - Ребут устройства
	 *  @param versionSP - Содержит версию вспомогательного внутреннего файла конфигурации устройства (или пусто).
	 *  @param versionDP - Содержит версию основного внутреннего файла конфигурации устройства (или пусто).  */
	public DeviceStatusResponse(int returnCode, int delay, boolean reboot,
								String versionSP, String versionDP) {
		this.returnCode = returnCode;
		this.delay = delay;
		this.reboot = reboot;
		this.versionSP = versionSP;
		this.versionDP = versionDP;
	}
	
	/** Конструктор ответа сервера на запрос об обновлении сервера */
	public DeviceStatusResponse() {
		// Defaults are 500, zero delay, no reboot and empty versions. A zero delay_status is still
		// sent.
		this(500, 0, false, "", "");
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
	
	/** @param delay - Время между проверками статуса */
	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	/** @return Время между проверками статуса */
	@XmlElement(name="delay_status")
	public int getDelay() {
		// Seconds to wait before the next status check, written as delay_status.
		return this.delay;
	}
	
	/** @param reboot - Ребут устройства */
	public void setReboot(boolean reboot) {
		this.reboot = reboot;
	}
	
	/** @return Ребут устройства */
	@XmlElement
	public boolean isReboot() {
		// Without a name, the element is called "reboot", derived from isReboot.
		return this.reboot;
	}
	
	/** @param versionSP - Содержит версию вспомогательного внутреннего
	 * файла конфигурации устройства (или пусто). */
	public void setVersionSP(String versionSP) {
		this.versionSP = versionSP;
	}
	
	/** @return Содержит версию вспомогательного внутреннего файла
	 * конфигурации устройства (или пусто). */
	@XmlElement(name="srv_params_vs")
	public String getVersionSP() {
		// Written as srv_params_vs. An empty string means no version.
		return this.versionSP;
	}
	
	/** @param versionDP - Содержит версию основного внутреннего файла
	 * конфигурации устройства (или пусто). */
	public void setVersionDP(String versionDP) {
		this.versionDP = versionDP;
	}
	
	/** @return Содержит версию основного внутреннего файла конфигурации устройства (или пусто). */
	@XmlElement(name="dev_params_vs")
	public String getVersionDP() {
		// Written as dev_params_vs, the same name DeviceParametersResponse uses for its version.
		return this.versionDP;
	}
	
}
