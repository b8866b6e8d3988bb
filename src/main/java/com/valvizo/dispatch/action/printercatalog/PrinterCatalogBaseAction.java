/*
 * Loads the printer catalog for a request, for the printer catalog actions. A queue key, split
 * into a print server key and a queue number, takes precedence over a numeric printerCatalogKey.
 * When neither parameter is present the result is null.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.PrinterCatalog;

public abstract class PrinterCatalogBaseAction extends BaseEditSaveAction
{

    protected PrinterCatalog loadPrinterCatalogFromKey(WebRequestData requestData) throws DataAccessException
    {
        PrinterCatalog printerCatalog = null;
        // Both parts are parsed from the queue key string, and the catalog is looked up by the
        // server and queue pair instead of by its own key.
        if (requestData.hasParameter(PrinterCatalogEditAction.QUEUEKEY_KEY))
        {
            // get the queue key string
            String queueKeyString = requestData.getParameter(PrinterCatalogEditAction.QUEUEKEY_KEY);
            

            int printServerKey = QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKeyString);
            int queueNo = QueueKeyUtil.getQueueNoFromQueueKey(queueKeyString);

            // load catalog data by print server key and queue number
            printerCatalog = new PrinterCatalogDataBean().getPrinterCatalog(printServerKey, queueNo);
        }
        
        else if (requestData.hasParameter("printerCatalogKey"))
        {
            // A non-numeric value throws NumberFormatException, which is unchecked, so it is not
            // in the throws clause.
            int printerCatalogKey = Integer.parseInt(requestData.getParameter("printerCatalogKey"));

            // attempt to load catalog data if printerCatalogKey available
            printerCatalog = new PrinterCatalogDataBean().getPrinterCatalog(printerCatalogKey);
        }
        return printerCatalog;
    }
}
