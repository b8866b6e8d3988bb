/*
 * Saves, copies or deletes a printer catalog entry from a web request, then returns to the catalog
 * list or opens resource link editing. execute loads the entry by key, or builds a new one from
 * printServerKey and queueNo, and then calls deletePrinterCatalog when the delete button was
 * pressed or savePrinterCatalog otherwise. Saving persists the entry first and then matches its
 * instruction and installer bridge rows against the submitted key arrays: rows whose key was not
 * submitted are marked deleted, and submitted keys with no row get new rows. Each persistence step
 * catches its own exception and adds it to the action message, so later steps still run.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.databean.PrinterInstallersDataBean;
import com.valvizo.databean.PrinterInstructionsDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrinterCatalog;
import com.valvizo.value.PrinterInstallers;
import com.valvizo.value.PrinterInstructions;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.CopyButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles the saving of printer catalog entries
 */
public class PrinterCatalogSaveAction extends PrinterCatalogBaseAction
{
  /**
   * The ACL Code to check access
   */
  @Override
  protected ACLCode getACLCode ()
  {
    // The same catalog access code guards every action in this package.
    return ACLCode.PRINTER_CATALOG;
  }


  @Override
  public boolean authorize ()
  {
    // Save authorization applies to all three outcomes, including delete.
    return performStandardSaveAuthorization();
  }


  /**
   * Validates input
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean validate ()
  {
    WebRequestData webRequestData = getWebRequestData();

    // Only save and copy need a comment and a model; delete and any other button pass with no
    // checks.
    if(SaveButtonTag.isPressed(getWebRequestData()) || CopyButtonTag.isPressed(getWebRequestData()))
    {
      Validator v = new Validator();
      v.checkRequired(webRequestData.getParameter("comment"), "Comment is a required field.");
      v.checkRequired(webRequestData.getParameter("model"), "Model is a required field.");

      return checkValidator(v);
    }
    else
      return true;
  }





  /**
   * Deletes the selected printer catalog entry
   */
  private void deletePrinterCatalog (PrinterCatalog printerCatalog)
  {
    // The catalog bean is created first so the instruction bean can be linked to it before
    // anything is persisted.
    PrinterCatalogDataBean printerCatalogDataBean = new PrinterCatalogDataBean();

    // Delete the printer instructions
    PrinterInstructionsDataBean printerInstructionsDataBean = new PrinterInstructionsDataBean();
    printerInstructionsDataBean.link(printerCatalogDataBean);

    // Set the printer catalog to deleted
    printerCatalog.setDeleted(true);

    // Delete existing relatinships
    try
    {
      // Every instruction row for the entry's key is flagged deleted and persisted; if this fails,
      // the error is reported and the entry itself is still marked deleted below.
      List<PrinterInstructions> printerInstructionsList =
          printerInstructionsDataBean.getPrinterInstructions(printerCatalog.getKey());
      for(PrinterInstructions printerInstructions : printerInstructionsList)
      {
        printerInstructions.setDeleted(true);
        printerInstructionsDataBean.persist(printerInstructions);
      }
    }
    catch(Exception ex)
    {
      String errMsg = "Error deleting Printer Instructions: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }

    // Save the printer catalog item
    try
    {
      // The entry was flagged deleted above, so this persist is what records the deletion.
      printerCatalog = printerCatalogDataBean.persist(printerCatalog);
    }
    catch(Exception ex)
    {
      String errMsg = "Error deleting Printer Catalog: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }
  }


  private void savePrinterCatalog (PrinterCatalog printerCatalog)
  {
    PrinterCatalogDataBean printerCatalogDataBean = new PrinterCatalogDataBean();

    // Printer Instructions
    PrinterInstructionsDataBean printerInstructionsDataBean = new PrinterInstructionsDataBean();
    printerInstructionsDataBean.link(printerCatalogDataBean);

    // Printer Installers
    PrinterInstallersDataBean printerInstallersDataBean = new PrinterInstallersDataBean();
    printerInstallersDataBean.link(printerCatalogDataBean);

    // A locationKey of -1 clears the location to null, and a missing parameter leaves the current
    // value; a non-numeric value makes Integer.valueOf throw NumberFormatException out of this
    // method.
    if(getWebRequestData().hasParameter("locationKey"))
    {
      Integer locationKey =
       Integer.valueOf(getWebRequestData().getParameter("locationKey"));
      if(locationKey == -1)
        printerCatalog.setLocationKey(null);
      else
        printerCatalog.setLocationKey(locationKey);
    }

    // Set the fields
    printerCatalog.setComment(getWebRequestData().getParameter("comment"));
    printerCatalog.setModel(getWebRequestData().getParameter("model"));

    // Same sentinel rule as locationKey: -1 clears the resource links key, absence keeps it.
    if(getWebRequestData().hasParameter("resourceLinksKey"))
    {
      Integer resourceLinkssKey =
       Integer.valueOf(getWebRequestData().getParameter("resourceLinksKey"));
      if(resourceLinkssKey == -1)
        printerCatalog.setResourceLinksKey(null);
      else
        printerCatalog.setResourceLinksKey(resourceLinkssKey);
    }

    // Save the printer catalog item
    try
    {
      // The persisted result replaces the local object, so the bridge rows below take their
      // catalog key from the saved entry.
      printerCatalog = printerCatalogDataBean.persist(printerCatalog);
    }
    catch(Exception ex)
    {
      String errMsg = "Error saving Printer Catalog: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }

    // The Instructions
    List<String> instructionKeys = new ArrayList<String>();
    // With no instructions parameter the list stays empty, so every existing instruction row for
    // the entry is marked deleted below.
    if(getWebRequestData().hasParameter("instructions"))
      instructionKeys = Arrays.asList(getWebRequestData().getParameterArray("instructions"));

    try
    {
      // Get the saved Printer Instructions
      List<PrinterInstructions> printerInstructionsList =
          new PrinterInstructionsDataBean().getPrinterInstructions(printerCatalog.getKey());
      List<PrinterInstructions> printerInstructionsToBePersisted = new ArrayList<PrinterInstructions>();

      // Check if some are to be deleted
      for(PrinterInstructions printerInstructions : printerInstructionsList)
      {
        // Keys are compared as decimal strings, so a row with instructions key 12 survives only if
        // "12" is among the submitted values.
        if(!instructionKeys.contains(String.valueOf(printerInstructions.getInstructionsKey())))
        {
          printerInstructions.setDeleted(true);
          printerInstructionsToBePersisted.add(printerInstructions);
        }
      }

      // Check if some are to be added
      for(String instructionsKeyStr : instructionKeys)
      {
        // A non-numeric key throws here and jumps to the catch, so the persist loop never runs and
        // no instruction change is saved.
        int instructionsKey = Integer.parseInt(instructionsKeyStr);
        // Attempt to find existing bridge entity
        boolean instructionsFound = false;
        // The search covers only the rows loaded before any change, so submitting the same new key
        // twice adds two new rows.
        for(PrinterInstructions printerInstructions : printerInstructionsList)
        {
          if(printerInstructions.getInstructionsKey() == instructionsKey)
            instructionsFound = true;
        }
        if(!instructionsFound)
        {
          // Create a new entity
          PrinterInstructions printerInstructions = new PrinterInstructions();
          printerInstructions.setInstructionsKey(instructionsKey);
          printerInstructions.setPrinterCatalogKey(printerCatalog.getKey());

          // Deletions and additions are only collected here; all of them are persisted together
          // after both passes finish.
          printerInstructionsToBePersisted.add(printerInstructions);
        }
      }

      // Save the persistence leaf nodes
      for(PrinterInstructions printerInstructions : printerInstructionsToBePersisted)
        printerInstructionsDataBean.persist(printerInstructions);
    }
    catch(Exception ex)
    {
      String errMsg = "Error saving Printer Instructions: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }

    // The Printer Installers
    List<String> installerKeys = new ArrayList<String>();
    // Installers follow the same rules as instructions, read from the printerInstaller parameter
    // array.
    if(getWebRequestData().hasParameter("printerInstaller"))
      installerKeys = Arrays.asList(getWebRequestData().getParameterArray("printerInstaller"));

    try
    {
      // Get the saved Printer Installers
      List<PrinterInstallers> printerInstallersList =
          new PrinterInstallersDataBean().getPrinterInstallersByCatalogKey(printerCatalog.getKey());
      List<PrinterInstallers> printerInstallersToBePersisted = new ArrayList<PrinterInstallers>();

      // Check if some are to be deleted
      for(PrinterInstallers printerInstallers : printerInstallersList)
      {
        // As with instructions, an existing installer row is kept only if its key appears as an
        // exact decimal string.
        if(!installerKeys.contains(String.valueOf(printerInstallers.getPrinterInstallerKey())))
        {
          printerInstallers.setDeleted(true);
          printerInstallersToBePersisted.add(printerInstallers);
        }
      }

      // Check if some are to be added
      for(String installerKeyStr : installerKeys)
      {
        // A non-numeric installer key skips the whole installer persist loop through the catch
        // below.
        int installerKey = Integer.parseInt(installerKeyStr);
        // Attempt to find existing bridge entity
        boolean installerFound = false;
        for(PrinterInstallers printerInstallers : printerInstallersList)
        {
          if(printerInstallers.getPrinterInstallerKey() == installerKey)
            installerFound = true;
        }
        if(!installerFound)
        {
          // Create a new entity
          PrinterInstallers printerInstallers = new PrinterInstallers();
          printerInstallers.setPrinterInstallerKey(installerKey);
          printerInstallers.setPrinterCatalogKey(printerCatalog.getKey());

          printerInstallersToBePersisted.add(printerInstallers);
        }
      }

      // Save the persistence leaf nodes
      for(PrinterInstallers printerInstallers : printerInstallersToBePersisted)
        printerInstallersDataBean.persist(printerInstallers);
    }
    catch(Exception ex)
    {
      String errMsg = "Error saving Printer Installers: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }
  }


  /**
   * Saves the items
   */
  @Override
  @SuppressWarnings("unchecked")
  public Dispatchable execute ()
  {
    // A null entry after loading means a new entry is created from the queue parameters.
    PrinterCatalog printerCatalog = null;

    try
    {
      // A failed lookup is reported and then handled the same way as a null result, by creating a
      // new entry.
      printerCatalog = loadPrinterCatalogFromKey(getWebRequestData());
    }
    catch(Exception ex)
    {
      String errMsg = "Error retrieving Printer Catalog: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }
    if(printerCatalog == null)
    {
      // Create a new object
      printerCatalog = new PrinterCatalog();
      // New entries need numeric printServerKey and queueNo parameters; Integer.parseInt throws
      // otherwise, and nothing here catches it.
      printerCatalog.setPrintServerKey(Integer.parseInt(getWebRequestData().getParameter("printServerKey")));
      printerCatalog.setQueueNo(Integer.parseInt(getWebRequestData().getParameter("queueNo")));
    }

    // Delete goes straight back to the list; a save goes to resource link editing only when
    // editResourceLinks was pressed.
    if(DeleteButtonTag.isPressed(getWebRequestData()))
      deletePrinterCatalog(printerCatalog);
    else
    {
      savePrinterCatalog(printerCatalog);

      // Check if the 'Edit Resource Links' button was pressed
      if(ButtonTag.isPressed(getWebRequestData(), "editResourceLinks"))
        return getDispatchable(ResourceLinksEditAction.class);
    }


    // Return to the list view
    return getDispatchable(PrinterCatalogListAction.class);
  }
}
