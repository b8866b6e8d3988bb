package com.valvizo.dispatch.action.importusers;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

/**
 * 
 * Action class for the page which allows the setting of a directory that gets watched for CSV files
 * to import.
 * 
 */
public class ScheduleImportUsersInitialAction extends BaseImportUsersAction {

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        // This only opens the schedule page; it changes no state.
        return WebView.scheduleImportUsersView;
    }
}
