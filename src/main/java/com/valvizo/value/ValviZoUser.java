/*
 * User account data: names, email, password, copy PIN, card number and card PIN, LDAP DN,
 * department code, organisational keys, access level, lost-password key, active and credit-hold
 * flags, and creation and last-login times. Most setters pass the old and new value to the
 * inherited setModified before assigning. getFullName and isCardNoOnFile derive values from the
 * fields. updateUser merges selected fields from another user through the same setters. The
 * constructor sets the entity type to UserEntity.
 */
package com.valvizo.value;

import com.valvizo.types.AccessLevel;
import com.valvizo.types.EntityType;
import com.valvizo.util.StrUtil;

import java.sql.Timestamp;

public class ValviZoUser extends Account
{
    /**
     * These minimum and maximum lengths are only declared here. Nothing in this class checks
     * passwords or copy PINs against them.
     */
    public final static int MIN_PASSWORD_LENGTH = 3;
    public static final int MIN_COPYPIN_LENGTH = 4;
    public static final int MAX_COPYPIN_LENGTH = 16;
    private static final long serialVersionUID = -4274506020725454411L;

    private String lastName = null;
    private String firstName = null;
    private String email = null;
    private String password = null;
    private String copyPin = null;
    private boolean active = true;
    private boolean creditHold = false;
    /**
     * The creation time is taken when the object is constructed, not when it is stored.
     */
    private Timestamp createDate = new Timestamp(System.currentTimeMillis());
    private Timestamp lastLoginDate = null;
    private String cardNo = null;
    private String ldapDN = null;
    private String departmentCode = "0000000";
    private String cardPin = null;
    /**
     * Each organisational key starts at -1, and the department code starts as "0000000".
     */
    private int vendorKey = -1;
    private int resellerKey = -1;
    private int customerKey = -1;
    private int regionKey = -1;
    private int groupKey = -1;
    private int siteKey = -1;
    private AccessLevel accessLevel = AccessLevel.None;

    private String lostPasswordKey = null;

    public ValviZoUser() {
        setEntityType( EntityType.UserEntity );
    }

    public String getFullName() {
        // When lastName is non-empty by StrUtil.isEmpty, it comes first, followed by a comma and a
        // space. firstName is appended when it is non-null. For example, "Smith" and "Ann" give
        // "Smith, Ann", while "Smith" with a null first name gives "Smith, " with the separator
        // kept.
        StringBuilder fullName = new StringBuilder();
        if (!StrUtil.isEmpty( lastName )) fullName.append( lastName ).append( ", " );
        if (firstName != null) fullName.append( firstName );
        return fullName.toString();
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        setModified( this.lastName, lastName );
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        setModified( this.firstName, firstName );
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        setModified( this.email, email );
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        setModified( this.password, password );
        this.password = password;
    }

    public String getCopyPin() {
        return copyPin;
    }

    public void setCopyPin(String copyPin) {
        setModified( this.copyPin, copyPin );
        this.copyPin = copyPin;
    }

    public boolean isActive() {
        return active;
    }

    public String getActiveAsString() {
        // Returns a fixed display label for the active flag, "Active" or "Inactive", never null.
        return active ? "Active" : "Inactive";
    }

    public void setActive(boolean active) {
        setModified( this.active, active );
        this.active = active;
    }

    public boolean isCreditHold() {
        return creditHold;
    }

    public void setCreditHold(boolean creditHold) {
        setModified( this.creditHold, creditHold );
        this.creditHold = creditHold;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        setModified( this.createDate, createDate );
        this.createDate = createDate;
    }

    public Timestamp getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Timestamp lastLoginDate) {
        setModified( this.lastLoginDate, lastLoginDate );
        this.lastLoginDate = lastLoginDate;
    }

    public boolean isCardNoOnFile() {
        // Requires a non-null, non-empty card number that differs from the account ID wrapped in
        // angle brackets. When getAccountID returns the String jdoe, a card number of <jdoe>
        // counts as not on file.
        return (cardNo != null) && (cardNo.length() > 0) && (!cardNo.equals( '<' + getAccountID() + '>' ));
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        setModified( this.cardNo, cardNo );
        this.cardNo = cardNo;
    }

    public String getLdapDN() {
        return ldapDN;
    }

    public void setLdapDN(String ldapDN) {
        setModified( this.ldapDN, ldapDN );
        this.ldapDN = ldapDN;
    }

    /**
     * Update this user with non-null/allowed values from the given user.
     * 
     * @param user
     */
    public void updateUser(ValviZoUser user) {
        // A null argument throws NullPointerException here. Text fields are copied only when the
        // source value is non-null, so an empty string does overwrite. The card number is copied
        // only when the source passes isCardNoOnFile. active and creditHold are always copied
        // because primitives have no null. Keys, access level, department code, card PIN, dates
        // and lost-password key are not copied.
        if (user.getAccountID() != null) setAccountID( user.getAccountID() );
        if (user.password != null) setPassword( user.password );
        if (user.copyPin != null) setCopyPin( user.copyPin );
        if (user.isCardNoOnFile()) setCardNo( user.cardNo );
        if (user.firstName != null) setFirstName( user.firstName );
        if (user.lastName != null) setLastName( user.lastName );
        if(user.getRefNo() != null) setRefNo( user.getRefNo());
        if (user.email != null) setEmail( user.email );
        if (user.ldapDN != null) setLdapDN( user.ldapDN );
        setActive( user.active );
        setCreditHold( user.creditHold );
    }

    public boolean isGuestUser() {
        // Compares the key with DEFAULT_SYSTEM_GUEST_USER_ACCOUNT_KEY, which is not declared in
        // this class.
        return (getKey() == DEFAULT_SYSTEM_GUEST_USER_ACCOUNT_KEY);
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        // Unlike most setters here, this one assigns directly without calling setModified, and
        // setCardPin does the same.
        this.departmentCode = departmentCode;
    }

    public String getCardPin() {
        return cardPin;
    }

    public void setCardPin(String cardPin) {
        this.cardPin = cardPin;
    }

    public int getVendorKey() {
        return vendorKey;
    }

    public void setVendorKey(int vendorKey) {
        setModified( this.vendorKey, vendorKey );
        this.vendorKey = vendorKey;
    }

    public int getResellerKey() {
        return resellerKey;
    }

    public void setResellerKey(int resellerKey) {
        setModified( this.resellerKey, resellerKey );
        this.resellerKey = resellerKey;
    }

    public int getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(int customerKey) {
        setModified( this.customerKey, customerKey );
        this.customerKey = customerKey;
    }

    public int getRegionKey() {
        return regionKey;
    }

    public void setRegionKey(int regionKey) {
        setModified( this.regionKey, regionKey );
        this.regionKey = regionKey;
    }

    public int getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(int groupKey) {
        setModified( this.groupKey, groupKey );
        this.groupKey = groupKey;
    }

    public int getSiteKey() {
        return siteKey;
    }

    public void setSiteKey(int siteKey) {
        setModified( this.siteKey, siteKey );
        this.siteKey = siteKey;
    }

    public AccessLevel getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(AccessLevel accessLevel) {
        // Like the other tracked setters, this one passes the previous access level before it is
        // replaced. A new user starts at AccessLevel.None.
        setModified( this.accessLevel, accessLevel );
        this.accessLevel = accessLevel;
    }

    public String getLostPasswordKey() {
        return lostPasswordKey;
    }

    public void setLostPasswordKey(String lostPasswordKey) {
        setModified( this.lostPasswordKey, lostPasswordKey );
        this.lostPasswordKey = lostPasswordKey;
    }

   
}
