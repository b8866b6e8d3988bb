/*
 * Puts a stored control center branding into the user's session under
 * _preview_control_center_branding for previewing, without touching the system policy. Only stored
 * brandings can be previewed. An empty or -1 key gets an error message, and a key with no record
 * raises DataAccessException, which is caught and reported. The preview view is returned in every
 * case.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ControlCenterBranding;

/** Previews the saved branding on the current Web User's screen. */
public class ControlCenterBrandingPreviewAction extends ControlCenterBrandingBaseAction
{
	private ControlCenterBranding previewBranding = null;

	public ControlCenterBrandingPreviewAction()
	{
		super();
	}

	public ControlCenterBranding getPreviewBranding()
	{
		return previewBranding;
	}

	@Override
	public boolean authorize()
	{
		return performStandardEditAuthorization();
	}

	@Override
	public boolean validate()
	{
		return true;
	}

	@Override
	public Dispatchable execute()
	{
		try
		{
			if (!StrUtil.isEmpty(brandingKey) && !brandingKey.equals(Integer.toString(-1)))
			{
				int key = Integer.parseInt(brandingKey);
				previewBranding = new ControlCenterBrandingDataBean().getControlCenterBranding(key);
				if (previewBranding == null)
				{
					throw new DataAccessException(CacheManager.getVendor().getControlCenterName() + " Branding " + key + " does not exist");
				}
				// The branding is read from storage, so unsaved form edits are not part of it;
				// that is why the note about unsaved changes is added whenever no exception
				// occurs.
				getWebContext().getSession().setSessionAttribute("_preview_control_center_branding", previewBranding);
				// A branding with a null name is announced as "Unnamed".
				String name = previewBranding.getName() == null ? "Unnamed" : previewBranding.getName();
				getActionMessage().addToPositiveContent("Now previewing the " + name + " branding.");
			}
			else
			{
				getActionMessage().addToNegativeContent("The branding needs to be saved before previewing it.");
			}
			getActionMessage().addToPositiveContent("(Unsaved changes do not show up in the preview)");
		}
		catch (Exception ex)
		{
			getActionMessage().addToNegativeContent(
					"Error while previewing branding: " + brandingKey, ex);
		}
		return WebView.controlCenterBrandingPreview;
	}

}
