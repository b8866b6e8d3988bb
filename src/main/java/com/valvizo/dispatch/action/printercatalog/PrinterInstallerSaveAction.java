/*
 * Handles posts from the installer form: deletes, creates or updates a printer installer, and for
 * zip driver bundles writes the uploaded file into the print driver directory under the
 * installer's name. execute loads the installer when printerInstallerKey is given and then either
 * marks it deleted or passes it to savePrinterInstaller. That method creates a new installer,
 * optionally linked to a catalog entry, when none was loaded, and updates fields otherwise. After
 * a successful save the installer key is written back into the request parameters so that
 * PrinterInstallerEditAction, the default destination, reloads the same installer.
 */
package com.valvizo.dispatch.action.printercatalog;

import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.databean.PrinterInstallerDataBean;
import com.valvizo.databean.PrinterInstallersDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.types.DriverInstallType;
import com.valvizo.util.FileUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrinterInstaller;
import com.valvizo.value.PrinterInstallers;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;

import java.io.File;
import java.io.FileOutputStream;

public class PrinterInstallerSaveAction extends PrinterCatalogBaseAction
{
  @Override
  protected ACLCode getACLCode ()
  {
    return ACLCode.PRINTER_CATALOG;
  }


  @Override
  public boolean authorize ()
  {
    return performStandardSaveAuthorization();
  }


  @Override
  public boolean validate ()
  {
    WebRequestData webRequestData = getWebRequestData();

    Validator v = new Validator();

    // Only the saveAndEditInstaller button triggers checks; every other post validates as true.
    if(ButtonTag.isPressed(getWebRequestData(), "saveAndEditInstaller"))
    {
      // The legality check below runs only on a non-empty name, because this required check
      // already reports an empty one.
      v.checkRequired(webRequestData.getParameter("name"), "Name is a required field.");

      // The name is used as a file name, so it must be legal
      if(webRequestData.getParameter("name").length() > 0)
      {
        v.check(FileUtil.isFilenameLegal(webRequestData.getParameter("name")),
                "Name contains invalid characters");
      }

      // A zip driver bundle install needs a driver bundle file to import
      if (getWebRequestData().hasParameter("driverInstallType") &&
              getWebRequestData().getParameter("driverInstallType").equals(String.valueOf(DriverInstallType.UsingZipDriverBundle_1.getId())))
      {
        // The upload must arrive under the zipDriverBundlePath field, the same field the save step
        // reads the bytes from.
        v.check(getWebRequestData().hasFiles() && (
                        getWebRequestData().getFileNames().containsKey("zipDriverBundlePath")),
                "A file to import must be given."
        );
      }

      return checkValidator(v);
    }

    return true;
  }


  @Override
  public Dispatchable execute ()
  {
    PrinterInstaller printerInstaller = null;

    // The same data bean instance is used to load, delete and save, and is passed on to
    // savePrinterInstaller.
    PrinterInstallerDataBean printerInstallerDataBean = new PrinterInstallerDataBean();

    // Default dispatch
    Dispatchable destination = getDispatchable(PrinterInstallerEditAction.class);

    try
    {
      // With no key the installer stays null and a new one is created; a failed load also leaves
      // it null, so a new installer is created instead of updating the old one.
      if(getWebRequestData().hasParameter("printerInstallerKey"))
      {
        printerInstaller = printerInstallerDataBean.getPrinterInstallerByKey(Integer.parseInt(
         getWebRequestData().getParameter("printerInstallerKey")));
      }
    }
    catch(Exception ex)
    {
      String errMsg = "Error retrieving Printer Installer: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }


    // Check if the delete button has been pressed
    if(DeleteButtonTag.isPressed(getWebRequestData()))
    { // Mark the printer installer as deleted
      // Delete with no loaded installer returns the default view, since printerInstaller is then null.
      if(printerInstaller == null)
        return destination;
      // Only the deleted flag changes; on success the user goes to the list, and on failure the
      // edit destination is kept.
      printerInstaller.setDeleted(true);

      try
      {
        printerInstaller = printerInstallerDataBean.persist(printerInstaller);

        // Redirect back to list
        destination = getDispatchable(PrinterInstallersListAction.class);
      }
      catch(Exception ex)
      {
        String errMsg = "Error deleting Printer Installer: " + ex.getMessage();
        getActionMessage().addToNegativeContent(errMsg, ex);
      }
    }
    else // Save the updated details
      destination = savePrinterInstaller(printerInstaller, printerInstallerDataBean, destination);

    // Return the dispatchable
    return destination;
  }


  /**
   * Returns the given destination unchanged when persisting fails, and the edit action with the
   * installer key set when it succeeds.
   */
  @SuppressWarnings("unchecked")
  private Dispatchable savePrinterInstaller (PrinterInstaller printerInstaller,
          PrinterInstallerDataBean printerInstallerDataBean, Dispatchable destination)
  {
    // For new printer installer items
    if(printerInstaller == null) // New installer added
    {
      PrinterCatalogDataBean printerCatalogDataBean = new PrinterCatalogDataBean();

      // Printer Installers
      PrinterInstallersDataBean printerInstallersDataBean = new PrinterInstallersDataBean();
      printerInstallersDataBean.link(printerCatalogDataBean);

      // New installer
      printerInstaller = new PrinterInstaller();
      printerInstaller.setName(getWebRequestData().getParameter("name")); // Name of installer entered
      // opSysKey is parsed outside the try, so a non-numeric value throws out of the action.
      printerInstaller.setOperatingSys(Integer.parseInt(getWebRequestData().getParameter("opSysKey"))); // The Operating system id for the selected printer model
      printerInstaller.setArchitecture(getWebRequestData().getParameter("architectKey")); // The architecture for the selected printer model

      try
      {
        // The installer is persisted before the bridge row is built, so its key exists for
        // setPrinterInstallerKey.
        printerInstaller = printerInstallerDataBean.persist(printerInstaller);

        // Attach to the printer catalog
        if(getWebRequestData().hasParameter("printerCatalogKey") && !getWebRequestData().getParameter("printerCatalogKey").equals("-1"))
        {
          // A printerCatalogKey of "-1" means no catalog entry is linked.
          PrinterInstallers printerInstallers = new PrinterInstallers();
          printerInstallers.setPrinterInstallerKey(printerInstaller.getKey());
          printerInstallers.setPrinterCatalogKey(Integer.parseInt(
           getWebRequestData().getParameter("printerCatalogKey")));

          printerInstallersDataBean.persist(printerInstallers);
        }

        // Refresh current page
        destination = getDispatchable(PrinterInstallerEditAction.class);

        // Set the selected installer key
        getWebRequestData().setParameter("printerInstallerKey", String.valueOf(printerInstaller.getKey()));
      }
      catch(Exception ex)
      {
        String errMsg = "Error saving Printer Installer: " + ex.getMessage();
        getActionMessage().addToNegativeContent(errMsg, ex);
      }
    }
    else // For printer installers that have previously been saved
    {
      // Set the fields
      printerInstaller.setName(getWebRequestData().getParameter("name"));
      // Only the presence of setAsDefault sets the flag; its value is never read.
      printerInstaller.setSetAsDefault(getWebRequestData().hasParameter("setAsDefault"));
      printerInstaller.setPrinterPortType(getWebRequestData().getParameter("printerPortType"));

      // Check driver install type
      DriverInstallType driverInstallerType = DriverInstallType.getById(
               Integer.valueOf(getWebRequestData().getParameter("driverInstallType")));
      // driverInstallType must be present and numeric, because Integer.valueOf throws on anything
      // else.
      printerInstaller.setDriverInstallType(driverInstallerType.getId());
      // All three zip bundle types share the same upload and file name handling.
      if (driverInstallerType.equals(DriverInstallType.UsingZipDriverBundle_1) ||
         driverInstallerType.equals(DriverInstallType.UsingZipDriverBundle_2) ||
         driverInstallerType.equals(DriverInstallType.UsingZipDriverBundle_3))
      {
        // Check if new zip bundle is being imported
        if(getWebRequestData().hasFiles())
        {
          // The bundle is written under the installer name, so that is the stored bundle path.
          printerInstaller.setDriverBundlePath(getWebRequestData().getParameter("name"));

          try
          {
            // Write the file to the given location
            File printDrivers = new File(SystemProperties.getPrintDriverDirectory(), getWebRequestData().getParameter("name"));
            // Both paths are made canonical, which resolves "." and ".." segments, so a name such
            // as "../cfg" ends up outside the directory and is rejected, as is a name that
            // resolves to the directory itself; the exception lands in the catch below, and the
            // installer is still persisted afterwards.
            File printDriverDirectory = new File(SystemProperties.getPrintDriverDirectory(), ".").getCanonicalFile();
            File printDriverFile = printDrivers.getCanonicalFile();
            if(printDriverFile.equals(printDriverDirectory) ||
               !printDriverFile.toPath().startsWith(printDriverDirectory.toPath()))
              throw new IllegalArgumentException("Name must refer to a file in the print driver directory");
            // The directory is created if needed before the file is opened for writing.
            printDriverDirectory.mkdirs();
            byte[] fileContents = getWebRequestData().getFileContentsAsBytes("zipDriverBundlePath");
            // FileOutputStream truncates any existing file, so a bundle with the same name is
            // replaced.
            FileOutputStream fos = new FileOutputStream(printDrivers);
            fos.write(fileContents);
            fos.close();
          }
          catch(Exception ex)
          {
            String errMsg = "Error loading file: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
          }
        }

        // The inf and PPD names are taken even when no new bundle was uploaded, so they can change
        // on their own.
        if(getWebRequestData().hasParameter("zipInfFilename"))
          printerInstaller.setInfFilename(getWebRequestData().getParameter("zipInfFilename"));
        // zipPPDFilename is set here, but a ppdFilename parameter applied after this block
        // overrides it.
        if(getWebRequestData().hasParameter("zipPPDFilename"))
          printerInstaller.setPpdFilename(getWebRequestData().getParameter("zipPPDFilename"));
      }
      else if (driverInstallerType.equals(DriverInstallType.UsingNetworkDriverBundle))
      {
        // A network bundle stores the submitted path directly and writes no file.
        if(getWebRequestData().hasParameter("netDriverBundlePath"))
          printerInstaller.setDriverBundlePath(getWebRequestData().getParameter("netDriverBundlePath"));
        if(getWebRequestData().hasParameter("netInfFilename"))
          printerInstaller.setInfFilename(getWebRequestData().getParameter("netInfFilename"));
      }

      // PPD filename
      if(getWebRequestData().hasParameter("ppdFilename"))
        printerInstaller.setPpdFilename(getWebRequestData().getParameter("ppdFilename"));

      try
      {
        // On success the edit page is reloaded for this installer through the key set below.
        printerInstaller = printerInstallerDataBean.persist(printerInstaller);

        // Refresh current page
        destination = getDispatchable(PrinterInstallerEditAction.class);

        // Set the selected installer key
        getWebRequestData().setParameter("printerInstallerKey", String.valueOf(printerInstaller.getKey()));
      }
      catch(Exception ex)
      {
        String errMsg = "Error saving Printer Installer: " + ex.getMessage();
        getActionMessage().addToNegativeContent(errMsg, ex);
      }
    }

    return destination;
  }
}
