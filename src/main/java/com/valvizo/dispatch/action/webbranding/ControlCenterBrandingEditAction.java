/*
 * Prepares the control center branding edit page. execute loads the branding for the key, or a new
 * one for an empty or -1 key, and looks up the branding currently selected in the system policy.
 * It then derives which buttons the page may offer. The delete, copy, make-current and save flags
 * start from the inherited permissions and are narrowed by stock status and by whether the
 * branding is unsaved or already current. On any failure the user is sent to the list action with
 * an error.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.minimal.BaseBranding;

public class ControlCenterBrandingEditAction extends ControlCenterBrandingBaseAction
{
	private ControlCenterBranding branding = null;
	private BaseBranding currentSystemBranding = null;
	private boolean allowCopy = false;
	private boolean allowMakeCurrent = false;

	public ControlCenterBrandingEditAction()
	{
		super();
	}

	public com.valvizo.value.ControlCenterBranding getBranding()
	{
		return branding;
	}

	public BaseBranding getCurrentSystemBranding()
	{
		return currentSystemBranding;
	}

	public boolean isAllowCopy()
	{
		return allowCopy;
	}

	public void setAllowCopy(boolean allowCopy)
	{
		this.allowCopy = allowCopy;
	}

	public boolean isAllowMakeCurrent()
	{
		return allowMakeCurrent;
	}

	public void setAllowMakeCurrent(boolean allowMakeCurrent)
	{
		this.allowMakeCurrent = allowMakeCurrent;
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
			ControlCenterBrandingDataBean brandingDataBean = new ControlCenterBrandingDataBean();
			if (!StrUtil.isEmpty(brandingKey) && !brandingKey.equals(Integer.toString(-1)))
			{
				branding = brandingDataBean.getControlCenterBranding(Integer.parseInt(brandingKey));
			}
			else
			{
				branding = new ControlCenterBranding();
			}

			if (branding == null)
			{
				throw new DataAccessException(CacheManager.getVendor().getControlCenterName() + " Branding " + brandingKey + " does not exist");
			}

			// The system policy's control center branding key identifies the branding in use; when
			// getBaseBranding returns null, -1 stands in as its key below.
			currentSystemBranding = brandingDataBean.getBaseBranding(CacheManager.getSystemPolicyCache().getSystemPolicy().getControlCenterBrandingKey());

			int currentSystemBrandingKey = (currentSystemBranding != null) ? currentSystemBranding.getKey() : -1;

			// Delete needs a stored, non-stock branding that is not the current one. Example:
			// editing key 7 while the policy points at 7 hides delete.
			setAllowDelete(isAllowDelete() && branding.getKey() != -1 && !branding.isStock() && branding.getKey() != currentSystemBrandingKey);

			// Copy and make-current read the save permission before the last step narrows it, so a
			// stock branding can still be copied or made current though not saved.
			allowCopy = isAllowSave();

			allowMakeCurrent = isAllowSave() && branding.getKey() != -1 && branding.getKey() != currentSystemBrandingKey;

			setAllowSave(isAllowSave() && !branding.isStock());

			// Records this page in the session's view history, with the key in the URI and the
			// branding's name in the title.
			getWebContext().getSession().rememberView(
					getActionURI(ControlCenterBrandingEditAction.class, BRANDING_KEY + "=" + brandingKey),
					CacheManager.getVendor().getControlCenterName() + " Branding: " + branding.getName());

		}
		catch (Exception ex)
		{
			getActionMessage().addToNegativeContent(
					"Failed to find " + CacheManager.getVendor().getControlCenterName() + " Branding " + brandingKey, ex);
			return getDispatchable(ControlCenterBrandingListAction.class);
		}
		return WebView.controlCenterBrandingEditView;
	}
}
