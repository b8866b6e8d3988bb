package com.valvizo.connector.transerver.multiplan;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for netZcomResponse complex type.
 * 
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
		"transactionID" })
public class Response {

	// Field order here must match propOrder above, which fixes the order elements are written in;
	// every element is in the netZcom namespace, so a name or namespace change stops the server's
	// XML from binding.
	@XmlElement(name = "Accounts", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected Accounts accounts;
	// Kept as BigDecimal so the balance is carried without binary floating-point rounding.
	@XmlElement(name = "AggregatedBalance", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected BigDecimal aggregatedBalance;
	// Wrapper Boolean, not boolean, so a missing element stays null and is not read as false.
	@XmlElement(name = "Authorized", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected Boolean authorized;
	@XmlElement(name = "BasicPrintJobList", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected PrintJobDataBasicList basicPrintJobList;
	// The Java name is syncCardList but the XML element is "CardList"; the propOrder entry uses
	// the Java field name, not the element name.
	@XmlElement(name = "CardList", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected SyncCardList syncCardList;
	@XmlElement(name = "ClientInformation", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected ClientInformation clientInformation;
	// JAXB carries byte[] as base64 text in the XML.
	@XmlElement(name = "ClientPicture", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected byte[] clientPicture;
	@XmlElement(name = "CustomerProfileWithMealPlan", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String customerProfileWithMealPlan;
	@XmlElement(name = "Departments", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected Departments departments;
	@XmlElement(name = "DetailedPrintJobList", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected PrintJobDataDetailedList detailedPrintJobList;
	@XmlElement(name = "Fines", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected Fines fines;
	@XmlElement(name = "MealPlans", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected MealPlans mealPlans;
	@XmlElement(name = "Notes", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String notes;
	@XmlElement(name = "PrintGroup", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String printGroup;
	@XmlElement(name = "Receipt", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String receipt;
	// Integer rather than int, so null means the element was absent and not a result of zero.
	@XmlElement(name = "Result", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected Integer result;
	@XmlElement(name = "ScreenMessage", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String screenMessage;
	@XmlElement(name = "SessionID", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String sessionID;
	// Null when the element is absent; callers must check before unboxing.
	@XmlElement(name = "TotalPrintJobs", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected Integer totalPrintJobs;
	@XmlElement(name = "TransactionID", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String transactionID;

	/**
	 * Gets the value of the accounts property.
	 * 
	 * @return
	 * 			possible object is {@link Accounts }
	 * 
	 */
	public Accounts getAccounts() {
		// Null when the server left out the Accounts element.
		return accounts;
	}

	/**
	 * Sets the value of the accounts property.
	 * 
	 * @param value
	 * 			allowed object is {@link Accounts }
	 * 
	 */
	public void setAccounts(Accounts value) {
		this.accounts = value;
	}

	/**
	 * Gets the value of the aggregatedBalance property.
	 * 
	 * @return
	 * 		possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getAggregatedBalance() {
		return aggregatedBalance;
	}

	/**
	 * Sets the value of the aggregatedBalance property.
	 * 
	 * @param value
	 * 		allowed object is {@link BigDecimal }
	 * 
	 */
	public void setAggregatedBalance(BigDecimal value) {
		this.aggregatedBalance = value;
	}

	/**
	 * Gets the value of the authorized property.
	 * 
	 * @return
	 * 		possible object is {@link Boolean }
	 * 		
	 */
	public Boolean getAuthorized() {
		return authorized;
	}

	/**
	 * Sets the value of the authorized property.
	 * 
	 * @param value
	 * 		allowed object is {@link Boolean }
	 * 		
	 */
	public void setAuthorized(Boolean value) {
		this.authorized = value;
	}

	/**
	 * Gets the value of the basicPrintJobList property.
	 * 
	 * @return
	 * 		possible object is {@link PrintJobDataBasicList }
	 * 		
	 */
	public PrintJobDataBasicList getBasicPrintJobList() {
		return basicPrintJobList;
	}

	/**
	 * Sets the value of the basicPrintJobList property.
	 * 
	 * @param value
	 * 		allowed object is {@link PrintJobDataBasicList }
	 * 		
	 */
	public void setBasicPrintJobList(PrintJobDataBasicList value) {
		this.basicPrintJobList = value;
	}

	/**
	 * Gets the value of the syncCardList property.
	 * 
	 * @return
	 * 		possible object is {@link SyncCardList }
	 * 		
	 */
	public SyncCardList getSyncCardList() {
		// Returns null, not an empty list, when no CardList element came back.
		return syncCardList;
	}

	/**
	 * Sets the value of the syncCardList property.
	 * 
	 * @param value
	 * 		allowed object is {@link SyncCardList }
	 * 		
	 */
	public void setSyncCardList(SyncCardList value) {
		this.syncCardList = value;
	}

	/**
	 * Gets the value of the clientInformation property.
	 * 
	 * @return
	 * 		possible object is {@link ClientInformation }
	 * 		
	 */
	public ClientInformation getClientInformation() {
		return clientInformation;
	}

	/**
	 * Sets the value of the clientInformation property.
	 * 
	 * @param value
	 * 		allowed object is {@link ClientInformation }
	 * 		
	 */
	public void setClientInformation(ClientInformation value) {
		this.clientInformation = value;
	}

	/**
	 * Gets the value of the clientPicture property.
	 * 
	 * @return
	 * 		possible object is byte[]
	 * 		
	 */
	public byte[] getClientPicture() {
		// Returns the stored array itself, so changes made by the caller show up in this object.
		return clientPicture;
	}

	/**
	 * Sets the value of the clientPicture property.
	 * 
	 * @param value
	 * 		allowed object is byte[]
	 * 		
	 */
	public void setClientPicture(byte[] value) {
		// Keeps the given array without copying it.
		this.clientPicture = value;
	}

	/**
	 * Gets the value of the customerProfileWithMealPlan property.
	 * 
	 * @return
	 * 		possible object is {@link String }
	 * 		
	 */
	public String getCustomerProfileWithMealPlan() {
		return customerProfileWithMealPlan;
	}

	/**
	 * Sets the value of the customerProfileWithMealPlan property.
	 * 
	 * @param value
	 * 		allowed object is {@link String }
	 * 		
	 */
	public void setCustomerProfileWithMealPlan(String value) {
		this.customerProfileWithMealPlan = value;
	}

	/**
	 * Gets the value of the departments property.
	 * 
	 * @return
	 * 		possible object is {@link Departments }
	 * 		
	 */
	public Departments getDepartments() {
		return departments;
	}

	/**
	 * Sets the value of the departments property.
	 * 
	 * @param value
	 * 		allowed object is {@link Departments }
	 * 		
	 */
	public void setDepartments(Departments value) {
		this.departments = value;
	}

	/**
	 * Gets the value of the detailedPrintJobList property.
	 * 
	 * @return
	 * 		possible object is {@link PrintJobDataDetailedList }
	 * 		
	 */
	public PrintJobDataDetailedList getDetailedPrintJobList() {
		return detailedPrintJobList;
	}

	/**
	 * Sets the value of the detailedPrintJobList property.
	 * 
	 * @param value
	 * 		allowed object is {@link PrintJobDataDetailedList }
	 * 		
	 */
	public void setDetailedPrintJobList(PrintJobDataDetailedList value) {
		this.detailedPrintJobList = value;
	}

	/**
	 * Gets the value of the fines property.
	 * 
	 * @return
	 * 		possible object is {@link Fines }
	 * 		
	 */
	public Fines getFines() {
		return fines;
	}

	/**
	 * Sets the value of the fines property.
	 * 
	 * @param value
	 * 		allowed object is {@link Fines }
	 * 		
	 */
	public void setFines(Fines value) {
		this.fines = value;
	}

	/**
	 * Gets the value of the mealPlans property.
	 * 
	 * @return
	 * 		possible object is {@link MealPlans }
	 * 		
	 */
	public MealPlans getMealPlans() {
		return mealPlans;
	}

	/**
	 * Sets the value of the mealPlans property.
	 * 
	 * @param value
	 * 		allowed object is {@link MealPlans }
	 * 		
	 */
	public void setMealPlans(MealPlans value) {
		this.mealPlans = value;
	}

	/**
	 * Gets the value of the notes property.
	 * 
	 * @return
	 * 		possible object is {@link String }
	 * 		
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * Sets the value of the notes property.
	 * 
	 * @param value
	 * 		allowed object is {@link String }
	 * 		
	 */
	public void setNotes(String value) {
		this.notes = value;
	}

	/**
	 * Gets the value of the printGroup property.
	 * 
	 * @return
	 * 		possible object is {@link String }
	 * 		
	 */
	public String getPrintGroup() {
		return printGroup;
	}

	/**
	 * Sets the value of the printGroup property.
	 * 
	 * @param value
	 * 		allowed object is {@link String }
	 * 		
	 */
	public void setPrintGroup(String value) {
		this.printGroup = value;
	}

	/**
	 * Gets the value of the receipt property.
	 * 
	 * @return
	 * 		possible object is {@link String }
	 * 		
	 */
	public String getReceipt() {
		return receipt;
	}

	/**
	 * Sets the value of the receipt property.
	 * 
	 * @param value
	 * 		allowed object is {@link String }
	 * 		
	 */
	public void setReceipt(String value) {
		this.receipt = value;
	}

	/**
	 * Gets the value of the result property.
	 * 
	 * @return
	 * 		possible object is {@link Integer }
	 * 		
	 */
	public Integer getResult() {
		// Unboxing this into an int throws NullPointerException when the Result element was
		// absent.
		return result;
	}

	/**
	 * Sets the value of the result property.
	 * 
	 * @param value
	 * 		allowed object is {@link Integer }
	 * 		
	 */
	public void setResult(Integer value) {
		this.result = value;
	}

	/**
	 * Gets the value of the screenMessage property.
	 * 
	 * @return
	 * 		possible object is {@link String }
	 * 		
	 */
	public String getScreenMessage() {
		return screenMessage;
	}

	/**
	 * Sets the value of the screenMessage property.
	 * 
	 * @param value
	 * 		allowed object is {@link String }
	 * 		
	 */
	public void setScreenMessage(String value) {
		this.screenMessage = value;
	}

	/**
	 * Gets the value of the sessionID property.
	 * 
	 * @return
	 * 		possible object is {@link String }
	 * 		
	 */
	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Sets the value of the sessionID property.
	 * 
	 * @param value
	 * 		allowed object is {@link String }
	 * 		
	 */
	public void setSessionID(String value) {
		this.sessionID = value;
	}

	/**
	 * Gets the value of the totalPrintJobs property.
	 * 
	 * @return
	 * 		possible object is {@link Integer }
	 * 		
	 */
	public Integer getTotalPrintJobs() {
		return totalPrintJobs;
	}

	/**
	 * Sets the value of the totalPrintJobs property.
	 * 
	 * @param value
	 * 		allowed object is {@link Integer }
	 * 		
	 */
	public void setTotalPrintJobs(Integer value) {
		this.totalPrintJobs = value;
	}

	/**
	 * Gets the value of the transactionID property.
	 * 
	 * @return
	 * 		possible object is {@link String }
	 * 		
	 */
	public String getTransactionID() {
		return transactionID;
	}

	/**
	 * Sets the value of the transactionID property.
	 * 
	 * @param value
	 * 		allowed object is {@link String }
	 * 		
	 */
	public void setTransactionID(String value) {
		this.transactionID = value;
	}

}
