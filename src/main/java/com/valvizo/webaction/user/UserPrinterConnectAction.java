/*
 * Shows the connect page for one printer catalog entry and is open to any visitor, signed in or
 * not. validate stops the request with a message unless the catalog key parameter is an integer,
 * so the parseInt in execute can rely on it. execute loads the entry, builds its extended display
 * data with the client's pay point key and puts it in the request as printerData. On any failure
 * it returns to the printer directory with the error instead of the connect view.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.printercatalog.PrinterCatalogDetailProducer;
import com.valvizo.validator.InputCheck;

/**
 * Shows how to connect to one printer of the directory: its location, pricing, instructions,
 * driver links and the user classes allowed to print to it.
 */
public class UserPrinterConnectAction extends UserBaseAction {
    /**
     * UserSubmitJobAction reuses this parameter name for its own catalog key.
     */
    public static final String PRINTER_CATALOG_KEY = "printerCatalogKey";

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
            getWebRequestData().setAttribute("printerData", new PrinterCatalogDetailProducer().getPrinterCatalogDataExtended(
                    new PrinterCatalogDataBean().getPrinterCatalog(Integer.parseInt(getWebRequestData().getParameter(PRINTER_CATALOG_KEY))),
                    getClientSettings().getPayPointKey()));
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Error loading the printer: " + ex.getMessage(), ex);
            return getDispatchable(UserPrinterDirectoryAction.class);
        }
        return WebView.userPrinterConnectView;
    }
}
