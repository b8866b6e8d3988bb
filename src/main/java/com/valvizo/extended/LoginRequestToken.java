/*
 * Carries the details of one login request as a serializable bean: username with a password or
 * card-swipe data and PIN, pay point and point-of-sale account keys, offline and SSO flags, and
 * domain, customer, site and device identifiers. No setter checks or converts its argument. The
 * only accessor with logic is getDepartmentCode, which asks the SystemProperties singleton on
 * every call whether to reveal the stored code. Fields never set keep their declared defaults: -1
 * for the two integer keys, empty strings for most text, and null for tranCode, valviZoFines and
 * cardPin.
 */
package com.valvizo.extended;

import com.valvizo.system.SystemProperties;

import java.io.Serializable;

public class LoginRequestToken implements Serializable {

    private static final long serialVersionUID = 1736671103525386946L;

    /**
     * Text fields start as empty strings rather than null, so their getters return non-null values
     * unless a setter is passed null.
     */
    private String username = "";

    private String cardSwipeData = "";

    private String password = "";

    /**
     * Holds -1 until setPayPointKey is called, which keeps an unset key apart from any key of 0 or
     * above.
     */
    private int payPointKey = -1;

    private boolean validateForPayPoint = false;

    private boolean cardSwipe = false;

    private boolean allowCopyPINForPassword = false;

    /**
     * Like payPointKey, this stays at -1 until a key is set.
     */
    private int pointOfSaleAccountKey = -1;

    private boolean offlineRequest = false;

    private boolean ssoLogonRequest = false;

    private String domainName = "";

    /**
     * Has no initializer, so getTranCode returns null until setTranCode is called.
     */
    private String tranCode;

    /**
     * Null until setValviZoFines is called; the getter hands back the same object that was set.
     */
    private ValviZoFines valviZoFines;

    /**
     * Whether this default or a set value, it only comes back from getDepartmentCode while
     * discounts are active.
     */
    private String departmentCode = "0000000"; // 7 zeros as default value

    /**
     * Unlike the other text fields this starts as null, so callers of getCardPIN must handle null
     * until setCardPin is called.
     */
    private String cardPin = null;
    /**
     * Kept apart from cardPin, and neither setter changes the other, so a PIN can be stored while
     * this flag is false.
     */
    private boolean cardPinEnabled = false;

    private String customerID = "";

    private String siteCode = "";

    private String deviceID = "";

    private boolean payStationMac = false;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCardSwipeData() {
        return cardSwipeData;
    }

    public void setCardSwipeData(String cardSwipeData) {
        this.cardSwipeData = cardSwipeData;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the cardSwipe
     */
    public boolean isCardSwipe() {
        return cardSwipe;
    }

    /**
     * @param cardSwipe
     *            the cardSwipe to set
     */
    public void setCardSwipe(boolean cardSwipe) {
        this.cardSwipe = cardSwipe;
    }

    /**
     * @return the allowCopyPINForPassword
     */
    public boolean isAllowCopyPINForPassword() {
        return allowCopyPINForPassword;
    }

    /**
     * @param allowCopyPINForPassword
     *            the allowCopyPINForPassword to set
     */
    public void setAllowCopyPINForPassword(boolean allowCopyPINForPassword) {
        this.allowCopyPINForPassword = allowCopyPINForPassword;
    }

    public int getPayPointKey() {
        return payPointKey;
    }

    public void setPayPointKey(int payPointKey) {
        this.payPointKey = payPointKey;
    }

    public boolean isValidateForPayPoint() {
        return validateForPayPoint;
    }

    public void setValidateForPayPoint(boolean validateForPayPoint) {
        this.validateForPayPoint = validateForPayPoint;
    }

    public int getPointOfSaleAccountKey() {
        return pointOfSaleAccountKey;
    }

    public void setPointOfSaleAccountKey(int pointOfSaleAccountKey) {
        this.pointOfSaleAccountKey = pointOfSaleAccountKey;
    }

    public boolean isOfflineRequest() {
        return offlineRequest;
    }

    public void setOfflineRequest(boolean offline) {
        this.offlineRequest = offline;
    }

    public boolean isSsoLogonRequest() {
        return ssoLogonRequest;
    }

    public void setSsoLogonRequest(boolean ssoLogonRequest) {
        this.ssoLogonRequest = ssoLogonRequest;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setTranCode(String tranCode) {
        this.tranCode = tranCode;
    }

    public String getTranCode() {
        return this.tranCode;
    }

    public void setValviZoFines(ValviZoFines valviZoFines) {
        this.valviZoFines = valviZoFines;
    }

    public ValviZoFines getValviZoFines() {
        return valviZoFines;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    /**
     * Checks the discount flag on each call, so the same token can return the code at one moment
     * and null at another if that setting changes. The stored value is never altered here, and the
     * setter works whatever the flag says.
     */
    public String getDepartmentCode() {
        if (SystemProperties.getInstance().isDiscountActive()) {
            return departmentCode;
        } else {
            return null;
        }
    }

    public String getCardPIN() {
        return this.cardPin;
    }

    public void setCardPin(String pin) {
        this.cardPin = pin;
    }

    public boolean isCardPinEnabled() {
        return this.cardPinEnabled;
    }

    public void setCardPinEnabled(boolean pinEnabled) {
        this.cardPinEnabled = pinEnabled;
    }

    /**
     * @return the customerID
     */
    public String getCustomerID() {
        return customerID;
    }

    /**
     * @param customerID
     *            the customerID to set
     */
    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    /**
     * @return the siteCode
     */
    public String getSiteCode() {
        return siteCode;
    }

    /**
     * @param siteCode
     *            the siteCode to set
     */
    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    /**
     * @return the deviceID
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * @param deviceID
     *            the deviceID to set
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setPayStationMac(boolean payStationMac) {
        this.payStationMac = payStationMac;
    }

    public boolean isPayStationMac() {
        return this.payStationMac;
    }

}
