/*
 * Builds the page listing server queues with their printer catalogs, optionally filtered to one
 * print server. Each data source loads inside its own try block. The queue list and the catalog
 * map fall back to empty collections on failure, while the print servers and locations stay null.
 * The results are set as request attributes for the printer catalogs view.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.LocationDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ServerQueue;
import com.valvizo.printercatalog.PrinterCatalogManager;
import com.valvizo.printing.PrintServerManager;
import com.valvizo.types.ACLCode;
import com.valvizo.value.Location;
import com.valvizo.value.PrintServer;
import com.valvizo.value.PrinterCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Action to view list of printer catalogs
 */
public class PrinterCatalogListAction extends BaseEditSaveAction
{

    /**
     * Returns the same ACL code as PrinterCatalogEditAction.
     */
    @Override
    protected ACLCode getACLCode()
    {
        return ACLCode.PRINTER_CATALOG;
    }

    public boolean authorize()
    {
        return this.performStandardEditAuthorization();
    }

    public boolean validate()
    {
        // we don't really need any validation here
        return true;
    }

    public Dispatchable execute()
    {
        List<PrintServer> printServerList = null;
        List<ServerQueue> serverQueueList = null;
        Map<ServerQueue, PrinterCatalog> printQueueToPrinterCatalogMap = null;
        Map<Integer, Location> locationKeyToLocationMap = null;
        // -1 means no filter; it also stays -1 when the parameter does not parse as an integer, so
        // all queues are listed.
        int filterServerKey = -1;
        
        if (getWebRequestData().hasParameter("filterServerKey"))
        {
            try
            {
                filterServerKey = Integer.parseInt(getWebRequestData().getParameter("filterServerKey"));
            }
            catch (Exception ex)
            {
                String errMsg = "Error retrieving filter server key: " + ex.getMessage();
                getActionMessage().addToNegativeContent(errMsg, ex);
            }
        }   
        
        try
        {
            // For example, filterServerKey=3 lists only the queues of print server 3.
            if (filterServerKey != -1)
            {
                serverQueueList = new ServerQueueDataBean().getServerQueuesByPrintServerKey(filterServerKey);
            }
            else
            {
                // load data
                serverQueueList = new ServerQueueDataBean().getAllServerQueues();
            }
        }
        catch (Exception ex)
        {
            serverQueueList = new ArrayList<ServerQueue>();
            String errMsg = "Error retrieving Server Queue data: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }
        
        try
        {
            // retrieve the print servers the user is allowed to see
            printServerList = new PrintServerManager().getAllowedPrintServers(getWebContext().getLoggedInUserToken());
        }
        catch (Exception ex)
        {
            getActionMessage().addToNegativeContent("Error retrieving print servers.", ex);
        }

        try
        {
            // The catalog map is keyed by server queue, so the view can look up each queue's
            // catalog.
            printQueueToPrinterCatalogMap = new PrinterCatalogManager().getServerQueueToPrinterCatalogMap();
        }
        catch (Exception ex)
        {
            printQueueToPrinterCatalogMap = new HashMap<ServerQueue, PrinterCatalog>();
            String errMsg = "Error retrieving Printer Catalog data: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }
        
        try
        {
            // retrieve locations keyed by location key
            locationKeyToLocationMap = new LocationDataBean().getLocationKeyToLocationMap();
        }
        catch (DataAccessException ex)
        {
            getActionMessage().addToNegativeContent("Error retrieving locations.", ex);
        }
        
        // set request attributes
        getWebRequestData().setAttribute("printServerList", printServerList);
        getWebRequestData().setAttribute("serverQueueList", serverQueueList);
        getWebRequestData().setAttribute("printQueueToPrinterCatalogMap", printQueueToPrinterCatalogMap);
        getWebRequestData().setAttribute("locationKeyToLocationMap", locationKeyToLocationMap);
        // The filter key is always set, -1 included, so the view can show which server is
        // selected.
        getWebRequestData().setAttribute("filterServerKey", new Integer(filterServerKey));
        
        // forward view to printer catalogs view
        return WebView.printerCatalogsView;
    }
}
