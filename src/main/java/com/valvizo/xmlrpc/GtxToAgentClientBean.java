/*
 * Gives GTX a typed client for calling one print server's Agent over XML-RPC. Each method packs
 * its arguments into a vector of byte arrays with packObject, calls execute with the remote
 * method's name and casts the reply to the expected type. Spool file contents are added as raw
 * bytes rather than packed. releaseOrRedirectJobs is the one method that may skip the Agent: for
 * queues on another print server it updates the jobs in the database instead.
 */
package com.valvizo.xmlrpc;

import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PrintServerConfigureResult;
import com.valvizo.extended.PrintServerInformation;
import com.valvizo.extended.ServerQueue;
import com.valvizo.proxy.ProxyManager;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.XmlRpcType;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintServer;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;

/**
 * XML/RPC client used by GTX to call a print server Agent.<br>
 * <p>
 * Registers the print server with ProxyManager as a non-proxy host.
 **/
public class GtxToAgentClientBean extends BaseXmlRpcClientBean
{
	public GtxToAgentClientBean(String printServerName)
	{
		super(printServerName, XmlRpcType.GTXToAgent);
		// Runs for each new client, so every print server this bean is built for is added to
		// ProxyManager's non-proxy hosts.
		ProxyManager.getInstance().addNonProxyHost(printServerName);
	}

	public String getPrintServerName()
	{
		// The remote host passed to the base class is the print server name, so this returns the
		// constructor argument.
		return getRemoteHost();
	}

	public void refreshQueues() throws IOException, XmlRpcException
	{
		execute("refreshQueues");
	}

	public void refreshRules() throws IOException, XmlRpcException
	{
		execute("refreshRules");
	}

	public int releaseJobs(List<PrintJob> printJobsToReleaseList) throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		params.addElement(packObject(printJobsToReleaseList));
		// The Agent's reply is cast straight to Integer and unboxed into the int result.
		return (Integer) execute("releaseJobs", params);
	}

	public int discardJobs(List<PrintJob> printJobsToDiscardList) throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		params.addElement(packObject(printJobsToDiscardList));
		return (Integer) execute("discardJobs", params);
	}

	public int releaseOrRedirectJobs(List<? extends PrintJob> printJobsToReleaseList, ServerQueue serverQueue, boolean release)
				throws IOException, XmlRpcException
	{
		// The case-insensitive match against the local hostname picks the path. For example, a
		// queue on "SRV1" when the local hostname is "srv1" sends jobs, queue and flag to the
		// Agent. Any other host takes the database path below.
		if (serverQueue.getPrintServerName().equalsIgnoreCase(SystemProperties.getInstance().getLocalHostname()))
		{
			// Local redirection
			Vector<byte[]> params = new Vector<byte[]>();
			params.addElement(packObject(printJobsToReleaseList));
			params.addElement(packObject(serverQueue));
			params.addElement(packObject(release));
			return (Integer) execute("releaseOrRedirectJobs", params);
		}

		// GTX redirect
		try
		{
			PrintJobDataBean jobDB = new PrintJobDataBean();
			for (PrintJob job : printJobsToReleaseList)
			{
				// Each job is marked REDIRECT and given the target queue number before it is
				// persisted; the release flag is not used on this path.
				job.setDequeAction(DequeueActionType.REDIRECT);
				job.setQueueNo(serverQueue.getQueueNo());
				job = jobDB.persist(job);
			}
		}
		catch (Exception ex)
		{
			// Any exception returns 0, while jobs persisted before the failure keep their REDIRECT
			// change.
			return 0;
		}
		// The count is the list size; for example, 3 jobs persisted without an exception returns
		// 3.
		return printJobsToReleaseList.size();
	}

	public ListStringData getQueueArchiveJobKeyData(int printQueueNo, Date archivedSince) throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		// The queue number is boxed explicitly before packing; the date is packed as passed.
		params.addElement(packObject(new Integer(printQueueNo)));
		params.addElement(packObject(archivedSince));
		return ((ListStringData) execute("getQueueArchiveJobKeyData", params));
	}

	public int reQueueArchivedJobs(List<? extends PrintJob> originalJobList, int targetQueueNo, boolean recharge)
				throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		params.addElement(packObject(originalJobList));
		params.addElement(packObject(targetQueueNo));
		params.addElement(packObject(recharge));
		return ((Integer) execute("reQueueArchivedJobs", params));
	}

	public int purgeArchivedFiles(int printServerKey, int queueNo, ListStringData jobKeys) throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		params.addElement(packObject(printServerKey));
		params.addElement(packObject(queueNo));
		params.addElement(packObject(jobKeys));
		return ((Integer) execute("purgeArchivedFiles", params));
	}

	public boolean isOnline()
	{
		Boolean onLine = Boolean.FALSE;
		try
		{
			// A failed call, such as an unreachable Agent, leaves the default FALSE, so call
			// errors are reported as offline rather than thrown.
			onLine = (Boolean) execute("isOnline");
		}
		catch (Exception ex)
		{
		}
		return onLine.booleanValue();
	}

	public int printSpoolFile(int targetQueueNo, byte[] spoolFile) throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		params.addElement(packObject(targetQueueNo));
		// Unlike the queue number, the spool file goes into the vector unpacked, as the byte array
		// itself.
		params.addElement(spoolFile);
		return ((Integer) execute("printSpoolFile", params));
	}

	public int printFile(int targetQueueNo, PrintJob printJob, byte[] spoolFile) throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		params.addElement(packObject(targetQueueNo));
		params.addElement(packObject(printJob));
		params.addElement(spoolFile);
		return ((Integer) execute("printFile", params));
	}

	public void printServerUpdated(PrintServer printServerCopy) throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		params.addElement(packObject(printServerCopy));
		// The Agent's reply, if any, is discarded.
		execute("printServerUpdated", params);
	}

	public PrintServerInformation populatePrintServerInformation(PrintServerInformation printServerInfo)
				throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		params.addElement(packObject(printServerInfo));
		return ((PrintServerInformation) execute("populatePrintServerInformation", params));
	}

	public PrintServerConfigureResult createConfigurationScript(PrintServerInformation printServerInfo)
				throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		params.addElement(packObject(printServerInfo));
		return ((PrintServerConfigureResult) execute("createConfigurationScript", params));
	}

	public PrintServerConfigureResult createAndRunConfigurationScript(PrintServerInformation printServerInfo)
				throws IOException, XmlRpcException
	{
		Vector<byte[]> params = new Vector<byte[]>();
		params.addElement(packObject(printServerInfo));
		return ((PrintServerConfigureResult) execute("createAndRunConfigurationScript", params));
	}
}
