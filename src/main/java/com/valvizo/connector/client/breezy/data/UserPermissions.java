/*
 * A JAXB-bound bean holding a permission id and five independent boolean permission flags,
 * embedded in a user record under user_permissions. Each flag is read and written through a getter
 * and setter pair that JAXB matches by property name.
 */
package com.valvizo.connector.client.breezy.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder entry create_dealer_account is spelled with underscores because the property name
 * comes from getCreate_dealer_account, while the others come from camel-case getters.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name="user_permissions")
@XmlType (propOrder = {"permissionId", "create_dealer_account", "createDealer", "createRep",
			"createLocation", "createEngine"})
public class UserPermissions  {
	
	// The Java name permissionId differs from its element name, user_permission_id, so lookups by
	// XML name must use the annotation value.
	private int permissionId;
	private boolean create_dealer_account;
	private boolean createDealer;
	private boolean createRep;
	private boolean createLocation;
	private boolean createEngine;

	public UserPermissions(int permissionId, boolean create_dealer_account, boolean createDealer, boolean createRep,
			boolean createLocation, boolean createEngine) {
		super();
		this.permissionId = permissionId;
		this.create_dealer_account = create_dealer_account;
		this.createDealer = createDealer;
		this.createRep = createRep;
		this.createLocation = createLocation;
		this.createEngine = createEngine;
	}
	
	// Defaults grant nothing: the id is 0 and every flag is false, which is also what an input
	// without these elements leaves in place.
	public UserPermissions() {
		this(0, false, false, false, false, false);
	}

	@XmlElement(name = "user_permission_id")
	public int getPermissionId() {
		return permissionId;
	}

	public void setPermissionId(int permissionId) {
		this.permissionId = permissionId;
	}

	// A boolean getter with the "get" prefix is still recognised as a property and pairs with
	// setCreate_dealer_account. Its flag is separate from createDealer, which binds to
	// create_dealer.
	@XmlElement(name = "create_dealer_account")
	public boolean getCreate_dealer_account() {
		return create_dealer_account;
	}

	public void setCreate_dealer_account(boolean create_dealer_account) {
		this.create_dealer_account = create_dealer_account;
	}

	@XmlElement(name = "create_dealer")
	public boolean isCreateDealer() {
		return createDealer;
	}

	public void setCreateDealer(boolean createDealer) {
		this.createDealer = createDealer;
	}

	@XmlElement(name = "create_rep")
	public boolean isCreateRep() {
		return createRep;
	}

	public void setCreateRep(boolean createRep) {
		this.createRep = createRep;
	}

	@XmlElement(name = "create_location")
	public boolean isCreateLocation() {
		return createLocation;
	}

	public void setCreateLocation(boolean createLocation) {
		this.createLocation = createLocation;
	}

	@XmlElement(name = "create_engine")
	public boolean isCreateEngine() {
		return createEngine;
	}

	public void setCreateEngine(boolean createEngine) {
		this.createEngine = createEngine;
	}
}
