/*
 * Keeps an uploaded CSV file in the user's session so that the import actions can pass it from one
 * request to the next. Access is limited to logged-in admins who have write access.
 */
package com.valvizo.dispatch.action.importusers;

import com.valvizo.csv.CSVFile;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;

/**
 * Base feature action class for all import users actions.
 */
public abstract class BaseImportUsersAction extends BaseEditSaveAction {

    /**
     * One session key is shared by the setter, getter and clear methods, so a file stored during
     * one request can be read by a later one.
     */
    public static final String CSV_FILE_SESSION_KEY = "importUsersCSVFile";
    public static final String SUBMIT_ACTION_KEY = "submitAction";
    public static final String CANCEL_ACTION_KEY = "cancelAction";
    public static final String STOP_SCHEDULED_CSV_IMPORT_KEY = "stopScheduledCSVImport";
    public static final String RESCHEDULE_ACTION_KEY = "rescheduleAction";

    protected void setCSVFile(CSVFile file) {
        getWebContext().getSession().setSessionAttribute(CSV_FILE_SESSION_KEY, file);
    }

    protected CSVFile getCSVFile() {
        return (CSVFile) getWebContext().getSession().getSessionAttribute(CSV_FILE_SESSION_KEY);
    }

    protected void clearCSVFile() {
        setCSVFile(null);
    }

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.VALVIZO_USERS;
    }

    public boolean authorize() {
        ValviZoUserToken userToken = getWebContext().getLoggedInUserToken();
        // A missing token or a non-admin membership denies access. Admins still need write access
        // to whatever getACLCode returns.
        if (userToken != null && userToken.getMembership().isAdmin()) {
            return userToken.getMembership().hasWriteAccess(getACLCode());
        } else {
            return false;
        }
    }
}
