package com.obvaren.cocad;

import com.obvaren.cocad.value.Beep;
import com.obvaren.cocad.value.CopyPrice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Устройство отправляет многоузловой XML-объект в тело ответа на право
 * продолжить запрос, чтобы только кто-то смог авторизоваться.
 После авторизации MIS начнет запросы счетов, токенов и суммы цен или
 покажет финансовую транзакцию. После завершения транзакции MIS
 проверит соответсвие информации при последней ошибке и отправит
 этот ответ (ret_code=0), чтобы только кто-то смог заполнить таблицу
 цен (для заполнения таблицы цен должна быть указана лимитная сумма,
 цена одной копии, учетная запись и GUID). Цена исчисляется в минимальных
 единицах. GUID копии должен быть определенным количеством пользователей.
 GUID лимитной суммы не является обязательным; при лимитной сумме большей
 чем 0, указанный пользователем, лимит проверяется при каждой копии транзакции.
 Вычисленная сумма вычитается из остатка, лимитной суммы и отправляется в сервис
 учетных записей. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"returnCode", "timeout", "delay", "credit",
					"limited", "prices", "beep"})

public class CopyStartResponse {
	
	// Код возврата ответа.
	private int returnCode;
	
	// Таймаут автоподтверждения.
	private int timeout;
	
	// Задержка
	private int delay;
	
	// Кредит пользователя.
	private int credit;
	
	// Указывает, если лимитная сумма.
	private boolean limited;
	
	// Массив цен сконфигурированных аккаунтов.
	private List<CopyPrice> prices;
	
	// Переводит устройство в звуковой режим для извещения или информирования
	// пользователя (см. Параметры сигнала III.5.3.1).
	private Beep beep;
	
	/** Конструктор ответа устройства на продолжение приема-передачи ID пользователя или запроса
	 *  @param returnCode - Код возврата ответа
	 *  @param timeout - Таймаут автоподтверждения.
	 *  @param delay - Задержка
	 *  @param credit - Кредит пользователя
	 *  @param limited -  Указывает, если лимитная сумма
	 *  @param prices - Массив цен сконфигурированных аккаунтов
	 *  @param beep - Сигнал устройства */
	public CopyStartResponse(int returnCode, int timeout, int delay, int credit,
							 boolean limited, List<CopyPrice> prices, Beep beep) {
		this.returnCode = returnCode;
		this.timeout = timeout;
		this.delay = delay;
		this.credit = credit;
		this.limited = limited;
		this.prices = prices;
		this.beep = beep;
	}
	
	/** Конструктор ответа устройства на продолжение приема-передачи ID пользователя или запроса */
	public CopyStartResponse() {
		// Defaults are code 500, zero timeout, zero delay, zero credit, not limited, no prices and
		// a fresh Beep. This is a failure response that is still complete enough to marshal every
		// scalar element.
		this(500, 0, 0, 0, false, new ArrayList<CopyPrice>(), new Beep());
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
	
	/** @param timeout - Таймаут автоподтверждения. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/** @return Таймаут автоподтверждения. */
	@XmlElement(name="auto_eject", required=false)
	public int getTimeout() {
		// Marshalled as auto_eject, not timeout. Element names here differ from the Java names, so
		// both must be kept in step with the device side.
		return this.timeout;
	}
	
	/** @param delay - Задержка */
	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	/** @return Задержка */
	@XmlElement(name="push_delay", required=false)
	public int getDelay() {
		// Marshalled as push_delay. Being an int, it is always present even though it is declared
		// optional.
		return this.delay;
	}
	
	/** @param credit - Кредит пользователя. */
	public void setCredit(int credit) {
		this.credit = credit;
	}
	
	/** @return Кредит пользователя. */
	@XmlElement(name="user_credit", required=false)
	public int getCredit() {
		// Marshalled as user_credit. Prices are in minimal units, so the credit is presumably an
		// integer count of those units, for example 150 meaning 1.50.
		return this.credit;
	}
	
	/** @param limited - Указывает, если true лимитная сумма */
	public void setLimited(boolean limited) {
		this.limited = limited;
	}
	
	/** @return Указывает, если лимитная сумма */
	@XmlElement(required=false)
	public boolean isLimited() {
		// No name is given, so the element is named from the property, "limited". It is always
		// written as true or false.
		return this.limited;
	}
	
	/** @param prices - Массив цен сконфигурированных аккаунтов. */
	public void setPrices(List<CopyPrice> prices) {
		this.prices = prices;
	}
	
	/** @return Массив цен сконфигурированных аккаунтов. */
	@XmlElement
	public List<CopyPrice> getPrices() {
		// Each CopyPrice is emitted as a repeated prices element, in list order.
		return this.prices;
	}
	
	/** @param beep - Сигнал устройства */
	public void setBeep(Beep beep) {
		this.beep = beep;
	}
	
	/** @return Сигнал устройства */
	@XmlElement
	public Beep getBeep() {
		// Beep is last in propOrder. Adding fields requires updating propOrder, or JAXB rejects
		// the type.
		return this.beep;
	}
	
}
