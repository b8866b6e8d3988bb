/*
 * Saves or deletes one DNS entry posted from the edit form, under the system-policy ACL and the
 * standard save authorization. validate collects every failed check in one Validator, so a missing
 * or bad key, name and ip are reported together. execute creates a new DNS for key -1 or loads the
 * existing one, then applies either the delete button or the form fields, persists, and returns to
 * the list action.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.DNSDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.DNS;
import com.valvizo.webtags.DeleteButtonTag;

public class DNSSaveAction extends BaseEditSaveAction {
	protected ACLCode getACLCode() {
		return ACLCode.SYSTEM_POLICY;
	}
	
	public boolean authorize() {
		return performStandardSaveAuthorization();
	}
	
	public boolean validate() {
		Validator v = new Validator();
		v.check(getWebRequestData().hasParameter("dnsKey"), "Cannot proceed when no DNS key is specified.");
		String dnsKey = getWebRequestData().getParameter("dnsKey");
		v.check(InputCheck.isNumeric(dnsKey), "Cannot proceed when invalid DNS is specified: " + dnsKey);
		
		v.check(getWebRequestData().hasParameter("name"), "The name must be specified.");
		v.check(getWebRequestData().hasParameter("ip"), "The ip must be specified.");

		return checkValidator(v);
	}
	
	public Dispatchable execute() {
		try {
			DNSDataBean dnsDataBean = new DNSDataBean();
			DNS dns = null;
			// Relies on validate having rejected absent and non-numeric keys; a parse failure here
			// still lands in the catch below.
			int dnsKey = Integer.parseInt(getWebRequestData().getParameter("dnsKey"));
			if (dnsKey == -1) {
				dns = new DNS();
			} else {
				dns = dnsDataBean.getDNS(dnsKey);
			}
			// When delete was pressed only the deleted flag changes; the posted name and ip are
			// ignored.
			if (DeleteButtonTag.isPressed(getWebRequestData())) {
				dns.setDeleted(true);
				dns = dnsDataBean.persist(dns);
				getActionMessage().addToPositiveContent(dns.getName() + " has been deleted.");
			} else {
				dns.setName(getWebRequestData().getParameter("name"));
				dns.setIp(getWebRequestData().getParameter("ip"));
				// The result of persist replaces dns, and its key is the one used in the
				// remembered edit URI below.
				dns = dnsDataBean.persist(dns);
				getActionMessage().addToPositiveContent(dns.getName() + " has been saved.");
			}
			// Deleted entries are kept out of the view history, so no link back to their edit form
			// is stored.
			if (!dns.isDeleted()) {
				getWebContext().getSession().rememberView(getActionURI(DNSEditAction.class, "dnsKey=" + dns.getKey()), "DNS: " + dns.getName());
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error saving DNS entry: " + ex.getMessage(), ex);
		}
		// The list action is dispatched whether the save succeeded or failed, so the list is
		// reloaded either way.
		return getDispatchable(DNSListAction.class);
	}
}
