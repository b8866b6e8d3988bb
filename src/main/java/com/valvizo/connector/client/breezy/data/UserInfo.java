/*
 * A JAXB-bound model of one user record, combining scalar account fields with three nested
 * objects: a payment plan, print method settings and permissions. With XmlAccessType.NONE, JAXB
 * binds only the annotated getters, each paired with the setter of the same property name. On
 * unmarshalling, JAXB calls the no-arg constructor, which pre-fills every field, and then calls a
 * setter for each element found. Marshalling reads the getters and writes the elements in the
 * order listed in propOrder. The nested types are plain beans of the same style and are embedded
 * through their getters.
 */
package com.valvizo.connector.client.breezy.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder entries are Java property names derived from the getters, not the XML element
 * names. Each entry must match a bound property, or the JAXB context fails to build. The list also
 * fixes the order of elements in marshalled output, so any property added or renamed must be
 * updated here as well.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
@XmlType (propOrder = {"userId", "userType", "paymentPlan", "childUser", "email", "firstName", "lastName", "carrier", 
	"userDowngraded", "pageCredits", "uuid", "enableClientMatterNumber", "paymentPlanClientApplicationId", "paymentPlanEndDate", 
	"userPrintMethodSelectionSettingsInfo", "sharingRequests", "followmeUsername", "organizationName", "networkName", 
	"faxNumber", "clientApplicationClientId", "clientApplicationClientSecret", "clientApplicationClientName", "userPermissions"})
public class UserInfo {
	
	private long userId;
	private int userType;
	private UserPaymentPlanInfo paymentPlan;
	private boolean childUser;
	private String email;
	private String firstName;
	private String lastName;
	private String carrier;
	private boolean userDowngraded;
	private int pageCredits;
	private String uuid;
	private boolean enableClientMatterNumber;
	private String paymentPlanClientApplicationId;
	private String paymentPlanEndDate;
	private UserPrintMethodSelectionSettingsInfo userPrintMethodSelectionSettingsInfo;
	// An array property is marshalled as one repeated sharing_requests element per entry, not as a
	// single wrapper element.
	private String[] sharingRequests;
	private String followmeUsername;
	private String organizationName;
	private String networkName;
	private String faxNumber;
	private String clientApplicationClientId;
	private String clientApplicationClientSecret;
	private String clientApplicationClientName;
	private UserPermissions userPermissions;
	// Every argument is stored by reference with no null checks or copies. The array and nested
	// objects passed in are therefore shared with the caller, and later changes on either side are
	// visible to both.
	public UserInfo(long userId, int userType, UserPaymentPlanInfo paymentPlan, boolean childUser, String email,
			String firstName, String lastName, String carrier, boolean userDowngraded, int pageCredits, String uuid,
			boolean enableClientMatterNumber, String paymentPlanClientApplicationId, String paymentPlanEndDate,
			UserPrintMethodSelectionSettingsInfo userPrintMethodSelectionSettingsInfo, String[] sharingRequests,
			String followmeUsername, String organizationName, String networkName, String faxNumber,
			String clientApplicationClientId, String clientApplicationClientSecret, String clientApplicationClientName, 
			UserPermissions userPermissions) {
		super();
		this.userId = userId;
		this.userType = userType;
		this.paymentPlan = paymentPlan;
		this.childUser = childUser;
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.carrier = carrier;
		this.userDowngraded = userDowngraded;
		this.pageCredits = pageCredits;
		this.uuid = uuid;
		this.enableClientMatterNumber = enableClientMatterNumber;
		this.paymentPlanClientApplicationId = paymentPlanClientApplicationId;
		this.paymentPlanEndDate = paymentPlanEndDate;
		this.userPrintMethodSelectionSettingsInfo = userPrintMethodSelectionSettingsInfo;
		this.sharingRequests = sharingRequests;
		this.followmeUsername = followmeUsername;
		this.organizationName = organizationName;
		this.networkName = networkName;
		this.faxNumber = faxNumber;
		this.clientApplicationClientId = clientApplicationClientId;
		this.clientApplicationClientSecret = clientApplicationClientSecret;
		this.clientApplicationClientName = clientApplicationClientName;
		this.userPermissions = userPermissions;
	}
	
	// JAXB needs this no-arg constructor to unmarshal. Strings become "", numbers and flags become
	// 0 or false, and each nested object is a fresh default instance, so getters on a new instance
	// never return null. Any element absent from the input keeps this default. sharingRequests
	// starts as a one-element array holding "", so a default instance marshals one empty
	// sharing_requests element rather than none.
	public UserInfo() {
		this(0l, 0, new UserPaymentPlanInfo(), false, "", "", "", "", false, 0, "", false, "", "",
				new UserPrintMethodSelectionSettingsInfo(), new String[]{""}, "", "", "", "", "", "", "", new UserPermissions());
	}
	
	// The binding annotations sit on getters rather than fields, so JAXB reads through the getter
	// and writes through the matching setter. Renaming either method breaks that pairing for the
	// property.
	@XmlElement(name = "user_id")
	public long getUserId() {
		return userId;
	}


	public void setUserId(long userId) {
		this.userId = userId;
	}


	@XmlElement(name = "user_type")
	public int getUserType() {
		return userType;
	}


	public void setUserType(int userType) {
		this.userType = userType;
	}


	@XmlElement(name = "payment_plan")
	public UserPaymentPlanInfo getPaymentPlan() {
		return paymentPlan;
	}


	public void setPaymentPlan(UserPaymentPlanInfo paymentPlan) {
		this.paymentPlan = paymentPlan;
	}


	// A boolean getter with the "is" prefix still yields the property name childUser, which
	// matches its propOrder entry. The XML name is set separately to is_child_user.
	@XmlElement(name = "is_child_user")
	public boolean isChildUser() {
		return childUser;
	}


	public void setChildUser(boolean childUser) {
		this.childUser = childUser;
	}


	@XmlElement(name = "email")
	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	@XmlElement(name = "firstname")
	public String getFirstName() {
		return firstName;
	}


	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}


	@XmlElement(name = "lastname")
	public String getLastName() {
		return lastName;
	}


	public void setLastName(String lastName) {
		this.lastName = lastName;
	}


	@XmlElement(name = "carrier")
	public String getCarrier() {
		return carrier;
	}


	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}


	@XmlElement(name = "user_downgraded")
	public boolean isUserDowngraded() {
		return userDowngraded;
	}


	public void setUserDowngraded(boolean userDowngraded) {
		this.userDowngraded = userDowngraded;
	}


	@XmlElement(name = "page_credits")
	public int getPageCredits() {
		return pageCredits;
	}


	public void setPageCredits(int pageCredits) {
		this.pageCredits = pageCredits;
	}


	@XmlElement(name = "uuid")
	public String getUuid() {
		return uuid;
	}


	public void setUuid(String uuid) {
		this.uuid = uuid;
	}


	@XmlElement(name = "enable_client_matter_number")
	public boolean isEnableClientMatterNumber() {
		return enableClientMatterNumber;
	}


	public void setEnableClientMatterNumber(boolean enableClientMatterNumber) {
		this.enableClientMatterNumber = enableClientMatterNumber;
	}


	@XmlElement(name = "payment_plan_client_application_id")
	public String getPaymentPlanClientApplicationId() {
		return paymentPlanClientApplicationId;
	}


	public void setPaymentPlanClientApplicationId(String paymentPlanClientApplicationId) {
		this.paymentPlanClientApplicationId = paymentPlanClientApplicationId;
	}


	// The end date is held as raw text with no parsing or format check, so whatever string the
	// source supplies is passed through unchanged.
	@XmlElement(name = "payment_plan_end_date")
	public String getPaymentPlanEndDate() {
		return paymentPlanEndDate;
	}


	public void setPaymentPlanEndDate(String paymentPlanEndDate) {
		this.paymentPlanEndDate = paymentPlanEndDate;
	}


	// The element name here, not the nested class's root name, decides the tag used inside a user
	// record. The nested root name matches it, so both forms marshal the same tag.
	@XmlElement(name = "print_method_selection_settings")
	public UserPrintMethodSelectionSettingsInfo getUserPrintMethodSelectionSettingsInfo() {
		return userPrintMethodSelectionSettingsInfo;
	}


	public void setUserPrintMethodSelectionSettingsInfo(UserPrintMethodSelectionSettingsInfo userPrintMethodSelectionSettingsInfo) {
		this.userPrintMethodSelectionSettingsInfo = userPrintMethodSelectionSettingsInfo;
	}


	@XmlElement(name = "sharing_requests")
	public String[] getSharingRequests() {
		return sharingRequests;
	}


	public void setSharingRequests(String[] sharingRequests) {
		this.sharingRequests = sharingRequests;
	}


	@XmlElement(name = "followme_username")
	public String getFollowmeUsername() {
		return followmeUsername;
	}


	public void setFollowmeUsername(String followmeUsername) {
		this.followmeUsername = followmeUsername;
	}


	@XmlElement(name = "organization_name")
	public String getOrganizationName() {
		return organizationName;
	}


	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}


	@XmlElement(name = "network_name")
	public String getNetworkName() {
		return networkName;
	}


	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}


	@XmlElement(name = "fax_number")
	public String getFaxNumber() {
		return faxNumber;
	}


	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}


	@XmlElement(name = "client_application_client_id")
	public String getClientApplicationClientId() {
		return clientApplicationClientId;
	}


	public void setClientApplicationClientId(String clientApplicationClientId) {
		this.clientApplicationClientId = clientApplicationClientId;
	}


	@XmlElement(name = "client_application_client_secret")
	public String getClientApplicationClientSecret() {
		return clientApplicationClientSecret;
	}


	public void setClientApplicationClientSecret(String clientApplicationClientSecret) {
		this.clientApplicationClientSecret = clientApplicationClientSecret;
	}


	@XmlElement(name = "client_application_client_name")
	public String getClientApplicationClientName() {
		return clientApplicationClientName;
	}


	public void setClientApplicationClientName(String clientApplicationClientName) {
		this.clientApplicationClientName = clientApplicationClientName;
	}
	
	// The permissions are marshalled as a nested user_permissions element, whose child elements
	// are defined by UserPermissions.
	@XmlElement(name = "user_permissions")
	public UserPermissions getUserPermissions() {
		return userPermissions;
	}


	public void setUserPermissions(UserPermissions userPermissions) {
		this.userPermissions = userPermissions;
	}	

}
