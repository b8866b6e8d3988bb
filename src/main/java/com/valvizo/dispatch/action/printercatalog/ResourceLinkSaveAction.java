/*
 * Marks one resource link as deleted, using the "resourceLinkKey" request parameter, then hands
 * control to ResourceLinksEditAction so the owning page is shown again. Authorization needs a
 * logged-in user with delete access on the printer catalog ACL code. Validation checks that both
 * keys are numeric, but only when they are sent. The link is loaded, flagged and persisted.
 * Success or failure is reported through the action message.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.ResourceLinkDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ResourceLink;

/**
 * Responsible for deleting a resource link.
 */
public class ResourceLinkSaveAction extends BaseEditSaveAction {

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PRINTER_CATALOG;
	}

	@Override
	public boolean authorize() {
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		// With no logged-in user there is no token, so authorization fails instead of
		// dereferencing null.
		if (token == null) {
			return false;
		}
		return token.getMembership().hasDeleteAccess(getACLCode());
	}

	@Override
	public boolean validate() {
		Validator validator = new Validator();
		// Each key is checked only if present, so a request without either key passes validation.
		if (getWebRequestData().hasParameter("resourceLinkKey")) {
			validator.check(InputCheck.isNumeric(getWebRequestData().getParameter("resourceLinkKey")), "Resource Link Key is invalid.");
		}
		if (getWebRequestData().hasParameter("resourceLinksKey")) {
			validator.check(InputCheck.isNumeric(getWebRequestData().getParameter("resourceLinksKey")), "Resource Links Key is invalid.");
		}
		return checkValidator(validator);
	}

	@Override
	public Dispatchable execute() {
		try {
			ResourceLinkDataBean resourceLinkDataBean = new ResourceLinkDataBean();
			// A missing or non-numeric key makes Integer.parseInt throw NumberFormatException,
			// which the catch below turns into a negative message.
			ResourceLink resourceLink = resourceLinkDataBean.getResourceLinkByKey(Integer.parseInt(getWebRequestData().getParameter("resourceLinkKey")));
			// The record is flagged as deleted and persisted rather than removed.
			resourceLink.setDeleted(true);
			resourceLinkDataBean.persist(resourceLink);
			getActionMessage().addToPositiveContent("Resource Link successfully removed.");
		} catch (Exception ex) {
			String errMsg = "Error removing Resource Link: " + ex.getMessage();
			getActionMessage().addToNegativeContent(errMsg, ex);
		}
		// The edit action is returned on success and on failure; it reads "resourceLinksKey" from
		// the same request to reload the page.
		return getDispatchable(ResourceLinksEditAction.class);
	}

}
