package com.valvizo.dispatch.action.importusers;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.action.schedulejobs.ScheduleImportUsersHelper;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.webtags.ButtonTag;

/**
 * 
 * Action class for the page which allows the setting of a directory that gets watched for CSV files
 * to import.
 * 
 */
public class ScheduleImportUsersConfigAction extends BaseImportUsersAction {

    public static final String CSV_DIR_KEY = "csvDir";

    public static final boolean SCHEDULE_ON_FLAG = true;
    public static final boolean SCHEDULE_OFF_FLAG = false;

    public boolean validate() {
        return true;
    }

    /**
     * Stop clears both the watch file and the schedule flag. Reschedule turns the schedule back on
     * and watches the directory stored in the default mapping.
     */
    @Override
    public Dispatchable execute() {
        Dispatchable view = null;

        if (ButtonTag.isPressed(getWebRequestData(), CANCEL_ACTION_KEY)) {
            // cancel action
            view = getDispatchable(AdminHomeAction.class);
        } else if (ButtonTag.isPressed(getWebRequestData(), STOP_SCHEDULED_CSV_IMPORT_KEY)) {
            // stop the scheduled users csv import: watch file to false and stop setScheduleCSV
            ImportUsersHelper.updateWatchFile(false);
            ImportUsersHelper.setScheduleCSV(false);

            view = WebView.scheduleImportUsersView;
        } else if (ButtonTag.isPressed(getWebRequestData(), RESCHEDULE_ACTION_KEY)) {
            // activate a scheduled import job using a default account import to start with.
            ImportUsersHelper.setScheduleCSV(true);

            // The directory comes from the default account import. If that import has no directory
            // name, the watcher gets whatever that getter returns.
            ScheduleImportUsersHelper scheduleImportUserHelper = new ScheduleImportUsersHelper();
            scheduleImportUserHelper
                    .watchDirectoryPath(ImportUsersHelper.getDefaultAccountImport().getImportDirName());

            view = getDispatchable(AdminHomeAction.class);
        } else if (ButtonTag.isPressed(getWebRequestData(), SUBMIT_ACTION_KEY)) {
            try {
                // get the directory name
                String dirName = getWebRequestData().getDirName(CSV_DIR_KEY);

                // store the directory via account import
                if (ImportUsersHelper.updateCSVDir(dirName)) {
                    // have the new directory watched
                    ScheduleImportUsersHelper scheduleImportUserHelper = new ScheduleImportUsersHelper();
                    scheduleImportUserHelper.watchDirectoryPath(dirName);

                    ImportUsersHelper.updateWatchFile(true);
                    view = WebView.scheduleImportUsersView;
                } else {
                    view = WebView.scheduleImportUsersView;
                }
            } catch (Exception ex) {
                // Any failure while saving or watching stays on this page with the error shown.
                getActionMessage().addToNegativeContent("Error saving CSV directory: " + ex.getMessage(), ex);
                view = WebView.scheduleImportUsersView;
            }
        }

        // If no known button was pressed, this returns null.
        return view;
    }
}
