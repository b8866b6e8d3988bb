/*
 * Holds a name, tree, organization and organizational unit together with a default class key. Each
 * change goes through setModified with the old value before the field is overwritten.
 */
package com.valvizo.value;

public class NDSAuth extends DataTransferObject {
	
	private static final long serialVersionUID = -6282020461817591466L;

	private String name;
	private String tree;
	private String organization;
	private String orgUnit;
	/**
	 * Starts at 2 rather than 0, and setDefaultClassKey replaces it with any int.
	 */
	private int defaultClassKey = 2;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		setModified(this.name,name);
		this.name = name;
	}
	public String getTree() {
		return tree;
	}
	public void setTree(String tree) {
		setModified(this.tree,tree);
		this.tree = tree;
	}
	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String organization) {
		setModified(this.organization,organization);
		this.organization = organization;
	}
	public String getOrgUnit() {
		return orgUnit;
	}
	public void setOrgUnit(String orgUnit) {
		setModified(this.orgUnit,orgUnit);
		this.orgUnit = orgUnit;
	}
	public int getDefaultClassKey() {
		return defaultClassKey;
	}
	public void setDefaultClassKey(int defaultClassKey) {
		setModified(this.defaultClassKey,defaultClassKey);
		this.defaultClassKey = defaultClassKey;
	}
}
