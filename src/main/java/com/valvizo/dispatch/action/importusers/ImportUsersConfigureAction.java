package com.valvizo.dispatch.action.importusers;

import com.valvizo.csv.CSVFile;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.system.SystemProperties;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ValviZoClass;
import com.valvizo.webtags.ButtonTag;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/**
 * Action class for the page which will handle the selection of a CSV file from the local directory
 * before passing the loaded CSV data onto the account import firstline page.
 */
public class ImportUsersConfigureAction extends BaseImportUsersAction {

    public static final String CSV_FILE_KEY = "csvFile";

    // the maximum number of first rows to display
    public static final int MAX_SAMPLE_DISPLAY = 10;

    /**
     * Only with submit pressed is a file name required here, because that path reads the uploaded
     * contents.
     */
    public boolean validate() {
        Validator validator = new Validator();

        // if the submit button was pressed, make sure a file name was given
        if (ButtonTag.isPressed(getWebRequestData(), SUBMIT_ACTION_KEY))
            validator.check(InputCheck.isNotEmpty(getWebRequestData().getFileName(CSV_FILE_KEY)),
                    "Please select a file to import from.");

        return super.checkValidator(validator);
    }

    /**
     * The order of the button checks matters. Cancel wins over stop, and stop wins over submit, if
     * more than one is present.
     */
    public Dispatchable execute() {
        Dispatchable view = null;
        if (ButtonTag.isPressed(getWebRequestData(), CANCEL_ACTION_KEY)) {
            // cancel action
            view = getDispatchable(AdminHomeAction.class);
        } else if (ButtonTag.isPressed(getWebRequestData(), STOP_SCHEDULED_CSV_IMPORT_KEY)) {
            // stop the scheduled users csv import
            ImportUsersHelper.updateWatchFile(false);
            view = getDispatchable(AdminHomeAction.class);
        } else if (ButtonTag.isPressed(getWebRequestData(), SUBMIT_ACTION_KEY)) {
            // stop the existing (scheduled) job whilst we import manually
            ImportUsersHelper.updateWatchFile(false);
            // Both the watch file and the schedule flag are turned off, so the directory watcher
            // cannot import while a manual import is in progress.
            ImportUsersHelper.setScheduleCSV(false);

            try {
                // read the uploaded file and remove all right single quotation marks before importing
                InputStream csvStream = getWebRequestData().getFileContentsAsStream(CSV_FILE_KEY);
                String csvText = convertStreamToString(csvStream);
                if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                    log.info("CSV Input Stream : \n" + csvText);
                }
                // This strips every U+2019 character from the text before the CSV is parsed. For
                // example, O’Brien becomes OBrien.
                csvText = csvText.replace("\u2019", "");
                if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                    log.info("CSV updated Input Stream : \n" + csvText);
                }

                // The cleaned text is re-encoded as UTF-8 so that CSVFile reads a stream again.
                csvStream = new ByteArrayInputStream(csvText.getBytes(StandardCharsets.UTF_8.name()));

                // get the file name selected on the page
                getWebRequestData().getFileName(CSV_FILE_KEY);

                // create the CSV file
                CSVFile newCsvFile = new CSVFile();
                try {
                    // open the input stream ready for processing
                    newCsvFile.open(csvStream);
                } catch (Exception e) {
                    // Parse errors are wrapped with context. The outer catch then shows the
                    // message and clears the session file.
                    throw new AppException(
                            "Error reading CSV File, possibly invalid data: " + e.getMessage(), e);
                }

                List<ValviZoClass> classList = null;
                try {
                    // If loading the classes fails, an error is shown but the page still opens,
                    // with a null class list.
                    classList = new ValviZoUserManager().getUserAndAdminClassList();
                } catch (DataAccessException ex) {
                    getActionMessage().addToNegativeContent("Error occurred while retrieving account classes", ex);
                }

                // set the CSV file after processing
                setCSVFile(newCsvFile);
                getWebRequestData().setAttribute("classList", classList);

                view = WebView.configureImportUsersView;
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error loading CSV file: " + ex.getMessage(), ex);

                // After a failed load the session holds no file, so the mapping step cannot run
                // against stale data.
                clearCSVFile();

                view = WebView.importUsersView;
            }
        }

        return view;
    }

    /**
     * The pattern \A matches only at the start of input, so the whole stream is read as one token.
     * An empty stream returns "". The Scanner is never closed.
     */
    static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
