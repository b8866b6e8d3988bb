package com.obvaren.cocad;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Устройство-MFP отправляет двухузловой XML-объект в тело ответа, тем самым,
 изготовившись передать информацию аккаунтов в  (см.III.5.1) V5 запросе. Этот
 ответ является таким же как в (см. III.1.2) V3.1 запросе */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"returnCode", "accounts"})

public class AccountResponse {
	
	// Код возврата ответа.
	private int returnCode;
	
	// Коды аккаунтов
	private List<String> accounts;
	
	/** Конструктор ответа устройства на запрос аккаунтов
	 *  @param returnCode - Код возврата ответа
	 *  @param accounts - Коды аккаунтов */
	public AccountResponse(int returnCode, List<String> accounts) {
		this.returnCode = returnCode;
		this.accounts = accounts;
	}
	
	/** Конструктор ответа устройства на запрос аккаунтов */
	public AccountResponse() {
		// The no-argument constructor lets JAXB instantiate this class when unmarshalling. A fresh
		// object defaults to return code 500 and an empty, non-null list, so it reports failure
		// until a caller sets a real code.
		this(500, new ArrayList<String>());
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
	
	/** @param accounts - Коды аккаунтов */
	public void setAccounts(List<String> accounts) {
		// The list is stored by reference, not copied. Later changes to the caller's list show up
		// in the marshalled acc_codes elements.
		this.accounts = accounts;
	}
	
	/** @return Коды аккаунтов */
	@XmlElement(name="acc_codes")
	public List<String> getAccounts() {
		// Each entry is written as its own repeated acc_codes element. An empty list writes none,
		// while the ret_code element is always written.
		return this.accounts;
	}
	
}
