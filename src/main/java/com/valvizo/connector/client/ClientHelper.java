/*
 * Runs external commands and prints downloaded cloud spool files for the agent's print clients.
 * runCommand splits a command line on whitespace, throws away standard output, logs each
 * standard-error line and returns the exit value. handleSecureSpoolFile downloads a job to a file
 * named after the job id and sends that file to a javax.print service picked by queue name. It
 * waits for the job and deletes the file even if printing throws. It reports the job's user to GTX
 * only when printing returns normally.
 */
package com.valvizo.connector.client;

import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.connector.client.eprintit.data.PrintJobWatcher;
import com.valvizo.connector.client.zcoreprint.data.ZprintJobInfo;
import com.valvizo.system.SystemProperties;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers shared by the cloud print clients of the agent.
 */
public class ClientHelper {
    private static final Logger log = LoggerFactory.getLogger(ClientHelper.class);

    /**
     * Runs a command and waits for it; its error output is logged. Returns the exit value, or -1
     * if interrupted.
     */
    public static int runCommand(String command) throws IOException {
        // No shell is involved, so quotes are not honoured; the string is trimmed and split on
        // runs of whitespace, so "lpr  -P q  f" becomes lpr, -P, q, f. Without the trim, leading
        // whitespace would give an empty first argument.
        Process process = new ProcessBuilder(command.trim().split("[ \t\n\r\f]+"))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            // Standard error is read to its end before waitFor, so this blocks until the child
            // closes that stream; standard output needs no reading because it is discarded.
            while ((line = br.readLine()) != null) {
                log.error("<ERROR> " + line);
            }
            return process.waitFor();
        } catch (InterruptedException e) {
            log.debug("Interrupted while executing cmd: " + command);
            return -1;
        }
    }

    /**
     * Downloads the spool file of a cloud job into CloudJobs below the home folder, sends it as is
     * to the print service named like the queue (the first one when none matches), deletes it and
     * tells GTX who printed it.
     */
    public static void handleSecureSpoolFile(String downloadLink, String siteID, Integer jobId, PrintQueue printQueue,
            PrintServer printServer, AgentToGTXChannel agentToGTXChannel, ZprintJobInfo jobInfo,
            MobileServiceAccount mService) throws Exception {
        File dir = new File(SystemProperties.getHomeDirectory(), "CloudJobs");
        dir.mkdirs();
        // Every download of the same job id writes to the same file name, and REPLACE_EXISTING
        // overwrites a file left by an earlier attempt instead of failing.
        File spoolFile = new File(dir, jobId + "_.SPL");
        try (InputStream in = new URL(downloadLink).openStream()) {
            Files.copy(in, spoolFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try {
            DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
            PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
            // The first service is the fallback when no name matches; with no services at all this
            // index throws, and the finally block still removes the spool file.
            PrintService service = services[0];
            for (PrintService ps : services) {
                // The match is exact apart from case, and the first matching service wins.
                if (ps.getName().equalsIgnoreCase(printQueue.getQueueName())) {
                    service = ps;
                    break;
                }
            }
            DocPrintJob pj = service.createPrintJob();
            PrintJobWatcher watcher = new PrintJobWatcher(pj);
            PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
            aset.add(new JobName(jobInfo.getFileName(), null));
            aset.add(new Copies(jobInfo.getCopies()));
            try (InputStream in = new FileInputStream(spoolFile)) {
                pj.print(new SimpleDoc(in, flavor, null), aset);
                // waitForDone runs inside the try-with-resources, so the spool stream stays open
                // until that call returns.
                watcher.waitForDone();
            }
        } finally {
            Files.deleteIfExists(spoolFile.toPath());
        }
        // The report is sent with true only after print and waitForDone returned without an
        // exception; any failure above skips it.
        agentToGTXChannel.updatePrintJobUserName(jobInfo, printServer, printQueue.getQueueNo(), siteID, true, jobId);
    }
}
