package com.valvizo.webaction.user;

import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.printercatalog.PrinterCatalogDetailProducer;

/**
 * Lists the printer catalog entries (the "Mobile Printers") the visitor may print to, optionally
 * narrowed by a search text; signed-out visitors see the printers open to everyone.
 */
public class UserPrinterDirectoryAction extends UserBaseAction {
    public static final String SEARCH_KEY = "search";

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
        try {
            // The search text goes on as posted and is null when absent; a signed-out visitor has
            // no user token here, since authorize lets everyone in.
            getWebRequestData().setAttribute("printerList", new PrinterCatalogDetailProducer().getPrinterCatalogData(
                    new PrinterCatalogDataBean().searchPrinterCatalogs(getWebRequestData().getParameter(SEARCH_KEY),
                            getWebContext().getLoggedInUserToken())));
        } catch (Exception ex) {
            // The directory view is still returned, without printerList, so the page shows only
            // the error.
            getActionMessage().addToNegativeContent("Error loading the printer directory: " + ex.getMessage(), ex);
        }
        return WebView.userPrinterDirectoryView;
    }
}
