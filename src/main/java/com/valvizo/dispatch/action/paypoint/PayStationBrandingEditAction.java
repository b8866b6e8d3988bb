/*
 * Shows one pay station branding for editing, or a blank one when no existing key is given. If
 * loading fails, it records an error and sends the user to the branding list. On success it
 * remembers the page in the session under the branding's name.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PayStationBranding;

public class PayStationBrandingEditAction extends PayStationBrandingBaseAction {
	private PayStationBranding branding = null;

	public PayStationBranding getBranding() {
		return branding;
	}

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() {
		return true;
	}

	public Dispatchable execute() {

		// An empty key or the key "-1" means a new branding. For example, key "7" loads branding
		// 7, while a non-numeric key makes parseInt throw, which the catch below handles.
		if (!StrUtil.isEmpty(brandingKey) && !brandingKey.equals(Integer.toString(-1))) {
			try {
				branding = paystationManager.getBranding(Integer.parseInt(brandingKey));
				
				if (branding == null)
					throw new DataAccessException("ReleaseStation Branding " + brandingKey + " does not exist");

				// Delete stays allowed only if it already was and the branding is not stock.
				setAllowDelete(isAllowDelete() && !branding.isStock());

				getWebContext().getSession().rememberView(
						getActionURI(PayStationBrandingEditAction.class,
								"payStationBrandingKey=" + brandingKey),
						"ReleaseStation Branding: " + branding.getName());

			} catch (Exception ex) {
				getActionMessage().addToNegativeContent(
						"Failed to find ReleaseStation Branding " + brandingKey, ex);
				return getDispatchable(PayStationBrandingListAction.class);
			}
		} else {
			branding = new PayStationBranding();
		}

		// This also requires a persistent branding, so a new unsaved one cannot be deleted.
		setAllowDelete(isAllowDelete() && branding.isPersistent());

		return WebView.paystationBrandingEditView;
	}  



}
