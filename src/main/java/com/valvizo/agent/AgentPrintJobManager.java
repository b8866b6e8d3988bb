/*
 * Releases, redirects, queues and cancels agent print jobs through the spooler-specific IPrinter
 * that PrinterFactory returns for the spooler AgentService reports. releaseOrRedirectJobs picks a
 * loop by spooler type. Each loop uses needsRedirect to choose between redirectJob, which opens a
 * printer on the job's queue, moves the job and closes it, and a direct AgentService release. The
 * singleton holds no mutable state of its own, so every call reads the current spooler and queues
 * from AgentService. Private helpers rewrite PJL lines in a Windows spool file through chained
 * ReplacingInputStream wrappers and a temporary copy.
 */
package com.valvizo.agent;

import com.valvizo.connector.client.ClientHelper;
import com.valvizo.extended.ServerQueue;
import com.valvizo.printer.IPrinter;
import com.valvizo.printer.PrinterFactory;
import com.valvizo.security.crypto.RC4;
import com.valvizo.service.AgentService;
import com.valvizo.service.ReplacingInputStream;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentPrintJobManager {
    private static final Logger log = LoggerFactory.getLogger(AgentPrintJobManager.class);
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final AgentPrintJobManager instance = new AgentPrintJobManager();

    private AgentPrintJobManager() {
    }

    public static AgentPrintJobManager getInstance() {
        return instance;
    }

    /**
     * Opens a source printer on the job's current queue name and hands it an unopened printer of
     * the same spooler type as the target. The result is whatever the source printer's redirectJob
     * returns; callers treat -1 as failure, and the LPR loop also treats -10. Exceptions are not
     * caught here, but the finally still closes the source printer before they reach the caller.
     */
    public int redirectJob(PrintJob printJob, ServerQueue serverQueue, boolean release) {
        int newJobNo = -1;
        IPrinter printerSource = null;
        try {

            printerSource = PrinterFactory.getPrinter(AgentService.getInstance().getPrintSpooler());
            printerSource.open(AgentService.getInstance().getPrintQueue(printJob.getQueueNo()).getQueueName());

            IPrinter printerTarget = PrinterFactory.getPrinter(AgentService.getInstance().getPrintSpooler());

            newJobNo = printerSource.redirectJob(printJob, serverQueue, printerTarget, AgentService.getInstance(), release);

        } finally {
            if (printerSource != null) {
                printerSource.close();
            }
        }
        return newJobNo;
    }

    /**
     * Passes a null server queue, so needsRedirect is false for every job and each one is released
     * in place through AgentService.
     */
    public int releaseJobs(List<? extends PrintJob> printJobList) {
        return releaseOrRedirectJobs(printJobList, null, true);
    }

    /**
     * LPRng and CUPS get their own loops. Any other spooler value, including null, falls through
     * to the Windows loop because the constant's equals returns false for it. An exception inside
     * a loop is logged and the method returns 0, even if some jobs were already handled, because
     * the count is assigned only when the loop returns.
     */
    public int releaseOrRedirectJobs(List<? extends PrintJob> printJobList, ServerQueue serverQueue, boolean release) {
        int jobsRedirectCount = 0;
        try {

            log.debug("Agent prepared to " + (release ? "release " : "redirect ") + printJobList.size() + " job(s)");

            if (PrintSpoolerType.LPRng.equals(AgentService.getInstance().getPrintSpooler())) {
                jobsRedirectCount = releaseOrRedirectLPRJobs(printJobList, serverQueue, release);
            } else if (PrintSpoolerType.CUPS.equals(AgentService.getInstance().getPrintSpooler())) {
                jobsRedirectCount = releaseOrRedirectCUPSJobs(printJobList, serverQueue, release);
            } else {
                jobsRedirectCount = releaseOrRedirectWindowsJobs(printJobList, serverQueue, release);
            }

        } catch (Exception ex) {
            log.error("Agent failed to release/redirect print job(s)", ex);
        }

        return jobsRedirectCount;
    }

    /**
     * A -1 result is logged as an error. A -10 result, a spool file that could not be found, is
     * logged only with extreme logging on. Neither is counted. Jobs that need no redirect are
     * released only when release is true but are counted either way, so with release false and no
     * server queue the count equals the list size.
     */
    private int releaseOrRedirectLPRJobs(List<? extends PrintJob> printJobList, ServerQueue serverQueue, boolean release) {
        if (log.isDebugEnabled()) {
            if (release) {
                log.debug("Called releaseOrRedirectLPRJobs with Release flag on");
            } else {
                log.debug("Called releaseOrRedirectLPRJobs with Release flag off");
            }
        }
        int jobsReleasedCount = 0;
        for (PrintJob printJob : printJobList) {
            if (needsRedirect(printJob, serverQueue)) {
                int newJobNo = redirectJob(printJob, serverQueue, release);
                if (newJobNo == -1) {
                    log.error("Agent failed LPR redirect/release for job no: " + printJob.getJobNo() + " on queue no: " + printJob.getQueueNo());
                } else if (newJobNo == -10) {
                    if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                        log.info("Agent redirected/releases for job, could not find the spool file");
                    }
                } else {
                    jobsReleasedCount++;
                }
            } else {
                if (release) {
                    AgentService.getInstance().releasePrintJob(printJob.getQueueNo(), printJob);
                }
                jobsReleasedCount++;
            }
        }
        return jobsReleasedCount;
    }

    /**
     * Works like the LPR loop, except that only -1 counts as failure; any other result, -10
     * included, is counted as done.
     */
    private int releaseOrRedirectCUPSJobs(List<? extends PrintJob> printJobList, ServerQueue serverQueue, boolean release) {
        int jobsReleasedCount = 0;
        for (PrintJob printJob : printJobList) {
            if (needsRedirect(printJob, serverQueue)) {
                int newJobNo = redirectJob(printJob, serverQueue, release);
                if (newJobNo == -1) {
                    log.error("Agent failed CUPS redirect/release for job no: " + printJob.getJobNo() + " on queue no: " + printJob.getQueueNo());
                } else {
                    jobsReleasedCount++;
                }
            } else {
                if (release) {
                    AgentService.getInstance().releasePrintJob(printJob.getQueueNo(), printJob);
                }
                jobsReleasedCount++;
            }
        }

        return jobsReleasedCount;
    }

    /**
     * Unlike the other loops, a successful redirect rewrites the in-memory job to its new job
     * number and the server queue's number before any release.
     */
    private int releaseOrRedirectWindowsJobs(List<? extends PrintJob> printJobList, ServerQueue serverQueue, boolean release) {
        if (log.isDebugEnabled()) {
            if (release) {
                log.debug("Called releaseOrRedirectWindowsJobs with Release flag on");
            } else {
                log.debug("Called releaseOrRedirectWindowsJobs with Release flag off");
            }
        }
        int jobsReleasedCount = 0;

        for (PrintJob printJob : printJobList) {
            if (needsRedirect(printJob, serverQueue)) {
                int newJobNo = redirectJob(printJob, serverQueue, release);
                AgentService.getInstance().getPrintQueue(printJob.getQueueNo());
                if (newJobNo == -1) {
                    log.error("Agent failed Windows redirect/release for job no: " + printJob.getJobNo() + " on queue no: " + printJob.getQueueNo());
                } else {
                    // Updated before releasePrintJob so the release targets the job's new place.
                    // For example, job 12 on queue 3 redirected to queue 7 as job 40 is released
                    // as queue 7 with job 40.
                    printJob.setJobNo(newJobNo);
                    printJob.setQueueNo(serverQueue.getQueueNo());
                    if (release) {
                        AgentService.getInstance().releasePrintJob(printJob.getQueueNo(), printJob);
                    }
                    jobsReleasedCount++;
                }
            } else {
                AgentService.getInstance().getPrintQueue(printJob.getQueueNo());
                if (release) {
                    AgentService.getInstance().releasePrintJob(printJob.getQueueNo(), printJob);
                }
                jobsReleasedCount++;
            }

        }

        return jobsReleasedCount;
    }

    /**
     * For each attached-printer entry, takes the text between the first and second hyphen as a
     * queue number, so "Q-12" gives 12. It then runs an external spool.exe command with the job's
     * Windows spool file and that queue's name. An entry without a hyphen, or a non-numeric part,
     * throws. The exception ends the remaining entries and is logged at debug only.
     */
    private void sendToSecurePrinter(PrintJob printJob, PrintQueue printQueue) {
        try {
            List<String> queueKeyArray = printQueue.getAttachedPrinters();
            if (queueKeyArray != null && queueKeyArray.size() > 0) {
                for (String printQueueStr : queueKeyArray) {
                    String queueNoStr = printQueueStr.split("-")[1];
                    int queueNo = Integer.parseInt(queueNoStr);
                    PrintQueue securePrinter = AgentService.getInstance().getPrintQueue(queueNo);
                    String fileName = "C:\\Windows\\System32\\spool\\PRINTERS\\" + intToString(printJob.getJobNo(), 5) + ".SPL";
                    String printCommand = "C:\\GS4\\bin\\spool.exe \"" + fileName + "\" \"" + securePrinter.getQueueName() + "\"";
                    ClientHelper.runCommand(printCommand);
                }
            }
        } catch (Exception exSendingJobs) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when sending jobs to the Secure Printers: " + exSendingJobs);
            }
        }

    }

    /**
     * Returns true only when a server queue is given and either its print server key or its queue
     * number differs from the job's. A null server queue always means the job is released in
     * place.
     */
    private boolean needsRedirect(PrintJob printJob, ServerQueue serverQueue) {
        if (serverQueue != null) {
            if ((printJob.getPrintServerKey() != serverQueue.getPrintServerKey()) || printJob.getQueueNo() != serverQueue.getQueueNo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the factory yields no printer for the current spooler; otherwise it passes
     * on whatever the printer's addSpoolFile returns.
     */
    public int addSpoolFile(int targetQueue, byte[] spoolFileBytes) {
        IPrinter targetPrinter = PrinterFactory.getPrinter(AgentService.getInstance().getPrintSpooler());
        if (targetPrinter == null) {
            log.warn("Could not queue given spool file, failed to open printer.");
            return -1;
        }

        return targetPrinter.addSpoolFile(targetQueue, spoolFileBytes);
    }

    /**
     * Queues the bytes the same way as addSpoolFile, then passes the returned job number, whatever
     * its value, to setJobDirectQueue together with the target queue and the given PrintJob.
     */
    public int addFile(int targetQueue, PrintJob printJob, byte[] fileBytes) {
        IPrinter targetPrinter = PrinterFactory.getPrinter(AgentService.getInstance().getPrintSpooler());
        if (targetPrinter == null) {
            log.warn("Could not queue given spool file, failed to open printer.");
            return -1;
        }

        int newJobNo = targetPrinter.addSpoolFile(targetQueue, fileBytes);
        AgentService.getInstance().setJobDirectQueue(targetQueue, newJobNo, printJob);

        return newJobNo;
    }

    /**
     * Cancels each job by its queue and job number. No result from cancelPrintJob is checked, so
     * the count is the list length unless an exception stops the loop and propagates.
     */
    public int discardJobs(List<PrintJob> printJobList) {
        int jobsDiscardedCount = 0;
        for (PrintJob printJob : printJobList) {
            AgentService.getInstance().cancelPrintJob(printJob.getQueueNo(), printJob.getJobNo());
            jobsDiscardedCount++;
        }

        return jobsDiscardedCount;
    }

    /**
     * Returns early only when both the password and the user name are empty. If either is present,
     * it decodes the password with RC4 and the configured key and rewrites the job's spool file,
     * named after the five-digit job number. Any exception is logged at debug and swallowed.
     */
    private void updateKMVendorTwo(PrintJob printJob) {
        try {
            if (StrUtil.isEmpty(printJob.getPasswd()) && StrUtil.isEmpty(printJob.getUserName())) {
                //There is no Kyocera username to print this job
                return;
            }
            String kmUserName = printJob.getUserName();
            String kmPassCode = RC4.decode(printJob.getPasswd(), SystemProperties.getInstance().getSm7EncryptionKey());
            String fileName = "C:\\Windows\\System32\\spool\\PRINTERS\\" + intToString(printJob.getJobNo(), 5) + ".SPL";
            if (log.isDebugEnabled()) {
                log.debug("Adding KM Secure Print keys for print job: " + printJob.getKey() + " JobID: " + printJob.getJobNo());
            }
            this.updateKMUser(new File(fileName), kmUserName, kmPassCode);

        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when updating KM Vendor 2: " + ex.toString());
            }
        }
    }

    /**
     * Pads with leading zeros to the given width: job 42 with 5 digits becomes "00042". A number
     * already longer than the width has a negative zero count, so the loop does not run and the
     * number is returned unpadded.
     */
    private String intToString(int num, int digits) {
        // pad the number with leading zeros
        StringBuffer s = new StringBuffer(digits);
        int zeroes = digits - String.valueOf(num).length();
        for (int i = 0; i < zeroes; i++) {
            s.append(0);
        }
        return s.append(num).toString();
    }

    /**
     * Builds the new spool content by streaming the original through three ReplacingInputStream
     * layers into a ".txt" temp file, then copies the temp file back over the original. The copy
     * cannot go straight back, because opening the original for writing truncates it while the
     * chain would still be reading it.
     */
    private void updateKMUser(final File file, final String kmUserName, final String kmPassCode) {
        InputStream inputStreamSpool = null;
        OutputStream outputStreamText = null;
        InputStream inputStreamText = null;
        OutputStream outputStreamSpool = null;

        String tempFileName = file.getAbsolutePath() + ".txt";
        try {
            // The KMUSERKEY2 line checked here is one that the replacement below inserts, so
            // running this again on a file already rewritten changes nothing.
            if (isKMUserUpdated(file)) {
                if (log.isDebugEnabled()) {
                    log.debug("Already added KM Secure Print user: " + kmUserName);
                }

            } else {
                inputStreamSpool = new FileInputStream(file);
                final byte[] search = "@PJL SET KMCOETYPE = 2".getBytes("UTF-8");

                // Replaces the KMCOETYPE 2 line with a block that sets type 0, puts the user name
                // in KMJOBID and KMUSERKEY2, and sets a private hold.
                String replacementStr = "@PJL SET KMCOETYPE = 0"
                        + System.lineSeparator()
                        + "@PJL SET KMJOBID = \"" + kmUserName + "\""
                        + System.lineSeparator()
                        + "@PJL SET KMUSERKEY2 = \"" + kmUserName + "\""
                        + System.lineSeparator()
                        + "@PJL SET HOLDTYPE = PRIVATE";

                // The HOLDKEY2 line is added only for a non-empty pass code, so a job without one
                // gets a private hold with no key line.
                if (!StrUtil.isEmpty(kmPassCode)) {
                    replacementStr = replacementStr + System.lineSeparator() + "@PJL SET HOLDKEY2 = \"" + kmPassCode + "\"";
                }
                final byte[] replacement = replacementStr.getBytes("UTF-8");

                if (log.isDebugEnabled()) {
                    log.debug("Adding KM Secure Print user: " + kmUserName);
                }
                // The wrappers stack, so each later replacement works on bytes that have already
                // passed through the earlier ones.
                inputStreamSpool = new ReplacingInputStream(inputStreamSpool, search, replacement);

                final byte[] searchHoldOff = "@PJL SET HOLD = OFF".getBytes("UTF-8");
                final byte[] replaceHoldOn = "@PJL SET HOLD = ON".getBytes("UTF-8");

                inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchHoldOff, replaceHoldOn);

                // Only a USERNAME line holding exactly the configured cloud login value, in
                // quotes, is swapped for the user name; any other user name is left as it is.
                String userNameSearch = "@PJL SET USERNAME = \"" + SystemProperties.getInstance().getNetzcorepayCloudLogin() + "\"";

                String userNameReplace = "@PJL SET USERNAME = \"" + kmUserName + "\"";

                final byte[] searchUserName = userNameSearch.getBytes("UTF-8");

                final byte[] replaceUserName = userNameReplace.getBytes("UTF-8");

                inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);
                if (log.isDebugEnabled()) {
                    log.debug("Added KM Secure Print user: " + kmUserName);
                }
                outputStreamText = new FileOutputStream(tempFileName);
                if (log.isDebugEnabled()) {
                    log.debug("Creating temp file for Secure Print user: " + kmUserName);
                }

                IOUtils.copy(inputStreamSpool, outputStreamText);
                inputStreamText = new FileInputStream(tempFileName);
                // This truncates the original. The copy depends on the temp file already holding
                // the full filtered content written by the previous copy.
                outputStreamSpool = new FileOutputStream(file);
                IOUtils.copy(inputStreamText, outputStreamSpool);
                if (log.isDebugEnabled()) {
                    log.debug("Copying temp file into original SPL file for Secure Print user: " + kmUserName);
                }
            }

        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception: " + ex.getMessage());
            }

        } finally {
            //Closes the streams and deletes the temp file
            try {
                // Each stream is closed only if it was opened, and the temp file is deleted even
                // when the rewrite failed. A failed close skips the closes and the delete that
                // follow it; the error is logged at debug.
                if (inputStreamSpool != null) {
                    inputStreamSpool.close();
                }
                if (inputStreamText != null) {
                    inputStreamText.close();
                }
                if (outputStreamSpool != null) {
                    outputStreamSpool.close();
                }
                if (outputStreamText != null) {
                    outputStreamText.close();
                }
                if (log.isDebugEnabled()) {
                    log.debug("About to delete the temp file for KM Secure Print user: " + kmUserName);
                }
                File tempFile = new File(tempFileName);
                deleteFileWithRetry(tempFile);
            } catch (Exception exf) {
                if (log.isDebugEnabled()) {
                    log.debug("updateKMUser in finally: Exception: " + "Deleting the temp file" + exf.getMessage());
                }
            }
        }
    }

    /**
     * Reads line by line and stops at the first line containing the KMUSERKEY2 setting. A missing
     * or unreadable file gives false, so the caller goes on to attempt the rewrite.
     */
    private boolean isKMUserUpdated(final File file) {
        boolean added = false;
        try {
            Scanner scanner = new Scanner(file);
            while (scanner.hasNextLine() && !added) {
                String line = scanner.nextLine();
                if (line.contains("PJL SET KMUSERKEY2 =")) {
                    added = true;
                }
            }

        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("isKMUserUpdated Exception when trying to find if KM user was added already " + e.toString());
            }
        }
        return added;
    }

    /**
     * Deletes once. While the file still exists, it tries again up to 10 more times, sleeping one
     * second after each try. Any exception, including one from a delete, ends the attempts and is
     * logged at debug only.
     */
    private void deleteFileWithRetry(final File toDelete) {
        try {
            if (toDelete.exists()) {
                int count = 0;
                Files.delete(toDelete.toPath());

                while (toDelete.exists() && count < 10) {
                    count++;
                    Files.delete(toDelete.toPath());
                    Thread.sleep(1000);
                }
                if (toDelete.exists()) {
                    if (log.isDebugEnabled()) {
                        log.debug("deleteFileWithRetry: did not delete file " + toDelete.getName());
                    }
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("deleteFileWithRetry: deleted file " + toDelete.getName());
                    }

                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("deleteFileWithRetry: No file to be deleted" + toDelete.getName());
                }

            }
        } catch (Exception Ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception: while trying to delete file " + toDelete.getName());
            }
        }
    }

}
