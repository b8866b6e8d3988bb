package com.valvizo.dispatch.subsystem.type;

import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.view.View;
import com.valvizo.webaction.user.UserHelpViewAction;

/**
 * The ClientHelpSubSystem gives access to users of the Client tool to view help files from within the Client tool.
 */
public class ClientHelpSubSystem extends SubSystem {

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.subsystem.SubSystem#getEntryView()
     */
    @Override
    public View getEntryView() {
        // A null entry view means no view is shown on entry to this subsystem.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.subsystem.SubSystem#registerActions()
     */
    @Override
    public void registerActions() {
        // This subsystem dispatches only this help action.
        registerAction(UserHelpViewAction.class);
    }

}
