/*
 * Holds one pay request as a plain mutable bean that callers fill field by field through setters.
 * The getters return exactly what was set, because no method checks, converts or derives a value
 * and no state is shared. The fields come in three kinds: strings for the device, the job and the
 * account chain; boxed job options that stay null until set; and two primitives with defaults.
 */
package com.branevia.netzcorepay;

/**
 * A request from an MFP pay app (Samsung, Ricoh) to ValviZo Cloud: the command, the device and its
 * place in the vendor/reseller/customer/region/group/site hierarchy (ext_1 .. ext_99), the job and
 * its amount, the card and the vendor's SecureID/SecureKey.
 */
public class NetZPayRequest {

	/**
	 * The command and the device identifiers are stored as given, and nothing here checks their
	 * form.
	 */
	private String cmd;
	private String serial;
	private String mac;
	private String jobType;
	private String jobId;
	private String language;
	private String ext;
	private String paperSize;
	/**
	 * This is boxed, as are the counts and the amount below, so each stays null until set.
	 * Unboxing a null, for instance testing getColor() directly in an if, throws
	 * NullPointerException.
	 */
	private Boolean color;
	private Boolean duplix;
	private Integer nUp;
	private Integer copies;
	private Integer scanCount;
	private Integer totalPages;
	/**
	 * A Double holds a binary fraction, so an amount such as 0.1 is stored only approximately, and
	 * sums of such values can drift by tiny fractions.
	 */
	private Double totalAmount;
	/**
	 * This stays null until set, like the other boxed fields.
	 */
	private Boolean success;
	private String cardNumber;
	/**
	 * The vendor's credentials are plain strings beside the card number, and the setters store
	 * them without checks.
	 */
	private String secureID;
	private String secureKey;
	/**
	 * The hierarchy names are separate free strings, and nothing here ties a site to its group,
	 * region or customer.
	 */
	private String resellerName;
	private String customerName;
	private String regionName;
	private String groupName;
	private String siteName;
	private String payStation;
	private String modelName;
	private String licence;
	private String devicename;
	/**
	 * Unlike the boxed fields, these two are primitives. An unset request reads false and 0, which
	 * cannot be told apart from values explicitly set that way.
	 */
	private boolean externalPayment;
	private int payMethodID;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	public Boolean getColor() {
		return color;
	}

	public void setColor(Boolean color) {
		this.color = color;
	}

	public Boolean getDuplix() {
		return duplix;
	}

	public void setDuplix(Boolean duplix) {
		this.duplix = duplix;
	}

	public Integer getnUp() {
		return nUp;
	}

	public void setnUp(Integer nUp) {
		this.nUp = nUp;
	}

	public Integer getCopies() {
		return copies;
	}

	public void setCopies(Integer copies) {
		this.copies = copies;
	}

	public Integer getScanCount() {
		return scanCount;
	}

	public void setScanCount(Integer scanCount) {
		this.scanCount = scanCount;
	}

	public Integer getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(Integer totalPages) {
		this.totalPages = totalPages;
	}

	public Double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getSecureID() {
		return secureID;
	}

	public void setSecureID(String secureID) {
		this.secureID = secureID;
	}

	public String getSecureKey() {
		return secureKey;
	}

	public void setSecureKey(String secureKey) {
		this.secureKey = secureKey;
	}

	public String getResellerName() {
		return resellerName;
	}

	public void setResellerName(String resellerName) {
		this.resellerName = resellerName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getPayStation() {
		return payStation;
	}

	public void setPayStation(String payStation) {
		this.payStation = payStation;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setLicence(String licence) {
		this.licence = licence;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	/**
	 * The field is a primitive boolean, so its accessor uses the is prefix that JavaBeans tools
	 * expect.
	 */
	public boolean isExternalPayment() {
		return externalPayment;
	}

	public void setExternalPayment(boolean externalPayment) {
		this.externalPayment = externalPayment;
	}

	public int getPayMethodID() {
		return payMethodID;
	}

	public void setPayMethodID(int payMethodID) {
		this.payMethodID = payMethodID;
	}
}
