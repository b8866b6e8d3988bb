package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes level of permission allowed for a specified action by the
 * access control list.
 */
public class ACLPermission implements Serializable {

    // Attributes
    private static final long serialVersionUID = -4761016515718089753L;
    /**
     * Must be declared before the constants, because each constructor appends to this list.
     */
    private static final List<ACLPermission> orderedList = new ArrayList<ACLPermission>();

    private static final int ACL_NONE_ID = 0;
    private static final int ACL_READ_ID = 1;
    private static final int ACL_WRITE_ID = 2;
    /**
     * The ids are bit flags, so combined levels are ORs: WRITE = 1|2 = 3, DELETE = 1|2|4 = 7, ALL
     * = 64|1|2|4 = 71.
     */
    private static final int ACL_DELETE_ID = 4;
    private static final int ACL_GRANT_ID = 64;

    public final static ACLPermission NONE = new ACLPermission(ACL_NONE_ID, "Deny");
    public final static ACLPermission READ = new ACLPermission(ACL_READ_ID, "Read Only");
    public final static ACLPermission WRITE = new ACLPermission(ACL_READ_ID | ACL_WRITE_ID, "Write");
    public final static ACLPermission DELETE = new ACLPermission(ACL_READ_ID | ACL_WRITE_ID | ACL_DELETE_ID, "Delete");
    /**
     * GRANT is the single bit 64 and does not include read or write, unlike ALL.
     */
    public final static ACLPermission GRANT = new ACLPermission(ACL_GRANT_ID, "Grant");
    public final static ACLPermission ALL = new ACLPermission(ACL_GRANT_ID | ACL_READ_ID | ACL_WRITE_ID | ACL_DELETE_ID, "All Access");

    private int id;
    private String name;
    
    /**
     * Private constructor
     */
    private ACLPermission(int id, String name) {
	this.id = id;
	this.name = name;
	orderedList.add(this);
    }

    /**
     * Get ID
     * @return id
     */
    public int getId() {
	return id;
    }

    /**
     * Get Name
     * @return name
     */
    public String getName() {
	return name;
    }

    /**
     * Equality is by combined id, so two permissions with the same bits compare equal.
     */
    public boolean equals(Object that) {
	if (this == that) {
	    return true;
	}
	if (that instanceof ACLPermission) {
	    return this.hashCode() == that.hashCode();
	}
	return false;
    }

    /**
     * Get the hashcode for the object.
     */
    public int hashCode() {
	return id;
    }

    public String toString() {
	return name;
    }
    
    /**
     * Get a permission by ID
     * @param id
     * @return permission, or null if none matches
     */
    public static ACLPermission getById(int id) {
	// Linear scan in declaration order; the first permission whose id matches is returned.
	for (ACLPermission perm : orderedList) {
	    if (perm.id == id) {
		return perm;
	    }
	}
	return null;
    }

    /**
     * Get List of ACL Permissions
     * @return list
     */
    public final static List<ACLPermission> asList() {
	// Returns the live internal list, not a copy.
	return orderedList;
    }
}
