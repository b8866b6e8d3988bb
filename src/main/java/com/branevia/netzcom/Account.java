package com.branevia.netzcom;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Mapped by field, so JAXB reads and writes these fields directly and never calls the getters or
 * setters below. Renaming a field therefore changes nothing on the wire, but removing one drops
 * its element.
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

    // All properties use wrapper types, so null means the element was absent from the message.
    // Callers must check for null before unboxing or doing arithmetic on any value.
    @XmlElement(name = "AccountID")
    protected Integer accountID;
    @XmlElement(name = "AccountName", required = false)
    protected String accountName;
    // With the string schema type the element carries the enum's text form. A text value that
    // matches no AccountStatus constant does not produce a status.
    @XmlElement(name = "AccountStatus")
    @XmlSchemaType(name = "string")
    protected AccountStatus accountStatus;
    @XmlElement(name = "AccountType")
    protected Integer accountType;
    // The money amounts are BigDecimal, which keeps the exact decimal scale from the XML. Compare
    // them with compareTo, because equals also checks scale: 1.0 and 1.00 are not equal under
    // equals.
    @XmlElement(name = "AdjustmentAmount")
    protected BigDecimal adjustmentAmount;
    @XmlElement(name = "Balance")
    protected BigDecimal balance;
    @XmlElement(name = "CreditLimit")
    protected BigDecimal creditLimit;
    @XmlElement(name = "ExcludeFromBalance")
    protected Boolean excludeFromBalance;
    @XmlElement(name = "MinTransactionAmount")
    protected BigDecimal minTransactionAmount;
    @XmlElement(name = "TaxExempt")
    protected Boolean taxExempt;
    @XmlElement(name = "TransactionAmount")
    protected BigDecimal transactionAmount;
    @XmlElement(name = "TransferLimit")
    protected BigDecimal transferLimit;
    // This is a single string, not a repeated element. Whatever separator it uses is decided by
    // the other side of the exchange.
    @XmlElement(name = "TransferToList", required = false)
    protected String transferToList;
    @XmlElement(name = "UnlimitedCredit")
    protected Boolean unlimitedCredit;

    /**
     * Gets the value of the accountID property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getAccountID() {
        return accountID;
    }

    /**
     * Sets the value of the accountID property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setAccountID(Integer value) {
        this.accountID = value;
    }

    /**
     * Gets the value of the accountName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Sets the value of the accountName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAccountName(String value) {
        this.accountName = value;
    }

    /**
     * Gets the value of the accountStatus property.
     *
     * @return possible object is {@link AccountStatus }
     *
     */
    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    /**
     * Sets the value of the accountStatus property.
     *
     * @param value allowed object is {@link AccountStatus }
     *
     */
    public void setAccountStatus(AccountStatus value) {
        this.accountStatus = value;
    }

    /**
     * Gets the value of the accountType property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getAccountType() {
        return accountType;
    }

    /**
     * Sets the value of the accountType property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setAccountType(Integer value) {
        this.accountType = value;
    }

    /**
     * Gets the value of the adjustmentAmount property.
     *
     * @return possible object is {@link BigDecimal }
     *
     */
    public BigDecimal getAdjustmentAmount() {
        return adjustmentAmount;
    }

    /**
     * Sets the value of the adjustmentAmount property.
     *
     * @param value allowed object is {@link BigDecimal }
     *
     */
    public void setAdjustmentAmount(BigDecimal value) {
        this.adjustmentAmount = value;
    }

    /**
     * Gets the value of the balance property.
     *
     * @return possible object is {@link BigDecimal }
     *
     */
    public BigDecimal getBalance() {
        return balance;
    }

    /**
     * Sets the value of the balance property.
     *
     * @param value allowed object is {@link BigDecimal }
     *
     */
    public void setBalance(BigDecimal value) {
        this.balance = value;
    }

    /**
     * Gets the value of the creditLimit property.
     *
     * @return possible object is {@link BigDecimal }
     *
     */
    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    /**
     * Sets the value of the creditLimit property.
     *
     * @param value allowed object is {@link BigDecimal }
     *
     */
    public void setCreditLimit(BigDecimal value) {
        this.creditLimit = value;
    }

    /**
     * Gets the value of the excludeFromBalance property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean getExcludeFromBalance() {
        return excludeFromBalance;
    }

    /**
     * Sets the value of the excludeFromBalance property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setExcludeFromBalance(Boolean value) {
        this.excludeFromBalance = value;
    }

    /**
     * Gets the value of the minTransactionAmount property.
     *
     * @return possible object is {@link BigDecimal }
     *
     */
    public BigDecimal getMinTransactionAmount() {
        return minTransactionAmount;
    }

    /**
     * Sets the value of the minTransactionAmount property.
     *
     * @param value allowed object is {@link BigDecimal }
     *
     */
    public void setMinTransactionAmount(BigDecimal value) {
        this.minTransactionAmount = value;
    }

    /**
     * Gets the value of the taxExempt property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean getTaxExempt() {
        return taxExempt;
    }

    /**
     * Sets the value of the taxExempt property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setTaxExempt(Boolean value) {
        this.taxExempt = value;
    }

    /**
     * Gets the value of the transactionAmount property.
     *
     * @return possible object is {@link BigDecimal }
     *
     */
    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    /**
     * Sets the value of the transactionAmount property.
     *
     * @param value allowed object is {@link BigDecimal }
     *
     */
    public void setTransactionAmount(BigDecimal value) {
        this.transactionAmount = value;
    }

    /**
     * Gets the value of the transferLimit property.
     *
     * @return possible object is {@link BigDecimal }
     *
     */
    public BigDecimal getTransferLimit() {
        return transferLimit;
    }

    /**
     * Sets the value of the transferLimit property.
     *
     * @param value allowed object is {@link BigDecimal }
     *
     */
    public void setTransferLimit(BigDecimal value) {
        this.transferLimit = value;
    }

    /**
     * Gets the value of the transferToList property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTransferToList() {
        return transferToList;
    }

    /**
     * Sets the value of the transferToList property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTransferToList(String value) {
        this.transferToList = value;
    }

    /**
     * Gets the value of the unlimitedCredit property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean getUnlimitedCredit() {
        return unlimitedCredit;
    }

    /**
     * Sets the value of the unlimitedCredit property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setUnlimitedCredit(Boolean value) {
        this.unlimitedCredit = value;
    }

}
