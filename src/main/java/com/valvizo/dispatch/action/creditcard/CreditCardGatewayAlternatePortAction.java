/*
 * Sets the port 80 listener flag on the system policy taken from the cache, persists the policy,
 * and returns to the gateway list with a message that the service must be restarted before the
 * change takes effect.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.exception.DataAccessException;
import com.valvizo.system.SystemProperties;
import com.valvizo.value.SystemPolicy;

public class CreditCardGatewayAlternatePortAction extends BaseCreditCardGatewayAction {

	public boolean authorize() {
		return performStandardEditAuthorization();
	}
	
	public boolean validate() {
		return true;
	}

	public Dispatchable execute() {
		SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
		
		// Only the exact value "Y" turns the listener on; any other value, or a missing parameter,
		// turns it off.
		if ( "Y".equals(getWebRequestData().getParameter("port80Listener")) ) {
			systemPolicy.setPort80Listener(true);
		} else {
			systemPolicy.setPort80Listener(false);
		}
		
		SystemPolicyDataBean systemPolicyData = new SystemPolicyDataBean();
		try {
			systemPolicyData.persist(systemPolicy);
		} catch (DataAccessException e) {
			getActionMessage().addToNegativeContent("An error occurred while saving the setting", e);
		}
		
		// This message is added after the persist attempt whatever its outcome. It links to the
		// node listener port on the host name the request was sent to.
		getActionMessage().addToPositiveContent("The setting has been changed but the " + CacheManager.getVendor().getGTXName() +
								" service must be restarted for changes to network listeners to be put into effect.  " +
								"Use the <a href='https://" + getWebRequestData().getRequest().getServerName() + ':' +
								SystemProperties.getInstance().getNodeListenerPort() + "'>Node Control</a> interface to restart the service.");
		
		return getDispatchable(CreditCardGatewayListAction.class);
	}	
}
