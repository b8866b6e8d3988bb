/*
 * Loads one Resources page and its links for display, keyed by the "resourceLinksKey" request
 * parameter. Both are placed on the request as "resourceLinks" and "resourceLinkList" before the
 * resources view is returned. With no key, both attributes stay null and deletion is turned off,
 * so the view shows an empty page for a new entry. The save actions in this package route back
 * here after persisting.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.ResourceLinkDataBean;
import com.valvizo.databean.ResourceLinksDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ResourceLink;
import com.valvizo.value.ResourceLinks;

import java.util.List;

/**
 * Responsible for displaying a resources page and its associated links.
 */
public class ResourceLinksEditAction extends BaseEditSaveAction {

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PRINTER_CATALOG;
	}

	@Override
	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public Dispatchable execute() {
		ResourceLinks resourceLinks = null;
		List<ResourceLink> resourceLinkList = null;
		String resourceLinksKeyString = getWebRequestData().getParameter("resourceLinksKey");
		// No key means nothing is looked up, and both values stay null.
		if (resourceLinksKeyString != null) {
			try {
				int resourceLinksKey = Integer.parseInt(resourceLinksKeyString);
				resourceLinks = (new ResourceLinksDataBean()).getResourceLinksByKey(resourceLinksKey);
				resourceLinkList = (new ResourceLinkDataBean()).getResourseLinkListByResourceLinksKey(resourceLinksKey);
			} catch (Exception ex) {
				String errMsg = "Error retrieving resource links data: " + ex.getMessage();
				getActionMessage().addToNegativeContent(errMsg, ex);
			}
		}
		// A page that is not stored, or could not be loaded, cannot be deleted, so the delete
		// option is disabled.
		if (resourceLinks == null || !resourceLinks.isPersistent()) {
			this.setAllowDelete(false);
		}
		getWebRequestData().setAttribute("resourceLinks", resourceLinks);
		getWebRequestData().setAttribute("resourceLinkList", resourceLinkList);
		return WebView.resourceLinksView;
	}

}
