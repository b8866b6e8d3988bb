package com.obvaren.cocad;

import com.obvaren.cocad.value.CopierCounters;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Для запуска любой учетной записи (или системы нулевой учетной записи
 * UA), устройство МФП рисует XML данные, показывает их на экране
 * и ожидает до нажатия кнопки «Продолжить» на USB карте (или интерфейсе
 * Epass 750) или на сенсорном экране или автоматически продолжит
 * в зависимости от настроек аутентификации пользователя MFP. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"counters", "account"})

public class CopyStartRequest {
	
	// Показатель счетчика для списания
	private List<CopierCounters> counters;
	
	// Код пользователя.
	private String account;
	
	/** Для запуска любой учетной записи (или системы нулевой учетной записи
	 * UA), устройство МФП рисует XML данные, показывает их на экране
	 * и ожидает до нажатия кнопки «Продолжить» на USB карте (или интерфейсе
	 * Epass 750) или на сенсорном экране или автоматически продолжит
	 * в зависимости от настроек аутентификации пользователя MFP.
	 *  @param counters - Показатель счетчика для списания
	 *  @param account  - Код пользователя  */
	public CopyStartRequest(List<CopierCounters> counters, String account) {
		// propOrder puts counters before acc, which is the reverse of the debit request's order.
		// Swapping propOrder changes the XML element order.
		this.counters = counters;
		this.account = account;
	}
	
	/** Для запуска любой учетной записи (или системы нулевой учетной записи
	 * UA), устройство МФП рисует XML данные, показывает их на экране
	 * и ожидает до нажатия кнопки «Продолжить» на USB карте (или интерфейсе
	 * Epass 750) или на сенсорном экране или автоматически продолжит
	 * в зависимости от настроек аутентификации пользователя MFP. */
	public CopyStartRequest() {
		// Defaults to an empty counters list and an empty account. acc is therefore written as an
		// empty element rather than omitted.
		this(new ArrayList<CopierCounters>(), "");
	}
	
	//***************************************************************************

	/** @param counters - Показатель счетчика для списания */
	public void setCounters(List<CopierCounters> counters) {
		this.counters = counters;
	}
	
	/** @return Показатель счетчика для списания */
	@XmlElement
	public List<CopierCounters> getCounters() {
		// The list is returned by reference. Callers adding entries change what gets marshalled.
		return this.counters;
	}
	
	/** @param account - Код пользователя */
	public void setAccount(String account) {
		this.account = account;
	}
	
	/** @return Код пользователя */
	@XmlElement(name="acc", required=false)
	public String getAccount() {
		// required=false only affects the schema. A null account omits acc, while an empty string
		// still emits it.
		return this.account;
	}
	
}
