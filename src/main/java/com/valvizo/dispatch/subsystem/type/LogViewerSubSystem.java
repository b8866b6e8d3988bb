package com.valvizo.dispatch.subsystem.type;

import com.valvizo.dispatch.action.LogViewerAction;
import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.WebView;

/**
 * The Log Viewer subsystem allows admin users to view logs.
 */
public class LogViewerSubSystem extends SubSystem {

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.subsystem.SubSystem#getEntryView()
     */
    @Override
    public View getEntryView() {
        // A new view reference is returned on each call rather than one stored per instance.
        return WebView.adminLoginView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.subsystem.SubSystem#registerActions()
     */
    @Override
    public void registerActions() {
        // LogViewerAction is the only action this subsystem dispatches.
        registerAction(LogViewerAction.class);
    }
}
