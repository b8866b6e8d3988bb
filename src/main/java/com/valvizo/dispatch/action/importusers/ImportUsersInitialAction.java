package com.valvizo.dispatch.action.importusers;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

/**
 * Initial import users action which redirects the user to the next step in the CSV import.
 */
public class ImportUsersInitialAction extends BaseImportUsersAction {

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        // Starting a new import always drops any CSV file left in the session from an earlier
        // attempt.
        clearCSVFile();

        // Goes straight to the upload page; there is nothing to set up first.
        return WebView.importUsersView;
    }
}
