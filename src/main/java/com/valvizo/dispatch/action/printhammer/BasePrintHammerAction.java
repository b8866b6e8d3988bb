/*
 * Shared authorization for the print hammer actions: the logged-in user must be an admin with
 * write access on the agents ACL code.
 */
package com.valvizo.dispatch.action.printhammer;

import com.valvizo.dispatch.action.WebAction;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;

public abstract class BasePrintHammerAction extends WebAction {

	public boolean authorize() {
		ValviZoUserToken token = this.getWebContext().getLoggedInUserToken();
		return token.getMembership().isAdmin() && token.getMembership().hasWriteAccess(ACLCode.AGENTS);
	}

}
