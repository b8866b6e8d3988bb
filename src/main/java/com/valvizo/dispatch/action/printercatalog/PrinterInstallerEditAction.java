/*
 * Loads a printer installer by key, along with the server queues of the catalog entries linked to
 * it, and stores them as request attributes. The installer's operating system then chooses the
 * view: Windows and Mac installers get their configure views, and a missing key, a failed load or
 * any other system sends the user to the installer list. Load errors are added to the action
 * message instead of ending the request.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.databean.PrinterInstallerDataBean;
import com.valvizo.databean.PrinterInstallersDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ServerQueue;
import com.valvizo.types.ACLCode;
import com.valvizo.types.PrinterInstallerOpSys;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrinterCatalog;
import com.valvizo.value.PrinterInstaller;
import com.valvizo.value.PrinterInstallers;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles displaying edit printer installer details
 */
public class PrinterInstallerEditAction extends PrinterCatalogBaseAction
{
  @Override
  protected ACLCode getACLCode ()
  {
    return ACLCode.PRINTER_CATALOG;
  }


  @Override
  public boolean authorize ()
  {
    // Showing the installer editor needs edit rights, not save rights.
    return performStandardEditAuthorization();
  }


  @Override
  public boolean validate ()
  {
    Validator validator = new Validator();

    // Only a printerCatalogKey that is present must be numeric; without one, validation passes.
    if(getWebRequestData().hasParameter("printerCatalogKey"))
    {
      validator.check(InputCheck.isNumeric(getWebRequestData().getParameter("printerCatalogKey")),
                      "Invalid Printer Catalog Key given.");
    }

    return checkValidator(validator);
  }



  @Override
  public Dispatchable execute ()
  {
    // Default window to open
    Dispatchable destination = null;

    PrinterInstaller printerInstaller = null;
    PrinterInstallerOpSys opSys = null;
    List<PrinterInstallers> printerInstallersList = null;
    List<ServerQueue> serverQueuesList = new ArrayList<ServerQueue>();

    // Load the selected printer installer
    if(getWebRequestData().hasParameter("printerInstallerKey"))
    {
      // Integer.parseInt runs outside the try below, so a non-numeric printerInstallerKey throws
      // out of execute.
      int printerInstallerKey = Integer.parseInt(getWebRequestData().getParameter("printerInstallerKey"));

      try
      {
        printerInstaller = new PrinterInstallerDataBean().getPrinterInstallerByKey(printerInstallerKey);

        // If no installer is found, getOperatingSys throws, the catch reports it, and opSys stays
        // null, which leads to the list view.
        opSys = PrinterInstallerOpSys.getById(printerInstaller.getOperatingSys());
      }
     catch(Exception ex)
      {
        String errMsg = "Error retrieving printer installer with key: "
                + getWebRequestData().getParameter("printerInstallerKey") + " - " + ex.getMessage();
        getActionMessage().addToNegativeContent(errMsg, ex);
      }

      // Load the queues list
      try
      {
        // For each bridge row, the linked catalog entry is loaded and its print server key and
        // queue number locate the queue; missing entries or queues are skipped, and an exception
        // stops the loop and leaves the queues found so far.
        printerInstallersList =
         new PrinterInstallersDataBean().getPrinterInstallersByInstallerKey(printerInstallerKey);

        for(PrinterInstallers printerInstallers : printerInstallersList)
        {
          // Get the attached printer catalog
          PrinterCatalog attachedPrinterCatalog = new PrinterCatalogDataBean().getPrinterCatalog(
           printerInstallers.getPrinterCatalogKey());

          // Bridge rows can point at catalog entries that no longer load; those rows add no queue.
          if (attachedPrinterCatalog != null)
          {
            // Get the server queue
            ServerQueue serverQueue = new ServerQueueDataBean().getServerQueueByKeys(
             attachedPrinterCatalog.getPrintServerKey(), attachedPrinterCatalog.getQueueNo());

            // Add to list if not null
            if (serverQueue != null)
              serverQueuesList.add(serverQueue);
          }
        }
      }
      catch(Exception ex)
      {
        String errMsg = "Error retrieving queues list with installer key: "
                + getWebRequestData().getParameter("printerInstallerKey") + " - " + ex.getMessage();
        getActionMessage().addToNegativeContent(errMsg, ex);
      }
    }

    // Set the queues list
    getWebRequestData().setAttribute("serverQueuesList", serverQueuesList);

    // Set the attributes
    getWebRequestData().setAttribute("printerInstaller", printerInstaller);
    // opSys is null when no installer key was given or loading failed; the installer list is
    // shown then.
    getWebRequestData().setAttribute("opSys", opSys);

    // Change the window depending on the OS
    if(PrinterInstallerOpSys.WinXPPlus.equals(opSys)) // Windows OS
      destination = WebView.printerInstallerWindowsConfigureView;
    else if(PrinterInstallerOpSys.MacOSX10_4Plus.equals(opSys)) // Mac OS
      destination = WebView.printerInstallerMacConfigureView;
    else
      destination = getDispatchable(PrinterInstallersListAction.class);

    // Return the dispatchable
    return destination;
  }
}
