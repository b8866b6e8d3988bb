/*
 * Stores and looks up archived copies of print-job spool files on disk, puts them back into a
 * print spooler, and deletes them. After each deletion it sends a purge notice to the GTX host.
 * Archiving reads a job's spool files from a printer opened on the queue name and hands them to
 * JobArchiveFilesystem, which also supplies the folder and file lookups used by the other methods.
 * Each method works only from its arguments and from shared singletons such as AgentService and
 * SystemProperties, so calls can come in any order.
 */
package com.valvizo.archive;

import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.extended.ListStringData;
import com.valvizo.printer.IPrinter;
import com.valvizo.printer.PrinterFactory;
import com.valvizo.service.AgentService;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.FileUtil;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains association of archived print jobs with their originating spooler and queue.
 * 
 */
public class JobArchiveManager {
	private static final Logger log = LoggerFactory.getLogger(JobArchiveManager.class);

	 /**
	 * (Re-)archives a print job.
	 * @param printQueue 	the (updated) print queue data
	 * @param printJob		the (updated) print job data
	 * @param printer		a printer instance associated with the print queue
	 */
	public void archiveJob(PrintQueue printQueue, PrintJob printJob, IPrinter printer, AgentToGTXChannel agentToGTXChannel) {
		// A history life span of zero or less turns archiving off for the queue, and the printer
		// is then never opened.
		if (printQueue.getJobHistoryLifeSpan() > 0) {
			// The printer must be open on this queue before its spool files can be fetched, and it
			// is closed before the slower archive write starts.
			printer.open(printQueue.getQueueName());
			File[] spoolfiles = printer.getSpoolFiles(printJob.getJobNo());
			printer.close();
			JobArchiveFilesystem.storeJobToArchive(printQueue.getPrintServerKey(), printQueue.getQueueNo(), printJob.getKey(), spoolfiles, agentToGTXChannel);
		}
	}

	public ListStringData getJobKeyData(int printServerKey, int queueNo, Date archivedSince) {
		ListStringData jobKeyData = new ListStringData();
		List<String> files = JobArchiveFilesystem.getArchiveFileNameList(printServerKey, queueNo, archivedSince);
		for (String filename : files) {
			// The job key is the text between the first '-' and the first '.', so a name such as
			// "7-1234.spl" gives 1234; a segment that is not numeric throws NumberFormatException
			// out of this method.
			int jobKey = Integer.parseInt(filename.substring(filename.indexOf('-') + 1, filename.indexOf('.')));
			jobKeyData.add(jobKey);
		}
		return jobKeyData;
	}

	/**
	 * Returns how many jobs got a positive new job id; a targetQueueNo of -1 sends each job back
	 * to its own original queue.
	 */
	public int reQueueArchivedJobs(List<PrintJob> origJobList, int targetQueueNo, boolean recharge) {
		int printServerKey = AgentService.getInstance().getPrintServerKey();
		int requeueCount = 0;

		IPrinter targetPrinter = PrinterFactory.getPrinter(AgentService.getInstance().getPrintSpooler());
		// Without a printer nothing is re-queued and the result is 0.
		if (targetPrinter == null) {
			log.warn("Could not re-queue selected jobs, failed to open printer.");
			return requeueCount;
		}
		// Get the list of all archive files to be requeued
		for (PrintJob printJob: origJobList) {
			// Archives are filed under the job's original queue, not the target queue, so the
			// lookup must use getOriginalQueueNo.
			File[] archiveFiles = JobArchiveFilesystem.getArchivedFilesByJobKey(printServerKey, printJob.getOriginalQueueNo(), printJob.getKey());
			String[] archiveNames = new String[archiveFiles.length];
			StringBuilder archiveNamesDisplay = new StringBuilder();

			for (int pos = 0; pos < archiveFiles.length; pos++) {
				archiveNames[pos] = archiveFiles[pos].getName();
				if(archiveNamesDisplay.length() > 0) {archiveNamesDisplay.append(',');}
				archiveNamesDisplay.append(archiveNames[pos]);
			}

			int newJobId;
			if (targetQueueNo == -1) {
				newJobId = targetPrinter.addSpoolFilesToQueue(printJob, recharge, printJob.getOriginalQueueNo(), archiveFiles);
			} else {
				newJobId = targetPrinter.addSpoolFilesToQueue(printJob, recharge, targetQueueNo, archiveFiles);
			}
			
			// The spooler signals success with a job id above zero; zero or a negative id only
			// logs a warning, and the loop goes on to the next job.
			if (newJobId > 0) {
				log.info("Requeued archive job (" + archiveNamesDisplay + ") as new q" + targetQueueNo
						+ " job " + newJobId);
				requeueCount++;
			} else {
				log.warn("Failed to coordinate a successful requeue of archived job (" + archiveNamesDisplay + ")" 
						+ " from q" + printJob.getOriginalQueueNo() + " to q" 	+ targetQueueNo);
			}
		}
		return requeueCount;
	}

	/**
	 * Counts only files actually deleted, but still sends the server notice for every matched
	 * file, even when the delete fails.
	 */
	public int purgeArchiveFiles(int printServerKey, int queueNo, ListStringData jobKeys, AgentToGTXChannel agentToGTXChannel)
	{
		int purgeCount = 0;
		for (int jobKey: jobKeys.getIntegerList()) {
			File[] archivedFiles = JobArchiveFilesystem.getArchivedFilesByJobKey(printServerKey, queueNo, jobKey);
			for (File archivedFile : archivedFiles) {
				log.debug("Purging q" + queueNo + " archive file:" + archivedFile);
				if (archivedFile.delete()) {purgeCount+=1;}
				try
				{
					purgeArchivedAgentJob(printServerKey, queueNo, archivedFile.getName());
				}
				catch(Exception ex)
				{
					if(log.isDebugEnabled())
					{
						log.debug("Exception when purging archive job: " + ex.toString());
					}
				}
			}
		}
		return purgeCount;
	}

	/**
	 * A file is purged once lastModified plus the life span is earlier than now. With a one-day
	 * span of 86,400,000 ms, a file last modified 25 hours ago is deleted, while one modified 23
	 * hours ago is kept.
	 */
	public int purgeExpired(int printServerKey, int queueNo, long lifeSpanInMs, AgentToGTXChannel agentToGTXChannel) {
		int count = 0;
		File purgeFolder= JobArchiveFilesystem.getArchiveFolder(printServerKey, queueNo);
		File[] files = purgeFolder.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, so both
		// conditions are checked before iterating.
		if (purgeFolder.isDirectory() && files != null) {
			for (File file : files) {
				if( (file.lastModified() + lifeSpanInMs) < System.currentTimeMillis() ) {
					log.debug("Purging q" + queueNo + " archive file: " + file);
					if (file.delete()) {count+=1;}
					try {
						purgeArchivedAgentJob(printServerKey, queueNo, file.getName());
					} catch (Exception ex) {	}
				}
			}
		}
		return count;
	}

	/**
	 * Tells the server to purge its record of the file only when the named file no longer exists
	 * in the queue's archive folder; any exception is discarded.
	 */
	public void checkArchivedFile(int printServerKey, int queueNo, String fileName, AgentToGTXChannel agentToGTXChannel) {
		int count = 0;
		File archiveFolder = JobArchiveFilesystem.getArchiveFolder(printServerKey, queueNo);
		try {
			File archivedSpoolFile = new File(archiveFolder.getPath()+"/"+fileName);
			if (!archivedSpoolFile.exists()) {
				purgeArchivedAgentJob(printServerKey, queueNo, fileName);
			}
		} catch (Exception ex) {}
	}

	/**
	 * Starts from every archive folder of the print server, removes the folders that belong to the
	 * given queues, and prunes whatever is left.
	 */
	public void purgeInactiveArchiveFolders(int printServerKey, List<Integer> queueNoList) {
		List<File> queueFolders = JobArchiveFilesystem.getArchiveFolders(printServerKey);
		for (int queueNo : queueNoList) {
			File outFolder = JobArchiveFilesystem.getArchiveFolder(printServerKey, queueNo);
			// File.equals compares path names, so getArchiveFolder must build exactly the same
			// path form as getArchiveFolders for an active folder to be matched.
			if (queueFolders.contains(outFolder)) {
				//  Folder belongs to an active queue - don't purge it.
				queueFolders.remove(outFolder);
			}
		}

		for (File folder : queueFolders) {
			try {
				FileUtil.pruneFolder(folder, true);
			} catch (IOException ex) {
				log.info("Failed to delete archive folder: " + folder);
			}
		}
	}

	/**
	 * All failures are swallowed, so callers can never tell
	 * whether the purge reached the server.
	 */
	public static void purgeArchivedAgentJob(int printServerKey, int queueNo, String archiveFileName)
	{
		String archiveJobPath = "/gtx/agent/service/purgejob";
		String urlStr = "https://" + SystemProperties.getInstance().getGTXHostname() + archiveJobPath;
		try
		{
			// A new Jersey client is created for every call.
			Client client = Client.create();
			WebResource webResource = client.resource(urlStr);
			FormDataMultiPart multiPart = new FormDataMultiPart();
			Form f = new Form();

			multiPart.field("AgentName",AgentService.getInstance().getPrintServer().getPrintServerName());

			ClientResponse response = null;

			try
			{
				// The print server key, queue number and file name travel as HTTP headers; only
				// the agent name goes in the multipart body.
				response = webResource.header("Content-Type", "multipart/form-data") .header("serverKey", printServerKey)
				.header("queueNo", queueNo).header("fileName", archiveFileName)
				.accept("application/json")
				.post(ClientResponse.class, multiPart);
			}
			catch(Exception exClient)
			{
				if(log.isDebugEnabled())
				{
				}

				// If the HTTPS request throws, the failure is passed to the outer handler.
				throw exClient;
			}

			// A null response ends the call quietly with nothing sent back to the caller.
			if(response == null)
			{
				if(log.isDebugEnabled())
				{
					log.debug("Response from the Server is null");
				}
				return;
			}

			// Only an OK status is logged; any other status ends the method with no further
			// action.
			if(response.getStatus() == Response.Status.OK.getStatusCode())
			{
				if(log.isDebugEnabled())
				{
					log.debug("Response from the Server is Okay, for sending Archive Job info");
				}
			}
		}
		catch(Exception ex)
		{
			if(log.isDebugEnabled())
			{
				log.debug("Exception when sending archive job info to GTX: " + ex.toString());
			}
		}
	}
}
