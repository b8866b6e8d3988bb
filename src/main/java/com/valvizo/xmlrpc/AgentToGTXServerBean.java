/*
 * Serves the agent-facing remote calls. Each handler takes its arguments as serialized byte
 * arrays, restores them with unpackObject or unpackInt, and hands them to a data bean or manager.
 * The result goes back through packObject, or nullVoid for calls that return nothing. Every
 * handler except isAgentRegistered catches any Throwable, logs it through logExceptionsIOData or
 * logExceptionsIO, and packs whatever default it started with: null, false or an empty list. The
 * class keeps no state of its own beyond the logger. Data beans and most managers are created
 * fresh on each call, while PrintManager and PrintJobManager come from getInstance.
 */
package com.valvizo.xmlrpc;

import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.DequeuedJobDataBean;
import com.valvizo.databean.JobArchiveDataBean;
import com.valvizo.databean.MobileServiceDataBean;
import com.valvizo.databean.MobileUserLinkDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.QRuleDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.PrintJobRedirectData;
import com.valvizo.pricing.PriceSheetManager;
import com.valvizo.printing.PrintJobManager;
import com.valvizo.printing.PrintManager;
import com.valvizo.printing.PrintQueueManager;
import com.valvizo.printing.PrintServerManager;
import com.valvizo.snmp.SnmpData;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.JobArchiveType;
import com.valvizo.types.MobileServiceType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.QueueType;
import com.valvizo.types.XmlRpcType;
import com.valvizo.value.Account;
import com.valvizo.value.JobArchive;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.QRule;
import com.branevia.cloudprinting.NetPrintRequest;
import com.zalberia.netzcoreprint.PrintFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AgentToGTXServerBean is the bean that handles the services that are used
 * to run a ValviZo agent.
 *
 */


public class AgentToGTXServerBean extends BaseGTXXmlRpcServerBean
{
	private static final Logger log = LoggerFactory.getLogger(AgentToGTXServerBean.class);

	/**
	 * Sets the XmlRpcType and then passes a list of handler names to addPublicMethod. Several
	 * handlers in this class, such as getPrintServerByName, processNewPrintJobs and
	 * redirectCurrentPrintJob, are not among the names listed here.
	 */
	public AgentToGTXServerBean()
	{
		setXmlRpcType(XmlRpcType.AgentToGTX);
	
		addPublicMethod("registerAgent");
		addPublicMethod("isAgentRegistered");
		addPublicMethod("logError");

		addPublicMethod("getMobileServiceAccount");
		addPublicMethod("getActiveMobileServiceAccounts");
		addPublicMethod("updateMobileServiceAccount");
		addPublicMethod("updatePrintJobUserName");
		addPublicMethod("getRequeueArchivedList");
		addPublicMethod("getPurgeArchivedList");
		addPublicMethod("getNewArchivedList");
		
		addPublicMethod("getPrintJobs");
		addPublicMethod("updateLastStatus");
		addPublicMethod("getPrintQueue");
		addPublicMethod("getCurrentPrintJob");
		addPublicMethod("dequeueAndArchiveJobs");
		addPublicMethod("getOrCreateMobileUserLink");
		addPublicMethod("getAccountId");
		addPublicMethod("getAccountKey");
		addPublicMethod("getQueueSnmpDataForServer");
		
	}

	/**
	 * Unpacks the server name, spooler type, OS name, OS version and Java version in that order.
	 * It updates the print-server record only when registerIP accepts the caller's address for
	 * that name, and returns the updated PrintServer. If registerIP refuses, or any step throws
	 * (for example a ClassCastException from a wrongly typed argument), the caller gets a packed
	 * null.
	 */
	public byte[] registerAgent(
		byte[] byteServerName,
		byte[] byteSpoolerType,
		byte[] byteOsName,
		byte[] byteOsVersion,
		byte[] byteJavaVersion,
		String ip
	) throws IOException, DataAccessException
	{
		PrintServer printServer = null;
		try
		{
			String printServerName = (String)unpackObject(byteServerName);
			PrintSpoolerType spoolerType = (PrintSpoolerType)unpackObject(byteSpoolerType);
			String osName = (String)unpackObject(byteOsName);
			String osVersion = (String)unpackObject(byteOsVersion);
			String javaVersion = (String)unpackObject(byteJavaVersion);

			// This is a plain prefix test, so "1.7.0_80" triggers the warning while "1.8.0_202"
			// and "17.0.2" do not. A null javaVersion throws here and falls into the catch below.
			if (javaVersion.startsWith("1.7")) {
			    log.warn("There are various security vulnerabilities in Java SE 7 and " +
			                    "public updates for Java SE 7 ended on April 2015." + 
			                    System.getProperty("line.separator") +
			                    "Contact support@vendor.example to schedule a time to update " + 
			                    printServerName + " with the current Java SE version.");
                            
			}
			
			// The address check comes before the update, so a refused address leaves the stored
			// server details untouched.
			if(registerIP(ip,printServerName))
			{
				printServer = new PrintServerManager().updatePrintServerByName(printServerName, spoolerType, osName, osVersion, javaVersion);
			}
		}

		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}

		return packObject(printServer);
	}

	/**
	 * Has no try block, so an IOException raised while packing reaches the caller instead of being
	 * logged and replaced by a default.
	 */
	public byte[] isAgentRegistered(String ip)
		throws IOException
	{
		
		Boolean isRegistered = isRegistered(ip);
		return packObject(isRegistered);
	}

	/**
	 * Looks up a server record by its unpacked name and returns it packed. The result is null when
	 * the lookup fails with an exception.
	 */
	public byte[] getPrintServerByName(byte[] byteServerName)
		throws IOException, DataAccessException
	{
		PrintServer printServer = null;
		try
		{
			String serverName = (String)unpackObject(byteServerName);
			printServer = (new PrintServerDataBean()).getPrintServerByName(serverName);
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(printServer);
	}

	/**
	 * Pushes the agent's printer-to-driver name map to the server's queues only when
	 * updateFromAgent is true, and then always reads the queue list. Because the read comes after
	 * the update, one call can both store new driver names and fetch the queues.
	 */
	public byte[] getPrintQueuesByPrintServer(
		byte[] bytePrintServerKey,
		byte[] bytePrinterNameToDriverNameMap,
		byte[] byteUpdateFromAgent
	)
		throws IOException, DataAccessException
	{
		List<PrintQueue> queuesList = null;
		try
		{
			Integer printServerKey = (Integer)unpackObject(bytePrintServerKey);
			Map<String,String> printerNameToDriverNameMap = (Map<String,String>)unpackObject(bytePrinterNameToDriverNameMap);
			Boolean updateFromAgent = (Boolean)unpackObject(byteUpdateFromAgent);

			// Unboxing a null Boolean throws a NullPointerException here. The catch handles it, so
			// both the update and the queue read are skipped and a packed null is returned.
			if(updateFromAgent)
			{
				(new PrintQueueManager()).updatePrintQueueDriverNames(printServerKey, printerNameToDriverNameMap);
			}
			queuesList = (new PrintQueueDataBean()).getPrintQueues(printServerKey.intValue());
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(queuesList);
	}

	/**
	 * Finds one queue by the pair of server key and queue number. Neither number alone identifies
	 * it.
	 */
	public byte[] getPrintQueue(
		byte[] bytePrintServerKey,
		byte[] bytePrintQueueNo
	)
		throws IOException, DataAccessException
	{
		PrintQueue printQueue = null;
		try
		{
			Integer printServerKey = (Integer)unpackObject(bytePrintServerKey);
			Integer printQueueNo = (Integer)unpackObject(bytePrintQueueNo);
			printQueue = (new PrintQueueDataBean()).getPrintQueue(printServerKey.intValue() ,printQueueNo.intValue());
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(printQueue);
	}

	/**
	 * The map is keyed by queue number and holds each queue's latest status object. The whole map
	 * is handed to the manager in a single call, and the manager's name says it also sends
	 * notifications.
	 */
	public byte[] updateLastStatus(
			byte[] bytePrintServerKey,
			byte[] byteQueueNoToLastStatusMap
	)
			throws IOException, DataAccessException
	{
		try
		{
			Integer printServerKey = (Integer)unpackObject(bytePrintServerKey);
			Map<Integer,Object> queueNoToLastStatusMap = (Map<Integer,Object>)unpackObject(byteQueueNoToLastStatusMap);

			(new PrintQueueManager()).updateLastStatiiAndNotify(printServerKey, queueNoToLastStatusMap);

		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return nullVoid();
	}
	
	/**
	 * Returns the queue rules stored for one print server, or a packed null on failure.
	 */
	public byte[] getQRulesByPrintServer(
		byte[] bytePrintServerKey
	)
		throws IOException, DataAccessException
	{
		List<QRule> qRules = null;
		try
		{
			Integer printServerKey = (Integer)unpackObject(bytePrintServerKey);
			qRules = (new QRuleDataBean()).getQRulesByPrintServer(printServerKey);
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(qRules);
	}
	
	/**
	 * Returns the jobs the data bean currently holds for the given server key.
	 */
	public byte[] getPrintJobs(
		byte[] bytePrintServerKey
	)
		throws IOException, DataAccessException
	{
		List<PrintJob> printJobs = null;
		try
		{
			Integer printServerKey = (Integer)unpackObject(bytePrintServerKey);
			printJobs = (new PrintJobDataBean()).getCurrentPrintJobs(printServerKey.intValue());
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(printJobs);
	}
	
	
	/**
	 * Reads a job from the dequeued-job store by its key, while getCurrentPrintJobByKey below
	 * reads the current-job store. The two look in different data beans.
	 */
	public byte[] getDequedPrintJobByKey(
		byte[] bytePrintJobKey
	)
		throws IOException, DataAccessException
	{
		PrintJob printJob = null;
		try
		{
			Integer printJobKey = (Integer)unpackObject(bytePrintJobKey);
			printJob = (new DequeuedJobDataBean()).getDequeuedPrintJob(printJobKey);
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(printJob);
	}
	
	/**
	 * Same key lookup as the method above, but against PrintJobDataBean's current jobs.
	 */
	public byte[] getCurrentPrintJobByKey(
		byte[] bytePrintJobKey
	)
		throws IOException, DataAccessException
	{
		PrintJob printJob = null;
		try
		{
			Integer printJobKey = (Integer)unpackObject(bytePrintJobKey);
			printJob = (new PrintJobDataBean()).getCurrentPrintJob(printJobKey.intValue());
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(printJob);
	}
	
	/**
	 * Identifies a job by server key, queue key and job number together. All three are unboxed, so
	 * a null argument ends in the catch with a packed null result.
	 */
	public byte[] getCurrentPrintJob(
		byte[] bytePrintServerKey,
		byte[] bytePrintQueueKey,
		byte[] bytePrintJobNo
	)
		throws IOException, DataAccessException
	{
		PrintJob printJob = null;
		try
		{
			Integer printServerKey = (Integer)unpackObject(bytePrintServerKey);
			Integer printQueueKey = (Integer)unpackObject(bytePrintQueueKey);
			Integer printJobNo = (Integer)unpackObject(bytePrintJobNo);
			printJob = (new PrintJobDataBean()).getCurrentPrintJob(printServerKey.intValue(),printQueueKey.intValue() ,printJobNo.intValue());
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(printJob);
	}
	
	/**
	 * Passes the unpacked redirect description straight to PrintJobDataBean, and returns nothing
	 * useful to the caller.
	 */
	public byte[] redirectCurrentPrintJob(
		byte[] bytePrintJobRedirectData
	)
		throws IOException, DataAccessException
	{
		try
		{
			PrintJobRedirectData printJobRedirectData = (PrintJobRedirectData)unpackObject(bytePrintJobRedirectData);
			(new PrintJobDataBean()).redirectCurrentPrintJob(printJobRedirectData);
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return nullVoid();
	}
	
	/**
	 * Releases a load-balanced job with Account.DEFAULT_ADMIN_ACCOUNT_KEY as the acting account,
	 * because no account is supplied by the caller.
	 */
	public byte[] releaseLoadBalancePrintJob(
		byte[] bytePrintJobKey
	)
		throws IOException, DataAccessException
	{
		try
		{
			Integer printJobKey = (Integer)unpackObject(bytePrintJobKey);
			PrintManager.getInstance().releaseLoadBalancePrintJob(printJobKey, Account.DEFAULT_ADMIN_ACCOUNT_KEY);
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return nullVoid();
	}
	
	/**
	 * The parameters arrive with the point-of-sale key second and the dequeued key third, and they
	 * are unpacked in the reverse order. The manager still receives them as (context, pointOfSale,
	 * dequeued), so swapping the two arguments on the caller side would swap their roles.
	 */
	public byte[] dequeueAndArchiveJobs(
		byte[] byteDequeueJobsContext,
		byte[] bytePointOfSaleAccountKey,
		byte[] byteDequeuedAccountKey
	)
		throws IOException, DataAccessException
	{
		DequeueJobsContext dequeueJobsContext = null;
		try
		{
			dequeueJobsContext = (DequeueJobsContext)unpackObject(byteDequeueJobsContext);

			int dequeuedAccountKey = unpackInt(byteDequeuedAccountKey);
			int pointOfSaleAccountKey = unpackInt(bytePointOfSaleAccountKey);

			PrintJobManager.getInstance().dequeueAndArchiveJobs(dequeueJobsContext, pointOfSaleAccountKey, dequeuedAccountKey);
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return nullVoid();
	}
	
	/**
	 * Sends the agent's list of new jobs to PrintJobManager and returns the list the manager
	 * reports as added, which may differ from the list sent.
	 */
	public byte[] processNewPrintJobs(
		byte[] bytePrintJobObjects
	)
		throws IOException, DataAccessException
	{
		List<PrintJob> printJobsAddedList = null;
		try
		{
			List<PrintJob> printJobsToAddList = (List<PrintJob>)unpackObject(bytePrintJobObjects);
			printJobsAddedList = PrintJobManager.getInstance().processNewPrintJobs(printJobsToAddList);
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(printJobsAddedList);
	}
	
	/**
	 * Starts from Boolean.FALSE, so a failed unpack or lookup answers "no match" instead of null.
	 */
	public byte[] isLDAPPriceSheetRuleMatch(
		byte[] byteQueueRuleKey,
		byte[] byteUserName
	)
		throws IOException, DataAccessException
	{
		Boolean isMatchObject = Boolean.FALSE;
		try
		{
			Integer queueRuleKey = (Integer)unpackObject(byteQueueRuleKey);
			String userName = (String)unpackObject(byteUserName);
			boolean isMatch = (new PriceSheetManager()).isLDAPPriceSheetRuleMatch(queueRuleKey, userName);
			isMatchObject = Boolean.valueOf(isMatch);
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(isMatchObject);
	}
	
	/**
	 * Returns the SNMP data for a server's queues as a map keyed by Integer, exactly as
	 * PrintQueueManager builds it.
	 */
	public byte[] getQueueSnmpDataForServer(
		byte[] bytePrintServerKey
	)
		throws IOException, DataAccessException
	{
		Map<Integer, SnmpData> queueSnmpMap = null;
		try
		{
			Integer printServerKey = (Integer)unpackObject(bytePrintServerKey);
			queueSnmpMap = (new PrintQueueManager()).getQueueSnmpDataForServer(printServerKey);
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return packObject(queueSnmpMap);
	}

	/**
	 * Packs a new XmlRpcNullObject directly instead of calling nullVoid. The caller still gets an
	 * empty reply whether or not the notification succeeded.
	 */
	public byte[] notifyPrintJobsRelease(byte[] printJobListBytes)
			throws IOException, DataAccessException
	{
		try
		{
			List<PrintJob> printJobList = (List<PrintJob>)unpackObject(printJobListBytes);
			PrintJobManager.getInstance().notifyPrintJobsRelease(printJobList);
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}

		return packObject(new XmlRpcNullObject());
	}
	
	/**
	 * From here down to getAccountKey, the handlers log through logExceptionsIO, not
	 * logExceptionsIOData. Each one returns a packed null on failure.
	 */
	public byte[] getMobileServiceAccount(byte[] accountKey)
			throws IOException, DataAccessException
	{
		MobileServiceAccount mobileServiceAccount = null;
		try
		{
			int key = unpackInt(accountKey);
			mobileServiceAccount = (new MobileServiceDataBean()).getMobileServiceAccount(key);
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(mobileServiceAccount);
	}
	
	public byte[] getMobileUserLink(byte[] mobileUsername)
			throws IOException, DataAccessException
	{
		MobileUserLink mobileUserLink = null;
		try
		{
			String username = (String)unpackObject(mobileUsername);
			mobileUserLink = (new MobileUserLinkDataBean()).getMobileUserLink(username);
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(mobileUserLink);
	}
	
	/**
	 * Unlike getMobileUserLink, this handler asks the data bean to create the link when none
	 * exists for the name. updatePrintJobUserName calls it internally for that reason.
	 */
	public byte[] getOrCreateMobileUserLink(byte[] mobileUsername)
			throws IOException, DataAccessException
	{
		MobileUserLink mobileUserLink = null;
		try
		{
			String username = (String)unpackObject(mobileUsername);
			mobileUserLink = (new MobileUserLinkDataBean()).getOrCreateMobileUserLink(username);
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(mobileUserLink);
	}
	
	/**
	 * Attaches an account ID to the mobile user link with the given key, and returns the key the
	 * data bean reports, or null on failure.
	 */
	public byte[] updateMobileUserLinkForAccountID(byte[] linkKey,byte[] accountId)
			throws IOException, DataAccessException
	{
		Integer userLinkKey = null;
		try
		{
			int link = unpackInt(linkKey);
			String account = (String)unpackObject(accountId);
			userLinkKey = (new MobileUserLinkDataBean()).updateMobileUserLinkForAccountID(link,account);
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(userLinkKey);
	}
	
	public byte[] getAccountId(byte[] accountKey)
			throws IOException, DataAccessException
	{
		String accountId = null;
		try
		{
			int intAccountKey = unpackInt(accountKey);
			accountId = (new AccountDataBean()).getAccountID(intAccountKey);
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(accountId);
	}
	
	public byte[] getAccountKey(byte[] accountId)
			throws IOException, DataAccessException
	{
		Integer accountKey = null;
		try
		{
			String account = (String)unpackObject(accountId);
			accountKey = (new AccountDataBean()).getAccountKey(account);
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(accountKey);
	}
	
	/**
	 * Answers whether a job matching server, queue, job ID, dequeue action, title and user is
	 * recorded as dequeued. The answer is false when the data bean says no, and also when any
	 * argument fails to unpack.
	 */
	public byte[] isDequeuedPrintJob(
			byte[] printServerKeyB,
			byte[] queueNoB,
			byte[] jobIdB,
			byte[] printTypeB,
			byte[] documentTitleB,
			byte[] userNameB
	)
			throws IOException, DataAccessException
	{
		Boolean dequeue = false;
		try
		{
			int printServerKey = (Integer)unpackObject(printServerKeyB);
			int queueNo = (Integer)unpackObject(queueNoB);
			// The job ID arrives as an Integer and is widened to long for the data bean. An agent
			// that packs a Long here causes a ClassCastException and a false answer.
			long jobId = ((Integer)unpackObject(jobIdB)).intValue();
			DequeueActionType printType = (DequeueActionType)unpackObject(printTypeB);
			String documentTitle = (String)unpackObject(documentTitleB);
			String userName = (String)unpackObject(userNameB);
			dequeue = (new DequeuedJobDataBean()).isDequeuedPrintJob(printServerKey, queueNo, jobId, printType, documentTitle, userName);
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(dequeue);
	}
	
	/**
	 * Fetches every mobile service account for the server key and keeps only production accounts
	 * of type netZcoreCloudService. The list exists before the try block, so an exception partway
	 * through the loop still returns the accounts kept so far.
	 */
	public byte[] getActiveMobileServiceAccounts(byte[] accountKeyB)
			throws IOException, DataAccessException
	{
		List<MobileServiceAccount> zCloudConnectors = new ArrayList<MobileServiceAccount>();
		try
		{
			int key = unpackInt(accountKeyB);
			List<MobileServiceAccount> allConnectors = (new MobileServiceDataBean()).getAllMobileServiceForServer(key);
			for(MobileServiceAccount account: allConnectors)
			{
				if(account.isProd() 
						&& account.getMobileServiceType().equals(MobileServiceType.netZcoreCloudService))
				{
					zCloudConnectors.add(account);
				}
			}
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(zCloudConnectors);
	}
	
	/**
	 * Writes the unpacked account through MobileServiceDataBean.persist and returns nothing.
	 * Failures are logged with logExceptionsIOData, unlike the neighbouring mobile handlers.
	 */
	public byte[] updateMobileServiceAccount(byte[] mServiceB)
			throws IOException, DataAccessException
	{
		try
		{
			MobileServiceAccount mobileServiceAccount = (MobileServiceAccount)unpackObject(mServiceB);
			(new MobileServiceDataBean()).persist(mobileServiceAccount);
	
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return nullVoid();
	}
	/**
	 * @param userNameB
	 * @param fileNameB
	 * @param printServerB
	 * @param isCloudPrintB
	 * @throws IOException
	 * @throws DataAccessException
	 * This method is used to update mobile userName against a PrintJob. Once
	 * a job is claimed from ValviZo Cloud, the PrintJob entry in the DB is updated
	 * and flagged as claimed by netZcore Print.
	 */
	public byte[] updatePrintJobUserName(
			byte[] userNameB,
			byte[] fileNameB,
			byte[] printServerB,
			byte[] queueNoB, 
			byte[] siteCodeB,
			byte[] passCodeB,
			byte[] isCloudPrintB,
			byte[] cloudJobIDB
	)
			throws IOException, DataAccessException
	{
		try
		{
			String userName = (String)unpackObject(userNameB);
			String fileName = (String)unpackObject(fileNameB);
			PrintServer printServer = (PrintServer)unpackObject(printServerB);
			int queueNo = (Integer)unpackObject(queueNoB);
			String siteCode = (String)unpackObject(siteCodeB);
			String passCode = (String)unpackObject(passCodeB);
			boolean isCloudPrint = (Boolean)unpackObject(isCloudPrintB);
			int cloudJobID = (Integer)unpackObject(cloudJobIDB);
			// The lookup request carries the user name as print name, along with the file name,
			// site code and pass code. PrintFile uses these together with server key, queue number
			// and cloud job ID to find the printed job.
			NetPrintRequest request = new NetPrintRequest();
			request.setPrintName(userName);
			request.setFileName(fileName);
			request.setSiteCode(siteCode);
			request.setPassCode(passCode);
			
			// Uses printServer.getKey(), so a null PrintServer argument throws here and the whole
			// call ends in the outer catch.
			PrintJob printJob = PrintFile.getInstance().getPrintedJob(request, printServer.getKey(), queueNo, cloudJobID);
			if (printJob != null && isCloudPrint)
			{
				try
				{
					// Only jobs with a positive cloud job ID have their title trimmed. For
					// example, "report_CD.pdf" becomes "report", while with cloudJobID 0 the title
					// stays "report_CD.pdf". Both replacements remove every occurrence, not just a
					// trailing one.
					if(cloudJobID > 0) 
					{
						// Strip the cloud suffix and the extension from the document title
						fileName = fileName.replaceAll("_CD", "");
						fileName = fileName.replace(".pdf", "");
					}
					
					printJob.setDocumentTitle(fileName);

					// Marks the job as claimed, links it to the mobile user (creating the link
					// when needed) and sets a fixed machine name. All of this happens before the
					// single persist below.
					printJob.setClaimedByUser(ClaimedByUserType.ClaimedByneZcorePrint);
					MobileUserLink userLink = null;
					// Goes through this class's own handler, so the link is packed into bytes and
					// immediately unpacked again. The original userNameB bytes are reused as the
					// argument.
					byte[] userLinkB = this.getOrCreateMobileUserLink(userNameB);
					userLink = (MobileUserLink)unpackObject(userLinkB);
					printJob.setMobileUserLinkKey(userLink.getKey());
					printJob.setMachineName("ValviZo Cloud");
					
					// Flagging the PrintJob as claimed by ValviZo Cloud. 
					printJob = new PrintJobDataBean().persist(printJob);
					if(log.isDebugEnabled())
						log.debug("Job was claimed by ValviZo Cloud");
				}
				catch(Exception exMobile)
				{
					if(log.isDebugEnabled())
						log.debug("Exception when trying to claim by ValviZo Cloud: "+exMobile.toString());
				}
			}
			
			// The queue is found from the job's own server key and queue number, not from the
			// queueNo argument.
			PrintQueue printQueue = (new PrintQueueDataBean()).getPrintQueue(printJob.getPrintServerKey(), printJob.getQueueNo());
			
			// Auto-release needs all four conditions: a cloud print, a queue with KM auto-release
			// on, a VirtualPrinter queue, and a job whose stored user name equals the unpacked
			// userName. For example, a job recorded under a different user name stays held.
			if(isCloudPrint &&
					printQueue.isKmAutoRelease() &&
					printQueue.getQueueType().equals(QueueType.VirtualPrinter) &&
					printJob.getUserName().equals(userName)){
				try{
					List<PrintJob> printJobList=new ArrayList<PrintJob>();
					printJobList.add(printJob);
					// Releases the single job through PrintManager with null as the second
					// argument.
					PrintManager.getInstance().releaseJobs(printJobList, null);
					
				}catch(Exception e){
					
				}
			}
		}
		catch(Throwable thrown)
		{
			logExceptionsIOData(thrown);
		}
		return nullVoid();
	}
		
	/**
	 * This method and the next two differ only in the JobArchiveType they request: Requeue, Purge
	 * or New. Each starts from an empty list, so a failed lookup returns an empty list rather than
	 * null.
	 */
	public byte[] getRequeueArchivedList(
			byte[] serverKey
	)
			throws IOException, DataAccessException
	{
		List<JobArchive> jobArchiveList = new ArrayList<JobArchive>();
		try
		{

			// The server key is unpacked inline and unboxed to the data bean's parameter. A null
			// or non-Integer key ends in the catch, which leaves the empty list to be packed.
			jobArchiveList =  new JobArchiveDataBean().getAllJobArchives((Integer)unpackObject(serverKey), JobArchiveType.Requeue);
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(jobArchiveList);
	}

	public byte[] getPurgeArchivedList(
			byte[] serverKey
	)
			throws IOException, DataAccessException
	{
		List<JobArchive> jobArchiveList = new ArrayList<JobArchive>();
		try
		{

			jobArchiveList =  new JobArchiveDataBean().getAllJobArchives((Integer)unpackObject(serverKey), JobArchiveType.Purge);
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(jobArchiveList);
	}

	public byte[] getNewArchivedList(
			byte[] serverKey
	)
			throws IOException, DataAccessException
	{
		List<JobArchive> jobArchiveList = new ArrayList<JobArchive>();
		try
		{

			jobArchiveList =  new JobArchiveDataBean().getAllJobArchives((Integer)unpackObject(serverKey), JobArchiveType.New);
		}
		catch(Throwable thrown)
		{
			logExceptionsIO(thrown);
		}
		return packObject(jobArchiveList);
	}
}
