package com.valvizo.dispatch.action.paypoint;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.paypoint.WebClientManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLEntityType;

/**
 * Parent class for all ClientSettings actions. This class is for Actions
 * that accept a clientSettingsKey as an input web parameter.
 */
public abstract class ClientSettingsBaseAction extends BaseEditSaveAction {
	/** clientSettingsKey passed in by the user */
	protected String clientSettingsKey = null;
	/** webClientManager used to tie web client related logic together */
	protected WebClientManager webClientManager = new WebClientManager();

	/**
	 * Accesses the clientSettingsKey passed in by the user.
	 * @return String containing the clientSettingsKey
	 */
	public String getClientSettingsKey() {
	   return clientSettingsKey;
	}

	/**
	 * Determines if the logged in user has ACL permissions
	 * to access the web client.
	 * @return True when user has ACL permissions,
	 *         false when they do not
	 */
	public boolean hasACLPermission() {
		// An integer is assumed; Integer.parseInt throws NumberFormatException outside the try
		// below.
		if (clientSettingsKey != null) {
			int settingsKey = Integer.parseInt(clientSettingsKey);

			try {
				// -1 marks a new web client
				if (settingsKey == -1) {
					return true;
				}

				ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean();
				Integer payPointKey = clientSettingsData.getPayPointKey(settingsKey);

				// A null site key means no site-level ACL check applies.
				if (payPointKey == null) {
					// a web client without an associated site is accessible
					return true;
				}

				ACLPermissionManager aclManager = new ACLPermissionManager();
				return aclManager.hasAccess(ACLEntityType.PayPoint,
	   					payPointKey, getWebContext().getLoggedInUserToken());
			} catch (Exception ex) {
				// Any lookup or ACL failure denies access.
				log.error("Error determining ACL Permission.", ex);
				return false;
			}
		}

		// no key given
		return true;
	}

	/**
	 * Sets the clientSettingsKey to be used by the action.
	 */
	public void setClientSettingsKey(String clientSettingsKey) {
	   this.clientSettingsKey = clientSettingsKey;
	}

	/**
	 * Returns the ACLCode for the action.
	 * @return ACLCode The ACLCode of the action
	 */
	@Override
	protected ACLCode getACLCode() {
		return ACLCode.WEB_CLIENT;
	}
}
