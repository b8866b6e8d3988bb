package com.valvizo.connector;

import com.valvizo.connector.client.zcoreprint.data.ZprintJobInfo;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.PrintJobRedirectData;
import com.valvizo.snmp.SnmpData;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.value.JobArchive;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.QRule;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Interface specifying all services that the Agent can consume from XMLRPC  
 */
public interface AgentToGTXChannel {

	/**
	 * Performs Agent registration and prepares <code>PrintServer</code> objects based
	 * on the Agent name
	 * 
	 * @param agentName - name of the Agent printing server
	 * @param printSpoolerType - type of the print spooler used by the Agent
	 * @return instance of PrintServer containing information defined by the Agent
	 */
	public PrintServer registerAgent(String agentName, PrintSpoolerType printSpoolerType, 
										 String upTime, String downTime, String downInterval) 
									throws IOException, XmlRpcException;
	
	/**
	 * Checks if Agent (print-server) is registered with ValviZo.web
	 * 
	 * @return true if agent is registered
	 */
	public boolean isAgentRegistered() throws IOException, XmlRpcException;

	/**
	 * Retrieves <code>PrintServer</code> object based on the <code>name</code>
	 * 
	 * @param name - Print Server descriptive name  
	 * @return returns PrintServer object instance
	 */
	public PrintServer getPrintServerByName(String name) throws IOException, XmlRpcException;
	
	/**
	 * Gets all queues defined for a Print Server passed in as a parameter.
	 * Optionally TAG list can be specified to limit queue search.
	 * 
	 * @param printServerKey - Print Server key
	 * @param offlineAttrs - TAG list to limit the search for printers
	 * @param includeDisabledQs - flag specifying if to include currently disabled queues in the search  
	 * @return list of print queues defined for a server
	 */
	public List<PrintQueue> getPrintQueuesByPrintServer(final int printServerKey, 
															final Map<String,String> offlineAttrs, 
															 final boolean includeDisabledQs) 
													  throws IOException, XmlRpcException;	
	
	/**
	 * Gets a PrintQueue record for a specified queue key
	 * 
	 * @param printServerKey - print server to which the queue belongs
	 * @param queueKey - print queue key
	 * @return print queue data stored in ValviZo.gtx as a <code>PrintQueue</code> object
	 */
	public PrintQueue getPrintQueue(final int printServerKey, final int queueKey) 
										throws IOException, XmlRpcException;	

	/**
	 * Update last status attributes on the queues of a print server
	 * 
	 * @param printServerKey - print server to which the queues belong
	 * @param statusStatusList - status data mapped by queue key
	 */
	public void updateLastStatus(final int printServerKey, final Map<Integer, Object> statusStatusList) throws IOException, XmlRpcException;
	
	/**
	 * Retrieves all <code>QRule</code> objects by <code>PrintServer</code> key
	 * 
	 * @param printServerKey - database ID of the Print Server
	 * @return list of <code>QRule</code> objects having <code>printServerKey</code> as their Print Server
	 */
	public List<QRule> getQRulesByPrintServer(final int printServerKey) throws IOException, XmlRpcException;
	
	/**
	 * Picks up all print jobs by specified print server
	 * 
	 * @param printServerKey - print server ID
	 * @return list conatining print jobs picked up from a print server 
	 */
	public List<PrintJob> getPrintJobs(final int printServerKey) throws IOException, XmlRpcException;
	
	/**
	 * Finds and returns a Dequed job (a job with the specified key that is in a dequed state)
	 * and returns it as a PrintJob object. If dequed job with <code>jobKey</code> is not found
	 * then this method returns <code>null</code>  
	 * 
	 * @param jobKey - key of the requested job
	 * @return PrintJob object representing dequed job
	 */
	public PrintJob getDequedPrintJobByKey(final int jobKey) throws IOException, XmlRpcException;

	/**
	 * Finds and returns a Current job (a job with the specified key that is in a current state)
	 * and returns it as a PrintJob object. If current job with <code>jobKey</code> is not found
	 * then this method returns <code>null</code>  
	 * 
	 * @param jobKey - key of the requested job
	 * @return PrintJob object representing current job
	 */
	public PrintJob getCurrentPrintJobByKey(final int jobKey) throws IOException, XmlRpcException;

	/**
	 * Looks up a current job by server, queue and job key together, unlike
	 * getCurrentPrintJobByKey.
	 */
	public PrintJob getCurrentPrintJob(int printServerKey, int queueKey, int jobKey) throws IOException, XmlRpcException;
	
	/**
	 * Performs job redirection by assigning a different queue to the Current job 
	 * 
	 * @param data - redirection data of the job
	 */
	public void redirectCurrentPrintJob(PrintJobRedirectData data) throws IOException, XmlRpcException;
	
	/**
	 * Releases a banked print job.  
	 * 
	 * @param bankPrintJobKey - key of the banked print job
	 */
	public void releaseLoadBalancePrintJob(int bankPrintJobKey) throws IOException, XmlRpcException; 

	/**
	 * Dequeues and archives the jobs described by the supplied context
	 * 
	 * @param deqJobsCtx - context describing the jobs to dequeue
	 * @param printServerKey - database ID of the Agent for which jobs are being dequed
	 * @param printQueueKey - database ID of the Queue from which jobs are being dequed
	 */
	public void dequeueAndArchiveJobs(final DequeueJobsContext deqJobsCtx, final int printServerKey, final int printQueueKey)
											   throws IOException, XmlRpcException;
	
	/**
	 * Inserts new print job records into GTX and returns new jobInfo with generated JobIds.
	 * 
	 * @param job - list containing new print jobs
	 * @return list containing the processed print jobs 
	 */		
	public List<PrintJob> processNewPrintJobs(final List<PrintJob> job) throws IOException, XmlRpcException;
	
	/**
	 * Performs rule matching using specified user name.  
	 * LDAP server is used to find user  
	 * 
	 * @param qruleKey - key of <code>QRule</code> rule that has to be matched 
	 * @param user - users name to be used for retrieving his/her record from LDAP
	 * @return true is if <code>user</code> belongs to a LDAP group specified for <code>qruleKey</code>
	 */		
	public boolean isLDAPPriceSheetRuleMatch(final int qruleKey, final String user) throws IOException, XmlRpcException;
	
	/**
	 * Gets SNMP sysDescr info for supplied printServerKey.<br>
	 * This method searches User Defined SNMP traps first and if no match is found, then 
	 * predefined SNMP traps (i.e. vendor specific) are searched
	 * 
	 * @param printServerKey - database ID of the print server for which SNMP data has to be retrieved
	 * @return retrieved SNMP data in a Map implementation
	 */
	public Map<Integer, SnmpData> getQueueSnmpDataForServer(final int printServerKey) throws IOException, XmlRpcException;

	/**
	 * Notify ValviZo listeners that jobs are released   
	 * 
	 * @param list - released print jobs
	 */
	public void notifyPrintJobsRelease(List<PrintJob> list) throws IOException, XmlRpcException;

	/**
	 * This is the only method here that declares no checked exceptions.
	 */
	public void logError(String errorMessage, String methodName, String eCode);	
	
	/**
	 * The mobile account methods below identify an account either by its numeric key or by an
	 * email id.
	 */
	public MobileServiceAccount getMobileServiceAccount(int accountKey) throws IOException, XmlRpcException;
	public MobileUserLink getOrCreateMobileUserLink(String emailId) throws IOException, XmlRpcException;
	public Integer updateMobileUserLinkForAccountID(int accountKey, String token) throws IOException, XmlRpcException;
	public String getAccountId(int accountKey) throws IOException, XmlRpcException;	
	public Integer getAccountKey(String emailId) throws IOException, XmlRpcException;	
	/**
	 * Returns a boxed Boolean, matching the other remote calls that return wrapper types.
	 */
	public Boolean isDequeuedPrintJob(int printServerKey, int queueKey, long jobId, 
			DequeueActionType dequeueAction, String userName, String jobNameHash) throws IOException, XmlRpcException;
	/**
	 * The jobKey and printQueueKey arguments identify the job record to update; the hash flag is
	 * passed through as given.
	 */
	public void updatePrintJobUserName(ZprintJobInfo ji, PrintServer printserver, int jobKey, String queueNane, boolean hash, int printQueueKey) throws IOException, XmlRpcException;
	public void updateMobileServiceAccount(MobileServiceAccount mobileAccount) throws IOException, XmlRpcException;
	/**
	 * The meaning of sign is defined by the implementation.
	 */
	public List<MobileServiceAccount> getActiveMobileServiceAccounts(int sign) throws IOException, XmlRpcException;
	public String getAccountEmail(int accountKey) throws IOException, XmlRpcException;
	public Integer getAccountKeyByEmail(String emailId) throws IOException, XmlRpcException;
	/**
	 * Operates on a single job by its key.
	 */
	public void updatePrintJobPreRedirect(int printJobKey) throws IOException, XmlRpcException;
	/**
	 * The three archive list methods are each filtered by the same print server key.
	 */
	public List<JobArchive> getRequeueArchivedList(int printServerKey) throws IOException, XmlRpcException;
	public List<JobArchive> getPurgeArchivedList(int printServerKey) throws IOException, XmlRpcException;
	public List<JobArchive> getNewArchivedList(int printServerKey) throws IOException, XmlRpcException;
}
