package com.branevia.netzcom;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the netZcomResponse type. As in Request, propOrder must list exactly the mapped
 * field names. The entry syncCardList is the field behind the CardList element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netZcomResponse", propOrder = {
        "accounts",
        "aggregatedBalance",
        "authorized",
        "basicPrintJobList",
        "syncCardList",
        "clientInformation",
        "clientPicture",
        "customerProfileWithMealPlan",
        "departments",
        "detailedPrintJobList",
        "fines",
        "mealPlans",
        "notes",
        "printGroup",
        "receipt",
        "result",
        "screenMessage",
        "sessionID",
        "totalPrintJobs",
        "transactionID"
})

public class Response {
    // Wrapper types let an element absent from the reply stay null, so callers must check before
    // unboxing values such as authorized, result or totalPrintJobs.
    @XmlElement(name = "Accounts",required = false)
    protected Accounts accounts;
    @XmlElement(name = "AggregatedBalance")
    protected BigDecimal aggregatedBalance;
    @XmlElement(name = "Authorized")
    protected Boolean authorized;
    @XmlElement(name = "BasicPrintJobList",required = false)
    protected PrintJobDataBasicList basicPrintJobList;
    // The element name CardList differs from the field syncCardList. propOrder uses the field
    // name.
    @XmlElement(name = "CardList",required = false)
    protected SyncCardList syncCardList;
    @XmlElement(name = "ClientInformation",required = false)
    protected ClientInformation clientInformation;
    // JAXB maps byte[] to xs:base64Binary by default, so the picture travels as base64 text and is
    // decoded on read. The accessors share the array, not a copy.
    @XmlElement(name = "ClientPicture",required = false)
    protected byte[] clientPicture;
    @XmlElement(name = "CustomerProfileWithMealPlan",required = false)
    protected String customerProfileWithMealPlan;
    @XmlElement(name = "Departments",required = false)
    protected Departments departments;
    @XmlElement(name = "DetailedPrintJobList",required = false)
    protected PrintJobDataDetailedList detailedPrintJobList;
    // This Fines resolves in the current package, unlike the fully qualified type used in Request.
    @XmlElement(name = "Fines",required = false)
    protected Fines fines;
    @XmlElement(name = "MealPlans",required = false)
    protected MealPlans mealPlans;
    @XmlElement(name = "Notes",required = false)
    protected String notes;
    @XmlElement(name = "PrintGroup",required = false)
    protected String printGroup;
    @XmlElement(name = "Receipt",required = false)
    protected String receipt;
    // Integer code with no mapping to meaning defined here. It is null when the element is
    // missing.
    @XmlElement(name = "Result")
    protected Integer result;
    @XmlElement(name = "ScreenMessage",required = false)
    protected String screenMessage;
    @XmlElement(name = "SessionID")
    protected String sessionID;
    @XmlElement(name = "TotalPrintJobs")
    protected Integer totalPrintJobs;
    @XmlElement(name = "TransactionID")
    protected String transactionID;

    /**
     * Gets the value of the accounts property.
     * 
     * @return
     *     possible object is
     *     {@link Accounts }
     *     
     */
    public Accounts getAccounts() {
        return accounts;
    }

    /**
     * Sets the value of the accounts property.
     * 
     * @param value
     *     allowed object is
     *     {@link Accounts }
     *     
     */
    public void setAccounts(Accounts value) {
        this.accounts = value;
    }

    /**
     * Gets the value of the aggregatedBalance property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAggregatedBalance() {
        return aggregatedBalance;
    }

    /**
     * Sets the value of the aggregatedBalance property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAggregatedBalance(BigDecimal value) {
        this.aggregatedBalance = value;
    }

    /**
     * Gets the value of the authorized property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAuthorized() {
        return authorized;
    }

    /**
     * Sets the value of the authorized property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAuthorized(Boolean value) {
        this.authorized = value;
    }

    /**
     * Gets the value of the basicPrintJobList property.
     * 
     * @return
     *     possible object is
     *     {@link PrintJobDataBasicList }
     *     
     */
    public PrintJobDataBasicList getBasicPrintJobList() {
        return basicPrintJobList;
    }

    /**
     * Sets the value of the basicPrintJobList property.
     * 
     * @param value
     *     allowed object is
     *     {@link PrintJobDataBasicList }
     *     
     */
    public void setBasicPrintJobList(PrintJobDataBasicList value) {
        this.basicPrintJobList = value;
    }

    /**
     * Gets the value of the syncCardList property.
     * 
     * @return
     *     possible object is
     *     {@link SyncCardList }
     *     
     */
    public SyncCardList getSyncCardList() {
        return syncCardList;
    }

    /**
     * Sets the value of the syncCardList property.
     * 
     * @param value
     *     allowed object is
     *     {@link SyncCardList }
     *     
     */
    public void setSyncCardList(SyncCardList value) {
        this.syncCardList = value;
    }

    /**
     * Gets the value of the clientInformation property.
     * 
     * @return
     *     possible object is
     *     {@link ClientInformation }
     *     
     */
    public ClientInformation getClientInformation() {
        return clientInformation;
    }

    /**
     * Sets the value of the clientInformation property.
     * 
     * @param value
     *     allowed object is
     *     {@link ClientInformation }
     *     
     */
    public void setClientInformation(ClientInformation value) {
        this.clientInformation = value;
    }

    /**
     * Gets the value of the clientPicture property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getClientPicture() {
        return clientPicture;
    }

    /**
     * Sets the value of the clientPicture property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setClientPicture(byte[] value) {
        this.clientPicture = value;
    }

    /**
     * Gets the value of the customerProfileWithMealPlan property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerProfileWithMealPlan() {
        return customerProfileWithMealPlan;
    }

    /**
     * Sets the value of the customerProfileWithMealPlan property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerProfileWithMealPlan(String value) {
        this.customerProfileWithMealPlan = value;
    }

    /**
     * Gets the value of the departments property.
     * 
     * @return
     *     possible object is
     *     {@link Departments }
     *     
     */
    public Departments getDepartments() {
        return departments;
    }

    /**
     * Sets the value of the departments property.
     * 
     * @param value
     *     allowed object is
     *     {@link Departments }
     *     
     */
    public void setDepartments(Departments value) {
        this.departments = value;
    }

    /**
     * Gets the value of the detailedPrintJobList property.
     * 
     * @return
     *     possible object is
     *     {@link PrintJobDataDetailedList }
     *     
     */
    public PrintJobDataDetailedList getDetailedPrintJobList() {
        return detailedPrintJobList;
    }

    /**
     * Sets the value of the detailedPrintJobList property.
     * 
     * @param value
     *     allowed object is
     *     {@link PrintJobDataDetailedList }
     *     
     */
    public void setDetailedPrintJobList(PrintJobDataDetailedList value) {
        this.detailedPrintJobList = value;
    }

    /**
     * Gets the value of the fines property.
     * 
     * @return
     *     possible object is
     *     {@link Fines }
     *     
     */
    public Fines getFines() {
        return fines;
    }

    /**
     * Sets the value of the fines property.
     * 
     * @param value
     *     allowed object is
     *     {@link Fines }
     *     
     */
    public void setFines(Fines value) {
        this.fines = value;
    }

    /**
     * Gets the value of the mealPlans property.
     * 
     * @return
     *     possible object is
     *     {@link MealPlans }
     *     
     */
    public MealPlans getMealPlans() {
        return mealPlans;
    }

    /**
     * Sets the value of the mealPlans property.
     * 
     * @param value
     *     allowed object is
     *     {@link MealPlans }
     *     
     */
    public void setMealPlans(MealPlans value) {
        this.mealPlans = value;
    }

    /**
     * Gets the value of the notes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets the value of the notes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNotes(String value) {
        this.notes = value;
    }

    /**
     * Gets the value of the printGroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrintGroup() {
        return printGroup;
    }

    /**
     * Sets the value of the printGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrintGroup(String value) {
        this.printGroup = value;
    }

    /**
     * Gets the value of the receipt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReceipt() {
        return receipt;
    }

    /**
     * Sets the value of the receipt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReceipt(String value) {
        this.receipt = value;
    }

    /**
     * Gets the value of the result property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setResult(Integer value) {
        this.result = value;
    }

    /**
     * Gets the value of the screenMessage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getScreenMessage() {
        return screenMessage;
    }

    /**
     * Sets the value of the screenMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setScreenMessage(String value) {
        this.screenMessage = value;
    }

    /**
     * Gets the value of the sessionID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * Sets the value of the sessionID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSessionID(String value) {
        this.sessionID = value;
    }

    /**
     * Gets the value of the totalPrintJobs property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTotalPrintJobs() {
        return totalPrintJobs;
    }

    /**
     * Sets the value of the totalPrintJobs property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTotalPrintJobs(Integer value) {
        this.totalPrintJobs = value;
    }

    /**
     * Gets the value of the transactionID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionID() {
        return transactionID;
    }

    /**
     * Sets the value of the transactionID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionID(String value) {
        this.transactionID = value;
    }

}
