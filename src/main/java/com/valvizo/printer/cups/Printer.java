package com.valvizo.printer.cups;

import com.valvizo.agent.ConfigurationManager;
import com.valvizo.archive.ArchivedJobReferenceData;
import com.valvizo.archive.JobArchiveFilesystem;
import com.valvizo.exception.AppException;
import com.valvizo.extended.PrintJobRedirectData;
import com.valvizo.extended.ServerQueue;
import com.valvizo.ipp.CUPSIPPManager;
import com.valvizo.ipp.IPPAttributeSet;
import com.valvizo.ipp.IPPMessage;
import com.valvizo.ipp.IPPValueSet;
import com.valvizo.ipp.type.IPPAttributeTagType;
import com.valvizo.ipp.type.IPPAttributeType;
import com.valvizo.ipp.type.IPPStatusCodeType;
import com.valvizo.printer.IPrinter;
import com.valvizo.printer.IPrinterInfo2;
import com.valvizo.printer.win32.JobInfo2;
import com.valvizo.printer.win32.JobStatus;
import com.valvizo.queue.JobState;
import com.valvizo.service.AgentService;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Printer implements IPrinter {
    private static final Logger log = LoggerFactory.getLogger(Printer.class);

    private static final String ValviZoBackendDevice = "valvizo:";
    /**
     * The 'd' and '-' are literal text and the zeros pad the number to five digits, so job 42
     * formats as "d00042-".
     */
    private static final NumberFormat SpoolFileFormat = new DecimalFormat("d00000-");
    /**
     * Appended to the job prefix to name each document file, so the first file of job 42 is
     * "d00042-001".
     */
    private static final NumberFormat SpoolSuffixFormat = new DecimalFormat("000");

    /**
     * CUPS is reached over IPP and not through a native handle, so every instance reports this
     * same constant.
     */
    private static final long defaultPrinterHandle = 0;
    /**
     * The string used for anonymous jobs
     */
    private static final String UNKNOWN = "Unknown";

    private boolean reverseDNS = false;

    private String printerName = null;

    /**
     * Shared by all instances and keyed by CUPS printer name. It is filled only by getPrinterList,
     * so getInfo returns null for a name until that list has been fetched. Writers lock on the map
     * itself.
     */
    private static final Map<String, CUPSPrinterInfo2> printerInfos = new HashMap<>();

    /**
     * Adds a spool file to this print queue and returns the job number of the
     * spool file.
     * @param targetQueueNo The queue to add the spool files to.
     * @param spoolFileBytes The spool file to print.
     * @return The job number of spool file.
     */
    @Override
    public int addSpoolFile(int targetQueueNo, byte[] spoolFileBytes) {
        // Any exception, error status or missing job ID ends in the fallthrough return of 0, so
        // callers must treat 0 as "not queued".
        try {
            String queueName = AgentService.getInstance().getPrintQueue(targetQueueNo).getQueueName();
            CUPSIPPManager cupsIPPManager = new CUPSIPPManager(AgentService.getInstance().getPrintServer());
            IPPMessage response = cupsIPPManager.printJob(queueName, "Print Job", "ValviZo", spoolFileBytes);

            if (response.getStatusCode().isSuccessful()) {
                List<IPPAttributeSet> attributeSets = response.getAttributeSets(IPPAttributeTagType.JobTag);
                // A successful Print-Job response is expected to carry a job attribute group. If
                // it has none, get(0) throws and the catch below returns 0.
                IPPAttributeSet attributeSet = attributeSets.get(0);
                IPPValueSet idValueSet = attributeSet.getValueSet(IPPAttributeType.JOB_ID);

                // Only a single-valued job-id is accepted. An absent or multi-valued one is logged
                // and counts as a failure.
                if ((idValueSet != null) && (idValueSet.getEntryCount() == 1)) {
                    return idValueSet.getEntry().getInteger().intValue();
                } else {
                    log.error("Error in printing spool file.  No job ID could be found in IPP response.");
                }
            } else {
                log.error("Error in printing spool file. " + response.getStatusCode());
            }

        } catch (Exception ex) {
            log.error("Error in printing spool file.", ex);
        }
        return 0;
    }

    /**
     * Adds spool files to this print queue and returns the job number of the
     * spool file.
     * @param originalJob The original job.
     * @param recharge Whether this is a recharged or transferred job.
     * @param targetQueueNo The queue to add the spool files to.
     * @param sourceFiles The spool files whose archived copies are printed.
     * @return The job number of spool file.
     */
    @Override
    public int addSpoolFilesToQueue(PrintJob originalJob, boolean recharge, int targetQueueNo, File[] sourceFiles) {
        try {
            String queueName = AgentService.getInstance().getPrintQueue(targetQueueNo).getQueueName();
            CUPSIPPManager cupsIPPManager = new CUPSIPPManager(AgentService.getInstance().getPrintServer());

            // The archived copies are printed, not the live spool files. Only each source file's
            // name is kept, and it is resolved under the original job's server and original queue.
            File[] archiveFiles = new File[sourceFiles.length];
            for (int fileIndex = 0; fileIndex < archiveFiles.length; fileIndex++) {
            	archiveFiles[fileIndex] = JobArchiveFilesystem.getArchivedFile(originalJob.getPrintServerKey(),
                        originalJob.getOriginalQueueNo(), sourceFiles[fileIndex].getName());
            }
            // All archived files go in one IPP request, so they come back as a single CUPS job
            // with one job number.
            IPPMessage response = cupsIPPManager.printJob(queueName,
                    originalJob.getDocumentTitle(),
                    originalJob.getUserName(),
                    archiveFiles);
            int jobNo = 0;

            if (response.getStatusCode().isSuccessful()) {
                List<IPPAttributeSet> attributeSets = response.getAttributeSets(IPPAttributeTagType.JobTag);
                IPPAttributeSet attributeSet = attributeSets.get(0);
                IPPValueSet idValueSet = attributeSet.getValueSet(IPPAttributeType.JOB_ID);

                if ((idValueSet != null) && (idValueSet.getEntryCount() == 1)) {
                    jobNo = idValueSet.getEntry().getInteger().intValue();
                } else {
                    log.error("Error in printing spool files.  No job ID could be found in IPP response.");
                }
            } else {
                log.error("Error in printing spool files. " + response.getStatusCode());
            }

            // Requeue data is recorded only when CUPS returned a job number. A failed print leaves
            // no requeue entry behind.
            if (jobNo != 0) {
                ArchivedJobReferenceData data = new ArchivedJobReferenceData(originalJob.getKey(),
                        originalJob.getJobNo(), originalJob.getQueueNo());
                // A recharged job is billed again, so the amount already paid is carried over only
                // for a transfer.
                if (!recharge) {
                    data.setOriginalAmountPaid(originalJob.getAmountPaid());
                }
                AgentService.getInstance().setJobRequeue(targetQueueNo, jobNo, data);
            }
            return jobNo;

        } catch (Exception ex) {
            log.error("Error in printing spool file.", ex);
            return 0;
        }
    }

    /**
     * Redirects a Job by moving it via IPP to the destination queue and
     * marking the original as redirected.
     *
     * @param targetPrinter Printer onto which to redirect the job.
     * @param release Set the destination job release state as "Release"
     * @return The job No, or -1 on failure
     */
    @Override
    public int redirectJob(PrintJob printJob, ServerQueue targetQueue, IPrinter targetPrinter,
                           AgentService service, boolean release) {
        int jobNo = printJob.getJobNo();
        try {
            // The target printer is opened under the service's name and is always closed in the
            // finally block, including on failure.
            targetPrinter.open(service.getName());
            //Set the original as redirect and the destination state
            service.getPrintQueue(printJob.getQueueNo()).getQueueName();

            PrintQueue queueTarget = service.getPrintQueue(targetQueue.getQueueNo());
            if (queueTarget == null) {
                throw new IllegalArgumentException("Cannot find print queue: q" + targetQueue.getQueueNo());
            }

            String queueNameTarget = queueTarget.getQueueName();
            // The agent's records are marked before the IPP move happens. That way the monitor
            // already sees the job in its redirect state when CUPS reports it in the new queue.
            if (release) {
                service.setJobRedirectAndRelease(printJob.getQueueNo(), jobNo, true);
            } else {
                service.setJobRedirect(printJob.getQueueNo(), jobNo, true);
            }
            // The same job number is used for both queues, because CUPS Move-Job keeps the job ID.
            service.setJobState(printJob.getQueueNo(), jobNo, JobState.Redirect);
            if (release) {
                service.setJobState(targetQueue.getQueueNo(), jobNo, JobState.Release);
            } else {
                service.setJobState(targetQueue.getQueueNo(), jobNo, JobState.Hold);
            }

            // The tracker is registered before moveJob so the monitor cannot see the moved job
            // without knowing it was redirected.
            CUPSRedirectionTracker redirectionTracker = new CUPSRedirectionTracker(jobNo,
                    printJob.getQueueNo(), targetQueue.getQueueNo(), release);
            service.getCUPSMonitor().addRedirectionTracker(redirectionTracker);

            PrintServer printServer = AgentService.getInstance().getPrintServer();
            CUPSIPPManager cupsipp = new CUPSIPPManager(printServer);
            // If this move throws, the catch block rolls back the agent state set above. Any
            // tracker that was already added stays registered.
            cupsipp.moveJob(jobNo, queueNameTarget);
            
            // The source and destination servers are the same, and so are the job numbers, because
            // the move stays within this CUPS server.
            try {
                PrintJobRedirectData redirectionData = new PrintJobRedirectData(
                        service.getPrintServerKey(), printJob.getQueueNo(), jobNo,
                        service.getPrintServerKey(), queueTarget.getQueueNo(), jobNo);
                AgentToGTXClientBean.getInstance().redirectCurrentPrintJob(redirectionData);
            } catch (Exception ex) {
                log.error("Error sending redirect notification for Job No " + jobNo + " in q" + printJob.getQueueNo(), ex);
            }
            return jobNo;

        } catch (Exception e) {
            log.error("Error redirecting Job No " + jobNo + " in q" + printJob.getQueueNo(), e);
            // Attempt to fix job
            service.setJobState(printJob.getQueueNo(), jobNo, JobState.Wait);
            service.setJobRedirect(printJob.getQueueNo(), jobNo, false);
            service.setJobState(targetQueue.getQueueNo(), jobNo, null);
            return -1;
        } finally {
            try {
                targetPrinter.close();
            } catch (Exception ex) {
                log.warn("Error closing target printer", ex);
            }
        }
    }

    /**
     * Cancel a print job
     * <p/>
     * ALL JOBS have a unique job number associated with them.  To cancel a print
     * job (regardless if it is current or not) all we need is the job's number.
     *
     * @see #getJobList()
     */
    @Override
    public void cancelJob(long jobNo) {
        // A null response means CUPS could not be reached. Both this case and an IPP error status
        // are raised as RuntimeException, so the caller sees a failed cancel.
        CUPSIPPManager cupsipp = new CUPSIPPManager(AgentService.getInstance().getPrintServer());
        IPPMessage response = cupsipp.cancelJob(jobNo);
        if (response == null) {
            throw new RuntimeException("Null Error cancelling Job No " + jobNo + '.');
        } else if (!response.getStatusCode().isSuccessful()) {
            throw new RuntimeException("Error cancelling Job No " + jobNo + ". " + response.getStatusCode());
        }
    }

    /**
     * Closes any handles to the Queue
     */
    @Override
    public void close() {
    }

    /**
     * Pausing the Queue is not supported on CUPS spoolers.
     */
    @Override
    public void pause() {
        throw new RuntimeException("Pause not implemented on CUPS spoolers.");
    }

    /**
     * Resuming the Queue is not supported on CUPS spoolers.
     */
    @Override
    public void resume() {
        throw new RuntimeException("Resume not implemented on CUPS spoolers.");
    }

    /**
     * Purging the Queue is not supported on CUPS spoolers.
     */
    @Override
    public void purge() {
        throw new RuntimeException("Purge not implemented on CUPS spoolers.");
    }

    /**
     * Pauses a specific job
     *
     * @param jobNo The job ID
     */
    @Override
    public void pauseJob(long jobNo) {
        // Errors while holding a job are only logged, so a failed pause is invisible to the
        // caller.
        try {
            CUPSIPPManager ippManager = new CUPSIPPManager(AgentService.getInstance().getPrintServer());
            ippManager.holdJob(jobNo);
        } catch (Exception ex) {
            log.error("Error pausing Job No " + jobNo, ex);
        }
    }

    /**
     * Repositioning is not supported; the request is only logged.
     *
     * @param jobNo       The Job ID
     * @param newPosition The new position within this print queue.
     */
    @Override
    public void positionJob(long jobNo, long newPosition) {
        // CUPS exposes no queue reordering through this path, so the request is only logged at
        // debug level.
        log.debug("positionJob: " + jobNo + ' ' + newPosition);
    }

    /**
     * Releases a paused job.
     *
     * @param jobNo The job ID
     */
    @Override
    public void resumeJob(long jobNo) {
        CUPSIPPManager ippManager = new CUPSIPPManager(AgentService.getInstance().getPrintServer());
        IPPMessage response = ippManager.releaseJob(jobNo);

        if (response == null) {
            throw new RuntimeException("Null Error releasing Job No " + jobNo + '.');
        } else if (response.getStatusCode().equals(IPPStatusCodeType.CLIENT_ERROR_NOT_POSSIBLE)) {
            if (log.isDebugEnabled()) {
                log.debug("Job " + jobNo + " in queue " + printerName + " no longer exists, or Agent does not have permissions to release it");
            }
        } else if (!response.getStatusCode().isSuccessful()) {
            throw new RuntimeException("Error releasing Job No " + jobNo + " in queue " + printerName + ".  Error: "
                    + response.getStatusCode());
        }
    }

    /**
     * Scheduling is not supported on CUPS; does nothing.
     *
     * @param jobNo The job No
     */
    @Override
    public void scheduleJob(long jobNo) {
    }

    /**
     * Enables or disables the reverse DNS lookup.
     */
    @Override
    public void setReverseDNS(boolean bReverseDNS) {
        reverseDNS = bReverseDNS;
    }

    /**
     * Returns whether to do a reverse DNS lookup on the IP address
     * when calculating the remote machine name.
     */
    @Override
    public boolean getReverseDNS() {
        return reverseDNS;
    }

    /**
     * Gets the handle to this printer.
     */
    @Override
    public long getHandle() {
        return defaultPrinterHandle;
    }

    /**
     * Gets information about this printer.
     */
    @Override
    public IPrinterInfo2 getInfo() {
        // Returns null until getPrinterList has loaded this printer name, or when the printer is
        // not open.
        return printerInfos.get(printerName);
    }

    /**
     * Gets a specific job by job on this printer.
     *
     * @param jobNo The job ID of the job to retrieve.
     */
    @Override
    public JobInfo2 getJob(long jobNo) {
        JobInfo2 job = null;
        try {
            CUPSIPPManager cUPSIPPManager =
                    new CUPSIPPManager(com.valvizo.service.AgentService.getInstance().getPrintServer());
            // Any failure returns null, with nothing logged. This includes an unreachable server,
            // a null response, or a response with no job attribute group.
            IPPMessage response = cUPSIPPManager.getJobInfo(jobNo);
            List<IPPAttributeSet> jobAttributeSets = response.getAttributeSets(IPPAttributeTagType.JobTag);
            if (jobAttributeSets.size() > 1) {
                log.debug("More than one job attribute set received when requesting information for a single job.");
            }
            job = convertToJobInfo2(jobAttributeSets.get(0));
            // convertToJobInfo2 is expected to leave the ID at -1 when the response has no single
            // job-id. The requested number is used instead so the caller can still identify the
            // job.
            if (job.getJobId() == -1) {
                log.info("Job number not received for job " + jobNo + " from CUPS.  Unable to determine job size.");
                job.setJobId(jobNo);
            }
            return job;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Converts the IPPAttributeSet into a JobInfo2 object.
     *
     * @param ippAttributeSet IPP job information to be converted to a JobInfo2
     * @return The JobInfo2 object
     */
    private JobInfo2 convertToJobInfo2(IPPAttributeSet ippAttributeSet) {
        JobInfo2 job = new JobInfo2();

        // A null attribute set still yields a placeholder job, with "Unknown" text, a byte size of
        // 100 and a midnight submit time, rather than null.
        if (ippAttributeSet != null) {
            // The job status is unknown by default.
            job.setStatusBits(JobStatus.NoStatus.getCode());

            // Check IPP to see if it's printed
            IPPValueSet timeAtProcessingSet = ippAttributeSet.getValueSet(IPPAttributeType.TIME_AT_PROCESSING);
            // Any single time-at-processing value marks the job Printed. Otherwise it stays at
            // NoStatus.
            if ((timeAtProcessingSet != null) && (timeAtProcessingSet.getEntryCount() == 1)) {
                job.setStatusBits(JobStatus.Printed.getCode());
            }

            // User Name
            IPPValueSet userNameSet = ippAttributeSet.getValueSet(IPPAttributeType.JOB_ORIGINATING_USER_NAME);
            if ((userNameSet != null) && (userNameSet.getEntryCount() == 1)) {
                job.setUserName(userNameSet.getEntry().getString());
            } else {
                job.setUserName(UNKNOWN);
            }

            // Machine Name
            IPPValueSet machineNameSet = ippAttributeSet.getValueSet(IPPAttributeType.JOB_ORIGINATING_HOST_NAME);
            if ((machineNameSet != null) && (machineNameSet.getEntryCount() == 1)) {
                job.setMachineName(machineNameSet.getEntry().getString());
            } else {
                job.setMachineName(UNKNOWN);
            }

            // Document Title
            IPPValueSet jobNameSet = ippAttributeSet.getValueSet(IPPAttributeType.JOB_NAME);
            if ((jobNameSet != null) && (jobNameSet.getEntryCount() == 1)) {
                job.setDocumentTitle(jobNameSet.getEntry().getString());
            } else {
                job.setDocumentTitle(UNKNOWN);
            }

            // Time Submitted
            IPPValueSet timeAtCreationSet = ippAttributeSet.getValueSet(IPPAttributeType.TIME_AT_CREATION);
            if ((timeAtCreationSet != null) && (timeAtCreationSet.getEntryCount() == 1)) {
                // IPP time-at-creation is in seconds and Date takes milliseconds. For example,
                // 1000 seconds becomes 1000000 ms.
                job.setSubmittedTime(new Date(timeAtCreationSet.getEntry().getInteger().longValue() * 1000L));
            } else {
                job.setSubmittedTimeFromString("00:00:00");
            }

            // Job ID and Job Size
            IPPValueSet jobNumberSet = ippAttributeSet.getValueSet(IPPAttributeType.JOB_ID);
            if ((jobNumberSet != null) && (jobNumberSet.getEntryCount() == 1)) {
                job.setJobId(jobNumberSet.getEntry().getInteger());
                // The byte size is the sum of every spool file of the job. Each call walks the
                // spool directory, so listing many jobs costs one directory scan per job.
                File[] spoolFiles = getSpoolFiles((int) jobNumberSet.getEntry().getInteger().longValue());
                assert (spoolFiles != null);

                // When getSpoolFiles returns null (printer info missing) and assertions are off,
                // the loop below throws, and getJob would then return null.
                long byteSize = 0;
                for (File spoolFile : spoolFiles) {
                    byteSize += spoolFile.length();
                }
                job.setByteSize(byteSize);
            } else {
                // 100 is the fixed fallback size used whenever the job ID is absent.
                job.setByteSize(100);
            }

            IPPValueSet copiesSet = ippAttributeSet.getValueSet(IPPAttributeType.COPIES);
            if (copiesSet != null && copiesSet.getEntryCount() == 1) {
                job.setCopies(copiesSet.getEntry().getInteger().intValue());
            }

            IPPValueSet sidesSet = ippAttributeSet.getValueSet(IPPAttributeType.SIDES);
            if (sidesSet != null && sidesSet.getEntryCount() == 1) {
                // Every sides value other than "one-sided" counts as duplex, for example
                // "two-sided-long-edge". The comparison ignores case.
                job.setDuplex(!"one-sided".equalsIgnoreCase(sidesSet.getEntry().getString()));
            }

        } else {
            job.setStatusBits(JobStatus.NoStatus.getCode());
            job.setUserName(UNKNOWN);
            job.setMachineName(UNKNOWN);
            job.setDocumentTitle(UNKNOWN);
            job.setByteSize(100);
            job.setSubmittedTimeFromString("00:00:00");
        }
        return job;
    }

    /**
     * Gets a list of jobs currently in this queue so that additional
     * information can be obtained
     * <p/>
     * If no <code>JobInfo2</code>'s are in the queue then an empty array is
     * returned.
     */
    @Override
    public JobInfo2[] getJobList() {
        try {
            CUPSIPPManager cUPSIPPManager =
                    new CUPSIPPManager(com.valvizo.service.AgentService.getInstance().getPrintServer());
            IPPMessage response = cUPSIPPManager.getJobs(printerName);
            // Null here means a communication failure. An empty queue gives an empty array, so
            // callers can tell the two apart.
            if (response == null) {  //communication error
                return null;
            }
            List<IPPAttributeSet> jobAttributeSets = response.getAttributeSets(IPPAttributeTagType.JobTag);
            List<JobInfo2> jobInformationList = new ArrayList<>();

            for (IPPAttributeSet attributeSet : jobAttributeSets) {
                jobInformationList.add(convertToJobInfo2(attributeSet));
            }

            return jobInformationList.toArray(new JobInfo2[jobInformationList.size()]);
        } catch (Exception ex) {
            log.error("Error getting job list for queue " + printerName, ex);
            return null;
        }
    }

    /**
     * Gets the spool files of a job from the printer's spool directory.
     *
     * @param jobid The job No
     * @return The file(s) for this job, or null if the printer is unknown.
     */
    @Override
    public File[] getSpoolFiles(int jobid) {

        List<File> spoolFiles = new ArrayList<>();

        int spoolFileIndex = 1;
        File spoolFile = null;
        // Files are probed with suffixes 001, 002 and so on until the first missing one. A gap in
        // the numbering therefore hides any later files.
        String jobPrefix = SpoolFileFormat.format(jobid);
        do {
            // Reevaluate printerInfo in case the queue disappears out from under us.
            IPrinterInfo2 printerInfo = getInfo();
            if (printerInfo == null) {
                return null;
            }
            spoolFile = new File(printerInfo.getSpoolDirectory(),
                    jobPrefix + SpoolSuffixFormat.format(spoolFileIndex));
            if (spoolFile.exists()) {
                spoolFiles.add(spoolFile);
            }
            spoolFileIndex++;
        } while (spoolFile.exists());

        // If no files were found, spoolFile.exists() returns false and
        // we return an empty array.  Otherwise, we return an array of the found files.
        return spoolFiles.toArray(new File[spoolFiles.size()]);

    }

    /**
     * Looks only for the first document file, suffix 001. It returns null when that file is
     * absent, and getInfo must be non-null.
     */
    @Override
    public File getFirstSpoolFile(int jobid) {
        File spoolFile = new File(getInfo().getSpoolDirectory(), SpoolFileFormat.format(jobid) + SpoolSuffixFormat.format(1L));
        if (spoolFile.exists()) {
            return spoolFile;
        } else {
            return null;
        }
    }

    /**
     * Returns <code>true</code> if this printer is opened.
     */
    @Override
    public boolean isOpen() {
        // Opening only records the name, so "open" means a name has been set. No connection to
        // CUPS is checked.
        return printerName != null;
    }

    /**
     * Opens this printer based on the print queue name.
     *
     * @param PrinterName The Printer name to open.
     */
    @Override
    public void open(String PrinterName) {
        this.printerName = PrinterName;
    }

    /**
     * Enables/Disables the ValviZo backend for the named printer
     *
     * @param printerName name of printer
     * @param valvizoManaged If the ValviZo backend device needs to be enabled
     */
    public static void enablePrinterBackend(String printerName, boolean valvizoManaged) throws AppException {

        // Only the printer whose name matches exactly is changed. If no printer matches, the call
        // does nothing and raises no error.
        PrintServer printServer = AgentService.getInstance().getPrintServer();
        CUPSIPPManager cupsippManager = new CUPSIPPManager(printServer);
        IPPMessage printerResponse = cupsippManager.getPrinters();
        if (printerResponse == null) {
            throw new AppException("Make sure CUPS is online and listening on port " + printServer.getPort());
        }
        List<IPPAttributeSet> printerAttributeSets = printerResponse.getAttributeSets(IPPAttributeTagType.PrinterTag);

        for (IPPAttributeSet printerAttributeSet : printerAttributeSets) {
            IPPValueSet printerNameValueSet = printerAttributeSet.getValueSet(IPPAttributeType.PRINTER_NAME);
            if ((printerNameValueSet == null) || (printerNameValueSet.getEntryCount() != 1) ||
                    (!printerName.equals(printerNameValueSet.getEntry().getString()))) {
                continue;
            }

            IPPValueSet deviceUriValueSet = printerAttributeSet.getValueSet(IPPAttributeType.DEVICE_URI);
            if ((deviceUriValueSet != null) && (deviceUriValueSet.getEntryCount() == 1)) {
                String deviceUri = deviceUriValueSet.getEntry().getString();
                boolean currentlyManaged = deviceUri.startsWith(ValviZoBackendDevice);

                // A printer already in the requested state is left untouched, so calling this
                // repeatedly never adds the prefix twice.
                if (valvizoManaged && !currentlyManaged) {
                    cupsippManager.modifyPrinterURI(printerName, ValviZoBackendDevice + deviceUri);
                } else if (!valvizoManaged && currentlyManaged) {
                    deviceUri = deviceUri.substring(ValviZoBackendDevice.length());
                    cupsippManager.modifyPrinterURI(printerName, deviceUri);
                }
            }
        }
    }

    /**
     * Returns the printers known to the CUPS print server.
     *
     * @return The printer information, or null on error.
     */
    public static IPrinterInfo2[] getPrinterList() {
        try {
            PrintServer printServer = AgentService.getInstance().getPrintServer();
            // An empty spool directory setting is replaced on the shared PrintServer object, so
            // later spool file lookups use the standard CUPS path as well.
            if (StrUtil.isEmpty(printServer.getSpoolFileDirectory())) {
                //If we can't get data from ControlCenter, still try to use a default CUPS dir
                printServer.setSpoolFileDirectory(ConfigurationManager.CUPS_DEFAULT_SPOOL_DIR_LOCATION);
            }
            CUPSIPPManager cupsippManager = new CUPSIPPManager(printServer);
            IPPMessage printerResponse = cupsippManager.getPrinters();
            // This AppException is caught below and turned into a logged null result.
            if (printerResponse == null) {
                throw new AppException("Make sure CUPS is online and listening on port " + printServer.getPort() + " -- or set this server to use LPRng in Control Center");
            }
            List<IPPAttributeSet> printerAttributeSets = printerResponse.getAttributeSets(IPPAttributeTagType.PrinterTag);
            List<CUPSPrinterInfo2> printers = new ArrayList<>();

            // The lock covers all the writes to the shared map. Entries are added or replaced but
            // never removed, so printers deleted from CUPS keep stale entries.
            synchronized (printerInfos) {
                for (IPPAttributeSet printerAttributeSet : printerAttributeSets) {
                    IPPValueSet deviceUriValueSet = printerAttributeSet.getValueSet(IPPAttributeType.DEVICE_URI);
                    // Printers without a single device URI or a single name are skipped and are
                    // not cached.
                    if ((deviceUriValueSet != null) && (deviceUriValueSet.getEntryCount() == 1)) {

                        IPPValueSet printerNameValueSet = printerAttributeSet.getValueSet(IPPAttributeType.PRINTER_NAME);
                        if ((printerNameValueSet != null) && (printerNameValueSet.getEntryCount() == 1)) {

                            CUPSPrinterInfo2 printerInfo = new CUPSPrinterInfo2(
                                    printServer.getPrintServerName(),
                                    printerNameValueSet.getEntry().getString(),
                                    printServer.getSpoolFileDirectory());

                            printers.add(printerInfo);
                            printerInfos.put(printerInfo.getPrinterName(), printerInfo);
                        }
                    }
                }
            }

            return printers.toArray(new IPrinterInfo2[printers.size()]);
        } catch (Exception ex) {
            log.error("Error getting Printer List: " + ex.getMessage(), ex);
            return null;
        }
    }
}
