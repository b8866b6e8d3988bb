package com.valvizo.archive;

import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.exception.AppException;
import com.valvizo.service.AgentService;
import com.valvizo.system.SystemProperties;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface for agent job archiving. Provides file system searching mechanics
 * for currently archived jobs and access methods for people needing to get at
 * those items in the archive.
 * 
 */

public final class JobArchiveFilesystem {

    private static final Logger log = LoggerFactory.getLogger(JobArchiveFilesystem.class);

    private final static SimpleDateFormat ARCHIVE_FILENAME_FULL_DATEFORMAT = new SimpleDateFormat(
            "yyyyMMddHHmmss");

    private final static SimpleDateFormat ARCHIVE_FILENAME_SEARCHPREFIX_DATEFORMAT = new SimpleDateFormat(
            "yyyyMMddHHmmss");

    private static final long MB = 1000000;

    private static final long MIN_DISK_SPACE = 200;

    private static File archiveFolder = null;

    private static boolean archiving = true;

    private static String lastArchiveStatus = "Initialized";

    static {
        setArchiveFolder();
    }

    private static void setArchiveFolder() {
        SystemProperties sysProps = SystemProperties.getInstance();
        archiveFolder = sysProps.getAgentArchiveFolder();

        // Ensure the directory exists
        if (archiveFolder.isDirectory() == false) {
            if (archiveFolder.mkdirs() == false) {
                log.info("Could not create job archive folder at: "
                        + archiveFolder.getAbsolutePath());
                return;
            } else {
                log.info("Created job archive folder at: " + archiveFolder.getAbsolutePath());
            }
        }

        String archivePath = "<Unknown>";
        try {
            archivePath = archiveFolder.getCanonicalPath();
        } catch (IOException ex) {
            log.error("Error determining full archive folder path: " + ex.getMessage(), ex);
        }

        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
            log.debug("Print job archive folder is: " + archivePath);
        }
    }

    /**
     * Recoutes to the root server-specific folder to allow the agent to scan
     * the array of archive files for the server. Creates the folder as needed.
     * 
     * @param printServerKey
     * @return
     */
    private static File getServerRootFolder(int printServerKey) {
        File printServerRoot = new File(archiveFolder, Integer.toString(printServerKey));
        if (printServerRoot.isDirectory() == false) {
            // Ensure the folder can be created
            if (printServerRoot.mkdirs()) {
                log.debug("Creating agent archive output root folder at "
                        + printServerRoot.toString());
            } else {
                log.warn("Archiving was enabled but could not create output folder: "
                        + printServerRoot.toString());
            }
        }
        return printServerRoot;
    }

    public static List<File> getArchiveFolders(int printServerKey) {
        File[] files = null;
        files = getServerRootFolder(printServerKey).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });

        if (files == null) {
            return new ArrayList<File>();
        }

        // A modifiable list: the caller removes the folders of active queues from it.
        return new ArrayList<File>(Arrays.asList(files));
    }

    public static File getArchiveFolder(int printServerKey, int queueNo) {
        File queueFolder = new File(getServerRootFolder(printServerKey), Integer.toString(queueNo));
        if (queueFolder.isDirectory() == false) {
            // Ensure the folder can be created
            if (queueFolder.mkdirs()) {
                log.debug("Creating queue archive folder at " + queueFolder.toString());
            } else {
                log.warn("Archiving was enabled but could not create queue archive folder: "
                        + queueFolder.toString());
            }
        }
        return queueFolder;
    }

    /**
     * Retrieves all spoolfiles in the archive for a particular job
     * 
     * @param queueNo
     * @param jobKey
     * @return An array of spoolfiles for the requested job, or null if there
     *         are none
     */
    public static File[] getArchivedFilesByJobKey(int printServerKey, int queueNo, int jobKey) {
        FilenameFilter filter = new ArchiveJobFilter(jobKey);
        File outFolder = getArchiveFolder(printServerKey, queueNo);
        if (outFolder.isDirectory()) {
            return outFolder.listFiles(filter);
        }
        return null;
    }

    /**
     * Retrieves a file fro mthe archive
     * 
     * @param queueNo
     * @param filename
     * @return The requested archive file, or null if it cannot be retrieved
     */
    public static File getArchivedFile(int printServerKey, int queueNo, String filename) {
        File folder = getArchiveFolder(printServerKey, queueNo);
        if (folder.isDirectory()) {
            File file = new File(folder, filename);
            if (isInsideFolder(folder, file) && file.isDirectory() == false) {
                return file;
            }
        }
        log.warn("Unable to retrieve requested file: " + filename);
        return null;
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            log.error("Error resolving archive file path: " + ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Gets a list of filenames denoting archived files archived since the
     * provided date/time
     * 
     * @param printServerKey
     * @param queueNo
     *            The queue to look for files in
     * @param archivedSince
     *            The date to use as the cutoff for which files will be returned
     * @return A list of filenames, never null. May be empty if there are no
     *         files matching the criteria
     */
    public static List<String> getArchiveFileNameList(int printServerKey, int queueNo,
            Date archivedSince) {

        final String since = ARCHIVE_FILENAME_SEARCHPREFIX_DATEFORMAT.format(archivedSince);

        // Archive file names start with their yyyyMMddHHmmss time and a '-', so those archived
        // at or after the cutoff sort at or after it.
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.indexOf('-') == since.length() && name.compareTo(since) >= 0;
            }
        };
        List<String> fileNameList = new ArrayList<String>();
        File file = getArchiveFolder(printServerKey, queueNo);
        if (file.isDirectory()) {
            File[] files = file.listFiles(filter);
            // Order by time modified ascending
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (f1.lastModified() < f2.lastModified()) {
                        return -1;
                    } else if (f1.lastModified() > f2.lastModified()) {
                        return 1;
                    }
                    return 0;
                }
            });
            for (File file1 : files) {
                if (file1.isDirectory() == false) {
                    fileNameList.add(file1.getName());
                }
            }
        }
        return fileNameList;
    }

    /**
     * Stores the set of spoolfiles for a job into the designated archive folder
     * 
     * @param printServerKey
     * 
     * @param queueNo
     *            The queue the job belonged to
     * @param printJobKey
     *            The job key of the job that was requested
     * @param spoolfiles
     *            An array containing spoolfiles allocated for this job
     */
    protected static void storeJobToArchive(int printServerKey, int queueNo, int printJobKey,
            File[] spoolfiles, AgentToGTXChannel agentToGTXChannel) {

        @SuppressWarnings("resource")
        FileInputStream in = null;
        @SuppressWarnings("resource")
        FileOutputStream out = null;

        assert spoolfiles != null;

        try {
            // Calculate if there is enough space to store the entire job before
            // writing any
            long totalSize = 0;
            for (File spoolfile : spoolfiles) {
                totalSize += spoolfile.length();
            }
            // Calculate if there is enough space in the archive folder for the
            // job
            File testFile = new File(getArchiveFolder(printServerKey, queueNo), "testfile");

            if (isDiskSpaceAboveMinimum(testFile, totalSize) == false) {
                throw new AppException(
                        "Agent has insufficient disk space available to continue archiving files.");
            }
            char nextChar = 'A';

            for (File spoolFile : spoolfiles) {
                /**
                 * Build the archive file name for this spoolfile.
                 * 
                 */
                String archiveFileName = getArchiveFileName(new Date(spoolFile.lastModified()),
                        printJobKey, nextChar);
                nextChar++;

                File archiveFile = new File(getArchiveFolder(printServerKey, queueNo),
                        archiveFileName);

                /**
                 * create Entry in GTX for Job Archive
                 * 
                 */
                try {
                    sendArchivedJobInfo(printServerKey, queueNo, printJobKey, archiveFileName);
                } catch (Exception ex) {
                    if (log.isDebugEnabled()) {
                        log.debug("Exception when sending archive job info: " + ex.toString());
                    }
                }

                /**
                 * Actual spooled job file is written to the archive folder
                 */
                boolean createdFile = false;
                createdFile = archiveFile.createNewFile();

                if (createdFile == false) {
                    throw new AppException(
                            "System configured for spool file archiving but agent is unable to create archive file.");
                }

                try {
                    in = new FileInputStream(spoolFile);
                } catch (Exception ex) {
                    log.warn("Error reading file "
                            + spoolFile.getName()
                            + " for archival, likely that job was released or discarded before archival could occur",
                            ex);
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception ignore) {
                        log.warn("Failed to properly close in stream after in error");
                    }
                    continue;
                }
                try {
                    out = new FileOutputStream(archiveFile);
                } catch (Exception ex) {
                    log.error("Error opening file " + archiveFile.toString()
                            + " for archival output", ex);
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception ignore) {
                        log.warn("Failed to properly close in stream after out error");
                    }
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception ignore) {
                        log.warn("Failed to properly close out stream after out error");
                    }
                    continue;
                }
                // Copy the file to the Archive Folder
                byte[] buffer = new byte[8192];
                int bytesread;
                while ((bytesread = in.read(buffer)) != (-1)) {
                    out.write(buffer, 0, bytesread);
                }
                log.debug("Archived spoolfile: " + spoolFile.getName() + " to " + archiveFile);
                // Release this spoolfile's streams before moving to the next one
                in.close();
                in = null;
                out.close();
                out = null;
            }
        } catch (Exception ex) {
            log.error("Error occurred during archiving", ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignore) {
                log.warn("Failed to properly close in stream in final cleanup");
            }
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception ignore) {
                log.warn("Failed to properly close out stream in final cleanup");
            }
        }
    }

    private static void sendArchivedJobInfo(int printServerKey, int queueNo, int printJobKey,
            String archiveFileName) {

        String archiveJobPath = "/gtx/agent/service/archivejob";

        String urlStr = "https://" + SystemProperties.getInstance().getGTXHostname()
                + archiveJobPath;
        try {
            Client client = Client.create();

            WebResource webResource = client.resource(urlStr);

            FormDataMultiPart multiPart = new FormDataMultiPart();
            new Form();

            multiPart.field("AgentName",
                    AgentService.getInstance().getPrintServer().getPrintServerName());

            ClientResponse response = null;

            try {
                response = webResource
                        .header("Content-Type", "multipart/form-data")
                        .header("serverKey", printServerKey)
                        .header("queueNo", queueNo)
                        .header("jobKey", printJobKey).header("fileName", archiveFileName)
                        .accept(MediaType.APPLICATION_JSON).post(ClientResponse.class, multiPart);
            } catch (Exception exClient) {
                if (log.isDebugEnabled()) {
                }
                throw exClient;
            }

            if (response == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Response from the Server is null");
                }
            } else if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                if (log.isDebugEnabled()) {
                    log.debug("Response from the Server is Okay, for sending Archive Job info");
                }
            }

        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when sending archive job info to GTX: " + ex.toString());
            }
        }

    }

    /**
     * Helper method to generate a consistent archive filename based on the
     * provided information.
     * 
     * @param date
     * @return
     */
    private static String getArchiveFileName(Date date, int jobNo, char extraChar) {
        return ARCHIVE_FILENAME_FULL_DATEFORMAT.format(date) + '-' + jobNo + '.' + extraChar
                + ".spl";
    }

    /**
     * Determines if the file system has enough free space to allow a file of
     * the specified size to be stored. In addition to the defined size, this
     * method will also look for a minimum of 200MB of free space to make sure
     * that there is enough disk space free for system use;
     * 
     * @param archiveFile
     *            The archive file to check for
     * @param fileSize
     *            The size of the file to be archived
     * @return
     */
    private static boolean isDiskSpaceAboveMinimum(File archiveFile, long fileSize) {
        fileSize += MIN_DISK_SPACE * MB;
        if (archiveFile.getParentFile().getUsableSpace() < fileSize) {
            log.info("Disk space is too low for archiving to be allowed.");
            return false;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(archiveFile, "rw");
            try {
                raf.setLength(fileSize);
            } finally {
                raf.close();
            }
            if (archiveFile.exists()) {
                archiveFile.delete();
            }
            return true;
        } catch (IOException ioe) {
            log.info("Disk space is too low for archiving to be allowed. " + ioe.getMessage());
            return false;
        }
    }

    private static class ArchiveJobFilter implements FilenameFilter {

        private long jobKey = -1;

        public ArchiveJobFilter(long jobKey) {
            this.jobKey = jobKey;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.contains("-" + jobKey + '.');
        }
    }

}
