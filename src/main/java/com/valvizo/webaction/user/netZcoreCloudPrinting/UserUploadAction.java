/*
 * Serves the cloud printing upload page. A logged-in user gets the upload view, with the device,
 * site and customer parameters held in the HTTP session copied into request attributes. A request
 * with no logged-in user is sent to the login view instead. Access is granted when cloud printing
 * is enabled system-wide, or otherwise only to a logged-in non-guest user.
 */
package com.valvizo.webaction.user.netZcoreCloudPrinting;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.system.SystemProperties;
import com.valvizo.webaction.user.UserBaseInitialAction;

public class UserUploadAction extends UserBaseInitialAction {

	@Override
	public boolean authorize() {
		ValviZoUserToken customerToken = getWebContext().getLoggedInUserToken();
		return SystemProperties.getInstance().isCloudPrinting() || (customerToken != null && !customerToken.isGuestUser());
	}//end authorize method

	@Override
	public boolean validate() {
		return true;
	}//end validate method

	@Override
	public Dispatchable execute() {

		ValviZoUserToken customerToken = null;
		Dispatchable view = null;

		customerToken = getWebContext().getLoggedInUserToken();//null when no user is logged in
		if(customerToken != null) {
            
			String deviceIDParam = (String)getWebContext().getHttpSession().getAttribute("deviceIDParam");
			// A missing or empty session value becomes "", so the view receives a non-null string
			// for each of the three attributes.
			getWebRequestData().setAttribute("deviceIDParam", deviceIDParam != null && !deviceIDParam.isEmpty()? deviceIDParam : ""); 
			String siteCodeParam = (String)getWebContext().getHttpSession().getAttribute("siteCodeParam");
			getWebRequestData().setAttribute("siteCodeParam", siteCodeParam != null && !siteCodeParam.isEmpty()? siteCodeParam : ""); 
			String customerIDParam = (String)getWebContext().getHttpSession().getAttribute("customerIDParam");
			getWebRequestData().setAttribute("customerIDParam", customerIDParam != null && !customerIDParam.isEmpty()? customerIDParam : ""); 
			view = WebView.netZcoreCloudPrintingUserUpload;
		}
		else{
			view = WebView.netZcoreCloudPrintingLogin;
		}

		return view;

	}//end execute method

}
