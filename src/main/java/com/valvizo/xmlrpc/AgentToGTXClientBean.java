/*
 * XML-RPC client for the AgentToGTX channel. Each method packs its arguments one at a time with
 * packObject into a Vector of byte arrays, then calls execute with a remote method name equal to
 * its own name, and casts the returned object to its declared type. The position of each packed
 * value in the Vector is the contract with the remote side, so arguments must not be reordered,
 * added or removed independently of it. A static instance, set by getInstance(String) and read by
 * getInstance(), is shared by the whole process. When the node runs as host and the target is
 * local, an in-process implementation loaded by name replaces this class if it can be created.
 */
package com.valvizo.xmlrpc;

import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.connector.client.zcoreprint.data.ZprintJobInfo;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.PrintJobRedirectData;
import com.valvizo.snmp.SnmpData;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.XmlRpcType;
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
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;

public class AgentToGTXClientBean extends BaseXmlRpcClientBean implements AgentToGTXChannel {

	/**
	 * Written only by getInstance(String). Until that runs it is null, so getInstance() returns
	 * null and callers must check it.
	 */
	private static AgentToGTXChannel instance = null;
	
	/**
	 * Builds a new channel on every call and stores it as the shared instance, so the most recent
	 * call decides what getInstance() returns.
	 */
	public static AgentToGTXChannel getInstance(String gtxHost) {
		
		//special case where in process is desired. 
		String nodeRole = System.getProperty("node.role");
		// In-process mode needs both conditions: the system property node.role is exactly "host",
		// and gtxHost is exactly "localhost" or equals the local host name ignoring case. For
		// example, with node.role unset, even "localhost" gets an XML-RPC client.
		if(nodeRole != null && nodeRole.equals("host") && (gtxHost.equals("localhost") || gtxHost.equalsIgnoreCase(getLocalHostName()))) {
			try {
	
				// The class must be visible to the current thread's context class loader and have
				// an accessible no-argument constructor. A missing class, a failed instantiation
				// or a ClassCastException all land in the catch.
				Class<?> inprocessClientClass = Thread.currentThread().getContextClassLoader().loadClass("com.valvizo.connector.AgentToGTXInprocessClient");
				instance = (AgentToGTXChannel)inprocessClientClass.newInstance();
			}
			catch(Exception ex) {
				
				//not available, revert to Xml-Rpc.
				instance = new AgentToGTXClientBean(gtxHost);
			}
		}
		else {
			instance = new AgentToGTXClientBean(gtxHost);
		}
		
		return instance;
	}
	
	public static AgentToGTXChannel getInstance() {
		return instance;
	}
	
	/**
	 * Binds this client to the given host with the AgentToGTX type, which BaseXmlRpcClientBean
	 * uses for its calls.
	 */
	public AgentToGTXClientBean(String gtxHost) {
		super(gtxHost, XmlRpcType.AgentToGTX);
	}

	@Override
	public PrintServer registerAgent(String localServerName, PrintSpoolerType spoolerType, String osName, String osVersion, String javaVersion) throws IOException, XmlRpcException {

		// Five packed values in this fixed order: server name, spooler type, OS name, OS version,
		// Java version.
		Vector<byte[]> parameters = new Vector<byte[]>();
				
		parameters.addElement(packObject(localServerName));
		parameters.addElement(packObject(spoolerType));
		parameters.addElement(packObject(osName));
		parameters.addElement(packObject(osVersion));
		parameters.addElement(packObject(javaVersion));
		return (PrintServer)execute("registerAgent", parameters);

	}

	@Override
	public boolean isAgentRegistered() throws IOException, XmlRpcException {

		// Uses the execute overload that takes no parameter list. Unboxing the Boolean throws
		// NullPointerException if the call returns null.
		return (Boolean)execute("isAgentRegistered");
	}


	@Override
	public PrintServer getPrintServerByName(String localServerName) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();
		
		parameters.addElement(packObject(localServerName));
		return (PrintServer)execute("getPrintServerByName", parameters);

	}


	@Override
	public List<PrintQueue> getPrintQueuesByPrintServer(int printServerKey, Map<String, String> printerNameToDriverNameMap, boolean updateFromAgent) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		// Ints are boxed to Integer before packing, so the remote side receives objects rather
		// than primitives.
		parameters.add(packObject(new Integer(printServerKey)));
		parameters.add(packObject(printerNameToDriverNameMap));
		parameters.add(packObject(Boolean.valueOf(updateFromAgent)));

		// Raw, unchecked cast: the element type is not verified here and only fails where an
		// element is used as a PrintQueue.
		return (List)execute("getPrintQueuesByPrintServer", parameters);
	}

	@Override
	public PrintQueue getPrintQueue(int printServerKey, int queueNo) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(printServerKey)));
		parameters.add(packObject(new Integer(queueNo)));

		// Two values, server key then queue number, both packed as Integer.
		return (PrintQueue)execute("getPrintQueue", parameters);
	}

	@Override
	public void updateLastStatus(int printServerKey, Map<Integer, Object> queueNoToLastStatusMap) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(printServerKey)));
		parameters.add(packObject(queueNoToLastStatusMap));
		
		// The call's return value, if any, is discarded.
		execute("updateLastStatus", parameters);

	}


	@Override
	public List<QRule> getQRulesByPrintServer(int printServerKey) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(printServerKey)));
		// Unchecked raw cast, as for the other list results.
		return (List)execute("getQRulesByPrintServer", parameters);
	}

	@Override
	public List<PrintJob> getPrintJobs(int printServerKey) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(printServerKey)));

		// The result is held in a local variable only to be cast. The behaviour is the same as a
		// direct cast.
		Object returned = execute("getPrintJobs", parameters);
		return (List)returned;
	}

	@Override
	public PrintJob getDequedPrintJobByKey(int printJobKey) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(printJobKey)));
		// Looks a job up by its single key, the same way getCurrentPrintJobByKey below does, but
		// under a different remote method name.
		return (PrintJob)execute("getDequedPrintJobByKey", parameters);
	}

	@Override
	public PrintJob getCurrentPrintJobByKey(int printJobKey) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(printJobKey)));
		return (PrintJob)execute("getCurrentPrintJobByKey", parameters);
	}

	@Override
	public PrintJob getCurrentPrintJob(int printServerKey, int printQueueKey, int printJobNo) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(printServerKey)));
		parameters.add(packObject(new Integer(printQueueKey)));
		parameters.add(packObject(new Integer(printJobNo)));
		// Three keys in order: server, queue, job number.
		return (PrintJob)execute("getCurrentPrintJob", parameters);
	}

	@Override
	public void redirectCurrentPrintJob(PrintJobRedirectData printJobRedirectData) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(printJobRedirectData));

		// The whole redirect request travels as one packed object.
		execute("redirectCurrentPrintJob", parameters);
	}

	@Override
	public void releaseLoadBalancePrintJob(int printJobKey) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(printJobKey)));

		execute("releaseLoadBalancePrintJob", parameters);
	}

	@Override
	public void dequeueAndArchiveJobs(DequeueJobsContext dequeueJobsContext, int pointOfSaleAccountKey, int dequeuedAccountKey) throws IOException, XmlRpcException {


		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(dequeueJobsContext));
		// Two account keys follow the packed context: point-of-sale first, then dequeued.
		parameters.add(packObject(new Integer(pointOfSaleAccountKey)));
		parameters.add(packObject(new Integer(dequeuedAccountKey)));

		execute("dequeueAndArchiveJobs", parameters);

	}

	@Override
	public List<PrintJob> processNewPrintJobs(List<PrintJob> printJobsToAddList) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(printJobsToAddList));

		// The list sent and the list returned are separate packed objects. The return is cast
		// without checking its element type.
		Object returned = execute("processNewPrintJobs", parameters);
		return (List)returned;
	}

	@Override
	public boolean isLDAPPriceSheetRuleMatch(int queueRuleKey, String userName) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(queueRuleKey)));
		parameters.add(packObject(userName));

		// Unboxing the result throws NullPointerException if the remote side returns null.
		return (Boolean)execute("isLDAPPriceSheetRuleMatch", parameters);

	}


	@Override
	public Map<Integer, SnmpData> getQueueSnmpDataForServer(int printServerKey) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(printServerKey)));

		// Unchecked cast of the returned map. Its key and value types are not verified here.
		return (Map<Integer, SnmpData>)execute("getQueueSnmpDataForServer", parameters);

	}

	@Override
	public void notifyPrintJobsRelease(List<PrintJob> printJobList) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(printJobList));

		// Sends the jobs to release and ignores any result.
		execute("notifyPrintJobsRelease", parameters);

	}

	public MobileServiceAccount getMobileServiceAccount(int accountKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(accountKey)));

		// A single account key, boxed before packing.
		return (MobileServiceAccount)execute("getMobileServiceAccount", parameters);


	}

	@Override
	public MobileUserLink getOrCreateMobileUserLink(String mobileUsername)
			throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(mobileUsername));
		return (MobileUserLink)execute("getOrCreateMobileUserLink", parameters);

	}


	@Override
	public Integer updateMobileUserLinkForAccountID(int linkKey, String accountId)
			throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(linkKey)));
		parameters.add(packObject(accountId));

		// Returns the Integer as received, so a null result stays null rather than failing.
		return (Integer)execute("updateMobileUserLinkForAccountID", parameters);

	}


	@Override
	public String getAccountId(int accountKey) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(accountKey)));

		return (String)execute("getAccountId", parameters);

	}

	@Override
	public Integer getAccountKey(String accountId) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();
		
		parameters.add(packObject(accountId));

		// Returns the Integer as received. Null is passed through without unboxing.
		return (Integer)execute("getAccountKey", parameters);

	}
	
	public Boolean isDequeuedPrintJob(int printServerKey,
			int queueNo,long jobId, DequeueActionType printType,String documentTitle,String userName) throws IOException, XmlRpcException {
		
		Vector<byte[]> parameters = new Vector<byte[]>();
		
		// Six values in order: server key, queue number, the long job id, action type, title, user
		// name.
		parameters.add(packObject(printServerKey));
		parameters.add(packObject(queueNo));
		parameters.add(packObject(jobId));
		parameters.add(packObject(printType));
		parameters.add(packObject(documentTitle));
		parameters.add(packObject(userName));
 
		// Returns a Boolean object, so a null result reaches the caller instead of throwing here.
		return (Boolean) execute("isDequeuedPrintJob", parameters);
	}
	
	     
	@Override
	public void updatePrintJobUserName(ZprintJobInfo jobInfo, PrintServer printServer, int queueNo, String siteCode, boolean isCloudPrint, int cloudJobID) 
		throws IOException, XmlRpcException {
		
		Vector<byte[]> parameters = new Vector<byte[]>();
		
		// Only the user name, file name and pass code are read from jobInfo, in that order,
		// interleaved with the other arguments for eight values in total. A null jobInfo throws
		// before any call is made.
		parameters.add(packObject(jobInfo.getUserName()));
		parameters.add(packObject(jobInfo.getFileName()));
		parameters.add(packObject(printServer));
		parameters.add(packObject(queueNo));
		parameters.add(packObject(siteCode));
		parameters.add(packObject(jobInfo.getPassCode()));
		parameters.add(packObject(isCloudPrint));
		parameters.add(packObject(cloudJobID));
		
		execute("updatePrintJobUserName", parameters);
	}

	@Override
	public void updateMobileServiceAccount(MobileServiceAccount mService) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();
		
		parameters.add(packObject(mService));

		// Sends the whole account object and discards any result.
		execute("updateMobileServiceAccount", parameters);	
	
	}

	@Override
	public List<MobileServiceAccount> getActiveMobileServiceAccounts(int printServerKey) throws IOException, XmlRpcException {
		
		Vector<byte[]> parameters = new Vector<byte[]>();
		
		parameters.add(packObject(printServerKey));
 
		// Returns the list uncast to MobileServiceAccount elements. Element types are checked only
		// when they are used.
		Object returned = execute("getActiveMobileServiceAccounts", parameters);
		return (List)returned;
	}
	
	public String getAccountEmail(int accountKey) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();

		parameters.add(packObject(new Integer(accountKey)));

		// Account key in, account email out, cast to String.
		return (String)execute("getAccountEmail", parameters);

	}
	
	public Integer getAccountKeyByEmail(String email) throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();
		
		parameters.add(packObject(email));

		return (Integer)execute("getAccountKeyByEmail", parameters);

	}
	
	public void updatePrintJobPreRedirect(int printjobkey)
			throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();
		
		parameters.add(packObject(new Integer(printjobkey)));
		 

		// Sends only the job key and ignores any result.
		execute("updatePrintJobPreRedirect", parameters);

	}
	
	@Override
	public List<JobArchive> getRequeueArchivedList(int serverKey)
			throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();
		// The three archive-list methods differ only in remote method name, each sending just the
		// server key.
		parameters.add(packObject(serverKey));

		Object returned = execute("getRequeueArchivedList", parameters);
		return (List)returned;
	
	}


	@Override
	public List<JobArchive> getPurgeArchivedList(int serverKey)
			throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.add(packObject(serverKey));

		Object returned = execute("getPurgeArchivedList", parameters);
		return (List)returned;
	
	}

	@Override
	public List<JobArchive> getNewArchivedList(int serverKey)
			throws IOException, XmlRpcException {

		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.add(packObject(serverKey));

		Object returned = execute("getNewArchivedList", parameters);
		return (List)returned;
	
	}
	
		
}
