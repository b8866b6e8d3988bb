/*
 * Loads one DNS entry into the edit form, keyed by the dnsKey request parameter, under the
 * system-policy ACL and the standard edit authorization. validate makes sure the key is present
 * and numeric before execute parses it. A key of -1 opens an empty form with delete turned off;
 * any other key is looked up, and a found entry is remembered in the session's view history.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.DNSDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.DNS;

public class DNSEditAction extends BaseEditSaveAction {
	protected ACLCode getACLCode() {
		return ACLCode.SYSTEM_POLICY;
	}
	
	public boolean authorize() {
		return performStandardEditAuthorization();
	}
	
	public boolean validate() {
		boolean valid = true;
		if (!getWebRequestData().hasParameter("dnsKey")) {
			getActionMessage().addToNegativeContent("Cannot proceed when no DNS key is specified.");
			valid = false;
		} else {
			String dnsKey = getWebRequestData().getParameter("dnsKey");
			if (!InputCheck.isNumeric(dnsKey)) {
				getActionMessage().addToNegativeContent("Cannot proceed when invalid DNS key is specified: " + dnsKey);
				valid = false;
			}
		}
		return valid;
	}
	
	public Dispatchable execute() {
		DNS dns = null;
		try {
			int dnsKey = Integer.parseInt(getWebRequestData().getParameter("dnsKey"));
			// A key of -1 stands for a new entry, so no lookup is done, dns stays null and the
			// delete button is turned off.
			if (dnsKey == -1) {
				setAllowDelete(false);
			} else {
				dns = new DNSDataBean().getDNS(dnsKey);
				if (dns != null) {
					getWebContext().getSession().rememberView(getActionURI(DNSEditAction.class, "dnsKey=" + dns.getKey()), "DNS: " + dns.getName());
				}
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error retrieving DNS entry: " + ex.getMessage(), ex);
		}
		// Reached on every path, including a failed or empty lookup, so the view always gets the
		// attribute, possibly null.
		getWebRequestData().setAttribute("dns", dns);
		return WebView.dnsEditView;
	}
}
