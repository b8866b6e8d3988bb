package com.valvizo.connector.transerver.multiplan;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for netZcomAccount complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netZcomAccount", propOrder = {
    "accountID",
    "accountName",
    "accountStatus",
    "accountType",
    "adjustmentAmount",
    "balance",
    "creditLimit",
    "excludeFromBalance",
    "minTransactionAmount",
    "taxExempt",
    "transactionAmount",
    "transferLimit",
    "transferToList",
    "unlimitedCredit"
})
public class Account {

    // The XML element names are capitalized while the Java fields are not, so renaming a field is
    // harmless but changing a name attribute breaks binding to the service; every field here is a
    // wrapper type, so an element absent from the payload reads back as null rather than zero or
    // false.
    @XmlElement(name = "AccountID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer accountID;
    @XmlElement(name = "AccountName", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String accountName;
    // Bound as a string in the schema; a value outside the AccountStatus constants cannot be
    // mapped to an enum constant, so callers must allow for null here even when the element was
    // sent.
    @XmlElement(name = "AccountStatus", namespace = "http://www.zalberia.com/namespaces/netZcom")
    @XmlSchemaType(name = "string")
    protected AccountStatus accountStatus;
    @XmlElement(name = "AccountType", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer accountType;
    @XmlElement(name = "AdjustmentAmount", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected BigDecimal adjustmentAmount;
    // Amounts are BigDecimal so decimal currency values keep their exact scale; compare them with
    // compareTo, since equals treats 1.0 and 1.00 as different.
    @XmlElement(name = "Balance", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected BigDecimal balance;
    @XmlElement(name = "CreditLimit", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected BigDecimal creditLimit;
    @XmlElement(name = "ExcludeFromBalance", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean excludeFromBalance;
    @XmlElement(name = "MinTransactionAmount", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected BigDecimal minTransactionAmount;
    @XmlElement(name = "TaxExempt", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean taxExempt;
    @XmlElement(name = "TransactionAmount", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected BigDecimal transactionAmount;
    @XmlElement(name = "TransferLimit", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected BigDecimal transferLimit;
    // A single string, not a list element; any separator inside it is left to callers to
    // interpret.
    @XmlElement(name = "TransferToList", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String transferToList;
    // Null means the element was absent, which is distinct from false; callers must not unbox
    // without checking.
    @XmlElement(name = "UnlimitedCredit", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean unlimitedCredit;

    /**
     * Gets the value of the accountID property.
     *
     * @return 
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAccountID() {
        return accountID;
    }

    /**
     * Sets the value of the accountID property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAccountID(Integer value) {
        this.accountID = value;
    }

    /**
     * Gets the value of the accountName property.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Sets the value of the accountName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccountName(String value) {
        this.accountName = value;
    }

    /**
     * Gets the value of the accountStatus property.
     *
     * @return 
     *     possible object is
     *     {@link AccountStatus }
     *     
     */
    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    /**
     * Sets the value of the accountStatus property.
     *
     * @param value
     *     allowed object is
     *     {@link AccountStatus }
     *     
     */
    public void setAccountStatus(AccountStatus value) {
        this.accountStatus = value;
    }

    /**
     * Gets the value of the accountType property.
     *
     * @return 
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAccountType() {
        return accountType;
    }

    /**
     * Sets the value of the accountType property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAccountType(Integer value) {
        this.accountType = value;
    }

    /**
     * Gets the value of the adjustmentAmount property.
     *
     * @return 
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAdjustmentAmount() {
        return adjustmentAmount;
    }

    /**
     * Sets the value of the adjustmentAmount property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAdjustmentAmount(BigDecimal value) {
        this.adjustmentAmount = value;
    }

    /**
     * Gets the value of the balance property.
     *
     * @return 
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBalance() {
        return balance;
    }

    /**
     * Sets the value of the balance property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBalance(BigDecimal value) {
        this.balance = value;
    }

    /**
     * Gets the value of the creditLimit property.
     *
     * @return 
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    /**
     * Sets the value of the creditLimit property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setCreditLimit(BigDecimal value) {
        this.creditLimit = value;
    }

    /**
     * Gets the value of the excludeFromBalance property.
     *
     * @return 
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getExcludeFromBalance() {
        return excludeFromBalance;
    }

    /**
     * Sets the value of the excludeFromBalance property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExcludeFromBalance(Boolean value) {
        this.excludeFromBalance = value;
    }

    /**
     * Gets the value of the minTransactionAmount property.
     *
     * @return 
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getMinTransactionAmount() {
        return minTransactionAmount;
    }

    /**
     * Sets the value of the minTransactionAmount property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setMinTransactionAmount(BigDecimal value) {
        this.minTransactionAmount = value;
    }

    /**
     * Gets the value of the taxExempt property.
     *
     * @return 
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getTaxExempt() {
        return taxExempt;
    }

    /**
     * Sets the value of the taxExempt property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setTaxExempt(Boolean value) {
        this.taxExempt = value;
    }

    /**
     * Gets the value of the transactionAmount property.
     *
     * @return 
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    /**
     * Sets the value of the transactionAmount property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTransactionAmount(BigDecimal value) {
        this.transactionAmount = value;
    }

    /**
     * Gets the value of the transferLimit property.
     *
     * @return 
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTransferLimit() {
        return transferLimit;
    }

    /**
     * Sets the value of the transferLimit property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTransferLimit(BigDecimal value) {
        this.transferLimit = value;
    }

    /**
     * Gets the value of the transferToList property.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransferToList() {
        return transferToList;
    }

    /**
     * Sets the value of the transferToList property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransferToList(String value) {
        this.transferToList = value;
    }

    /**
     * Gets the value of the unlimitedCredit property.
     *
     * @return 
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getUnlimitedCredit() {
        return unlimitedCredit;
    }

    /**
     * Sets the value of the unlimitedCredit property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUnlimitedCredit(Boolean value) {
        this.unlimitedCredit = value;
    }

}
