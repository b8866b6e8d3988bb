/*
 * Prepares the upload page for one printer catalog entry. validate requires an integer catalog
 * key. execute loads the entry and stores its key in the session under CHOSEN_PRINTER_CATALOG_KEY
 * for the later upload post. It also puts the display data in the request as printerData. On any
 * failure it goes back to the printer directory with the error message.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.printercatalog.PrinterCatalogDetailProducer;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.PrinterCatalog;

/**
 * Opens the page to upload a file to a printer of the directory. The chosen printer is kept in the
 * session for {@link UserSubmitJobSubmitAction}, which the page posts the file to.
 */
public class UserSubmitJobAction extends UserBaseAction {
    /**
     * This reuses the connect page's parameter name for the catalog key.
     */
    public static final String PRINTER_CATALOG_KEY = UserPrinterConnectAction.PRINTER_CATALOG_KEY;
    /**
     * This is the name of the session attribute that holds the chosen catalog key as an Integer
     * between this page and the upload post.
     */
    public static final String CHOSEN_PRINTER_CATALOG_KEY = "CHOSEN_PRINTER_CATALOG_KEY";

    @Override
    public boolean authorize() {
        return true;
    }

    @Override
    public boolean validate() {
        if (!InputCheck.isInt(getWebRequestData().getParameter(PRINTER_CATALOG_KEY))) {
            getActionMessage().addToNegativeContent("No printer was chosen.");
            return false;
        }
        return true;
    }

    @Override
    public Dispatchable execute() {
        try {
            PrinterCatalog printerCatalog = new PrinterCatalogDataBean().getPrinterCatalog(
                    Integer.parseInt(getWebRequestData().getParameter(PRINTER_CATALOG_KEY)));
            // The stored key is taken from the loaded entry, not from the posted text. If the
            // lookup returns null, getKey throws and the catch sends the visitor back to the
            // directory before anything is stored.
            getWebContext().getSession().setSessionAttribute(CHOSEN_PRINTER_CATALOG_KEY, Integer.valueOf(printerCatalog.getKey()));
            getWebRequestData().setAttribute("printerData",
                    new PrinterCatalogDetailProducer().getPrinterCatalogDataExtended(printerCatalog, getClientSettings().getPayPointKey()));
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Error loading the printer: " + ex.getMessage(), ex);
            return getDispatchable(UserPrinterDirectoryAction.class);
        }
        return WebView.userSubmitJob;
    }
}
