package com.valvizo.webaction.user;

import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.validator.InputCheck;

/**
 * Shows the outcome of a cloud upload: the cloud print job of the given reference number (submit
 * ID) with its status, or the upload error the request reports.
 */
public class CloudFileUploadResultAction extends WebAction {
    public static final String SUBMIT_ID_KEY = "submitID";

    @Override
    public boolean authorize() {
        return true;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Dispatchable execute() {
        // Without a numeric submit ID, as after a failed upload, the page shows only the messages
        // already added.
        if (InputCheck.isInt(getWebRequestData().getParameter(SUBMIT_ID_KEY))) {
            try {
                // The job is read afresh, so the page shows its current status.
                getWebRequestData().setAttribute("cloudPrintJob", new CloudPrintJobDataBean().getCloudPrintJobWithSubmitID(
                        Integer.parseInt(getWebRequestData().getParameter(SUBMIT_ID_KEY))));
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error loading the upload: " + ex.getMessage(), ex);
            }
        }
        return WebView.netZPrintResult;
    }
}
