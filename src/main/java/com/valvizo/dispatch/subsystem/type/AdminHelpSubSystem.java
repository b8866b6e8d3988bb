package com.valvizo.dispatch.subsystem.type;

import com.valvizo.dispatch.action.HelpViewAction;
import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.view.View;

/**
 * The AdminHelpSubSystem gives access to the help views of the administration application.
 */
public class AdminHelpSubSystem extends SubSystem {

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.subsystem.SubSystem#getEntryView()
     */
    @Override
    public View getEntryView() {
        // This subsystem has no entry view; callers of getEntryView must handle null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.subsystem.SubSystem#registerActions() Define actions that can be triggered by this subsystem.
     */
    @Override
    public void registerActions() {
        // Only this action is dispatched; other action classes are not run through this subsystem.
        registerAction(HelpViewAction.class);
    }
}
