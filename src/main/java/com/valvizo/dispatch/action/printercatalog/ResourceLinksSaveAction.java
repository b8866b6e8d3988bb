/*
 * Creates or updates a Resources page from request parameters, then updates its submitted links
 * and may add one new link. Control goes to ResourceLinksEditAction by default, or to
 * ResourceLinksListAction when the delete button was pressed. The page is persisted before its
 * links because its key is assigned to each link. The final key is written back as the
 * "resourceLinksKey" parameter so the next action reloads the saved page.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.ResourceLinkDataBean;
import com.valvizo.databean.ResourceLinksDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ResourceLink;
import com.valvizo.value.ResourceLinks;
import com.valvizo.webtags.DeleteButtonTag;

/**
 * Responsible for saving a Resources page.
 */
public class ResourceLinksSaveAction extends BaseEditSaveAction {

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PRINTER_CATALOG;
	}

	@Override
	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	@Override
	public boolean validate() {
		Validator validator = new Validator();
		validator.check(InputCheck.isNumeric(getWebRequestData().getParameter("resourceLinksKey")), "Invalid ResourceLinksKey.");
		validator.check(getWebRequestData().hasParameter("name"), "A name must be provided.", "");
		return checkValidator(validator);
	}

	@Override
	public Dispatchable execute() {
		Dispatchable destination = getDispatchable(ResourceLinksEditAction.class);
		try {
			int resourceLinksKey = Integer.parseInt(getWebRequestData().getParameter("resourceLinksKey"));

			ResourceLinksDataBean resourceLinksDataBean = new ResourceLinksDataBean();
			ResourceLinkDataBean resourceLinkDataBean = new ResourceLinkDataBean();
			resourceLinkDataBean.link(resourceLinksDataBean);

			ResourceLinks resourceLinks = resourceLinksDataBean.getResourceLinksByKey(resourceLinksKey);
			// A key with no stored page yields a fresh page object, so this one action handles
			// both creating and updating.
			if (resourceLinks == null) {
				resourceLinks = new ResourceLinks();
			}
			resourceLinks.setName(getWebRequestData().getParameter("name"));
			resourceLinks.setHeader(getWebRequestData().getParameter("header"));
			// A pressed delete button flags the page and sends the user to the list, because the
			// page is no longer edited.
			if (DeleteButtonTag.isPressed(getWebRequestData())) {
				resourceLinks.setDeleted(true);
				destination = getDispatchable(ResourceLinksListAction.class);
			}
			// The returned object is kept, because its key feeds the links below and the final
			// "resourceLinksKey" parameter.
			resourceLinks = resourceLinksDataBean.persist(resourceLinks);

			boolean checkNext = true;
			int currentLinkIndex = 0;
			// Links arrive as indexed groups: 0_linkKey, 0_linkLabel, 0_linkUrl, then 1_linkKey,
			// and so on. The loop stops at the first index with no linkKey. For example, with
			// indexes 0 and 1 present and 2 missing, exactly two links are updated.
			while (checkNext) {
				if (getWebRequestData().hasParameter(currentLinkIndex + "_linkKey")) {
					ResourceLink resourceLink = resourceLinkDataBean.getResourceLinkByKey(Integer.parseInt(getWebRequestData().getParameter(currentLinkIndex + "_linkKey")));
					resourceLink.setLabel(getWebRequestData().getParameter(currentLinkIndex + "_linkLabel"));
					resourceLink.setUrl(getWebRequestData().getParameter(currentLinkIndex + "_linkUrl"));
					// Each submitted link is reattached to this page's key, so a newly created
					// page gains its links.
					resourceLink.setResourceLinksKey(resourceLinks.getKey());
					resourceLinkDataBean.persist(resourceLink);
				} else {
					checkNext = false;
				}
				currentLinkIndex++;
			}
			// Either field alone is enough to create a new link; the absent one is set to whatever
			// getParameter returns for it.
			if (getWebRequestData().hasParameter("newLabel") || getWebRequestData().hasParameter("newUrl")) {
				ResourceLink resourceLink = new ResourceLink();
				resourceLink.setLabel(getWebRequestData().getParameter("newLabel"));
				resourceLink.setUrl(getWebRequestData().getParameter("newUrl"));
				resourceLink.setResourceLinksKey(resourceLinks.getKey());
				resourceLinkDataBean.persist(resourceLink);
			}

			if (resourceLinks.isDeleted()) {
				getActionMessage().addToPositiveContent(resourceLinks.getName() + " has been successfully deleted.");
			} else {
				getActionMessage().addToPositiveContent(resourceLinks.getName() + " has been successfully saved.");
			}
			// The parameter is overwritten so the edit view reloads the page just saved, including
			// a newly created key.
			getWebRequestData().setParameter("resourceLinksKey", String.valueOf(resourceLinks.getKey()));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error persisting Resource Links", ex);
		}
		return destination;
	}
}
