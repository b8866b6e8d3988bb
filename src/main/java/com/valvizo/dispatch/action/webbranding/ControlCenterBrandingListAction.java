/*
 * Loads every control center branding and the one currently selected by the system policy for the
 * list page, then records the page in the session history. If loading fails, the error is reported
 * and the list is set to an empty ArrayList rather than left unset.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.value.minimal.BaseBranding;

import java.util.ArrayList;
import java.util.List;

/** Display the available {@link BaseBranding}s. */
public class ControlCenterBrandingListAction extends ControlCenterBrandingBaseAction
{
	private List<BaseBranding> brandingList;
	private BaseBranding currentSystemBranding;

	public ControlCenterBrandingListAction()
	{
		super();
	}

	/** The full list of control center brandings. */
	public List<BaseBranding> getBrandingList()
	{
		return brandingList;
	}

	public BaseBranding getCurrentSystemBranding()
	{
		return currentSystemBranding;
	}

	public boolean authorize()
	{
		return performStandardEditAuthorization();
	}

	public boolean validate()
	{
		return true;
	}

	public Dispatchable execute()
	{
		try
		{
			ControlCenterBrandingDataBean brandingData = new ControlCenterBrandingDataBean();
			brandingList = brandingData.getAllBaseBrandings();
			// currentSystemBranding lets the view tell which entry is in use; it stays null if an
			// exception occurs before this assignment.
			currentSystemBranding = brandingData.getBaseBranding(CacheManager.getSystemPolicyCache().getSystemPolicy().getControlCenterBrandingKey());
			getWebContext().getSession().rememberView(
					getActionURI(ControlCenterBrandingListAction.class),
					CacheManager.getVendor().getControlCenterName() + " Branding List");
		}
		catch (Exception ex)
		{
			getActionMessage().addToNegativeContent(
					"Failed to retrieve " + CacheManager.getVendor().getControlCenterName() + " brandings", ex);
			brandingList = new ArrayList<BaseBranding>();
		}
		return WebView.controlCenterBrandingListView;
	}
}
