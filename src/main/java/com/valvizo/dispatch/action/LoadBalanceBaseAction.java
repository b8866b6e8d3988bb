package com.valvizo.dispatch.action;

import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;

/**
 * Base action used for extending the load balancing views.
 */
public abstract class LoadBalanceBaseAction extends BaseEditSaveAction
{


	/**
	 * True only with a logged-in user who is an admin and has write access on AGENTS. A null token
	 * gives false, and the result is never null.
	 */
	public Boolean getAllowSave()
	{
		ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		Boolean allowSave = null;

		if (loggedInUserToken != null && loggedInUserToken.getMembership().isAdmin() && loggedInUserToken.getMembership().hasWriteAccess(ACLCode.AGENTS))
		{
			allowSave = Boolean.TRUE;
		} else {
			allowSave = Boolean.FALSE;
		}

		return allowSave;
	}




	/**
	 * Returns the ACL Code to use to check for Edit access to this action. Subclasses must answer
	 * the particular ACLCode they are interested in as per the criteria of their action.
	 * In this particular case, ACLCode.AGENTS is used to check that the user has access
	 * to manage Load Balancer settings.
	 */
	@Override
	protected ACLCode getACLCode()
	{
		return ACLCode.AGENTS;
	}
}
