/*
 * Fetches every Resources page and exposes the list as the "resourceLinksList" request attribute
 * for the list view.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.ResourceLinksDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ResourceLinks;

import java.util.List;

/**
 * Responsible for displaying all Resources pages.
 */
public class ResourceLinksListAction extends BaseEditSaveAction {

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
		List<ResourceLinks> resourceLinksList = null;
		try {
			resourceLinksList = (new ResourceLinksDataBean()).getAllResourceLinks();
		} catch (Exception ex) {
			String errMsg = "Error retrieving Resources data: " + ex.getMessage();
			getActionMessage().addToNegativeContent(errMsg, ex);
		}
		getWebRequestData().setAttribute("resourceLinksList", resourceLinksList);
		return WebView.resourceLinksListView;
	}

}
