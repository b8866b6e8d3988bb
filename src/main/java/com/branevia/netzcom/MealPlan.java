package com.branevia.netzcom;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for MealPlan complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MealPlan", propOrder = {
    "amountRemaining",
    "code",
    "description1",
    "description2",
    "expiryDate",
    "handScannerAuthorizationRequired",
    "printMode",
    "taxExempt",
    "totalAmountPerPlan",
    "totalMealsPerPlan",
    "totalMealsPerWeek",
    "totalMealsRemaining",
    "transactionAmount",
    "useTotalAmountPerPlan",
    "useTotalMealsPerPlan",
    "useTotalMealsPerWeek",
    "weeklyMealsRemaining",
    "amountPerMeal",
    "minAmountPerMeal"
})
public class MealPlan {

    // The elements are marshalled in the propOrder sequence declared on the class, not in field
    // order. Reordering that list changes the XML produced and may violate the schema sequence.
    @XmlElement(name = "AmountRemaining")
    protected BigDecimal amountRemaining;
    @XmlElement(name = "Code")
    protected Integer code;
    @XmlElement(name = "Description1", required = false)
    protected String description1;
    @XmlElement(name = "Description2", required = false)
    protected String description2;
    // A null expiry date is omitted on marshalling, which is distinct from a date that is present
    // but empty.
    @XmlElement(name = "ExpiryDate", required = false)
    protected XMLGregorianCalendar expiryDate;
    @XmlElement(name = "HandScannerAuthorizationRequired")
    protected Boolean handScannerAuthorizationRequired;
    // XmlSchemaType string marks this as a string-valued enumeration in the schema. An incoming
    // value that does not match any PrintMode constant typically unmarshals to null rather than
    // failing.
    @XmlElement(name = "PrintMode")
    @XmlSchemaType(name = "string")
    protected PrintMode printMode;
    @XmlElement(name = "TaxExempt")
    protected Boolean taxExempt;
    // The amount fields use BigDecimal, so their scale is kept as sent. Comparisons between
    // amounts should use compareTo, because equals treats 1.0 and 1.00 as different values.
    @XmlElement(name = "TotalAmountPerPlan")
    protected BigDecimal totalAmountPerPlan;
    @XmlElement(name = "TotalMealsPerPlan")
    protected Integer totalMealsPerPlan;
    // The meal count fields are boxed Integer values, so a missing element leaves the field null
    // rather than zero.
    @XmlElement(name = "TotalMealsPerWeek")
    protected Integer totalMealsPerWeek;
    @XmlElement(name = "TotalMealsRemaining")
    protected Integer totalMealsRemaining;
    @XmlElement(name = "TransactionAmount")
    protected BigDecimal transactionAmount;
    // This flag and the two UseTotal flags below are boxed Boolean values. Any of them may be null
    // when the element is absent, and unboxing a null throws a NullPointerException.
    @XmlElement(name = "UseTotalAmountPerPlan")
    protected Boolean useTotalAmountPerPlan;
    @XmlElement(name = "UseTotalMealsPerPlan")
    protected Boolean useTotalMealsPerPlan;
    @XmlElement(name = "UseTotalMealsPerWeek")
    protected Boolean useTotalMealsPerWeek;
    @XmlElement(name = "WeeklyMealsRemaining")
    protected Integer weeklyMealsRemaining;
    // The Java field name drops the leading n of the element name nAmountPerMeal. Code that
    // searches by XML name must use the prefixed form.
    @XmlElement(name = "nAmountPerMeal")
    protected BigDecimal amountPerMeal;
    // This field is also mapped from the prefixed element nMinAmountPerMeal. It appears last in
    // propOrder, so it follows amountPerMeal in the output.
    @XmlElement(name = "nMinAmountPerMeal")
    protected BigDecimal minAmountPerMeal;

    /**
     * Gets the value of the amountRemaining property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAmountRemaining() {
        return amountRemaining;
    }

    /**
     * Sets the value of the amountRemaining property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAmountRemaining(BigDecimal value) {
        this.amountRemaining = value;
    }

    /**
     * Gets the value of the code property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setCode(Integer value) {
        this.code = value;
    }

    /**
     * Gets the value of the description1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription1() {
        return description1;
    }

    /**
     * Sets the value of the description1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription1(String value) {
        this.description1 = value;
    }

    /**
     * Gets the value of the description2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription2() {
        return description2;
    }

    /**
     * Sets the value of the description2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription2(String value) {
        this.description2 = value;
    }

    /**
     * Gets the value of the expiryDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getExpiryDate() {
        return expiryDate;
    }

    /**
     * Sets the value of the expiryDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setExpiryDate(XMLGregorianCalendar value) {
        this.expiryDate = value;
    }

    /**
     * Gets the value of the handScannerAuthorizationRequired property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getHandScannerAuthorizationRequired() {
        return handScannerAuthorizationRequired;
    }

    /**
     * Sets the value of the handScannerAuthorizationRequired property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHandScannerAuthorizationRequired(Boolean value) {
        this.handScannerAuthorizationRequired = value;
    }

    /**
     * Gets the value of the printMode property.
     * 
     * @return
     *     possible object is
     *     {@link PrintMode }
     *     
     */
    public PrintMode getPrintMode() {
        return printMode;
    }

    /**
     * Sets the value of the printMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link PrintMode }
     *     
     */
    public void setPrintMode(PrintMode value) {
        this.printMode = value;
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
     * Gets the value of the totalAmountPerPlan property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalAmountPerPlan() {
        return totalAmountPerPlan;
    }

    /**
     * Sets the value of the totalAmountPerPlan property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalAmountPerPlan(BigDecimal value) {
        this.totalAmountPerPlan = value;
    }

    /**
     * Gets the value of the totalMealsPerPlan property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTotalMealsPerPlan() {
        return totalMealsPerPlan;
    }

    /**
     * Sets the value of the totalMealsPerPlan property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTotalMealsPerPlan(Integer value) {
        this.totalMealsPerPlan = value;
    }

    /**
     * Gets the value of the totalMealsPerWeek property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTotalMealsPerWeek() {
        return totalMealsPerWeek;
    }

    /**
     * Sets the value of the totalMealsPerWeek property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTotalMealsPerWeek(Integer value) {
        this.totalMealsPerWeek = value;
    }

    /**
     * Gets the value of the totalMealsRemaining property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTotalMealsRemaining() {
        return totalMealsRemaining;
    }

    /**
     * Sets the value of the totalMealsRemaining property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTotalMealsRemaining(Integer value) {
        this.totalMealsRemaining = value;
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
     * Gets the value of the useTotalAmountPerPlan property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getUseTotalAmountPerPlan() {
        return useTotalAmountPerPlan;
    }

    /**
     * Sets the value of the useTotalAmountPerPlan property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseTotalAmountPerPlan(Boolean value) {
        this.useTotalAmountPerPlan = value;
    }

    /**
     * Gets the value of the useTotalMealsPerPlan property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getUseTotalMealsPerPlan() {
        return useTotalMealsPerPlan;
    }

    /**
     * Sets the value of the useTotalMealsPerPlan property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseTotalMealsPerPlan(Boolean value) {
        this.useTotalMealsPerPlan = value;
    }

    /**
     * Gets the value of the useTotalMealsPerWeek property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getUseTotalMealsPerWeek() {
        return useTotalMealsPerWeek;
    }

    /**
     * Sets the value of the useTotalMealsPerWeek property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseTotalMealsPerWeek(Boolean value) {
        this.useTotalMealsPerWeek = value;
    }

    /**
     * Gets the value of the weeklyMealsRemaining property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getWeeklyMealsRemaining() {
        return weeklyMealsRemaining;
    }

    /**
     * Sets the value of the weeklyMealsRemaining property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setWeeklyMealsRemaining(Integer value) {
        this.weeklyMealsRemaining = value;
    }

    /**
     * Gets the value of the amountPerMeal property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAmountPerMeal() {
        return amountPerMeal;
    }

    /**
     * Sets the value of the amountPerMeal property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAmountPerMeal(BigDecimal value) {
        this.amountPerMeal = value;
    }

    /**
     * Gets the value of the minAmountPerMeal property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getMinAmountPerMeal() {
        return minAmountPerMeal;
    }

    /**
     * Sets the value of the minAmountPerMeal property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setMinAmountPerMeal(BigDecimal value) {
        this.minAmountPerMeal = value;
    }

}
