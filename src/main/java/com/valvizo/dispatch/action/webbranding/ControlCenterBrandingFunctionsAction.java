/*
 * Routes the branding edit form's buttons to the right action. authorize requires a logged-in
 * admin: read access to SYSTEM_POLICY is enough for Preview, and write access is needed for
 * everything else. execute forwards to the preview action or to the save action.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;
import com.valvizo.webtags.ButtonTag;

/** Routes a branding function request to the matching action. */
public class ControlCenterBrandingFunctionsAction extends ControlCenterBrandingBaseAction
{
	public ControlCenterBrandingFunctionsAction()
	{
		super();
	}

	public static final String FUNCTION_PREVIEW = "Preview";
	public static final String FUNCTION_MAKE_CURRENT = "Make Current";
	public static final String BRANDING_FUNCTION = "brandingFunction";
	private String brandingFunction;

	public String getBrandingFunction()
	{
		return brandingFunction;
	}

	public void setBrandingFunction(String brandingFunction)
	{
		this.brandingFunction = brandingFunction;
	}

	public boolean authorize()
	{
		//Check if user logged in.
		if (getWebContext().getLoggedInUserToken() == null)
		{
			return false;
		}
		ValviZoMembership membership = getWebContext().getLoggedInUserToken().getMembership();

		// Runs before either return, so the inherited save and delete flags are set whichever
		// branch decides access.
		determineSaveDeleteAccess();

		if (brandingFunction != null && brandingFunction.equals(FUNCTION_PREVIEW))
		{

			//Previewing only needs read access for administrators
			return membership.isAdmin() && membership.hasReadAccess(ACLCode.SYSTEM_POLICY);
		}
		else
		{
			if (membership.isAdmin() && membership.hasWriteAccess(ACLCode.SYSTEM_POLICY))
			{
				return true;
			}
			return false;
		}
	}

	public boolean validate()
	{
		return true;
	}

	public Dispatchable execute()
	{
		// The Make Current button takes precedence over brandingFunction. Any function other than
		// Preview, including none, also goes to the save action.
		if (ButtonTag.isPressed(getWebRequestData(), FUNCTION_MAKE_CURRENT))
		{
			return getDispatchable(ControlCenterBrandingSaveAction.class);
		}
		if (!StrUtil.isEmpty(brandingFunction) && brandingFunction.equals(FUNCTION_PREVIEW))
		{
			return getDispatchable(ControlCenterBrandingPreviewAction.class);
		}
		else
		{
			return getDispatchable(ControlCenterBrandingSaveAction.class);
		}
	}
}
