/*
 * Drives an LPRng print server by running its lpc, lpr and lprm command-line tools and by reading
 * job control files from the spool directory through LprControlFile. getPrinterList runs "lpc
 * server all", parses the printcap-style output into per-queue settings maps, and caches one
 * PrinterInfo2 per usable queue in a static map shared by every instance. An instance is bound to
 * a queue name by open, and getInfo, getJobList, getJob and getSpoolFiles look that name up in the
 * cache, so they find nothing until getPrinterList has loaded it. Job control (hold, release,
 * remove, move) and resubmission of spool bytes or archived files go through two process helpers:
 * one starts a command without waiting, the other waits for it and captures its output.
 */
package com.valvizo.printer.lpr;

import com.valvizo.archive.ArchivedJobReferenceData;
import com.valvizo.archive.JobArchiveFilesystem;
import com.valvizo.extended.ServerQueue;
import com.valvizo.printer.IPrinter;
import com.valvizo.printer.IPrinterInfo2;
import com.valvizo.printer.win32.JobInfo2;
import com.valvizo.printer.win32.JobStatus;
import com.valvizo.queue.JobState;
import com.valvizo.service.AgentService;
import com.valvizo.system.StreamGobbler;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Printer implementation for LPR services.
 */
public class Printer implements IPrinter {
    private static final Logger log = LoggerFactory.getLogger(Printer.class);
    /**
     * Cache of printer settings keyed by printer name, filled only by getPrinterList. Every access
     * synchronizes on the map itself, and each refresh clears it before refilling.
     */
    private static final Map<String, PrinterInfo2> printerInfos = new HashMap<>();

    private String printerName;
    private long lPrinterHandle = 0;
    private static NumberFormat spoolformat;
    /**
     * Only stored and returned by the accessors below; nothing else in this class reads it.
     */
    private boolean bReverseDNS = true;

    /**
     * Rebuilds the static integer format on every construction, so all instances share the last
     * one built: at least five digits and no grouping, so 42 formats as "00042".
     */
    public Printer() {
        spoolformat = NumberFormat.getIntegerInstance();
        spoolformat.setMinimumIntegerDigits(5);
        spoolformat.setGroupingUsed(false);
    }

    public long getHandle() {
        return lPrinterHandle;
    }

    public void setReverseDNS(boolean bReverseDNS) {
        this.bReverseDNS = bReverseDNS;
    }

    public boolean getReverseDNS() {
        return bReverseDNS;
    }

    /**
     * Takes the spool directory and the job-number mode from the cached info, opens the job's
     * control file and returns the data files it lists. Any failure is logged and yields an empty
     * array rather than null, including no cached info for this printer (pi is null).
     */
    public File[] getSpoolFiles(int jobid) {
        try {
            final PrinterInfo2 pi = (PrinterInfo2) getInfo();
            final LprControlFile lcf = new LprControlFile();
            lcf.open(new File(pi.getSpoolDirectory()), jobid, pi.getLongJobNumbers());
            return lcf.getDataFiles();
        } catch (Exception e) {
            log.error("Error getting spool name for JobId " + jobid, e);
        }
        return new File[0];
    }

    /**
     * Returns null when the job has no spool files, so callers must check before using the result.
     */
    public File getFirstSpoolFile(int jobid) {
        File[] files = getSpoolFiles(jobid);
        assert files != null;
        if (files.length == 0) {
            return null;
        }
        return files[0];
    }

    /**
     * Parses lpc output in two passes: first every entry goes into a map of option names to string
     * values, then usable queues are turned into PrinterInfo2 objects layered on the shared
     * defaults and config entries. Returns null, not an empty array, when running or reading lpc
     * fails with an IOException.
     */
    public static IPrinterInfo2[] getPrinterList() {
        try {
            // 1. Read printcap information into the hash-maps
            final HashMap<String, Map<String, String>> printcapEntries = new HashMap<>(); // Entries starting with '.', '?' or '!'
            final HashMap<String, Map<String, String>> queueEntries = new HashMap<>();   // Queue names, starting with other characters
            final Runtime rt = Runtime.getRuntime();
            final PrintServer printServer = AgentService.getInstance().getPrintServer();
            // The configured lpc path wins; the agent's system property is used only when the
            // print server has none.
            String command = printServer.getLpcPath();
            if (StrUtil.isEmpty(command)) {
                command = SystemProperties.getInstance().getAgentLpcPath();
            }
            command += " server all";
            if (log.isDebugEnabled()) {
                log.debug("Executing " + command);
            }
            // Closing stdin right after start gives lpc end-of-input at once, since it is never
            // fed anything.
            Process proc = rt.exec(command);
            // this process does not accept input
            try {
                proc.getOutputStream().close();
            } catch (IOException ex) {
            }
            try (BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();
                // Only the first line is checked; a CUPS lpc still runs and its output is parsed
                // like any other, which usually yields no queues.
                if (line != null && line.contains("CUPS")) {
                    log.error("CUPS version of lpc was executed - set LPRng paths in Control Center under Print Server properties");
                }
                // Each entry is a name line followed by continuation lines starting with ':'.
                // Blank and '#' lines before a name are skipped, and the line that ends one entry
                // becomes the next candidate name.
                while (line != null) {
                    sb.delete(0, sb.length());
                    while (line != null && (line.trim().length() == 0 || line.trim().substring(0, 1).compareTo("#") == 0)) {
                        line = br.readLine();
                    }
                    if (line != null) {
                        String entryName = line.trim();
                        line = br.readLine();
                        // Collects ':' lines and drops '#' lines inside the entry. A blank line,
                        // end of output, or a line starting with any other character ends the
                        // entry.
                        while (line != null && line.trim().length() > 0 && (line.trim().substring(0, 1).compareTo(":") == 0 || line.trim().substring(0, 1).compareTo("#") == 0)) {
                            if (line.trim().substring(0, 1).compareTo(":") == 0) {
                                // No separator is added because each kept line already starts with
                                // ':', which splits it from the previous line's last option.
                                sb.append(line);
                            }
                            line = br.readLine();
                        }
                        Map<String, String> settingsMap = new HashMap<>();
                        String settings = sb.toString();
                        settings = settings.replace('\n', ' ');
                        settings = settings.replace('\r', ' ');
                        // The split yields option tokens, and an empty token from the leading ':'
                        // is dropped by the length check below.
                        final String[] options = RegExPattern.PATTERN_COLON.split(settings);
                        for (String option : options) {
                            final String setting = option.trim();
                            if (setting.trim().length() > 0) {
                                // Turns each token into a map entry. "sd=/var/spool/x" gives sd ->
                                // "/var/spool/x", "lp=" gives lp -> "", "ah" gives ah -> "true",
                                // and "ah@" gives ah -> "false".
                                final int equalPos = setting.indexOf('=');
                                if (equalPos >= 0) {
                                    final String settingName = setting.substring(0, equalPos).trim();
                                    final String settingValue;
                                    if (setting.length() > equalPos + 1) {
                                        settingValue = setting.substring(equalPos + 1).trim();
                                    } else {
                                        settingValue = "";
                                    }
                                    settingsMap.put(settingName, settingValue);
                                } else {
                                    // Safe to take the last character here because the token was
                                    // checked to be non-empty after trimming.
                                    if (setting.substring(setting.length() - 1).compareTo("@") == 0) {
                                        settingsMap.put(setting.substring(0, setting.length() - 1), Boolean.FALSE.toString());
                                    } else {
                                        settingsMap.put(setting, Boolean.TRUE.toString());
                                    }
                                }
                            }
                        }
                        // entryName is never empty: the skip loop only stops on a non-blank line
                        // that does not start with '#'.
                        char firstChar = entryName.charAt(0);
                        if (firstChar == '.' || firstChar == '?' || firstChar == '!') {
                            // Special entries are stored without their prefix character
                            printcapEntries.put(entryName.substring(1), settingsMap);
                        } else {
                            // Of an alias list such as "lp|printer1" only "lp" is kept. A later
                            // entry with the same name replaces an earlier one in the map.
                            final int pos = entryName.indexOf('|');
                            if (pos != -1) {
                                // multiple names are possible separated by '|', use first one
                                entryName = entryName.substring(0, pos);
                            }
                            queueEntries.put(entryName, settingsMap);
                        }
                    }
                }
            }
            try {
                proc.getErrorStream().close();
            } catch (IOException ex) {
            }
            // 2. Create PrinterInfo2 objects from hash-maps
            final List<Map<String, String>> queues = new ArrayList<>();
            // A queue is kept only if it has ah set true or a non-blank lp value; others are
            // silently left out. Each kept map gets its key under "printername".
            for (String name : queueEntries.keySet()) {
                final Map<String, String> queue = queueEntries.get(name);
                final boolean autoHold = Boolean.valueOf(queue.get("ah"));
                final String lp = queue.get("lp");
                if (!autoHold && (lp == null || lp.trim().length() <= 0)) {
                    continue;
                }
                queue.put("printername", name);
                queues.add(queue);
            }
            final Map<String, String> defaultsMap;
            // Missing defaults or config entries become empty maps, so PrinterInfo2 always
            // receives three non-null maps.
            if (printcapEntries.containsKey("defaults")) {
                defaultsMap = printcapEntries.get("defaults");
            } else {
                defaultsMap = new HashMap<>();
            }
            final Map<String, String> configsMap;
            if (printcapEntries.containsKey("config")) {
                configsMap = printcapEntries.get("config");
            } else {
                configsMap = new HashMap<>();
            }
            final PrinterInfo2[] aPrinters;
            // The clear and refill happen under one lock, so a concurrent getInfo sees either the
            // old cache or the complete new one, never a partial list.
            synchronized (printerInfos) {
                printerInfos.clear();
                aPrinters = new PrinterInfo2[queues.size()];
                for (int i = 0; i < queues.size(); i++) {
                    aPrinters[i] = new PrinterInfo2();
                    aPrinters[i].setHashMaps(defaultsMap, configsMap, queues.get(i));
                    printerInfos.put(aPrinters[i].getPrinterName(), aPrinters[i]);
                }
            }
            return aPrinters;
        } catch (IOException ex) {
            log.error("Error getting Printer List", ex);
            return null;
        }
    }


    /**
     * Only records the name; nothing is checked against the cache until getInfo runs. close below
     * releases nothing because open acquires nothing.
     */
    public void open(String PrinterName) {
        this.printerName = PrinterName;
    }

    public boolean isOpen() {
        return printerName != null;
    }

    public void close() {
    }

    /**
     * Tries the exact name first, then its upper-case form, so "lp1" can match a cached "LP1".
     * open must have been called before this, because toUpperCase fails on a null name. Returns
     * null when neither form is cached.
     */
    public IPrinterInfo2 getInfo() {
        final IPrinterInfo2 info;
        synchronized (printerInfos) {
            IPrinterInfo2 pinfo = printerInfos.get(printerName);
            if (pinfo == null) {
                pinfo = printerInfos.get(printerName.toUpperCase());
            }
            info = pinfo;
        }
        return info;
    }

    /**
     * Queue-level pause, resume and purge are no-ops for LPR printers.
     */
    public void pause() {}

    public void resume() {}

    public void purge() {}

    /**
     * Lists only jobs whose control file reports holding; printing and finished jobs are left out.
     * Throws when the printer is not in the cache, but returns null when reading the spool
     * directory fails.
     */
    public JobInfo2[] getJobList() {
        final PrinterInfo2 pi = (PrinterInfo2) getInfo();
        if (pi == null) {
            throw new IllegalArgumentException("No PrinterInfo data found in lpr.Printer.getJobList");
        }
        try {
            final LprControlFile[] lcfa = LprControlFile.getJobList(new File(pi.getSpoolDirectory()), printerName, pi.getLongJobNumbers());
            final List<LprControlFile> heldJobs = new ArrayList<>();
            for (final LprControlFile controlFile : lcfa) {
                if (controlFile.isHolding()) {
                    heldJobs.add(controlFile);
                }
            }
            final JobInfo2[] aJobs = new JobInfo2[heldJobs.size()];
            for (int i = 0; i < heldJobs.size(); i++) {
                final LprControlFile lcf = heldJobs.get(i);
                aJobs[i] = convertToJobInfo2(lcf, lcf.getJobNo());
            }
            return aJobs;
        } catch (Exception e) {
            log.error("Error getting Job List for " + pi.getPrinterName(), e);
            return null;
        }
    }

    /**
     * Any failure, including a missing cache entry or an unreadable control file, is swallowed and
     * gives null.
     */
    public JobInfo2 getJob(long jobNo) {
        try {
            final PrinterInfo2 pi = (PrinterInfo2) getInfo();
            final LprControlFile lcf = new LprControlFile();
            lcf.open(new File(pi.getSpoolDirectory()), jobNo, pi.getLongJobNumbers());
            return convertToJobInfo2(lcf, jobNo);
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Status precedence: a done time means Printed; otherwise a job that is not holding is
     * Printing; a held job stays NoStatus. A job with both a done time and the holding flag is
     * reported as Printed.
     */
    private JobInfo2 convertToJobInfo2(LprControlFile lcf, long jobNo) {
        final JobInfo2 job = new JobInfo2();
        job.setJobId(jobNo);
        if (lcf != null) {
            job.setUserName(lcf.getUserName());
            job.setMachineName(lcf.getMachineName());
            job.setDocumentTitle(lcf.getTitles());
            job.setByteSize(lcf.getByteSize());
            job.setSubmittedTimeFromString(lcf.getSubmitTime());
            job.setStatusBits(JobStatus.NoStatus.getCode());
            if (lcf.getDoneTime() != null) {
                job.setStatusBits(JobStatus.Printed.getCode());
            } else if (!lcf.isHolding()) {
                job.setStatusBits(JobStatus.Printing.getCode());
            }
        } else {
            // With no control file, fixed placeholders are filled in: "Unknown" text, 100 bytes
            // and a midnight submit time.
            final String UNKNOWN = "Unknown";
            job.setStatusBits(JobStatus.NoStatus.getCode());
            job.setUserName(UNKNOWN);
            job.setMachineName(UNKNOWN);
            job.setDocumentTitle(UNKNOWN);
            job.setByteSize(100L);
            job.setSubmittedTimeFromString("00:00:00");
        }
        return job;
    }

    /**
     * Runs "lpc hold <queue> <job>" without waiting, so a failing exit code is never seen; only
     * exceptions raised while starting the command are logged.
     */
    public void pauseJob(long jobNo) {
        try {
            final PrintServer printServer = AgentService.getInstance().getPrintServer();
            String command = printServer.getLpcPath();
            if (StrUtil.isEmpty(command)) {
                command = SystemProperties.getInstance().getAgentLpcPath();
            }
            executeCommandAsync(command + " hold " + printerName + ' ' + jobNo);
        } catch (Exception e) {
            log.error("Error pausing Job No " + jobNo, e);
        }
    }

    /**
     * Runs "lpc release <queue> <job>" and waits for it. The captured output is discarded, and a
     * non-zero exit is only logged by the helper.
     */
    public void resumeJob(long jobNo) {
        try {
            final PrintServer printServer = AgentService.getInstance().getPrintServer();
            String command = printServer.getLpcPath();
            if (StrUtil.isEmpty(command)) {
                command = SystemProperties.getInstance().getAgentLpcPath();
            }
            command += " release " + printerName + ' ' + jobNo;
            StringBuilder stdout = new StringBuilder();
            StringBuilder stderr = new StringBuilder();
            executeCommandAndCapture(command, null, stdout, stderr);
        } catch (Exception e) {
            log.error("Error resuming Job No " + jobNo, e);
        }
    }

    /**
     * Removes the job with "lprm -P <queue> <job>", falling back to the agent's lprm path when
     * none is configured. Output is discarded as in resumeJob.
     */
    public void cancelJob(long jobNo) {
        try {
            String command = AgentService.getInstance().getPrintServer().getLprmPath();
            if (StrUtil.isEmpty(command)) {
                command = SystemProperties.getInstance().getAgentLprmPath();
            }
            command += " -P " + printerName + ' ' + jobNo;
            StringBuilder stdout = new StringBuilder();
            StringBuilder stderr = new StringBuilder();
            executeCommandAndCapture(command, null, stdout, stderr);
        } catch (Exception e) {
            log.error("Error canceling Job No " + jobNo, e);
        }
    }

    /**
     * Reordering jobs is not supported for LPR printers; the call does nothing.
     */
    public void positionJob(long jobNo, long newPosition) {
    }

    /**
     * Starts the command and two gobbler threads that drain stderr and stdout so the process
     * cannot block on a full pipe. Returns at once without waiting for or checking the exit code.
     */
    private void executeCommandAsync(String command) throws Exception {
        final Runtime rt = Runtime.getRuntime();
        if (log.isDebugEnabled()) {
            log.debug("Executing: " + command);
        }
        final Process proc = rt.exec(command);
        // this process does not accept input
        try {
            proc.getOutputStream().close();
        } catch (IOException ex) {
        }
        final StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERR");
        final StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUT");
        errorGobbler.start();
        outputGobbler.start();
    }

    /**
     * Runs a command, optionally feeds it stdin, waits for it to exit and returns its exit code,
     * replacing the contents of stdout and stderr with what it printed. At debug level the whole
     * run, with timing, is logged as one XML-like block.
     */
    private int executeCommandAndCapture(String command, InputStream stdin, StringBuilder stdout, StringBuilder stderr) throws Exception {
        final StringBuilder logBuffer = new StringBuilder();
        if (log.isDebugEnabled()) {
            logBuffer.append("<execute cmd=\"").append(command).append("\">\n");
        }
        final Runtime rt = Runtime.getRuntime();
        Process proc = null;
        final long startTime = System.currentTimeMillis();
        try {
            proc = rt.exec(command);
        } catch (IOException e) {
            if (log.isDebugEnabled()) {
                logBuffer.append("  <error>").append(e.getMessage()).append("</error>\n");
                logBuffer.append("</execute>");
                log.debug(logBuffer.toString());
            }
            throw e;
        }
        try {
            if (stdin != null) {
                if (log.isDebugEnabled()) {
                    logBuffer.append("  <stdin>");
                }
                final OutputStream stdinHook = proc.getOutputStream();
                int c;
                // Copies stdin one byte at a time. The debug log appends each byte as a decimal
                // number, so 'A' shows up as "65".
                while ((c = stdin.read()) != -1) {
                    if (log.isDebugEnabled()) {
                        logBuffer.append(c);
                    }
                    stdinHook.write(c);
                }
                stdinHook.close();
                if (log.isDebugEnabled()) {
                    logBuffer.append("</stdin>\n");
                }
            } else {
                proc.getOutputStream().close();
            }
        } catch (IOException e) {
        }
        final ByteArrayOutputStream baosErr = new ByteArrayOutputStream();
        // Both streams are drained into memory on separate threads while the process runs, so
        // neither pipe can fill and stall the command.
        final StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), null, baosErr);
        final ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
        final StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), null, baosOut);
        errorGobbler.start();
        outputGobbler.start();
        // Waiting for the exit code alone is not enough: the gobblers are joined below so the
        // buffers hold all output before they are read.
        final int exitVal = proc.waitFor();
        if (exitVal != 0) {
            log.info("Command '" + command + "' exited with error code " + exitVal);
        }
        final long endTime = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            logBuffer.append("  <exit code=\"").append(exitVal).append("\" elapsed-ms=\"").append(endTime - startTime).append("\"/>\n");
        }
        errorGobbler.join();
        outputGobbler.join();
        // The caller's builders are cleared first, so after the call they hold only this run's
        // output.
        stdout.delete(0, stdout.length());
        stderr.delete(0, stderr.length());
        stdout.append(baosOut.toString());
        stderr.append(baosErr.toString());
        if (log.isDebugEnabled()) {
            if (stdout.length() > 0) {
                logBuffer.append("  <stdout>").append(stdout).append("</stdout>\n");
            } else {
                logBuffer.append("  <stdout/>\n");
            }
            if (stderr.length() > 0) {
                logBuffer.append("  <stderr>").append(stderr).append("</stderr>\n");
            } else {
                logBuffer.append("  <stderr/>\n");
            }
            logBuffer.append("</execute>");
            log.debug(logBuffer.toString());
        }
        return exitVal;
    }


    public void scheduleJob(long jobNo) {
    }

    /**
     * Pipes the given bytes into "lpr -P <queue> -h -V -" and returns the new job number parsed
     * from lpr's verbose output. Returns 0 when the job number cannot be found or on any failure,
     * including a non-zero exit or the text "lpr: error" in either stream.
     */
    public int addSpoolFile(int targetQueueNo, byte[] spoolFileBytes) {
        final String queueNameTarget = AgentService.getInstance().getPrintQueue(targetQueueNo).getQueueName();
        try {
            final PrintServer printServer = AgentService.getInstance().getPrintServer();
            String command = printServer.getLprPath();
            if (StrUtil.isEmpty(command)) {
                command = SystemProperties.getInstance().getAgentLprPath();
            }
            command = command + " -P " + queueNameTarget + " -h -V " + '-';
            StringBuilder stdout = new StringBuilder();
            StringBuilder stderr = new StringBuilder();
            StringBuilder output = new StringBuilder();
            int rc = executeCommandAndCapture(command, new ByteArrayInputStream(spoolFileBytes), stdout, stderr);
            output.append(stdout);
            output.append(stderr);
            if (rc != 0 || output.indexOf("lpr: error") != -1) {
                throw new RuntimeException("lpr Printing Spool File Error\n" + output.toString());
            }
            int jobNo = 0;
            String sig = "sending control file";
            int pos = output.indexOf(sig);
            if (pos != -1) {
                // With output such as "sending control file 'cfA123456host'", pos lands on the
                // quote and moving 4 places gives "123456". Output shorter than six characters
                // after that point throws, which the outer catch turns into a return of 0.
                pos = output.indexOf("'cf", pos + sig.length());
                if (pos != -1) {
                    pos += 4; // skip the quote, "cf" and the letter before the job number
                    String jobNoStr = output.substring(pos, pos + 6);
                    try {
                        jobNo = Integer.parseInt(jobNoStr);
                    } catch (NumberFormatException ex) {
                        log.info("Invalid job number format, printing spool file failed: " + jobNoStr);
                    }
                }
            }
            // Zero doubles as "not found"; the job was still submitted, but no number can be
            // returned.
            if (jobNo == 0) {
                log.info("Failed to find job number in lpr output - printing spool files will not work as designed - make sure lpr command supports -V parameter");
            }
            return jobNo;
        } catch (Exception e) {
            log.error("Error in printing spool file: " + e.toString(), e);
            return 0;
        }
    }

    /**
     * Resubmits archived spool files to another queue with lpr. Each file is looked up in the job
     * archive by print server key, the job's original queue and the file's name only, and all
     * paths go on one command line. On success the new job number is recorded as a requeue of the
     * original job.
     */
    public int addSpoolFilesToQueue(PrintJob origPrintJob, boolean recharge, int targetQueueNo, File[] sourceFiles) {
        final StringBuilder filePaths = new StringBuilder();
        final int printServerKey = AgentService.getInstance().getPrintServerKey();
        for (final File sourceFile : sourceFiles) {
            final File fileSource = JobArchiveFilesystem.getArchivedFile(printServerKey, origPrintJob.getOriginalQueueNo(), sourceFile.getName());
            filePaths.append(' ').append(fileSource.getAbsolutePath());
        }
        final String queueNameTarget = AgentService.getInstance().getPrintQueue(targetQueueNo).getQueueName();
        String command;
        PrintServer printServer = AgentService.getInstance().getPrintServer();
        command = printServer.getLprPath();
        if (StrUtil.isEmpty(command)) {
            command = SystemProperties.getInstance().getAgentLprPath();
        }
        // Paths are joined with single spaces, and each one already carries its leading space from
        // the loop above.
        command += " -P " + queueNameTarget + " -h -V " + filePaths.toString();
        try {
            StringBuilder stdout = new StringBuilder();
            StringBuilder stderr = new StringBuilder();
            StringBuilder output = new StringBuilder();
            int rc = executeCommandAndCapture(command, null, stdout, stderr);
            output.append(stdout);
            output.append(stderr);
            if (rc != 0 || output.indexOf("lpr: error") != -1) {
                throw new RuntimeException("lpr Requeue Error\n" + output.toString());
            }
            int jobNo = 0;
            String sig = "sending control file";
            int pos = output.indexOf(sig);
            if (pos != -1) {
                pos = output.indexOf("'cf", pos + sig.length());
                if (pos != -1) {
                    pos += 4; // skip the quote, "cf" and the letter before the job number
                    String jobNoStr = output.substring(pos, pos + 6);
                    try {
                        jobNo = Integer.parseInt(jobNoStr);
                        // Links the new job to the original's key, number and queue. When recharge
                        // is false, the original amount paid is carried over as well.
                        final ArchivedJobReferenceData data = new ArchivedJobReferenceData(origPrintJob.getKey(), origPrintJob.getJobNo(), origPrintJob.getQueueNo());
                        if (!recharge) {
                            data.setOriginalAmountPaid(origPrintJob.getAmountPaid());
                        }
                        AgentService.getInstance().setJobRequeue(targetQueueNo, jobNo, data);
                    } catch (NumberFormatException ex) {
                        // An unparsable job number is only logged; nothing is recorded in the
                        // service and 0 is returned.
                        log.info("Invalid job number format, requeue failed: " + jobNoStr);
                    }
                }
            }
            if (jobNo == 0) {
                log.info("Failed to find job number in lpr output - reprinting will not work as designed - make sure lpr command supports -V parameter");
            }
            return jobNo;
        } catch (Exception e) {
            log.error("Error in requeue from archive: " + e.toString(), e);
            return 0;
        }
    }

    /**
     * Moves a job to another queue with "lpc move <source> <job> <target>" and returns the job
     * number, or -1 on any failure. The redirect flag (with release when asked) is set in the
     * service before the move runs. If anything fails, the catch resets the job to Wait, clears
     * the redirect flag and clears the job's state in the target queue. targetPrinter is opened
     * with the service name and always closed in finally.
     */
    public int redirectJob(PrintJob printJob, ServerQueue targetQueue, IPrinter targetPrinter, AgentService service, boolean release) {
        final int jobNo = printJob.getJobNo();
        try {
            targetPrinter.open(service.getName());
            final String queueNameSource = service.getPrintQueue(printJob.getQueueNo()).getQueueName();
            final PrintQueue queueTarget = service.getPrintQueue(targetQueue.getQueueNo());
            final String queueNameTarget;
            if (queueTarget != null) {
                queueNameTarget = queueTarget.getQueueName();
            } else {
                // A missing target queue raises an exception inside the try, so the same reset
                // path runs even though no flags were set yet.
                throw new IllegalArgumentException("Cannot find print queue: q" + targetQueue.getQueueNo());
            }
            if (release) {
                service.setJobRedirectAndRelease(printJob.getQueueNo(), jobNo, true);
            } else {
                service.setJobRedirect(printJob.getQueueNo(), jobNo, true);
            }
            PrintServer printServer = AgentService.getInstance().getPrintServer();
            String command = printServer.getLpcPath();
            if (StrUtil.isEmpty(command)) {
                command = SystemProperties.getInstance().getAgentLpcPath();
            }
            command += " move " + queueNameSource + ' ' + jobNo + ' ' + queueNameTarget;
            StringBuilder stdout = new StringBuilder();
            StringBuilder stderr = new StringBuilder();
            int rc = executeCommandAndCapture(command, null, stdout, stderr);
            // Only a non-zero exit counts as failure here; unlike the lpr methods, the output text
            // is not searched for error messages.
            if (rc != 0) {
                throw new RuntimeException("lpc move Error\n" + stdout.toString() + stderr.toString());
            }
            return jobNo;
        } catch (Exception e) {
            log.error("Error redirecting Job No " + jobNo + " in q" + printJob.getQueueNo(), e);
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

}
