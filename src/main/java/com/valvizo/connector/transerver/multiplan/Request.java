package com.valvizo.connector.transerver.multiplan;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netZcomRequest", propOrder = {
    "accounts",
    "amount",
    "applicationID",
    "authentication",
    "cashTransaction",
    "clientAuthentication",
    "clientInformation",
    "command",
    "copierPriceLines",
    "creditCardNumber",
    "departments",
    "deviceID",
    "deviceIPAddress",
    "deviceIntType",
    "deviceModelID",
    "deviceName",
    "deviceStrType",
    "encryption",
    "expirationDate",
    "fines",
    "firmwareVersion",
    "freePrint",
    "generateTransactionID",
    "accountID",
    "numericID",
    "taxExempt",
    "jobs",
    "jobAmounts",
    "limit",
    "mac",
    "machineName",
    "mealPlans",
    "offlineMode",
    "offset",
    "pageCount",
    "paymentCardType",
    "paymentSource",
    "printJobIDList",
    "printerName",
    "printjobInfoLevel",
    "receipt",
    "referencedTransactionID",
    "sessionID",
    "sessionTimeout",
    "singleDeviceAccessRestrictionTimeoutSeconds",
    "taxes",
    "testonly",
    "transactionCode",
    "transactionDate",
    "transactionID",
    "transactionNo",
    "transactionType",
    "translatedRequest",
    "userPIN",
    "userPINEnabled",
    "validatebyClientID",
    "validatebyNetID",
    "vendingItemIDs",
    "vendorID",
    "device"
})
public class Request {

    // required = false is already the JAXB default, so it adds nothing beyond what the other
    // fields get. Every field here is a reference type, so a null value means the element is left
    // out on marshalling. An element absent from the input leaves the field null.
    @XmlElement(name = "Accounts", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Accounts accounts;
    // BigDecimal keeps the decimal text as sent. For example, "1.50" unmarshals with scale 2 and
    // is written back as "1.50", not as a binary double.
    @XmlElement(name = "Amount", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected BigDecimal amount;
    // @XmlSchemaType(name = "string") marks the enum as an xs:string in any generated schema. The
    // text on the wire is still whatever AppID maps each constant to. An unknown value in the
    // input unmarshals to null rather than failing.
    @XmlElement(name = "ApplicationID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    @XmlSchemaType(name = "string")
    protected AppID applicationID;
    @XmlElement(name = "Authentication", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String authentication;
    @XmlElement(name = "CashTransaction", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean cashTransaction;
    @XmlElement(name = "ClientAuthentication", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected ClientAuthentication clientAuthentication;
    @XmlElement(name = "ClientInformation", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected ClientInformation clientInformation;
    @XmlElement(name = "Command", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String command;
    // The XML element is "CopiesPrLine", not "CopierPriceLines". Only the field name is used in
    // propOrder, so the two must not be confused when editing either.
    @XmlElement(name = "CopiesPrLine", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected CopierPriceLines copierPriceLines;
    @XmlElement(name = "CreditCardNumber", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String creditCardNumber;
    @XmlElement(name = "Departments", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Departments departments;
    @XmlElement(name = "DeviceID", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String deviceID;
    @XmlElement(name = "DeviceIPAddress", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String deviceIPAddress;
    // Integer rather than int, so an absent element stays null instead of becoming 0. This lets
    // code tell "not sent" apart from zero. The same holds for every Integer, Long and Boolean
    // field below.
    @XmlElement(name = "DeviceIntType", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer deviceIntType;
    @XmlElement(name = "DeviceModelID", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String deviceModelID;
    @XmlElement(name = "DeviceName", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String deviceName;
    @XmlElement(name = "DeviceStrType", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String deviceStrType;
    @XmlElement(name = "Encryption", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer encryption;
    @XmlElement(name = "ExpirationDate", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String expirationDate;
    @XmlElement(name = "Fines", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Fines fines;
    @XmlElement(name = "FirmwareVersion", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String firmwareVersion;
    @XmlElement(name = "FreePrint", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer freePrint;
    @XmlElement(name = "GenerateTransactionID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean generateTransactionID;
    // The XML element is "IDAccount" while the field is accountID. The field's place in propOrder
    // follows the XML name.
    @XmlElement(name = "IDAccount", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String accountID;
    // The XML element is "IDNumeric". Integer limits the value to the 32-bit range, so a larger
    // number in the input does not unmarshal as a valid Integer.
    @XmlElement(name = "IDNumeric", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer numericID;
    // The XML element is "IsTaxExempt", but the getter is getTaxExempt and returns a Boolean, not
    // a boolean isTaxExempt().
    @XmlElement(name = "IsTaxExempt", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Boolean taxExempt;
    @XmlElement(name = "Jobs", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Jobs jobs;
    @XmlElement(name = "JobAmounts", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected JobAmounts jobAmounts;
    @XmlElement(name = "Limit", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer limit;
    @XmlElement(name = "MAC", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String mac;
    @XmlElement(name = "MachineName", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String machineName;
    @XmlElement(name = "MealPlans", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected MealPlans mealPlans;
    @XmlElement(name = "OfflineMode", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean offlineMode;
    @XmlElement(name = "Offset", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer offset;
    @XmlElement(name = "PageCount", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer pageCount;
    @XmlElement(name = "PaymentCardType", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String paymentCardType;
    // PaymentSourceType is written as its enum text, like applicationID. An unrecognised value
    // unmarshals to null.
    @XmlElement(name = "PaymentSource", namespace = "http://www.zalberia.com/namespaces/netZcom")
    @XmlSchemaType(name = "string")
    protected PaymentSourceType paymentSource;
    @XmlElement(name = "PrintJobIDList", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected PrintJobIDList printJobIDList;
    @XmlElement(name = "PrinterName", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String printerName;
    @XmlElement(name = "PrintjobInfoLevel", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer printjobInfoLevel;
    @XmlElement(name = "Receipt", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String receipt;
    @XmlElement(name = "ReferencedTransactionID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String referencedTransactionID;
    @XmlElement(name = "SessionID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String sessionID;
    @XmlElement(name = "SessionTimeout", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer sessionTimeout;
    // This is the only element with no explicit namespace. It therefore does not share the netZcom
    // namespace that every other element is given here, and it takes the package default instead.
    // An element in the input qualified with the netZcom namespace does not bind to this field.
    @XmlElement(name = "SingleDeviceAccessRestrictionTimeoutSeconds")
    protected Integer singleDeviceAccessRestrictionTimeoutSeconds;
    @XmlElement(name = "Taxes", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Taxes taxes;
    @XmlElement(name = "Testonly", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean testonly;
    @XmlElement(name = "TransactionCode", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String transactionCode;
    // XMLGregorianCalendar keeps an optional time zone and fractional seconds as they appear in
    // the XML. A value without an offset stays without one when it is written back.
    @XmlElement(name = "TransactionDate", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected XMLGregorianCalendar transactionDate;
    @XmlElement(name = "TransactionID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String transactionID;
    // transactionNo is a Long, while numericID and the other counters are Integers. A transaction
    // number beyond the 32-bit range still fits here.
    @XmlElement(name = "TransactionNo", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Long transactionNo;
    // The enum is written as text, so renaming a TransactionType constant or its XML value changes
    // what is sent.
    @XmlElement(name = "TransactionType", namespace = "http://www.zalberia.com/namespaces/netZcom")
    @XmlSchemaType(name = "string")
    protected TransactionType transactionType;
    @XmlElement(name = "TranslatedRequest", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean translatedRequest;
    @XmlElement(name = "UserPIN", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String userPIN;
    @XmlElement(name = "UserPINEnabled", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean userPINEnabled;
    @XmlElement(name = "ValidatebyClientID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean validatebyClientID;
    @XmlElement(name = "ValidatebyNetID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Boolean validatebyNetID;
    // This is a plain List with no @XmlElementWrapper. Each entry is written as its own repeated
    // VendingItemIDs element, and none is written when the list is null or empty. Order and
    // duplicates are kept as given.
    @XmlElement(name = "VendingItemIDs", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected List<String> vendingItemIDs;
    @XmlElement(name = "VendorID", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String vendorID;
    // The XML element is "netZcomDevice", while the field and its accessors use "device".
    // propOrder puts it last.
    @XmlElement(name = "netZcomDevice", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Device device;

    /**
     * Gets the value of the accounts property.
     *
     * @return possible object is
     * {@link Accounts }
     *
     */
    public Accounts getAccounts() {
        return accounts;
    }

    /**
     * Sets the value of the accounts property.
     *
     * @param value allowed object is
     * {@link Accounts }
     *
     */
    public void setAccounts(Accounts value) {
        // This setter and the others store the reference passed in, with no copy and no
        // validation. A null clears the element from the output.
        this.accounts = value;
    }

    /**
     * Gets the value of the amount property.
     *
     * @return possible object is
     * {@link BigDecimal }
     *
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Sets the value of the amount property.
     *
     * @param value allowed object is
     * {@link BigDecimal }
     *
     */
    public void setAmount(BigDecimal value) {
        this.amount = value;
    }

    /**
     * Gets the value of the applicationID property.
     *
     * @return possible object is
     * {@link AppID }
     *
     */
    public AppID getApplicationID() {
        return applicationID;
    }

    /**
     * Sets the value of the applicationID property.
     *
     * @param value allowed object is
     * {@link AppID }
     *
     */
    public void setApplicationID(AppID value) {
        this.applicationID = value;
    }

    /**
     * Gets the value of the authentication property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getAuthentication() {
        return authentication;
    }

    /**
     * Sets the value of the authentication property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setAuthentication(String value) {
        this.authentication = value;
    }

    /**
     * Gets the value of the cashTransaction property.
     *
     * @return possible object is
     * {@link Boolean }
     *
     */
    public Boolean getCashTransaction() {
        return cashTransaction;
    }

    /**
     * Sets the value of the cashTransaction property.
     *
     * @param value allowed object is
     * {@link Boolean }
     *
     */
    public void setCashTransaction(Boolean value) {
        this.cashTransaction = value;
    }

    /**
     * Gets the value of the clientAuthentication property.
     *
     * @return possible object is
     * {@link ClientAuthentication }
     *
     */
    public ClientAuthentication getClientAuthentication() {
        return clientAuthentication;
    }

    /**
     * Sets the value of the clientAuthentication property.
     *
     * @param value allowed object is
     * {@link ClientAuthentication }
     *
     */
    public void setClientAuthentication(ClientAuthentication value) {
        this.clientAuthentication = value;
    }

    /**
     * Gets the value of the clientInformation property.
     *
     * @return possible object is
     * {@link ClientInformation }
     *
     */
    public ClientInformation getClientInformation() {
        return clientInformation;
    }

    /**
     * Sets the value of the clientInformation property.
     *
     * @param value allowed object is
     * {@link ClientInformation }
     *
     */
    public void setClientInformation(ClientInformation value) {
        this.clientInformation = value;
    }

    /**
     * Gets the value of the command property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Gets the value of the copierPriceLines property.
     *
     * @return possible object is
     * {@link CopierPriceLines }
     *
     */
    public CopierPriceLines getCopierPriceLines() {
        return copierPriceLines;
    }

    /**
     * Sets the value of the copierPriceLines property.
     *
     * @param value allowed object is
     * {@link CopierPriceLines }
     *
     */
    public void setCopierPriceLines(CopierPriceLines value) {
        this.copierPriceLines = value;
    }

    /**
     * Gets the value of the creditCardNumber property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    /**
     * Sets the value of the creditCardNumber property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setCreditCardNumber(String value) {
        this.creditCardNumber = value;
    }

    /**
     * Gets the value of the departments property.
     *
     * @return possible object is
     * {@link Departments }
     *
     */
    public Departments getDepartments() {
        return departments;
    }

    /**
     * Sets the value of the departments property.
     *
     * @param value allowed object is
     * {@link Departments }
     *
     */
    public void setDepartments(Departments value) {
        this.departments = value;
    }

    /**
     * Gets the value of the deviceID property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Sets the value of the deviceID property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setDeviceID(String value) {
        this.deviceID = value;
    }

    /**
     * Gets the value of the deviceIPAddress property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getDeviceIPAddress() {
        return deviceIPAddress;
    }

    /**
     * Sets the value of the deviceIPAddress property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setDeviceIPAddress(String value) {
        this.deviceIPAddress = value;
    }

    /**
     * Gets the value of the deviceIntType property.
     *
     * @return possible object is
     * {@link Integer }
     *
     */
    public Integer getDeviceIntType() {
        return deviceIntType;
    }

    /**
     * Sets the value of the deviceIntType property.
     *
     * @param value allowed object is
     * {@link Integer }
     *
     */
    public void setDeviceIntType(Integer value) {
        this.deviceIntType = value;
    }

    /**
     * Gets the value of the deviceModelID property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getDeviceModelID() {
        return deviceModelID;
    }

    /**
     * Sets the value of the deviceModelID property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setDeviceModelID(String value) {
        this.deviceModelID = value;
    }

    /**
     * Gets the value of the deviceName property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Sets the value of the deviceName property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setDeviceName(String value) {
        this.deviceName = value;
    }

    /**
     * Gets the value of the deviceStrType property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getDeviceStrType() {
        return deviceStrType;
    }

    /**
     * Sets the value of the deviceStrType property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setDeviceStrType(String value) {
        this.deviceStrType = value;
    }

    /**
     * Gets the value of the encryption property.
     *
     * @return possible object is
     * {@link Integer }
     *
     */
    public Integer getEncryption() {
        return encryption;
    }

    /**
     * Sets the value of the encryption property.
     *
     * @param value allowed object is
     * {@link Integer }
     *
     */
    public void setEncryption(Integer value) {
        this.encryption = value;
    }

    /**
     * Gets the value of the expirationDate property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Sets the value of the expirationDate property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setExpirationDate(String value) {
        this.expirationDate = value;
    }

    /**
     * Gets the value of the fines property.
     *
     * @return possible object is
     * {@link Fines }
     *
     */
    public Fines getFines() {
        return fines;
    }

    /**
     * Sets the value of the fines property.
     *
     * @param value allowed object is
     * {@link Fines }
     *
     */
    public void setFines(Fines value) {
        this.fines = value;
    }

    /**
     * Gets the value of the firmwareVersion property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Sets the value of the firmwareVersion property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setFirmwareVersion(String value) {
        this.firmwareVersion = value;
    }

    /**
     * Gets the value of the freePrint property.
     *
     * @return possible object is
     * {@link Integer }
     *
     */
    public Integer getFreePrint() {
        return freePrint;
    }

    /**
     * Sets the value of the freePrint property.
     *
     * @param value allowed object is
     * {@link Integer }
     *
     */
    public void setFreePrint(Integer value) {
        this.freePrint = value;
    }

    /**
     * Gets the value of the generateTransactionID property.
     *
     * @return possible object is
     * {@link Boolean }
     *
     */
    public Boolean getGenerateTransactionID() {
        return generateTransactionID;
    }

    /**
     * Sets the value of the generateTransactionID property.
     *
     * @param value allowed object is
     * {@link Boolean }
     *
     */
    public void setGenerateTransactionID(Boolean value) {
        this.generateTransactionID = value;
    }

    /**
     * Gets the value of the accountID property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getAccountID() {
        return accountID;
    }

    /**
     * Sets the value of the accountID property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setAccountID(String value) {
        this.accountID = value;
    }

    /**
     * Gets the value of the numericID property.
     *
     * @return possible object is
     * {@link Integer }
     *
     */
    public Integer getNumericID() {
        return numericID;
    }

    /**
     * Sets the value of the numericID property.
     *
     * @param value allowed object is
     * {@link Integer }
     *
     */
    public void setNumericID(Integer value) {
        this.numericID = value;
    }

    /**
     * Gets the value of the taxExempt property.
     *
     * @return possible object is
     * {@link Boolean }
     *
     */
    public Boolean getTaxExempt() {
        return taxExempt;
    }

    /**
     * Sets the value of the taxExempt property.
     *
     * @param value allowed object is
     * {@link Boolean }
     *
     */
    public void setTaxExempt(Boolean value) {
        this.taxExempt = value;
    }

    /**
     * Gets the value of the jobs property.
     *
     * @return possible object is
     * {@link Jobs }
     *
     */
    public Jobs getJobs() {
        return jobs;
    }

    /**
     * Sets the value of the jobs property.
     *
     * @param value allowed object is
     * {@link Jobs }
     *
     */
    public void setJobs(Jobs value) {
        this.jobs = value;
    }

    /**
     * Gets the value of the jobAmounts property.
     *
     * @return possible object is
     * {@link JobAmounts }
     *
     */
    public JobAmounts getJobAmounts() {
        return jobAmounts;
    }

    /**
     * Sets the value of the jobAmounts property.
     *
     * @param value allowed object is
     * {@link JobAmounts }
     *
     */
    public void setJobAmounts(JobAmounts value) {
        this.jobAmounts = value;
    }

    /**
     * Gets the value of the limit property.
     *
     * @return possible object is
     * {@link Integer }
     *
     */
    public Integer getLimit() {
        return limit;
    }

    /**
     * Sets the value of the limit property.
     *
     * @param value allowed object is
     * {@link Integer }
     *
     */
    public void setLimit(Integer value) {
        this.limit = value;
    }

    /**
     * Gets the value of the mac property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getMAC() {
        // The accessor pair is named getMAC and setMAC, not getMac. Bean-based tools that derive
        // property names from accessors see "MAC", not "mac". JAXB itself is unaffected, because
        // it binds by field.
        return mac;
    }

    /**
     * Sets the value of the mac property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setMAC(String value) {
        this.mac = value;
    }

    /**
     * Gets the value of the machineName property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getMachineName() {
        return machineName;
    }

    /**
     * Sets the value of the machineName property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setMachineName(String value) {
        this.machineName = value;
    }

    /**
     * Gets the value of the mealPlans property.
     *
     * @return possible object is
     * {@link MealPlans }
     *
     */
    public MealPlans getMealPlans() {
        return mealPlans;
    }

    /**
     * Sets the value of the mealPlans property.
     *
     * @param value allowed object is
     * {@link MealPlans }
     *
     */
    public void setMealPlans(MealPlans value) {
        this.mealPlans = value;
    }

    /**
     * Gets the value of the offlineMode property.
     *
     * @return possible object is
     * {@link Boolean }
     *
     */
    public Boolean getOfflineMode() {
        return offlineMode;
    }

    /**
     * Sets the value of the offlineMode property.
     *
     * @param value allowed object is
     * {@link Boolean }
     *
     */
    public void setOfflineMode(Boolean value) {
        this.offlineMode = value;
    }

    /**
     * Gets the value of the offset property.
     *
     * @return possible object is
     * {@link Integer }
     *
     */
    public Integer getOffset() {
        return offset;
    }

    /**
     * Sets the value of the offset property.
     *
     * @param value allowed object is
     * {@link Integer }
     *
     */
    public void setOffset(Integer value) {
        this.offset = value;
    }

    /**
     * Gets the value of the pageCount property.
     *
     * @return possible object is
     * {@link Integer }
     *
     */
    public Integer getPageCount() {
        return pageCount;
    }

    /**
     * Sets the value of the pageCount property.
     *
     * @param value allowed object is
     * {@link Integer }
     *
     */
    public void setPageCount(Integer value) {
        this.pageCount = value;
    }

    /**
     * Gets the value of the paymentCardType property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getPaymentCardType() {
        return paymentCardType;
    }

    /**
     * Sets the value of the paymentCardType property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setPaymentCardType(String value) {
        this.paymentCardType = value;
    }

    /**
     * Gets the value of the paymentSource property.
     *
     * @return possible object is
     * {@link PaymentSourceType }
     *
     */
    public PaymentSourceType getPaymentSource() {
        return paymentSource;
    }

    /**
     * Sets the value of the paymentSource property.
     *
     * @param value allowed object is
     * {@link PaymentSourceType }
     *
     */
    public void setPaymentSource(PaymentSourceType value) {
        this.paymentSource = value;
    }

    /**
     * Gets the value of the printJobIDList property.
     *
     * @return possible object is
     * {@link PrintJobIDList }
     *
     */
    public PrintJobIDList getPrintJobIDList() {
        return printJobIDList;
    }

    /**
     * Sets the value of the printJobIDList property.
     *
     * @param value allowed object is
     * {@link PrintJobIDList }
     *
     */
    public void setPrintJobIDList(PrintJobIDList value) {
        this.printJobIDList = value;
    }

    /**
     * Gets the value of the printerName property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * Sets the value of the printerName property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setPrinterName(String value) {
        this.printerName = value;
    }

    /**
     * Gets the value of the printjobInfoLevel property.
     *
     * @return possible object is
     * {@link Integer }
     *
     */
    public Integer getPrintjobInfoLevel() {
        return printjobInfoLevel;
    }

    /**
     * Sets the value of the printjobInfoLevel property.
     *
     * @param value allowed object is
     * {@link Integer }
     *
     */
    public void setPrintjobInfoLevel(Integer value) {
        this.printjobInfoLevel = value;
    }

    /**
     * Gets the value of the receipt property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getReceipt() {
        return receipt;
    }

    /**
     * Sets the value of the receipt property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setReceipt(String value) {
        this.receipt = value;
    }

    /**
     * Gets the value of the referencedTransactionID property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getReferencedTransactionID() {
        return referencedTransactionID;
    }

    /**
     * Sets the value of the referencedTransactionID property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setReferencedTransactionID(String value) {
        this.referencedTransactionID = value;
    }

    /**
     * Gets the value of the sessionID property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * Sets the value of the sessionID property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setSessionID(String value) {
        this.sessionID = value;
    }

    /**
     * Gets the value of the sessionTimeout property.
     *
     * @return possible object is
     * {@link Integer }
     *
     */
    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Sets the value of the sessionTimeout property.
     *
     * @param value allowed object is
     * {@link Integer }
     *
     */
    public void setSessionTimeout(Integer value) {
        this.sessionTimeout = value;
    }

    /**
     * Gets the value of the singleDeviceAccessRestrictionTimeoutSeconds
     * property.
     *
     * @return possible object is
     * {@link Integer }
     *
     */
    public Integer getSingleDeviceAccessRestrictionTimeoutSeconds() {
        return singleDeviceAccessRestrictionTimeoutSeconds;
    }

    /**
     * Sets the value of the singleDeviceAccessRestrictionTimeoutSeconds
     * property.
     *
     * @param value allowed object is
     * {@link Integer }
     *
     */
    public void setSingleDeviceAccessRestrictionTimeoutSeconds(Integer value) {
        this.singleDeviceAccessRestrictionTimeoutSeconds = value;
    }

    /**
     * Gets the value of the taxes property.
     *
     * @return possible object is
     * {@link Taxes }
     *
     */
    public Taxes getTaxes() {
        return taxes;
    }

    /**
     * Sets the value of the taxes property.
     *
     * @param value allowed object is
     * {@link Taxes }
     *
     */
    public void setTaxes(Taxes value) {
        this.taxes = value;
    }

    /**
     * Gets the value of the testonly property.
     *
     * @return possible object is
     * {@link Boolean }
     *
     */
    public Boolean getTestonly() {
        return testonly;
    }

    /**
     * Sets the value of the testonly property.
     *
     * @param value allowed object is
     * {@link Boolean }
     *
     */
    public void setTestonly(Boolean value) {
        this.testonly = value;
    }

    /**
     * Gets the value of the transactionCode property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTransactionCode() {
        return transactionCode;
    }

    /**
     * Sets the value of the transactionCode property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setTransactionCode(String value) {
        this.transactionCode = value;
    }

    /**
     * Gets the value of the transactionDate property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getTransactionDate() {
        return transactionDate;
    }

    /**
     * Sets the value of the transactionDate property.
     *
     * @param value allowed object is
     * {@link XMLGregorianCalendar }
     *
     */
    public void setTransactionDate(XMLGregorianCalendar value) {
        this.transactionDate = value;
    }

    /**
     * Gets the value of the transactionID property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTransactionID() {
        return transactionID;
    }

    /**
     * Sets the value of the transactionID property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setTransactionID(String value) {
        this.transactionID = value;
    }

    /**
     * Gets the value of the transactionNo property.
     *
     * @return possible object is
     * {@link Long }
     *
     */
    public Long getTransactionNo() {
        return transactionNo;
    }

    /**
     * Sets the value of the transactionNo property.
     *
     * @param value allowed object is
     * {@link Long }
     *
     */
    public void setTransactionNo(Long value) {
        this.transactionNo = value;
    }

    /**
     * Gets the value of the transactionType property.
     *
     * @return possible object is
     * {@link TransactionType }
     *
     */
    public TransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * Sets the value of the transactionType property.
     *
     * @param value allowed object is
     * {@link TransactionType }
     *
     */
    public void setTransactionType(TransactionType value) {
        this.transactionType = value;
    }

    /**
     * Gets the value of the translatedRequest property.
     *
     * @return possible object is
     * {@link Boolean }
     *
     */
    public Boolean getTranslatedRequest() {
        return translatedRequest;
    }

    /**
     * Sets the value of the translatedRequest property.
     *
     * @param value allowed object is
     * {@link Boolean }
     *
     */
    public void setTranslatedRequest(Boolean value) {
        this.translatedRequest = value;
    }

    /**
     * Gets the value of the userPIN property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getUserPIN() {
        return userPIN;
    }

    /**
     * Sets the value of the userPIN property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setUserPIN(String value) {
        this.userPIN = value;
    }

    /**
     * Gets the value of the userPINEnabled property.
     *
     * @return possible object is
     * {@link Boolean }
     *
     */
    public Boolean getUserPINEnabled() {
        return userPINEnabled;
    }

    /**
     * Sets the value of the userPINEnabled property.
     *
     * @param value allowed object is
     * {@link Boolean }
     *
     */
    public void setUserPINEnabled(Boolean value) {
        this.userPINEnabled = value;
    }

    /**
     * Gets the value of the validatebyClientID property.
     *
     * @return possible object is
     * {@link Boolean }
     *
     */
    public Boolean getValidatebyClientID() {
        return validatebyClientID;
    }

    /**
     * Sets the value of the validatebyClientID property.
     *
     * @param value allowed object is
     * {@link Boolean }
     *
     */
    public void setValidatebyClientID(Boolean value) {
        this.validatebyClientID = value;
    }

    /**
     * Gets the value of the validatebyNetID property.
     *
     * @return possible object is
     * {@link Boolean }
     *
     */
    public Boolean getValidatebyNetID() {
        return validatebyNetID;
    }

    /**
     * Sets the value of the validatebyNetID property.
     *
     * @param value allowed object is
     * {@link Boolean }
     *
     */
    public void setValidatebyNetID(Boolean value) {
        this.validatebyNetID = value;
    }

    /**
     * Gets the value of the vendingItemIDs property.
     *
     * @return possible object is
     * {@link List }, may be null
     *
     */
    public List<String> getVendingItemIDs() {
        // This returns the stored reference itself, and null when nothing was set or unmarshalled.
        // Callers must check for null before iterating. Changes made to the returned list show up
        // in the next marshalling.
        return vendingItemIDs;
    }

    /**
     * Sets the value of the vendingItemIDs property.
     *
     * @param value allowed object is
     * {@link List }
     *
     */
    public void setVendingItemIDs(List<String> value) {
        // The list is stored as given, not copied. Later changes the caller makes to it are
        // reflected in this request.
        this.vendingItemIDs = value;
    }

    /**
     * Gets the value of the vendorID property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getVendorID() {
        return vendorID;
    }

    /**
     * Sets the value of the vendorID property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setVendorID(String value) {
        this.vendorID = value;
    }

    /**
     * Gets the value of the device property.
     *
     * @return possible object is
     * {@link Device }
     *
     */
    public Device getDevice() {
        return device;
    }

    /**
     * Sets the value of the device property.
     *
     * @param value allowed object is
     * {@link Device }
     *
     */
    public void setDevice(Device value) {
        this.device = value;
    }

}
