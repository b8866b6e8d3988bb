/*
 * Resolves the action name through ActionRunner first and falls back to the request's "_action"
 * parameter when that gives null.
 */
package com.valvizo.dispatch;

import com.valvizo.dispatch.data.ActionContext;
import com.valvizo.dispatch.data.WebActionContext;

public class WebActionRunner extends ActionRunner
{
	 public WebActionRunner(boolean requireAuthorization)
		{
			super(requireAuthorization);
		}
	 
	 protected String getActionToInvoke(ActionContext actionContext)
	 {
		 String shortActionName = super.getActionToInvoke(actionContext);
		 if (shortActionName != null)
			 return shortActionName; 
		 // This cast requires a WebActionContext.
		 return ((WebActionContext)actionContext).getWebRequestData().getParameter("_action");
	 }

}
