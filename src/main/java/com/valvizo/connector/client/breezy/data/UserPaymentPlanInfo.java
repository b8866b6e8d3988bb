/*
 * A JAXB-bound bean describing a payment plan, normally embedded in a user record under the
 * payment_plan element. It is made only of primitive and String fields. Each field is exposed
 * through an annotated getter that sets its snake_case element name and a plain setter that JAXB
 * pairs with it. The no-arg constructor gives non-null defaults so that unmarshalling into a fresh
 * instance leaves no null strings.
 */
package com.valvizo.connector.client.breezy.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root name applies only when this class is marshalled on its own. When embedded, the
 * enclosing getter's element name is used instead. The propOrder entries must match the
 * getter-derived property names exactly, and they fix the order of the elements.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name="payment_plan")
@XmlType (propOrder = {"paymentPlanId", "frequency", "name", "price", "tier", "appWorldConsumableSku",	
				"appStoreConsumableId", "androidDigitalGoodId",  "creditsPerDocument",  
				"faxCreditsPerPage",  "premiumFaxCreditsPerPage", "value", "encryptOnDevice", 
				"organization", "maxSharedUsers"})
public class UserPaymentPlanInfo  {
	
	private int paymentPlanId;
	private String frequency;
	private String name;
	// Price is a double, so a value such as 9.99 is held as its nearest binary approximation and
	// is written back in Java's decimal form for that double.
	private double price;
	private int tier;
	private String appWorldConsumableSku;
	private String appStoreConsumableId;
	private String androidDigitalGoodId;
	private int creditsPerDocument;
	private int faxCreditsPerPage;
	private int premiumFaxCreditsPerPage;
	private int value;
	private boolean encryptOnDevice;
	private boolean organization;
	private int maxSharedUsers;

	// The parameter order matches the propOrder list, and values are stored as given with no
	// validation. A negative price or credit count is therefore accepted as is.
	public UserPaymentPlanInfo(int paymentPlanId, String frequency, String name, double price, int tier,
			String appWorldConsumableSku, String appStoreConsumableId, String androidDigitalGoodId,
			int creditsPerDocument, int faxCreditsPerPage, int premiumFaxCreditsPerPage, int value,
			boolean encryptOnDevice, boolean organization, int maxSharedUsers) {
		super();
		this.paymentPlanId = paymentPlanId;
		this.frequency = frequency;
		this.name = name;
		this.price = price;
		this.tier = tier;
		this.appWorldConsumableSku = appWorldConsumableSku;
		this.appStoreConsumableId = appStoreConsumableId;
		this.androidDigitalGoodId = androidDigitalGoodId;
		this.creditsPerDocument = creditsPerDocument;
		this.faxCreditsPerPage = faxCreditsPerPage;
		this.premiumFaxCreditsPerPage = premiumFaxCreditsPerPage;
		this.value = value;
		this.encryptOnDevice = encryptOnDevice;
		this.organization = organization;
		this.maxSharedUsers = maxSharedUsers;
	}
	
	// The integer literal 0 in the price position widens to 0.0, and every String defaults to ""
	// rather than null.
	public UserPaymentPlanInfo() {
		this(0, "", "", 0, 0, "", "", "", 0, 0, 0, 0, false, false, 0);
	}

	// With XmlAccessType.NONE, only getters carrying @XmlElement are bound. The setters need no
	// annotation because JAXB finds them by property name.
	@XmlElement(name = "payment_plan_id")
	public int getPaymentPlanId() {
		return paymentPlanId;
	}

	public void setPaymentPlanId(int paymentPlanId) {
		this.paymentPlanId = paymentPlanId;
	}

	@XmlElement(name = "frequency")
	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	@XmlElement(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "price")
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@XmlElement(name = "tier")
	public int getTier() {
		return tier;
	}

	public void setTier(int tier) {
		this.tier = tier;
	}

	@XmlElement(name = "app_world_consumable_sku")
	public String getAppWorldConsumableSku() {
		return appWorldConsumableSku;
	}

	public void setAppWorldConsumableSku(String appWorldConsumableSku) {
		this.appWorldConsumableSku = appWorldConsumableSku;
	}

	@XmlElement(name = "app_store_consumable_id")
	public String getAppStoreConsumableId() {
		return appStoreConsumableId;
	}

	public void setAppStoreConsumableId(String appStoreConsumableId) {
		this.appStoreConsumableId = appStoreConsumableId;
	}

	@XmlElement(name = "android_digital_good_id")
	public String getAndroidDigitalGoodId() {
		return androidDigitalGoodId;
	}

	public void setAndroidDigitalGoodId(String androidDigitalGoodId) {
		this.androidDigitalGoodId = androidDigitalGoodId;
	}

	@XmlElement(name = "credits_per_document")
	public int getCreditsPerDocument() {
		return creditsPerDocument;
	}

	public void setCreditsPerDocument(int creditsPerDocument) {
		this.creditsPerDocument = creditsPerDocument;
	}

	@XmlElement(name = "fax_credits_per_page")
	public int getFaxCreditsPerPage() {
		return faxCreditsPerPage;
	}

	public void setFaxCreditsPerPage(int faxCreditsPerPage) {
		this.faxCreditsPerPage = faxCreditsPerPage;
	}

	@XmlElement(name = "premium_fax_credits_per_page")
	public int getPremiumFaxCreditsPerPage() {
		return premiumFaxCreditsPerPage;
	}

	public void setPremiumFaxCreditsPerPage(int premiumFaxCreditsPerPage) {
		this.premiumFaxCreditsPerPage = premiumFaxCreditsPerPage;
	}

	@XmlElement(name = "value")
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@XmlElement(name = "encrypt_on_device")
	public boolean isEncryptOnDevice() {
		return encryptOnDevice;
	}

	public void setEncryptOnDevice(boolean encryptOnDevice) {
		this.encryptOnDevice = encryptOnDevice;
	}

	// isOrganization gives the property name organization, the name used in propOrder. The element
	// name is_organization is set separately here.
	@XmlElement(name = "is_organization")
	public boolean isOrganization() {
		return organization;
	}

	public void setOrganization(boolean organization) {
		this.organization = organization;
	}

	@XmlElement(name = "max_shared_users")
	public int getMaxSharedUsers() {
		return maxSharedUsers;
	}

	public void setMaxSharedUsers(int maxSharedUsers) {
		this.maxSharedUsers = maxSharedUsers;
	}

}
