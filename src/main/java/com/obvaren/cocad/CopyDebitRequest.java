package com.obvaren.cocad;

import com.obvaren.cocad.value.CopierCounters;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Для списание средств с учетной записи, включая запуск финансовой
 * транзакции, эта часть (*1) XML данных должна быть в теле запроса V5.4
 * который был отправлен на сервис. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"account", "debitAccount", "debitCard", "counters"})

public class CopyDebitRequest {
	
	// Код пользователя предоставленный системой интерфейса пользователя.
	private String account;

	// Код учетной записи для списания.
	private int debitAccount;

	// Код учетной записи карты для списания, помимо списания основной дебиторской задолженности.
	private int debitCard;

	// Показатели счетчиков для списания после запроса, исходной измеренной величины по умолчанию.
	private List<CopierCounters> counters;
	
	/** Для списание средств с учетной записи, включая запуск финансовой
	 * транзакции, эта часть (*1) XML данных должна быть в теле запроса V5.4
	 * который был отправлен на сервис.
	 *  @param account - Код пользователя
	 *  @param debitAccount - Код учетной записи для списания.
	 *  @param debitCard - Код учетной записи карты для списания
	 *  @param counters - Показатели счетчиков для списания */
	public CopyDebitRequest(String account, int debitAccount, int debitCard,
							List<CopierCounters> counters) {
		// Values are stored as given. A null counters list omits the counters elements, while an
		// empty list writes none of them.
		this.account = account;
		this.debitAccount = debitAccount;
		this.debitCard = debitCard;
		this.counters = counters;
	}
	
	/** Для списание средств с учетной записи, включая запуск финансовой
	 * транзакции, эта часть (*1) XML данных должна быть в теле запроса V5.4
	 * который был отправлен на сервис. */
	public CopyDebitRequest() {
		// Defaults are an empty account, zero for both debit codes and an empty counters list.
		// With primitive ints, zero is always written and cannot be told apart from an absent
		// value.
		this("", 0, 0, new ArrayList<CopierCounters>());
	}
	
	//***************************************************************************

	/** @param account - Код пользователя */
	public void setAccount(String account) {
		this.account = account;
	}
	
	/** @return Код пользователя */
	@XmlElement(name="acc", required=false)
	public String getAccount() {
		return this.account;
	}
	
	/** @param debitAccount - Код учетной записи для списания. */
	public void setDebitAccount(int debitAccount) {
		this.debitAccount = debitAccount;
	}
	
	/** @return Код учетной записи для списания. */
	@XmlElement(name="account_debit", required=false)
	public int getDebitAccount() {
		// Marked required=false, but an int is always marshalled. The element account_debit is
		// present even when it is 0.
		return this.debitAccount;
	}
	
	/** @param debitCard - Код учетной записи карты для списания */
	public void setDebitCard(int debitCard) {
		this.debitCard = debitCard;
	}
	
	/** @return Код учетной записи карты для списания */
	@XmlElement(name="card_debit", required=false)
	public int getDebitCard() {
		// Written after account_debit and before counters, as propOrder fixes it. Element order is
		// part of the document contract.
		return this.debitCard;
	}
	
	/** @param counters - Показатели счетчиков для списания */
	public void setCounters(List<CopierCounters> counters) {
		this.counters = counters;
	}
	
	/** @return Показатели счетчиков для списания */
	@XmlElement
	public List<CopierCounters> getCounters() {
		// Each CopierCounters entry becomes its own repeated counters element.
		return this.counters;
	}
	
}
