/*
 * Builds the view and edit page for a single printer catalog. Validate checks the key parameters.
 * Execute then loads the catalog through the base class, along with its server queue, locations,
 * instructions and installers. Each load sits in its own try block, so one failure adds an error
 * message and leaves that value null while the rest still load. All the results are set as request
 * attributes before forwarding to the printer catalog view.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.InstructionsDataBean;
import com.valvizo.databean.LocationDataBean;
import com.valvizo.databean.PrinterInstallerDataBean;
import com.valvizo.databean.PrinterInstallersDataBean;
import com.valvizo.databean.PrinterInstructionsDataBean;
import com.valvizo.databean.ResourceLinksDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ServerQueue;
import com.valvizo.types.ACLCode;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.Instructions;
import com.valvizo.value.Location;
import com.valvizo.value.PrinterCatalog;
import com.valvizo.value.PrinterInstaller;
import com.valvizo.value.PrinterInstallers;
import com.valvizo.value.PrinterInstructions;
import com.valvizo.value.ResourceLinks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrinterCatalogEditAction extends PrinterCatalogBaseAction
{
    public static final String QUEUEKEY_KEY = "queueKey";
    
    
    
    public PrinterCatalogEditAction()
    {
    }

    
    @Override
    protected ACLCode getACLCode()
    {
        return ACLCode.PRINTER_CATALOG;
    }
    
    
    
    public boolean authorize()
    {
        return performStandardEditAuthorization();
    }
    
    
    
    /**
     * Checks printerCatalogKey before the queue key, while loadPrinterCatalogFromKey gives the
     * queue key precedence. A request with both therefore has only its catalog key checked.
     */
    public boolean validate()
    {
        // setup validator
        Validator validator = new Validator();
            
        if (getWebRequestData().hasParameter("printerCatalogKey"))
        {
            // if catalog key given, make sure it's numeric
            validator.check(InputCheck.isNumeric(getWebRequestData().getParameter("printerCatalogKey")),
                            "Invalid Printer Catalog Key given.");
        }
        else if (getWebRequestData().hasParameter(QUEUEKEY_KEY))
        {
            // if queue key given, make sure it is valid
            String queueKeyString = getWebRequestData().getParameter(QUEUEKEY_KEY);
            // Both parts are parsed only to see whether they throw; any exception makes the queue
            // key invalid. The empty second argument goes to addMessage unchanged.
            try
            {
                QueueKeyUtil.getQueueNoFromQueueKey(queueKeyString);
                QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKeyString);
            }
            catch(Exception ex)
            {
                validator.addMessage("Invalid QueueKey given: " + queueKeyString, "");
            }
        }

        // validation check
        return checkValidator(validator);
    }
    
    
    
    public Dispatchable execute()
    {
        PrinterCatalog printerCatalog = null;
        ServerQueue serverQueue = null;
        List<Instructions> instructionsList = null;
        Set<Integer> printerInstructionsSet = null;
        List<PrinterInstaller> printerInstallerList = null;
        Set<Integer> printerInstallersSet = null;
        List<Location> locations = null;
        List<ResourceLinks> resourceLinksList = null;
        
        // attempt to load catalog data from the queue key or catalog key
        try
        {
            printerCatalog = this.loadPrinterCatalogFromKey(getWebRequestData());
        }
        catch(Exception ex)
        {
            String errMsg = "Error retrieving Printer Catalog: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }
            
        // When a catalog was found, its own server key and queue number pick the queue. Otherwise
        // a queue key still finds the queue, so a queue that has no catalog yet can be shown.
        try
        {
            if (printerCatalog != null)
            {
                // try to load server queue information
                serverQueue = new ServerQueueDataBean().getServerQueueByKeys(printerCatalog.getPrintServerKey(), printerCatalog.getQueueNo());
            }
            else if (getWebRequestData().hasParameter(QUEUEKEY_KEY))
            {
                // try to load server queue information
                String queueKeyString = getWebRequestData().getParameter(QUEUEKEY_KEY);
                int printServerKey = QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKeyString);
                int queueNo = QueueKeyUtil.getQueueNoFromQueueKey(queueKeyString);
                serverQueue = new ServerQueueDataBean().getServerQueueByKeys(printServerKey, queueNo);
            }
        }
        catch(Exception ex)
        {
            String errMsg = "Error retrieving Server Queue: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }

        try
        {
            // try to retrieve locations
            locations = new LocationDataBean().getAllLocations();
        }
        catch(Exception ex)
        {
            String errMsg = "Error retrieving Locations: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }
            

        // The instruction keys linked to this catalog are collected into a set, alongside the full
        // instructions list loaded below. With no catalog the set stays null.
        try
        {
            if (printerCatalog != null)
            {
                // try to retrieve all print instructions for this catalog
                List<PrinterInstructions> printerInstructionsList = new PrinterInstructionsDataBean().getPrinterInstructions(printerCatalog.getKey());
                printerInstructionsSet = new HashSet<Integer>();
                for (PrinterInstructions printerInstructions : printerInstructionsList)
                    printerInstructionsSet.add(printerInstructions.getInstructionsKey());
            }
        }
        catch(Exception ex)
        {
            String errMsg = "Error retrieving Printer Instructions: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }
            
        try
        {
            // get possible instructions
            instructionsList = new InstructionsDataBean().getAllInstructions();
        }
        catch(Exception ex)
        {
            String errMsg = "Error retrieving Locations: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }
            
        // The installer keys linked to this catalog are collected into a set, alongside the full
        // installer list. With no catalog the set stays null.
        try
        {
            if (printerCatalog != null)
            {
                // try to retrieve all print installers for this catalog
                List<PrinterInstallers> printerInstallersList = new PrinterInstallersDataBean().getPrinterInstallersByCatalogKey(printerCatalog.getKey());
                printerInstallersSet = new HashSet<Integer>();
                for (PrinterInstallers printerInstallers : printerInstallersList)
                    printerInstallersSet.add(printerInstallers.getPrinterInstallerKey());
            }
        }
        catch(Exception ex)
        {
            String errMsg = "Error retrieving Printer Installers: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }
        
        try
        {
            printerInstallerList = new PrinterInstallerDataBean().getAllPrinterInstaller();
        }
        catch(Exception ex)
        {
            String errMsg = "Error retrieving Printer Installer: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }
        
        // for resource link drop down list
        try
        {
            resourceLinksList = new ResourceLinksDataBean().getAllResourceLinks();
        }
        catch(Exception ex)
        {
            String errMsg = "Error retrieving resource Links: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }
            
        // remember the view
        if (serverQueue != null)
        {
            if (getWebRequestData().hasParameter(QUEUEKEY_KEY))
            {
                getWebContext().getSession().rememberView(this.getActionURI(PrinterCatalogEditAction.class, QUEUEKEY_KEY + "=" + getWebRequestData().getParameter(QUEUEKEY_KEY)), "Printer Catalog: " + serverQueue.getPrintServerName() + '/' + serverQueue.getQueueName());
            }
            else if (getWebRequestData().hasParameter("printerCatalogKey"))
            {
                getWebContext().getSession().rememberView(this.getActionURI(PrinterCatalogEditAction.class, "printerCatalogKey=" + getWebRequestData().getParameter("printerCatalogKey")), "Printer Catalog: " + serverQueue.getPrintServerName() + '/' + serverQueue.getQueueName());
            }
        }
        // A missing catalog, or one that is not yet persistent, cannot be deleted.
        if ((printerCatalog == null) || (printerCatalog.isPersistent() == false))
            this.setAllowDelete(false);
        
        // set request attributes
        getWebRequestData().setAttribute("printerCatalog", printerCatalog);
        getWebRequestData().setAttribute("serverQueue", serverQueue);
        getWebRequestData().setAttribute("instructionsList", instructionsList);
        getWebRequestData().setAttribute("printerInstallerList", printerInstallerList);
        getWebRequestData().setAttribute("locations", locations);
        getWebRequestData().setAttribute("printerInstructionsSet", printerInstructionsSet); 
        getWebRequestData().setAttribute("printerInstallersSet", printerInstallersSet);
        getWebRequestData().setAttribute("resourceLinksList", resourceLinksList);

        // forward view/edit page
        return WebView.printerCatalogView;
    }
}
