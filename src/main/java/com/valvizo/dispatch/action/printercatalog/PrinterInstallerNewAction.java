/*
 * Prepares the form for a new printer installer. It loads the catalog entry named in the request,
 * looks up that entry's server queue, and stores both with the operating system and architecture
 * option lists before showing the new-installer view. If the entry is absent or fails to load, the
 * queue lookup is skipped and both attributes are null.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ServerQueue;
import com.valvizo.types.ACLCode;
import com.valvizo.types.PrinterInstallerArchitecture;
import com.valvizo.types.PrinterInstallerOpSys;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrinterCatalog;

/**
 * Handles displaying new printer installer details
 */
public class PrinterInstallerNewAction extends PrinterCatalogBaseAction
{
  @Override
  protected ACLCode getACLCode ()
  {
    return ACLCode.PRINTER_CATALOG;
  }


  @Override
  public boolean authorize ()
  {
    return performStandardEditAuthorization();
  }


  @Override
  public boolean validate ()
  {
    Validator validator = new Validator();

    // The catalog key is optional, but when present it must be numeric.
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
    PrinterCatalog printerCatalog = null;
    ServerQueue serverQueue = null;

    try
    {
      printerCatalog = loadPrinterCatalogFromKey(getWebRequestData());
    }
    catch(Exception ex)
    {
      String errMsg = "Error retrieving Printer Catalog: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }

    try
    {
      // The queue is found by the entry's print server key and queue number, so no lookup is made
      // without an entry.
      if(printerCatalog != null)
      {
        serverQueue = new ServerQueueDataBean().getServerQueueByKeys(
         printerCatalog.getPrintServerKey(), printerCatalog.getQueueNo());
      }
    }
    catch(Exception ex)
    {
      String errMsg = "Error retrieving Server Queue: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }

    // Set the attributes
    getWebRequestData().setAttribute("serverQueue", serverQueue);
    getWebRequestData().setAttribute("printerCatalog", printerCatalog);
    // Both option lists are set on every request, whether or not a catalog entry loaded.
    getWebRequestData().setAttribute("opSysList", PrinterInstallerOpSys.getAll());
    getWebRequestData().setAttribute("architectureList", PrinterInstallerArchitecture.getAll());

    // Return the dispatchable
    return WebView.printerInstallerNewView;
  }
}
