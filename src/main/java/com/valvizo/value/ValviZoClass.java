/*
 * Describes one class entry: its name, type, parent class key, up to five LDAP group DNs, an LDAP
 * filter, and when and by whom it was last updated. Named constants give the key values -1, 0 to 3
 * and 20 their meaning. The LDAP DNs share one fixed-size array. The numbered accessors each read
 * or write one slot, and getNonEmptyLdapGroupDNs returns a compacted copy. Both hashCode and
 * equals rest on the inherited getKey, so two instances with the same key are equal whatever their
 * other fields hold.
 */
package com.valvizo.value;

import com.valvizo.types.ClassType;

import java.sql.Timestamp;

public class ValviZoClass extends DataTransferObject
{
    public static final int NO_CLASS_KEY = -1;
    public static final int DEFAULT_SYSTEM_CLASS_KEY = 0;
    public static final int DEFAULT_ADMIN_CLASS_KEY = 1;
    public static final int DEFAULT_USER_CLASS_KEY = 2;
    public static final int GUEST_USER_CLASS_KEY = 3;
    public static final int START_OF_NON_RESERVED_CLASSES_KEY = 20;
    public static final int MAX_LDAP_GROUP_DNS = 5;
    private static final long serialVersionUID = 2059216667515163354L;

    private String className;
    private ClassType classType;
    /**
     * A new instance has parent key -1 (NO_CLASS_KEY) until setParentClassKey is called.
     */
    private int parentClassKey = NO_CLASS_KEY;
    /**
     * The array length comes from MAX_LDAP_GROUP_DNS, but the numbered accessors index slots 0 to
     * 4 directly. Lowering the constant below 5 would make the higher accessors throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] ldapGroupDNs = new String[MAX_LDAP_GROUP_DNS];
    private String ldapFilter;
    private Timestamp updateDate = new Timestamp(System.currentTimeMillis());
    private String updateByUserID;

    /**
     * Returns the className, which is a description
     * 
     * @return String
     */
    public String getClassName() {
        return className;
    }

    /**
     * Sets the className, which is a description
     * 
     * @param className
     */
    public void setClassName(String className) {
        setModified( this.className, className );
        this.className = className;
    }

    public ClassType getClassType() {
        return classType;
    }

    public void setClassType(ClassType classType) {
        setModified( this.classType, classType );
        this.classType = classType;
    }

    public int getParentClassKey() {
        return parentClassKey;
    }

    public void setParentClassKey(int parentClassKey) {
        setModified( this.parentClassKey, parentClassKey );
        this.parentClassKey = parentClassKey;
    }

    public String[] getNonEmptyLdapGroupDNs() {
        // The method makes two passes. The first counts slots that are non-null and not blank
        // after trimming. The second copies those slots, in order, into an array of exactly that
        // size. For example, {"a", null, "  ", "b", null} gives a count of 2 and the result {"a",
        // "b"}. The copied strings are not trimmed, and if no slot qualifies the result is an
        // empty array, not null.
        int count = 0;
        for(String dn : ldapGroupDNs) {
            if(dn != null && dn.trim().length() > 0) count++;
        }

        String[] nonempty = new String[count];
        count = 0;
        for(String dn : ldapGroupDNs) {
            if(dn != null && dn.trim().length() > 0) nonempty[count++] = dn;
        }

        return nonempty;
    }

    public String getLdapGroupDN1() {
        return ldapGroupDNs[0];
    }

    public void setLdapGroupDN1(String ldapGroupDN) {
        // setModified sees the slot's previous value because it runs before the slot is
        // overwritten. The other four DN setters follow the same order.
        setModified( ldapGroupDNs[0], ldapGroupDN );
        ldapGroupDNs[0] = ldapGroupDN;
    }

    public String getLdapGroupDN2() {
        return ldapGroupDNs[1];
    }

    public void setLdapGroupDN2(String ldapGroupDN) {
        setModified( ldapGroupDNs[1], ldapGroupDN );
        ldapGroupDNs[1] = ldapGroupDN;
    }

    public String getLdapGroupDN3() {
        return ldapGroupDNs[2];
    }

    public void setLdapGroupDN3(String ldapGroupDN) {
        setModified( ldapGroupDNs[2], ldapGroupDN );
        ldapGroupDNs[2] = ldapGroupDN;
    }

    public String getLdapGroupDN4() {
        return ldapGroupDNs[3];
    }

    public void setLdapGroupDN4(String ldapGroupDN) {
        setModified( ldapGroupDNs[3], ldapGroupDN );
        ldapGroupDNs[3] = ldapGroupDN;
    }

    public String getLdapGroupDN5() {
        return ldapGroupDNs[4];
    }

    public void setLdapGroupDN5(String ldapGroupDN) {
        setModified( ldapGroupDNs[4], ldapGroupDN );
        ldapGroupDNs[4] = ldapGroupDN;
    }

    public String getLdapFilter() {
        return ldapFilter;
    }

    public void setLdapFilter(String ldapFilter) {
        setModified( this.ldapFilter, ldapFilter );
        this.ldapFilter = ldapFilter;
    }

    public Timestamp getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Timestamp updateDate) {
        setModified( this.updateDate, updateDate );
        this.updateDate = updateDate;
    }

    public String getUpdateByUserID() {
        return updateByUserID;
    }

    public void setUpdateByUserID(String updateByUserID) {
        setModified( this.updateByUserID, updateByUserID );
        this.updateByUserID = updateByUserID;
    }

    /**
     * The hash is the key itself, so changing the key after the object is placed in a hash-based
     * collection leaves it in the wrong bucket.
     */
    public int hashCode() {
        return getKey();
    }

    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        // The comparison is on hashCode, that is on getKey. Two objects with key 25 are equal even
        // if their names differ. A null argument, or any object that is not a ValviZoClass, gives
        // false.
        if (that instanceof ValviZoClass) {
            return hashCode() == that.hashCode();
        }
        return false;
    }

}
