/*
 * Lists DNS entries on the system-policy screen by reading them from the cached IP-name data, and
 * always returns the list view. On a failure the error goes into the action message and the
 * dnsList attribute is left unset.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.value.DNS;

import java.util.List;

public class DNSListAction extends BaseEditSaveAction {
	protected ACLCode getACLCode() {
		return ACLCode.SYSTEM_POLICY;
	}
	
	public boolean authorize() {
		return performStandardEditAuthorization();
	}
	
	public boolean validate() {
		return true;
	}
	
	public Dispatchable execute() {
		try {
			List<DNS> dnsList = CacheManager.getIPNameDataCache().getIpNameData().getDnsList();
			getWebRequestData().setAttribute("dnsList", dnsList);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error retrieving DNS list: " + ex.getMessage(), ex);
		}
		return WebView.dnsListView;
	}
}
