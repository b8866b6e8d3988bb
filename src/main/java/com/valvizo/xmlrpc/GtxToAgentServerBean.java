package com.valvizo.xmlrpc;

import com.valvizo.agent.AgentPrintJobManager;
import com.valvizo.agent.ConfigurationManager;
import com.valvizo.archive.JobArchiveManager;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PrintServerConfigureResult;
import com.valvizo.extended.PrintServerInformation;
import com.valvizo.extended.ServerQueue;
import com.valvizo.service.AgentService;
import com.valvizo.types.XmlRpcType;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintServer;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Methods here are called over XML-RPC, and their arguments and results travel as packed byte
 * arrays.
 */
public class GtxToAgentServerBean extends BaseAgentXmlRpcServerBean {

	/**
     * Constructor for GtxToAgentServerBean.
     */
    public GtxToAgentServerBean() {
       setXmlRpcType(XmlRpcType.GTXToAgent);
    }
    
    
    /**
     *  Reloads ALL the queues on this server.
     *  Just what it says.
     */
    public byte[] refreshQueues() throws IOException  {
        // Failures are only logged, and the caller always gets nullVoid, so it cannot tell a
        // refresh that failed from one that worked.
        try {
            AgentService.getInstance().loadQueues(false, false);
            log.info("Refreshed Queues.");
        }
        catch(Exception ex) {
            log.error("Error in XML RPC while refreshing agent queues: " + ex.getMessage(), ex);
        }
        
        return nullVoid();
    }
    
    /**
     *  Reloads ALL the rules on this server.
     *  Just what it says.
     */
    public byte[] refreshRules() throws IOException  {
        // As with refreshQueues, failures are only logged and never reach the caller.
        try {
            AgentService.getInstance().loadQRulesForPrintServer();
            log.info("Refreshed Rules.");
        }
        catch(Exception ex) {
            log.error("Error in XML RPC while refreshing agent rules: " + ex.getMessage(), ex);
        }
        
        return nullVoid();
    }

	/**
	 * Release all print jobs that have been requested.
	 * @return the number of jobs that were actually released.
	 */
	public byte[] releaseJobs(byte[] bytePrintJobsToReleaseList) throws IOException  {
		
		// Stays null if unpacking or releasing throws IOException, so a packed null goes back
		// instead of an error. Other exception types are not caught and propagate.
		Integer releaseCount = null;
		try {			
			// The raw cast does not check elements, so a non-PrintJob element fails only when it
			// is used.
			List<PrintJob> printJobsToReleaseList = (List) unpackObject(bytePrintJobsToReleaseList);
			releaseCount = AgentPrintJobManager.getInstance().releaseJobs(printJobsToReleaseList);
			
		} catch (IOException ex) {
			logExceptionsIO(ex);
		}

		return packObject(releaseCount);
	}

	/**
	 * Discard all print jobs that have been requested.
	 * @return the number of jobs that were actually discarded.
	 */
	public byte[] discardJobs(byte[] bytePritnJobstoDiscardList) throws IOException {
		
		// Stays null on IOException, as in releaseJobs.
		Integer discardCount = null;
		try {			
			List<PrintJob> printJobsToDiscardList = (List) unpackObject(bytePritnJobstoDiscardList);
			
			discardCount = AgentPrintJobManager.getInstance().discardJobs(printJobsToDiscardList);

		} catch (IOException ex) {
			logExceptionsIO(ex);
		}

		return packObject(discardCount);
	}
	
	/**
	 * Release OR redirect all print jobs that have been requested.
	 * Note that although this method takes a list of print jobs to release, all of the jobs in the list must be going
	 * to the same target queue!
	 * @return the number of jobs that were actually released.
	 */
	public byte[] releaseOrRedirectJobs(byte[] bytePrintJobsToReleaseList, byte[] byteServerQueue, byte[] byteRelease) throws IOException {

		// Stays null on IOException. The unpacked count is boxed only after the call succeeds.
		Integer releaseOrRedirectCount = null;
		try {			
			List<? extends PrintJob> printJobsToReleaseList = (List) unpackObject(bytePrintJobsToReleaseList);
			ServerQueue serverQueue = (ServerQueue)unpackObject(byteServerQueue);
			boolean release = unpackBoolean(byteRelease);
			int redirectOrReleased = AgentPrintJobManager.getInstance().releaseOrRedirectJobs(printJobsToReleaseList, serverQueue, release);
			releaseOrRedirectCount = redirectOrReleased;
		} catch (IOException ex) {
			logExceptionsIO(ex);
		}
		
		return packObject(releaseOrRedirectCount);
	}

	/**
	 * Get archived job keys from the file system for the given print server queue.
	 * 
	 * @param bytePrintQueueNo
	 * @param byteArchivedSinceDate
	 * @return the packed job key data
	 * @throws IOException
	 */
	public byte[] getQueueArchiveJobKeyData(byte[] bytePrintQueueNo, byte[] byteArchivedSinceDate) throws IOException {

		ListStringData jobKeyData = null;
		try {
			// A payload of the wrong type throws ClassCastException, which this catch does not
			// handle.
			Integer printQueueNo = (Integer)unpackObject(bytePrintQueueNo);
			Date archivedSince = (Date) unpackObject(byteArchivedSinceDate);
			JobArchiveManager archives = new JobArchiveManager();
			jobKeyData = archives.getJobKeyData(AgentService.getInstance().getPrintServerKey(), printQueueNo, archivedSince);

		} catch (IOException ex) {
			logExceptionsIO(ex);
		}

		return packObject(jobKeyData);
	}

	/**
	 * Requeue archived print jobs on the file system.
	 * 
	 * @param originalJobListBytes
	 * @param targetQueueNoBytes
	 * @param rechargeBytes
	 * @return the packed number of requeued jobs
	 * @throws IOException
	 */
	public byte[] reQueueArchivedJobs(byte[] originalJobListBytes, byte[] targetQueueNoBytes, byte[] rechargeBytes) throws IOException {
		
		Integer requeueCount = null;
		try {
			// Arguments are unpacked in the order job list, target queue number, recharge flag.
			int count = new JobArchiveManager().reQueueArchivedJobs((List<PrintJob>)unpackObject(originalJobListBytes), unpackInt(targetQueueNoBytes), unpackBoolean(rechargeBytes));
			requeueCount = count;

		} catch (IOException ex) {
			logExceptionsIO(ex);
		}

		return packObject(requeueCount);
	}

	/**
	 *  Checks to see if Agent is online.
	 */
	public byte[] isOnline() throws IOException  {
		// Always true: reaching this method at all is the sign that the agent is up.
		return packObject(Boolean.TRUE);
	}

	/**
	 * Print a spool file.
	 * 
	 * @param targetQueueByte
	 * @param spoolFileBytes
	 */
	public byte[] printSpoolFile(byte[] targetQueueByte, byte[] spoolFileBytes) throws IOException {
		
		// There is no catch here, so failures in unpacking or adding reach the caller, unlike
		// releaseJobs.
		int jobNumber = AgentPrintJobManager.getInstance().addSpoolFile(unpackInt(targetQueueByte), spoolFileBytes);
		return packObject(jobNumber);
	}
	
	/**
	 * Print a file to the target queue.
	 * 
	 * @param targetQueueBytes
	 * @param printJobBytes
	 * @param fileBytes
	 */
	
	public byte[] printFile(byte[] targetQueueBytes, byte[] printJobBytes, byte[] fileBytes) throws IOException, XmlRpcException {
		int jobNumber = AgentPrintJobManager.getInstance().addFile(unpackInt(targetQueueBytes), (PrintJob)unpackObject(printJobBytes), fileBytes);
		return packObject(jobNumber);
	}

	/**
	 *  Tell the agent the print server has been updated.
	 */
	public byte[] printServerUpdated(byte[] printServerBytes) throws IOException  {

		// There is no catch here, so an unpack failure reaches the caller.
		AgentService.getInstance().setPrintServer((PrintServer)unpackObject(printServerBytes));

		return nullVoid();
	}
	
	public byte[] populatePrintServerInformation(byte[] printServerInfoBytes) throws IOException {
		
		PrintServerInformation printServerInfo = (PrintServerInformation)unpackObject(printServerInfoBytes);
		// The populated object replaces the unpacked one and is what gets returned.
		printServerInfo = new ConfigurationManager().populatePrintServerInformation(printServerInfo);
		
		return packObject(printServerInfo);
	}
	
	public byte[] createConfigurationScript(byte[] printServerInfoBytes) throws IOException, XmlRpcException {
		
		PrintServerInformation printServerInfo = (PrintServerInformation)unpackObject(printServerInfoBytes);
		
		PrintServerConfigureResult printServerConfigureResult = new ConfigurationManager().createConfigurationScript(printServerInfo);
		return packObject(printServerConfigureResult);
	}

	public byte[] createAndRunConfigurationScript(byte[] printServerInfoBytes) throws IOException, XmlRpcException {
		
		PrintServerInformation printServerInfo = (PrintServerInformation)unpackObject(printServerInfoBytes);
		
		PrintServerConfigureResult printServerConfigureResult = new ConfigurationManager().createAndRunConfigurationScript(printServerInfo);
		
		return packObject(printServerConfigureResult);
	}
}
