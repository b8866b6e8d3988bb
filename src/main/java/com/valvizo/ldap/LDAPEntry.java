package com.valvizo.ldap;

/**
 * Represents an LDAP entry by its composite name and its parent context.
 */
public class LDAPEntry {

	/** The composite name. This can be in the form of CN=whatever. */
	private String compositeName;

	/**
	 * The target context or the parent node. This can be a composite name
	 * as well, and can be null or blank.
	 */
	private String targetContext;

	public LDAPEntry(String compositeName, String targetContext) {
		this.compositeName = compositeName;
		this.targetContext = targetContext;
	}

	public String getCompositeName() {
		return compositeName;
	}

	public String getTargetContext() {
		return targetContext;
	}

	public String getFullCompositeName() {
		// A null, empty or whitespace-only context returns the bare name, so no trailing comma
		// appears.
		if (targetContext == null || targetContext.trim().length() == 0) {
			return compositeName;
		}
		// Joins untrimmed with a bare comma, e.g. "CN=x" and "OU=y" give "CN=x,OU=y".
		return compositeName + ',' + targetContext;
	}
}
