package com.valvizo.value;

import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;

/**
 * Domain Object class for AuthProfile.  Any parameter required by an authentication type
 * should be pulled in through this object.
 * 
 */
public class AuthProfile extends DataTransferObject {
	/**
	 * Kept fixed so serialized profiles stay readable.
	 */
	private static final long serialVersionUID = -4348505752208680108L;
	
	/** The Default Order. */
	public static final int DEFAULT_ORDER = 0;
	/** The order in which the AuthProfile is searched */
	private int order = DEFAULT_ORDER;
	/** The AuthKey the profile is associated with */
	private int authKey;
	/** Is the profile used */
	private boolean active;
	/** The type of profile being used */
	private AuthProfileType profileType;
	/** What type of authentication will be performed on the profile */
	private AuthenticationType authType;
	
	/**
	 * @return the order
	 */
	public int getOrder() {
		// Sets the search position among profiles; new profiles start at DEFAULT_ORDER (0).
		return order;
	}
	
	/**
	 * @param order sets the order attribute
	 */
	public void setOrder(int order) {
		setModified(this.order, order);
		this.order = order;
	}

	/**
	 * @return the authKey
	 */
	public int getAuthKey() {
		return authKey;
	}

	/**
	 * @param authKey the authKey to set
	 */
	public void setAuthKey(int authKey) {
		setModified(this.authKey, authKey);
		this.authKey = authKey;
	}
	
	/**
	 * @return the active
	 */
	public boolean isActive() {
		// False by default, so a new profile is unused until activated.
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		setModified(this.active, active);
		this.active = active;
	}
	
	/**
	 * @return the profileType
	 */
	public AuthProfileType getProfileType() {
		// Null until set, as is authType.
		return profileType;
	}

	/**
	 * @param profileType the profileType to set
	 */
	public void setProfileType(AuthProfileType profileType) {
		setModified(this.profileType, profileType);
		this.profileType = profileType;
	}
	
	/**
	 * @return the authType
	 */
	public AuthenticationType getAuthType() {
		return authType;
	}

	/**
	 * @param authType the authType to set
	 */
	public void setAuthType(AuthenticationType authType) {
		setModified(this.authType, authType);
		this.authType = authType;
	}
}
