package com.valvizo.printer.win32;

import com.valvizo.archive.ArchivedJobReferenceData;
import com.valvizo.extended.PrintJobRedirectData;
import com.valvizo.extended.ServerQueue;
import com.valvizo.printer.IPrinter;
import com.valvizo.printer.IPrinterInfo2;
import com.valvizo.queue.JobState;
import com.valvizo.service.AgentService;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.util.XmlUtils;
import com.valvizo.value.PrintJob;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Memory model for a Win32 printer.
 *
 */
public class Printer implements IPrinter {

  private static final Logger log = LoggerFactory.getLogger(Printer.class);
  private long lPrinterHandle = 0;
  private boolean bReverseDNS = true;


  /**
   * Shared by every instance and reassigned by each constructor call; getFirstSpoolFile relies on
   * at least one Printer having been constructed.
   */
  private static NumberFormat spoolformat;


  public Printer() {
    spoolformat = NumberFormat.getIntegerInstance();
    // Pads job ids to five digits, so job 42 maps to "00042.spl"; ids of six or more digits are
    // written in full.
    spoolformat.setMinimumIntegerDigits(5);
    spoolformat.setGroupingUsed(false);
  }


  /**
   * Return the printer's handle
   * @return A long integer containing the printer's handle as received from Windows
   */
  @Override
  public long getHandle() {
    return lPrinterHandle;
  }


  /**
   * Sets whether a reverse DNS lookup is requested from the spooler when
   * job details are fetched through getJob.
   *
   * @param bReverseDNS A boolean representing whether to attempt a reverse DNS lookup on the
   * printing IP address.
   */
  @Override
  public void setReverseDNS(boolean bReverseDNS) {
    this.bReverseDNS = bReverseDNS;
  }


  /**
   * Return the current setting of the reverse DNS method to be used on new jobs.
   * @return A boolean, true if a reverse DNS lookup is requested for jobs.
   * @see setReverseDNS
   */
  @Override
  public boolean getReverseDNS() {
    return bReverseDNS;
  }


  /**
   * Gets all spool files for specified print job based on the printer's
   * spool directory information.
   * @param jobid Printer specific job ID.
   * @return An array of all spool files for the specified job
   * or null if the printer could not provide this information.
   */
  @Override
  public File[] getSpoolFiles(int jobid) {
    File spoolFile = getFirstSpoolFile(jobid);
    if (spoolFile == null)
      return null;
    else
      return new File[] { spoolFile };
  }


  /**
   * Fetches the spool file of the print job based on the printer's
   * spool directory information.
   * @param jobid Print server spool file number.
   * @return A file representing the print job's spool file.
   */
  @Override
  public File getFirstSpoolFile(int jobid) {
    // Calls getInfo, so the handle must be open; a null result from getInfo ends in a
    // NullPointerException here.
    return (new File(getInfo().getSpoolDirectory(), spoolformat.format(jobid) + ".spl"));
  }


  /**
   * Create and fills an array of PrinterInfo2 objects for the available printers.
   * @return An array of PrinterInfo2 objects with populated data.
   */
  public static PrinterInfo2[] getPrinterList() {

    // With a cluster hostname set, printers are listed from that server in UNC form, e.g.
    // "\\node1"; otherwise the local spooler is asked.
    String printServerName = null;
    if (!StrUtil.isEmpty(SystemProperties.getInstance().getNodeClusterHostname()))
      printServerName = "\\\\" + SystemProperties.getInstance().getNodeClusterHostname();

    try {
      String xmlPrintersList = Win32Spooler.EnumPrinters(printServerName);
      Document doc = XmlUtils.loadXMLString(xmlPrintersList);
      NodeList children = doc.getDocumentElement().getElementsByTagName("Printer");
      PrinterInfo2[] aPrinters = new PrinterInfo2[children.getLength()];

      for (int i = 0; i < children.getLength(); i++) {
        PrinterInfo2 pi2 = new PrinterInfo2();
        pi2.setXMLNode(children.item(i));
        aPrinters[i] = pi2;
      }
      return aPrinters;


    } catch (Throwable ex) {

      log.error("Error getting printer list for " + (printServerName == null ? "local server" : printServerName)
              + ": " + ex.toString(), ex);
      if (ex instanceof UnsatisfiedLinkError)
        log.error("Could not load " + System.mapLibraryName("Agent") + " - check your files and startup settings.");
      return null;
    }
  }


  /**
   * Open a printer handle based on a printer's share name. The operation is forwarded
   * to the native library. When a cluster hostname is configured, the name is
   * prefixed with that server.
   * 
   * @param PrinterName Name of the printer to open.
   */
  @Override
  public void open(String PrinterName) {

    // One Printer holds at most one handle; opening twice without close would leak the first
    // native handle.
    if (lPrinterHandle != 0) {
      throw new IllegalStateException("Printer handle is already open.");
    }

    String printServerName = null;
    if (!StrUtil.isEmpty(SystemProperties.getInstance().getNodeClusterHostname()))
      printServerName = "\\\\" + SystemProperties.getInstance().getNodeClusterHostname();

    // A name such as "Lab1" becomes "\\node1\Lab1" when a cluster hostname is configured.
    if (printServerName != null)
      PrinterName = printServerName + '\\' + PrinterName;
    lPrinterHandle = Win32Spooler.OpenPrinter(PrinterName);
  }


  /**
   * Close an opened printer handle.
   * This method must be executed on all open handles when they are no longer needed
   * (same as a file I/O handle). The handle is no longer valid once this function has been
   * executed.
   */
  @Override
  public void close() {

    if (lPrinterHandle == 0) {
      throw new IllegalStateException("Printer handle is already closed.");
    }

    Win32Spooler.ClosePrinter(lPrinterHandle);
    // Reset to zero so isOpen, getInfo and the job methods see the closed state.
    lPrinterHandle = 0;
  }


  @Override
  public boolean isOpen() {
    return lPrinterHandle != 0;
  }


  /** Populate a PrinterInfo2 object with details of the current Printer handle.
   * @return A PrinterInfo2 object populated with the spooler's printer information,
   * or null if it could not be parsed.
   */
  @Override
  public IPrinterInfo2 getInfo() {

    if (lPrinterHandle == 0) {
      throw new IllegalStateException("No print handle available.");
    }

    try {
      Document doc = XmlUtils.loadXMLString(Win32Spooler.GetPrinter(lPrinterHandle));
      PrinterInfo2 PrinterInfo = new PrinterInfo2();
      PrinterInfo.setXMLNode(doc.getDocumentElement());
      return PrinterInfo;

    } catch (SAXException ex) {
      log.error("Error in getInfo: " + ex.toString(), ex);
      return null;
    } catch (IOException ex) {
      log.error("Error in getInfo: " + ex.toString(), ex);
      return null;
    }

  }


  /**
   * Pause printing operations on the current printer handle.
   */
  @Override
  public void pause() {
    // Unlike most job methods, pause, resume, purge, getJobList, setJobAttributes and positionJob
    // pass the handle to the native layer without checking that it is open.
    Win32Spooler.PausePrinter(lPrinterHandle);
  }


  /**
   * Resume spooling operations on the current printer handle.
   */
  @Override
  public void resume() {
    Win32Spooler.ResumePrinter(lPrinterHandle);
  }


  /**
   * Purge the current print queue of all jobs.
   */
  @Override
  public void purge() {
    Win32Spooler.PurgePrinter(lPrinterHandle);
  }


  /**
   * Creates an array containing every job in the printer's queue.
   * @return An array of JobInfo2 objects representing every job in the print queue.
   */
  @Override
  public JobInfo2[] getJobList() {

    try {
      Document doc = XmlUtils.loadXMLString(Win32Spooler.EnumJobs(lPrinterHandle));
      NodeList children = doc.getDocumentElement().getElementsByTagName("PrintJob");
      JobInfo2[] aJobs = new JobInfo2[children.getLength()];

      for (int i = 0; i < children.getLength(); i++) {
        JobInfo2 ji2 = new JobInfo2();
        ji2.populateFromXML(children.item(i));
        aJobs[i] = ji2;
      }
      return aJobs;

    } catch (SAXException ex) {
      log.error("Error in getJobList: " + ex.toString(), ex);
      return null;
    } catch (IOException ex) {
      log.error("Error in getJobList: " + ex.toString(), ex);
      return null;
    }
  }


  /**
   * Fetch a JobInfo2 object detailing the requested job based on current printer handle.
   * @param jobNo Job number to return a JobInfo2 object for.
   * @return A populated JobInfo2 object, or null if the job could not be fetched.
   */
  @Override
  public JobInfo2 getJob(final long jobNo) {

    if (lPrinterHandle == 0) {
      throw new IllegalStateException("No print handle available.");
    }

    String jobXml;
    try {
      // Any runtime failure from the native call, like a null reply, is reported to the caller
      // only as a null result, without logging.
      jobXml = Win32Spooler.GetJob(lPrinterHandle, jobNo, bReverseDNS, true);
      if (jobXml == null)
        return null;
    } catch (RuntimeException ex) {
      return null;
    }

    try {
      Document doc = XmlUtils.loadXMLString(jobXml);
      JobInfo2 JobInfo = new JobInfo2();
      JobInfo.populateFromXML(doc.getDocumentElement());
      return JobInfo;

    } catch (SAXException ex) {
      log.error("Error in getJob: " + ex.toString(), ex);
      return null;
    } catch (IOException ex) {
      log.error("Error in getJob: " + ex.toString(), ex);
      return null;
    }

  }


  /**
   * Pause printing of a specific Job.
   * @param jobNo Job number to pause
   */
  @Override
  public void pauseJob(final long jobNo) {
    if (lPrinterHandle == 0) {
      throw new IllegalStateException("No print handle available.");
    }

    Win32Spooler.PauseJob(lPrinterHandle, jobNo);
  }


  /**
   * Resume printing of a specific Job.
   * @param jobNo Job id to resume
   */
  @Override
  public void resumeJob(final long jobNo) {
    if (lPrinterHandle == 0) {
      throw new IllegalStateException("No print handle available.");
    }

    // A failed resume is only logged, not propagated.
    try {
      Win32Spooler.ResumeJob(lPrinterHandle, jobNo);
    } catch (RuntimeException e) {
      log.warn("Attempt to resume job " + jobNo + " failed: " + e.getMessage());
    }
  }


  /**
   * Cancel printing of a specific Job based on current open printer handle.
   * @param jobNo Job number to cancel.
   */
  @Override
  public void cancelJob(final long jobNo) {
    if (lPrinterHandle == 0) {
      throw new IllegalStateException("No print handle available.");
    }
    // A failed cancel is only logged, not propagated.
    try {
      Win32Spooler.CancelJob(lPrinterHandle, jobNo);
    } catch (RuntimeException e) {
      log.warn("Attempt to cancel job " + jobNo + " failed: " + e.getMessage());
    }
  }


  /**
   * Change modifiable parameters of a specified job
   * @param jobNo The job number on which to perform the operation
   * @param newMachineName New hostname of the machine that created the print job (text string)
   * @param newUserName New username under which the print job was created (text string)
   * @param newTitle New title of the print job (text string)
   * @param newPages New amount of pages the job contains
   */
  public void setJobAttributes(final long jobNo, final String newMachineName, final String newUserName, final String newTitle, final int newPages) {
    Win32Spooler.SetJobAttributes(lPrinterHandle, jobNo, newMachineName, newUserName, newTitle, newPages);
  }


  /**
   * Re-position a print job in the queue
   * @param jobNo The job number to perform the operation on
   * @param newPosition The new position of the job in the queue
   */
  @Override
  public void positionJob(final long jobNo, final long newPosition) {
    Win32Spooler.PositionJob(lPrinterHandle, jobNo, newPosition);
  }


  /**
   * Add a new print job to the current open printer handle
   * @return An AddJobInfo object containing details of the new file ready for printing
   * @see AddJobInfo
   */
  public AddJobInfo addJob() {

    if (lPrinterHandle == 0) {
      throw new IllegalStateException("No print handle available.");
    }

    String retval = Win32Spooler.AddJob(lPrinterHandle);
    // The native reply has the form "<jobId>:<spoolPath>", e.g. "17:C:\spool\00017.spl"; only the
    // first colon splits it, so the path may contain further colons.
    int pos = retval.indexOf(':');

    if (pos == -1)
      throw new RuntimeException("Unexpected return value");

    try {
      long jobNo = Long.parseLong(retval.substring(0, pos));
      String path = retval.substring(pos + 1);
      return new AddJobInfo(jobNo, path);
    } catch (NumberFormatException ex) {
      throw new IllegalArgumentException("Invalid return value from AddJob()");
    }
  }


  /**
   * Allow the current print job associated with the open printer handle to be sent to spooler.
   * @param jobNo Job number to schedule.
   */
  @Override
  public void scheduleJob(final long jobNo) {
    if (lPrinterHandle == 0) {
      throw new IllegalStateException("No print handle available.");
    }

    Win32Spooler.ScheduleJob(lPrinterHandle, jobNo);
  }
  
  
  /**
   * Add a spool file (containing print/job data) to a print queue as a new job.
   *
   * @param targetQueueNo    Print queue to add the job to
   * @param spoolFileBytes   Spooler file for the new job
   * @return The system's job number of the new job (-1 for any error)
   */  
  @Override
  public int addSpoolFile(final int targetQueueNo, final byte[] spoolFileBytes) {
    
    int newJobNumber = -1;
    try {    
      String queueNameTarget = AgentService.getInstance().getPrintQueue(targetQueueNo).getQueueName();
      // Opens this instance's handle on the target queue; every later call in the method works on
      // that handle, and close is attempted on every path.
      open(queueNameTarget);

      FileOutputStream out = null;
      AddJobInfo jobTarget = null;
      File fileTarget = null;
      
      try {   
        // Add new job in the target queue
        jobTarget = addJob();
        // The job id is narrowed to int for the spool file name and the returned number.
        fileTarget = getFirstSpoolFile((int)(jobTarget.jobId));
        out = new FileOutputStream(fileTarget);

        // write data from byte array into target spool file
        out.write(spoolFileBytes);
        out.flush();
        out.close();

        newJobNumber = (int) jobTarget.jobId;
        
        // Schedule the new job
        scheduleJob(jobTarget.jobId);                  
    
      } catch (Exception ex) {
        // On failure the partial spool file is removed, but the job is still scheduled so it does
        // not stay held in the queue.
        newJobNumber = -1;
        
        if (out != null) {
          out.flush();
          out.close();
          if (fileTarget != null && fileTarget.exists())
            fileTarget.delete();
        }                

        // Runs after a failed write; a second exception here reaches the outer catch, which closes
        // the handle.
        if (jobTarget != null)
          scheduleJob(jobTarget.jobId);
      }
      
      close();
      
    } catch (Exception e) {
      log.error("Error in adding a spool file: " + e.toString(), e);
      try {
        if (isOpen())
          close();
      } catch (Exception e1) { }
      newJobNumber = -1;
    }
    
    return newJobNumber;
  }  


  /**
   * Creates a new job, copies spool files and properties for a print job to the target queue.
   * Returns the new job number.
   *
   * @param origPrintJob     Original print job
   * @param recharge         Whether the job is to be recharged
   * @param targetQueueNo    Print queue to add the job to
   * @param sourceFiles      Spooler files for the job
   * @return The system's job number of the new job (-1 for any error)
   */
  @Override
  public int addSpoolFilesToQueue(final PrintJob origPrintJob, boolean recharge, final int targetQueueNo, final File[] sourceFiles) {

    int newjobno = -1;

    try {
      // A Windows job has a single .spl file, so only sourceFiles[0] is copied; an empty array
      // ends in the outer catch with -1.
      if (sourceFiles.length > 1)
	      throw new Exception("Multiple spool files are not supported on a Windows machine!");
      
      String queueNameTarget = AgentService.getInstance().getPrintQueue(targetQueueNo).getQueueName();
      open(queueNameTarget);

      FileInputStream in = null;
      FileOutputStream out = null;
      AddJobInfo jobTarget = null;
      File fileTarget = null;
      try {
        in = new FileInputStream(sourceFiles[0]);

        // Add new job in the target queue
        jobTarget = addJob();
        fileTarget = getFirstSpoolFile((int)(jobTarget.jobId));
        out = new FileOutputStream(fileTarget);

        // copy data from locally saved spool file to the newly created spool file
        byte[] buffer = new byte[8192];
        int bytesread;
        while ((bytesread = in.read(buffer)) != -1) {
          out.write(buffer, 0, bytesread);
        }
        out.flush();
        out.close();
        in.close();

        // Write Archived job reference info to server
        newjobno = (int) (jobTarget.jobId);
        // The new job is linked to the original job's key, number and queue before it is
        // scheduled.
        ArchivedJobReferenceData data = new ArchivedJobReferenceData(origPrintJob.getKey(), origPrintJob.getJobNo(), origPrintJob.getQueueNo());
        // the original amount paid is only kept when the job is not recharged
        if (!recharge) {
          data.setOriginalAmountPaid(origPrintJob.getAmountPaid());
        }
        AgentService.getInstance().setJobRequeue(targetQueueNo, newjobno, data);

        // Set PrintJob info (machine name, username, title)
        setJobAttributes(jobTarget.jobId, origPrintJob.getMachineName(), origPrintJob.getDisplayUserName(), origPrintJob.getDocumentTitle(), origPrintJob.getPages());

        // Schedule the requeue job
        scheduleJob(jobTarget.jobId);

      } catch (Exception ex) {
        newjobno = -1;

        if (out != null) {
          out.flush();
          out.close();
          if (fileTarget != null && fileTarget.exists())
            fileTarget.delete();
        }
        if (in != null) {
          in.close();
        }

        if (jobTarget != null)
        	
        	scheduleJob(jobTarget.jobId);
      }
      
      close();
      
    } catch (Exception e) {
    	
      log.error("Error in requeue from archive: " + e.toString(), e);
      newjobno = -1;
      try { if (isOpen()) close(); } catch (Exception e1) { }
    }
    
    return newjobno;
  }


  /**
   * Redirect a print job to another queue.
   *
   * @param printJob source from where the job needs to be redirected
   * @param targetQueue queue to where the job needs to be redirected
   * @return The system's job number of the new job (-1 for any error, -10 if the source
   * spool file does not exist)
   */
  @Override
  public int redirectJob(final PrintJob printJob, final ServerQueue targetQueue, final IPrinter targetPrinter, final AgentService service, final boolean release) {

    // Spool files are read and written through this printer's spool directory, while the new job
    // is added through targetPrinter.
    int newjobno = -1;

    try {
      targetPrinter.open(targetQueue.getQueueName());

      File fileSource = getFirstSpoolFile(printJob.getJobNo());
      FileInputStream in = null;
      FileOutputStream out = null;
      AddJobInfo jobTarget = null;
      File fileTarget = null;
      try {
        if (fileSource.exists()) {
          in = new FileInputStream(fileSource);

          // Add new job in the target queue
          jobTarget = ((Printer) targetPrinter).addJob();
          fileTarget = getFirstSpoolFile((int) (jobTarget.jobId));
          out = new FileOutputStream(fileTarget);

          // Set redirect proxy info on original and target queues
          if (release) {
            service.setJobRedirectAndRelease(printJob.getQueueNo(), printJob.getJobNo(), true);
            service.setJobRedirectAndRelease(targetQueue.getQueueNo(), (int) (jobTarget.jobId), true);
          } else {
            service.setJobRedirect(printJob.getQueueNo(), printJob.getJobNo(), true);
            service.setJobRedirect(targetQueue.getQueueNo(), (int) (jobTarget.jobId), true);
          }

          // copy data from original spool file to the newly created spool file
          byte[] buffer = new byte[8192];
          int bytesread;
          while ((bytesread = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesread);
          }
          out.flush();
          out.close();
          in.close();

          // Set redirect information
          PrintJobRedirectData printJobRedirectData = new PrintJobRedirectData(printJob.getPrintServerKey(),
                                                                               printJob.getQueueNo(),
                                                                               printJob.getJobNo(),
                                                                               targetQueue.getPrintServerKey(),
                                                                               targetQueue.getQueueNo(),
                                                                               (int) (jobTarget.jobId));
          try {
            // One retry only; a second failure falls into the catch below and rolls the redirect
            // back.
            AgentToGTXClientBean.getInstance().redirectCurrentPrintJob(printJobRedirectData);

          } catch (Exception ex) {
            log.error("Network call error while redirecting print job... trying again. Exception was: " + ex.getMessage());
            AgentToGTXClientBean.getInstance().redirectCurrentPrintJob(printJobRedirectData);
          }

          // Set PrintJob info (machine name, username, title) on the target created job
          if (targetPrinter instanceof Printer) {
            ((Printer) targetPrinter).setJobAttributes(jobTarget.jobId, printJob.getMachineName(), printJob.getUserName(), printJob.getDocumentTitle(), printJob.getPages() * printJob.getCopies());
          }

          newjobno = (int) (jobTarget.jobId);
          // Schedule the redirect job
          targetPrinter.scheduleJob(jobTarget.jobId);
          // Cancel the original job
          cancelJob(printJob.getJobNo());
        } else {
          // The finally block still closes the target printer before -10 is returned.
          return -10;
        }
      } catch (Exception e2) {
        log.error("Error in redirectJob: " + e2.toString(), e2);
        if (out != null) {
          out.flush();
          out.close();
          if (fileTarget != null && fileTarget.exists())
            fileTarget.delete();
        }
        if (in != null) {
          in.close();
        }
        // Leave job waiting...
        service.setJobState(printJob.getQueueNo(), printJob.getJobNo(), JobState.Wait);
        if (jobTarget != null) {
          if (release) {
            service.setJobRedirectAndRelease(targetQueue.getQueueNo(), (int) (jobTarget.jobId), false);
          } else {
            service.setJobRedirect(targetQueue.getQueueNo(), (int) (jobTarget.jobId), false);
          }
          service.setJobState(targetQueue.getQueueNo(), (int) (jobTarget.jobId), null);
          // Schedule the redirect job
          targetPrinter.scheduleJob(jobTarget.jobId);
        }
      }
    } catch (Exception e) {
      log.error("Error in redirectJob: " + e.toString(), e);
      newjobno = -1;
    } finally {
      // Runs on every path, including the -10 return; closing an unopened target throws and is
      // only logged.
      try { targetPrinter.close(); } catch (Exception ex) { log.warn("Error closing target printer", ex); }
    }

    return newjobno;
  }
  
}
