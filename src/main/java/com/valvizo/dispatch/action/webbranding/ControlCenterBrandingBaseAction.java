/*
 * Shared base for the control center branding actions. It holds the branding key the subclasses
 * work on, with accessors matching the BRANDING_KEY parameter name, and makes SYSTEM_POLICY the
 * access code for all of them.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;

/** Base action for the control center branding pages. */
public abstract class ControlCenterBrandingBaseAction extends BaseEditSaveAction
{
	public static final String BRANDING_KEY = "controlCenterBrandingKey";
	protected String brandingKey = null;

	public String getControlCenterBrandingKey()
	{
		return brandingKey;
	}

	public void setControlCenterBrandingKey(String brandingKey)
	{
		this.brandingKey = brandingKey;
	}

	@Override
	protected ACLCode getACLCode()
	{
		return ACLCode.SYSTEM_POLICY;
	}
}
