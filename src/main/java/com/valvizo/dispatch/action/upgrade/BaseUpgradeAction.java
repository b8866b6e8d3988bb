/*
 * Shared base for the upgrade wizard actions. It lets in only logged-in admins whose membership
 * has write access to the system policy, and wraps the Prev, Cancel and Next button checks against
 * the current request so subclasses can branch on which wizard button was submitted.
 */
package com.valvizo.dispatch.action.upgrade;

import com.valvizo.dispatch.action.WebAction;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.webtags.CancelButtonTag;
import com.valvizo.webtags.NextButtonTag;
import com.valvizo.webtags.PrevButtonTag;

public abstract class BaseUpgradeAction extends WebAction
{
    /**
     * Authorizes only admin members with write access to the system policy.
     *
     * @return  true if user is an admin with system policy write access.
     */
    public boolean authorize()
    {
        boolean authorized = false;

        ValviZoUserToken userToken = getWebContext().getLoggedInUserToken();
        // A missing token leaves authorized false, and so does a non-admin membership, without any
        // ACL lookup.
        if ( userToken != null && userToken.getMembership().isAdmin() )
        {
            authorized = userToken.getMembership().hasWriteAccess(ACLCode.SYSTEM_POLICY);
        }

        return authorized;
    }

    protected boolean isPrevPressed()
    {
        return PrevButtonTag.isPressed(getWebRequestData());
    }

    protected boolean isCancelPressed()
    {
        return CancelButtonTag.isPressed(getWebRequestData());
    }

    protected boolean isNextPressed()
    {
        return NextButtonTag.isPressed(getWebRequestData());
    }

    /**
     * True only when none of the three wizard buttons is in the request, as on a plain page load;
     * UpgradeFromGS3Action's validate rejects that case.
     */
    protected boolean isNoUpgradeButtonPressed()
    {
        return ( !isPrevPressed() && !isCancelPressed() && !isNextPressed() );
    }
}
