/*
 * Loads every printer installer and shows them in the installer list view; the action needs edit
 * authorization and has no input to validate.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.PrinterInstallerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.value.PrinterInstaller;

import java.util.List;

/**
 * Displays a list of all printer installers
 */
public class PrinterInstallersListAction extends BaseEditSaveAction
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
    return true;
  }


  @Override
  public Dispatchable execute ()
  {
    List<PrinterInstaller> printerInstallerList = null;

    // If loading fails, the error is reported and the list attribute is set to null.
    try
    {
      // Load the list details
      printerInstallerList = new PrinterInstallerDataBean().getAllPrinterInstaller();
    }
    catch(Exception ex)
    {
      getActionMessage().addToNegativeContent("Error retrieving print servers.", ex);
    }

    // Set the data
    getWebRequestData().setAttribute("printerInstallersList", printerInstallerList);

    // The Printer Installers list web view
    return WebView.printerInstallersListView;
  }
}
