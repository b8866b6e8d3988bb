/*
 * Handles the form for sending one uploaded file to a printer. validate requires a file name
 * unless the cancel button was pressed. When submit was pressed, execute looks up the printer
 * catalog entry whose key is in the session and finds that entry's print server. It then sends the
 * file bytes, with a filled-in PrintJob, to a client for that server. Every branch returns the
 * dispatchable for UserPrinterDirectoryAction, with a positive or negative message attached for
 * the next page.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintServer;
import com.valvizo.value.PrinterCatalog;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.xmlrpc.GtxToAgentClientBean;

/**
 * Submits an uploaded file as a print job to the chosen printer.
 *
 */
public class UserSubmitJobSubmitAction extends UserBaseAction {

    /**
     * Button names checked through ButtonTag.isPressed; SUBMIT and CANCEL choose the branch taken
     * in execute.
     */
    public static final String SUBMIT = "submit";
    public static final String CANCEL = "cancel";
    /**
     * Request parameter that carries the uploaded file; its file name also becomes the job's
     * document title and the text of the success message.
     */
    public static final String FILE_PARAMETER = "file";
    /**
     * authorize
     *
     * @return boolean
     */
    @Override
    public boolean authorize() {
        // Every request is allowed here; no per-user check is made by this action.
        return true;
    }

    /**
     * validate
     *
     * @return boolean
     */
    @Override
    public boolean validate() {
        WebRequestData requestData = getWebRequestData();
        Validator v = new Validator();
        // Cancelling needs no file, so the empty-file check is skipped when the cancel button was
        // pressed.
        if (!ButtonTag.isPressed(requestData, CANCEL)) {
            v.check(InputCheck.isNotEmpty(requestData.getFileName(FILE_PARAMETER)), "Please select a file to submit.");
        }
        return checkValidator(v);
    }

    /**
     * execute
     *
     * @return Dispatchable
     */
    @Override
    public Dispatchable execute() {

        WebRequestData requestData = getWebRequestData();
        if (ButtonTag.isPressed(requestData, SUBMIT)) {
            try {
                // With no files attached, nothing is sent and control falls through to the message
                // and redirect below.
                if (requestData.hasFiles()) {
                    // The catalog key is expected in the session from an earlier step; if it is
                    // absent, the cast yields null and intValue throws, which the catch below
                    // turns into a negative message.
                    Integer chosenPrinterCatalogKey = (Integer) getWebContext().getSession().getSessionAttribute("CHOSEN_PRINTER_CATALOG_KEY");
                    PrinterCatalog printerCatalog = new PrinterCatalogDataBean().getPrinterCatalog(chosenPrinterCatalogKey.intValue());
                    PrintServer printServer = new PrintServerDataBean().getPrintServerByKey(printerCatalog.getPrintServerKey());

                    GtxToAgentClientBean client = new GtxToAgentClientBean(printServer.getPrintServerName());
                    byte[] fileContent = requestData.getFileContentsAsBytes(FILE_PARAMETER);

                    PrintJob printJob = new PrintJob();
                    printJob.setDocumentTitle(requestData.getFileName(FILE_PARAMETER));

                    // The logged-in user's account ID is preferred; otherwise the servlet
                    // container's authenticated remote user is used, which is null when the
                    // request was not authenticated.
                    String userName = "";
                    if (getWebContext().getLoggedInUserToken() != null) {
                        userName = getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID();
                    } else {
                        userName = requestData.getRequest().getRemoteUser();
                    }
                    printJob.setUserName(userName);
                    printJob.setNotifyName(userName);
                    // Host name and IP come from the HTTP request, so they describe the far end of
                    // the connection that sent the upload.
                    printJob.setMachineName(requestData.getRequest().getRemoteHost());
                    printJob.setMachineIP(requestData.getRequest().getRemoteAddr());
                    // The queue number from the catalog entry selects the queue on that print
                    // server.
                    client.printFile(printerCatalog.getQueueNo(), printJob, fileContent);
                }
            } catch (Exception e) {
                // Any exception from the lookups or from printing is reported as a negative
                // message that carries the exception.
                getActionMessage().addToNegativeContent("Error printing the given file: " + e.getMessage(), e);
            }
            getActionMessage().addToPositiveContent(requestData.getFileName(FILE_PARAMETER) + " submitted.");
            return getDispatchable(UserPrinterDirectoryAction.class);
        } else if (ButtonTag.isPressed(requestData, CANCEL)) {
            getActionMessage().addToPositiveContent("File print submission was cancelled.");
            return getDispatchable(UserPrinterDirectoryAction.class);
        } else {
            // Neither button pressed: return to the printer directory with no message.
            return getDispatchable(UserPrinterDirectoryAction.class);
        }

    }

}
