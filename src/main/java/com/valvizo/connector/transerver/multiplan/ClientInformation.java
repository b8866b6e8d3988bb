/*
 * Holds one client record as a JAXB value object, mapping each field to a child element of the
 * "ClientInfo" complex type, all in one shared namespace. JAXB reads and writes the fields
 * directly, so the public getters and setters serve Java callers only. They carry no logic: each
 * one returns or stores the field exactly as it is, including null. Wrapper types such as Integer
 * and Short let an absent element stay distinct from a zero value. Element order on the wire comes
 * from the propOrder list, so a new field needs both its annotation and a matching entry there.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientInfo", propOrder = {
    "account1Balance",
    "account1Limit",
    "account1Unlimited",
    "account2Balance",
    "account2Limit",
    "account2Unlimited",
    "account3Balance",
    "account3Limit",
    "account3Unlimited",
    "account4Balance",
    "account4Limit",
    "account4Unlimited",
    "account5Balance",
    "account5Limit",
    "account5Unlimited",
    "address",
    "allowCommunicationByEmail",
    "allowFreePrint",
    "allowUndefinedDepartmentalCodes",
    "cardExpiryDate",
    "cardIssueDate",
    "cardNumber",
    "cardPIN",
    "cardStatus",
    "city",
    "clientID",
    "comment",
    "country",
    "customData",
    "dateOfBirth",
    "departments",
    "easyConvertAdmin",
    "emailAddress",
    "faculty",
    "firstName",
    "gradeLevel",
    "holdExpiry",
    "holdRegisterID",
    "jobTitle",
    "languagePreference",
    "lastName",
    "lastPlanCode",
    "lastRefundedMealTime",
    "lastRefundedPlanCode",
    "lastWebPurchaseLoginTime",
    "lockout",
    "lockoutAttempts",
    "mustChangePasswordAtNextLogin",
    "networkID",
    "pinChangeDate",
    "parkMember",
    "phoneNumber",
    "plan1Code",
    "plan1LastMealTime",
    "plan1StartDate",
    "plan1WeekMealCount",
    "plan2Code",
    "plan2LastMealTime",
    "plan2StartDate",
    "plan2WeekMealCount",
    "plan3Code",
    "plan3LastMealTime",
    "plan3StartDate",
    "plan3WeekMealCount",
    "postalCodeOrZIPCode",
    "profile",
    "profileName",
    "programOfStudy",
    "residencyStatus",
    "stateOrProvince",
    "termsAndConditionsAcceptDate",
    "termsAndConditionsAccepted",
    "weekDayCount"
})
public class ClientInformation {

    // Five account slots follow, numbered 1 to 5. Each slot is a balance, a limit and an unlimited
    // marker, held in separate fields rather than a list, so code that handles every slot must
    // touch all fifteen fields by name. Integer rather than int lets null stand for an element
    // that was not present. Unboxing that null, as in int b = getAccount1Balance(), throws
    // NullPointerException.
    @XmlElement(name = "Account1Balance", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer account1Balance;
    @XmlElement(name = "Account1Limit", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer account1Limit;
    // The unlimited marker is a Short, not a Boolean, so it travels as a number. This class puts
    // no range on it and checks nothing against the matching balance or limit.
    @XmlElement(name = "Account1Unlimited", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short account1Unlimited;
    @XmlElement(name = "Account2Balance", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer account2Balance;
    @XmlElement(name = "Account2Limit", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer account2Limit;
    @XmlElement(name = "Account2Unlimited", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short account2Unlimited;
    @XmlElement(name = "Account3Balance", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer account3Balance;
    @XmlElement(name = "Account3Limit", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer account3Limit;
    @XmlElement(name = "Account3Unlimited", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short account3Unlimited;
    @XmlElement(name = "Account4Balance", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer account4Balance;
    @XmlElement(name = "Account4Limit", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer account4Limit;
    @XmlElement(name = "Account4Unlimited", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short account4Unlimited;
    @XmlElement(name = "Account5Balance", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer account5Balance;
    @XmlElement(name = "Account5Limit", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer account5Limit;
    @XmlElement(name = "Account5Unlimited", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short account5Unlimited;
    // Address parts are plain strings taken from the element text. An empty element yields an
    // empty string, while a missing element leaves the field null.
    @XmlElement(name = "Address", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String address;
    // The Allow flags and the other Short flags below hold numeric codes rather than booleans, so
    // callers compare them against numbers. As with the other fields, null means the element was
    // absent.
    @XmlElement(name = "AllowCommunicationByEmail", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short allowCommunicationByEmail;
    @XmlElement(name = "AllowFreePrint", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short allowFreePrint;
    @XmlElement(name = "AllowUndefinedDepartmentalCodes", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short allowUndefinedDepartmentalCodes;
    // Date and time fields use XMLGregorianCalendar, which keeps only the parts the element
    // carried. A value read as a date alone has an undefined hour and timezone. Comparing it with
    // a full timestamp through compare can return DatatypeConstants.INDETERMINATE instead of an
    // order.
    @XmlElement(name = "CardExpiryDate", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar cardExpiryDate;
    @XmlElement(name = "CardIssueDate", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar cardIssueDate;
    // Card number and PIN are strings, so the exact character text survives. A PIN of 0042 stays
    // four characters, where a numeric type would turn it into 42.
    @XmlElement(name = "CardNumber", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String cardNumber;
    @XmlElement(name = "CardPIN", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String cardPIN;
    @XmlElement(name = "CardStatus", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short cardStatus;
    @XmlElement(name = "City", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String city;
    @XmlElement(name = "ClientID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String clientID;
    @XmlElement(name = "Comment", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String comment;
    @XmlElement(name = "Country", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String country;
    // Custom data and departments are nested bound types. JAXB builds a new instance of each when
    // its element is present and leaves the field null when it is not.
    @XmlElement(name = "CustomData", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected CustomFields customData;
    @XmlElement(name = "DateOfBirth", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar dateOfBirth;
    @XmlElement(name = "Departments", namespace = "http://www.zalberia.com/namespaces/netZcom" )
    protected ClientDepartments departments;
    @XmlElement(name = "EasyConvertAdmin", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short easyConvertAdmin;
    @XmlElement(name = "EmailAddress", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String emailAddress;
    @XmlElement(name = "Faculty", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String faculty;
    @XmlElement(name = "FirstName", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String firstName;
    @XmlElement(name = "GradeLevel", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String gradeLevel;
    // Hold expiry and hold register ID are separate elements with no link enforced here, so one
    // can be set while the other stays null.
    @XmlElement(name = "HoldExpiry", namespace = "http://www.zalberia.com/namespaces/netZcom" )
    protected XMLGregorianCalendar holdExpiry;
    @XmlElement(name = "HoldRegisterID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer holdRegisterID;
    @XmlElement(name = "JobTitle", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String jobTitle;
    @XmlElement(name = "LanguagePreference", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short languagePreference;
    @XmlElement(name = "LastName", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String lastName;
    // When comparing these plan codes with other Integer codes, use equals. The == operator
    // compares references and is only reliable for values in the cached range -128 to 127.
    @XmlElement(name = "LastPlanCode", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer lastPlanCode;
    @XmlElement(name = "LastRefundedMealTime", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar lastRefundedMealTime;
    @XmlElement(name = "LastRefundedPlanCode", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer lastRefundedPlanCode;
    @XmlElement(name = "LastWebPurchaseLoginTime", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar lastWebPurchaseLoginTime;
    // Lockout and LockoutAttempts are independent Shorts. This class neither increments the
    // attempt count nor derives the lockout value from it.
    @XmlElement(name = "Lockout", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short lockout;
    @XmlElement(name = "LockoutAttempts", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short lockoutAttempts;
    @XmlElement(name = "MustChangePasswordAtNextLogin", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short mustChangePasswordAtNextLogin;
    @XmlElement(name = "NetworkID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String networkID;
    // The field is named pinChangeDate, but its accessors are getPINChangeDate and
    // setPINChangeDate. Binding goes through the field and its annotation, so renaming the
    // accessors changes nothing on the wire. Renaming the field also requires changing its
    // propOrder entry.
    @XmlElement(name = "PINChangeDate", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar pinChangeDate;
    @XmlElement(name = "ParkMember", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String parkMember;
    @XmlElement(name = "PhoneNumber", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String phoneNumber;
    // Three plan slots follow, each holding a code, a last meal time, a start date and a weekly
    // meal count. A Short count tops out at 32767, and the setters pass any Short through,
    // including negative values.
    @XmlElement(name = "Plan1Code", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer plan1Code;
    // Each plan's last meal time and start date are separate calendars and may carry different
    // precision. For example, one can hold a time of day while the other holds only a date.
    @XmlElement(name = "Plan1LastMealTime", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar plan1LastMealTime;
    @XmlElement(name = "Plan1StartDate", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar plan1StartDate;
    @XmlElement(name = "Plan1WeekMealCount", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short plan1WeekMealCount;
    @XmlElement(name = "Plan2Code", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer plan2Code;
    @XmlElement(name = "Plan2LastMealTime", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar plan2LastMealTime;
    @XmlElement(name = "Plan2StartDate", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar plan2StartDate;
    @XmlElement(name = "Plan2WeekMealCount", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short plan2WeekMealCount;
    @XmlElement(name = "Plan3Code", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer plan3Code;
    @XmlElement(name = "Plan3LastMealTime", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar plan3LastMealTime;
    @XmlElement(name = "Plan3StartDate", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar plan3StartDate;
    @XmlElement(name = "Plan3WeekMealCount", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short plan3WeekMealCount;
    // As a String, the postal code keeps leading zeros and letters. A value such as 01234 stays
    // five characters.
    @XmlElement(name = "PostalCodeOrZIPCode", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String postalCodeOrZIPCode;
    // Profile is a numeric Short, while ProfileName is separate text. The two are stored
    // independently, and nothing here keeps them in step.
    @XmlElement(name = "Profile", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short profile;
    @XmlElement(name = "ProfileName", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String profileName;
    @XmlElement(name = "ProgramOfStudy", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String programOfStudy;
    @XmlElement(name = "ResidencyStatus", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String residencyStatus;
    @XmlElement(name = "StateOrProvince", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String stateOrProvince;
    // The acceptance date and the accepted flag are separate elements. Setting one does not set
    // the other.
    @XmlElement(name = "TermsAndConditionsAcceptDate", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar termsAndConditionsAcceptDate;
    @XmlElement(name = "TermsAndConditionsAccepted", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short termsAndConditionsAccepted;
    // This is the last bound field and also the last propOrder entry. A new field must be added to
    // propOrder at the position where its element should appear.
    @XmlElement(name = "WeekDayCount", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short weekDayCount;

    // Getters return the field itself with no default, so a missing element reads as null. Callers
    // that need a primitive must check for null before unboxing.
    public Integer getAccount1Balance() {
        return account1Balance;
    }

    // Setters store the argument as given. Passing null makes JAXB omit the element when
    // marshalling, because the annotation is neither required nor nillable.
    public void setAccount1Balance(Integer value) {
        this.account1Balance = value;
    }

    public Integer getAccount1Limit() {
        return account1Limit;
    }

    public void setAccount1Limit(Integer value) {
        this.account1Limit = value;
    }

    public Short getAccount1Unlimited() {
        return account1Unlimited;
    }

    public void setAccount1Unlimited(Short value) {
        this.account1Unlimited = value;
    }

    public Integer getAccount2Balance() {
        return account2Balance;
    }

    public void setAccount2Balance(Integer value) {
        this.account2Balance = value;
    }

    public Integer getAccount2Limit() {
        return account2Limit;
    }

    public void setAccount2Limit(Integer value) {
        this.account2Limit = value;
    }

    public Short getAccount2Unlimited() {
        return account2Unlimited;
    }

    public void setAccount2Unlimited(Short value) {
        this.account2Unlimited = value;
    }

    public Integer getAccount3Balance() {
        return account3Balance;
    }

    public void setAccount3Balance(Integer value) {
        this.account3Balance = value;
    }

    public Integer getAccount3Limit() {
        return account3Limit;
    }

    public void setAccount3Limit(Integer value) {
        this.account3Limit = value;
    }

    public Short getAccount3Unlimited() {
        return account3Unlimited;
    }

    public void setAccount3Unlimited(Short value) {
        this.account3Unlimited = value;
    }

    public Integer getAccount4Balance() {
        return account4Balance;
    }

    public void setAccount4Balance(Integer value) {
        this.account4Balance = value;
    }

    public Integer getAccount4Limit() {
        return account4Limit;
    }

    public void setAccount4Limit(Integer value) {
        this.account4Limit = value;
    }

    public Short getAccount4Unlimited() {
        return account4Unlimited;
    }

    public void setAccount4Unlimited(Short value) {
        this.account4Unlimited = value;
    }

    public Integer getAccount5Balance() {
        return account5Balance;
    }

    public void setAccount5Balance(Integer value) {
        this.account5Balance = value;
    }

    public Integer getAccount5Limit() {
        return account5Limit;
    }

    public void setAccount5Limit(Integer value) {
        this.account5Limit = value;
    }

    public Short getAccount5Unlimited() {
        return account5Unlimited;
    }

    public void setAccount5Unlimited(Short value) {
        this.account5Unlimited = value;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public Short getAllowCommunicationByEmail() {
        return allowCommunicationByEmail;
    }

    public void setAllowCommunicationByEmail(Short value) {
        this.allowCommunicationByEmail = value;
    }

    public Short getAllowFreePrint() {
        return allowFreePrint;
    }

    public void setAllowFreePrint(Short value) {
        this.allowFreePrint = value;
    }

    public Short getAllowUndefinedDepartmentalCodes() {
        return allowUndefinedDepartmentalCodes;
    }

    public void setAllowUndefinedDepartmentalCodes(Short value) {
        this.allowUndefinedDepartmentalCodes = value;
    }

    // The returned calendar is the stored instance, so calling a mutator on it, such as setYear,
    // changes this record as well. Clone it first when a changed copy is needed.
    public XMLGregorianCalendar getCardExpiryDate() {
        return cardExpiryDate;
    }

    // The calendar passed in is kept by reference. Any later change the caller makes to it shows
    // up in this record and in what gets marshalled.
    public void setCardExpiryDate(XMLGregorianCalendar value) {
        this.cardExpiryDate = value;
    }

    public XMLGregorianCalendar getCardIssueDate() {
        return cardIssueDate;
    }

    public void setCardIssueDate(XMLGregorianCalendar value) {
        this.cardIssueDate = value;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String value) {
        this.cardNumber = value;
    }

    public String getCardPIN() {
        return cardPIN;
    }

    public void setCardPIN(String value) {
        this.cardPIN = value;
    }

    public Short getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(Short value) {
        this.cardStatus = value;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String value) {
        this.clientID = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    // The nested custom data object is returned by reference, so changes made through it are
    // reflected in this record.
    public CustomFields getCustomData() {
        return customData;
    }

    public void setCustomData(CustomFields value) {
        this.customData = value;
    }

    public XMLGregorianCalendar getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(XMLGregorianCalendar value) {
        this.dateOfBirth = value;
    }

    // The departments object is returned by reference as well. It is null whenever the Departments
    // element was absent.
    public ClientDepartments getDepartments() {
        return departments;
    }

    public void setDepartments(ClientDepartments value) {
        this.departments = value;
    }

    public Short getEasyConvertAdmin() {
        return easyConvertAdmin;
    }

    public void setEasyConvertAdmin(Short value) {
        this.easyConvertAdmin = value;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String value) {
        this.emailAddress = value;
    }

    public String getFaculty() {
        return faculty;
    }

    public void setFaculty(String value) {
        this.faculty = value;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public String getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(String value) {
        this.gradeLevel = value;
    }

    public XMLGregorianCalendar getHoldExpiry() {
        return holdExpiry;
    }

    public void setHoldExpiry(XMLGregorianCalendar value) {
        this.holdExpiry = value;
    }

    public Integer getHoldRegisterID() {
        return holdRegisterID;
    }

    public void setHoldRegisterID(Integer value) {
        this.holdRegisterID = value;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String value) {
        this.jobTitle = value;
    }

    public Short getLanguagePreference() {
        return languagePreference;
    }

    public void setLanguagePreference(Short value) {
        this.languagePreference = value;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public Integer getLastPlanCode() {
        return lastPlanCode;
    }

    public void setLastPlanCode(Integer value) {
        this.lastPlanCode = value;
    }

    public XMLGregorianCalendar getLastRefundedMealTime() {
        return lastRefundedMealTime;
    }

    public void setLastRefundedMealTime(XMLGregorianCalendar value) {
        this.lastRefundedMealTime = value;
    }

    public Integer getLastRefundedPlanCode() {
        return lastRefundedPlanCode;
    }

    public void setLastRefundedPlanCode(Integer value) {
        this.lastRefundedPlanCode = value;
    }

    public XMLGregorianCalendar getLastWebPurchaseLoginTime() {
        return lastWebPurchaseLoginTime;
    }

    public void setLastWebPurchaseLoginTime(XMLGregorianCalendar value) {
        this.lastWebPurchaseLoginTime = value;
    }

    public Short getLockout() {
        return lockout;
    }

    public void setLockout(Short value) {
        this.lockout = value;
    }

    public Short getLockoutAttempts() {
        return lockoutAttempts;
    }

    // Arithmetic such as getLockoutAttempts() + 1 yields an int and needs a cast back to short
    // before this call. On that cast, 32767 + 1 wraps to -32768.
    public void setLockoutAttempts(Short value) {
        this.lockoutAttempts = value;
    }

    public Short getMustChangePasswordAtNextLogin() {
        return mustChangePasswordAtNextLogin;
    }

    public void setMustChangePasswordAtNextLogin(Short value) {
        this.mustChangePasswordAtNextLogin = value;
    }

    public String getNetworkID() {
        return networkID;
    }

    public void setNetworkID(String value) {
        this.networkID = value;
    }

    // The accessor names spell PIN in capitals while the field is pinChangeDate. Bean
    // introspection keeps a name whose first two letters are capitals unchanged, so code that
    // looks this property up by name must use PINChangeDate.
    public XMLGregorianCalendar getPINChangeDate() {
        return pinChangeDate;
    }

    public void setPINChangeDate(XMLGregorianCalendar value) {
        this.pinChangeDate = value;
    }

    public String getParkMember() {
        return parkMember;
    }

    public void setParkMember(String value) {
        this.parkMember = value;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String value) {
        this.phoneNumber = value;
    }

    // Plan codes come back as Integer and are null when that slot's element was absent.
    public Integer getPlan1Code() {
        return plan1Code;
    }

    public void setPlan1Code(Integer value) {
        this.plan1Code = value;
    }

    public XMLGregorianCalendar getPlan1LastMealTime() {
        return plan1LastMealTime;
    }

    public void setPlan1LastMealTime(XMLGregorianCalendar value) {
        this.plan1LastMealTime = value;
    }

    public XMLGregorianCalendar getPlan1StartDate() {
        return plan1StartDate;
    }

    public void setPlan1StartDate(XMLGregorianCalendar value) {
        this.plan1StartDate = value;
    }

    // Unboxing a null weekly count to short throws NullPointerException.
    public Short getPlan1WeekMealCount() {
        return plan1WeekMealCount;
    }

    public void setPlan1WeekMealCount(Short value) {
        this.plan1WeekMealCount = value;
    }

    public Integer getPlan2Code() {
        return plan2Code;
    }

    public void setPlan2Code(Integer value) {
        this.plan2Code = value;
    }

    public XMLGregorianCalendar getPlan2LastMealTime() {
        return plan2LastMealTime;
    }

    public void setPlan2LastMealTime(XMLGregorianCalendar value) {
        this.plan2LastMealTime = value;
    }

    public XMLGregorianCalendar getPlan2StartDate() {
        return plan2StartDate;
    }

    public void setPlan2StartDate(XMLGregorianCalendar value) {
        this.plan2StartDate = value;
    }

    public Short getPlan2WeekMealCount() {
        return plan2WeekMealCount;
    }

    public void setPlan2WeekMealCount(Short value) {
        this.plan2WeekMealCount = value;
    }

    public Integer getPlan3Code() {
        return plan3Code;
    }

    public void setPlan3Code(Integer value) {
        this.plan3Code = value;
    }

    public XMLGregorianCalendar getPlan3LastMealTime() {
        return plan3LastMealTime;
    }

    public void setPlan3LastMealTime(XMLGregorianCalendar value) {
        this.plan3LastMealTime = value;
    }

    public XMLGregorianCalendar getPlan3StartDate() {
        return plan3StartDate;
    }

    public void setPlan3StartDate(XMLGregorianCalendar value) {
        this.plan3StartDate = value;
    }

    public Short getPlan3WeekMealCount() {
        return plan3WeekMealCount;
    }

    public void setPlan3WeekMealCount(Short value) {
        this.plan3WeekMealCount = value;
    }

    public String getPostalCodeOrZIPCode() {
        return postalCodeOrZIPCode;
    }

    public void setPostalCodeOrZIPCode(String value) {
        this.postalCodeOrZIPCode = value;
    }

    public Short getProfile() {
        return profile;
    }

    public void setProfile(Short value) {
        this.profile = value;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String value) {
        this.profileName = value;
    }

    public String getProgramOfStudy() {
        return programOfStudy;
    }

    public void setProgramOfStudy(String value) {
        this.programOfStudy = value;
    }

    public String getResidencyStatus() {
        return residencyStatus;
    }

    public void setResidencyStatus(String value) {
        this.residencyStatus = value;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public void setStateOrProvince(String value) {
        this.stateOrProvince = value;
    }

    public XMLGregorianCalendar getTermsAndConditionsAcceptDate() {
        return termsAndConditionsAcceptDate;
    }

    public void setTermsAndConditionsAcceptDate(XMLGregorianCalendar value) {
        this.termsAndConditionsAcceptDate = value;
    }

    public Short getTermsAndConditionsAccepted() {
        return termsAndConditionsAccepted;
    }

    public void setTermsAndConditionsAccepted(Short value) {
        this.termsAndConditionsAccepted = value;
    }

    // Week day count is returned exactly as stored and is null when the element was absent.
    public Short getWeekDayCount() {
        return weekDayCount;
    }

    // Like the other setters, this one accepts any Short, including null and negative values,
    // without checking.
    public void setWeekDayCount(Short value) {
        this.weekDayCount = value;
    }

}
