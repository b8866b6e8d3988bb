/*
 * Lets an agent running in the same JVM as the master server reach the server's data beans and
 * managers through direct method calls instead of XML-RPC. Most methods build a fresh data bean or
 * manager, delegate one call to it, and turn a DataAccessException or any Throwable into an
 * IOException carrying the same message, so callers handle one exception type. Registration and
 * activity tracking go through the cached AgentToGTXServerBean and always use the loopback address
 * as the agent's identity. updatePrintJobUserName is the one multi-step flow: it finds the printed
 * job, claims cloud jobs and links them to a mobile user or account, saves the job, and may
 * auto-release it. The only state held is the static logger.
 */
package com.valvizo.connector;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.client.zcoreprint.data.ZprintJobInfo;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.DequeuedJobDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.JobArchiveDataBean;
import com.valvizo.databean.MobileServiceDataBean;
import com.valvizo.databean.MobileUserLinkDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.QRuleDataBean;
import com.valvizo.exception.AppException;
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
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.JobArchive;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.QRule;
import com.valvizo.xmlrpc.AgentToGTXServerBean;
import com.branevia.cloudprinting.NetPrintRequest;
import com.zalberia.netzcoreprint.PrintFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @abstract Provide the ability to connect and pass information between the
 * Agent and the Master Server when the Agent and Master Server are in the same
 * JVM.
 *
 */
public class AgentToGTXInprocessClient implements AgentToGTXChannel {

    private static final Logger log = LoggerFactory.getLogger(AgentToGTXInprocessClient.class);

    /**
     * Registers this in-process agent under printServerName and, only when the server bean accepts
     * it, saves the spooler, OS and Java details on the print server record by name and returns
     * that record; a refused registration returns null.
     */
    public PrintServer registerAgent(String printServerName, PrintSpoolerType spoolerType, String osName,
            String osVersion, String javaVersion) throws IOException, XmlRpcException {
        try {
            // The cast assumes the bean cached under XmlRpcType.AgentToGTX is an
            // AgentToGTXServerBean; the cache is shared, so this instance keeps no reference of
            // its own.
            AgentToGTXServerBean agentToGTXServerBean = (AgentToGTXServerBean) CacheManager.getXmlRpcServerBeanCache().getServerBean(XmlRpcType.AgentToGTX);
            // The agent shares the server's JVM, so it is always identified by the loopback
            // address; isAgentRegistered uses the same key, and the two must match.
            String localIP = "127.0.0.1";
            if (agentToGTXServerBean.registerIP(localIP, printServerName)) {
                return new PrintServerManager().updatePrintServerByName(printServerName,
                        spoolerType, osName, osVersion, javaVersion);
            } else {
                // Only a refused registration whose Java version starts with "1.7" logs the
                // upgrade warning; javaVersion must be non-null to reach this check.
                if (javaVersion.startsWith("1.7")) {
                    log.warn("There are various security vulnerabilities in Java SE 7 and public updates for Java SE 7 ended on April 2015."
                            + System.getProperty("line.separator") + "Contact helpdesk@vendor.example to schedule a time to update "
                            + printServerName + " with the current Java SE version.");
                }
                return null;
            }
        } catch (DataAccessException ex) {
            // Only DataAccessException is converted here; an XmlRpcException or runtime exception
            // from the bean passes through unchanged.
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Records activity for the loopback address before asking whether it is registered, so every
     * check also counts as a sign of life even when the answer is false; nothing here is caught or
     * converted.
     */
    public boolean isAgentRegistered() throws IOException, XmlRpcException {
        AgentToGTXServerBean agentToGTXServerBean = (AgentToGTXServerBean) CacheManager.getXmlRpcServerBeanCache().getServerBean(XmlRpcType.AgentToGTX);
        String localIP = "127.0.0.1";
        agentToGTXServerBean.registerActivity(localIP);
        return agentToGTXServerBean.isRegistered(localIP);
    }

    public PrintServer getPrintServerByName(String serverName) throws IOException, XmlRpcException {
        try {
            return new PrintServerDataBean().getPrintServerByName(serverName);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * When updateFromAgent is true, the driver names reported by the agent, keyed by printer name,
     * are written before the queues are read, so the returned list already holds them; when false
     * the map is ignored.
     */
    public List<PrintQueue> getPrintQueuesByPrintServer(int printServerKey, Map<String, String> printerNameToDriverNameMap, boolean updateFromAgent) throws IOException, XmlRpcException {
        try {
            if (updateFromAgent) {
                new PrintQueueManager().updatePrintQueueDriverNames(printServerKey, printerNameToDriverNameMap);
            }
            return new PrintQueueDataBean().getPrintQueues(printServerKey);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public PrintQueue getPrintQueue(int printServerKey, int queueNo) throws IOException, XmlRpcException {
        try {
            return new PrintQueueDataBean().getPrintQueue(printServerKey, queueNo);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Keys in queueNoToLastStatusMap are queue numbers on the given print server; the manager both
     * stores each status and sends notifications.
     */
    public void updateLastStatus(int printServerKey, Map<Integer, Object> queueNoToLastStatusMap) throws IOException, XmlRpcException {
        try {
            new PrintQueueManager().updateLastStatiiAndNotify(printServerKey, queueNoToLastStatusMap);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public List<QRule> getQRulesByPrintServer(int printServerKey) throws IOException, XmlRpcException {
        try {
            return new QRuleDataBean().getQRulesByPrintServer(printServerKey);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Returns the server's current jobs, not the dequeued ones; getDequedPrintJobByKey reads the
     * dequeued store for the same kind of key.
     */
    public List<PrintJob> getPrintJobs(int printServerKey) throws IOException, XmlRpcException {
        try {
            return new PrintJobDataBean().getCurrentPrintJobs(printServerKey);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public PrintJob getDequedPrintJobByKey(int printJobKey) throws IOException, XmlRpcException {
        try {
            return new DequeuedJobDataBean().getDequeuedPrintJob(printJobKey);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public PrintJob getCurrentPrintJobByKey(int printJobKey) throws IOException, XmlRpcException {
        try {
            return new PrintJobDataBean().getCurrentPrintJob(printJobKey);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Finds a current job by its position (server key, queue key, job number) rather than by its
     * job key.
     */
    public PrintJob getCurrentPrintJob(int printServerKey, int printQueueKey, int printJobNo) throws IOException, XmlRpcException {
        try {
            return new PrintJobDataBean().getCurrentPrintJob(printServerKey, printQueueKey, printJobNo);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public void redirectCurrentPrintJob(PrintJobRedirectData printJobRedirectData) throws IOException, XmlRpcException {
        try {
            new PrintJobDataBean().redirectCurrentPrintJob(printJobRedirectData);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public void releaseLoadBalancePrintJob(int printJobKey) throws IOException, XmlRpcException {
        // The release runs under Account.DEFAULT_ADMIN_ACCOUNT_KEY as the acting account; unlike
        // most methods here, no exception is caught or converted.
        PrintManager.getInstance().releaseLoadBalancePrintJob(printJobKey, Account.DEFAULT_ADMIN_ACCOUNT_KEY);
    }

    /**
     * The point-of-sale account key and the dequeuing account key go to the manager as separate
     * values.
     */
    public void dequeueAndArchiveJobs(DequeueJobsContext dequeueJobsContext, int pointOfSaleAccountKey, int dequeuedAccountKey)
            throws IOException, XmlRpcException {
        try {
            PrintJobManager.getInstance().dequeueAndArchiveJobs(dequeueJobsContext, pointOfSaleAccountKey, dequeuedAccountKey);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Returns whatever list the manager produces for the submitted jobs, which may differ from the
     * input list.
     */
    public List<PrintJob> processNewPrintJobs(List<PrintJob> printJobsToAddList) throws IOException, XmlRpcException {
        try {
            return PrintJobManager.getInstance().processNewPrintJobs(printJobsToAddList);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public boolean isLDAPPriceSheetRuleMatch(int queueRuleKey, String userName)
            throws IOException, XmlRpcException {
        try {
            return new PriceSheetManager().isLDAPPriceSheetRuleMatch(queueRuleKey, userName);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public Map<Integer, SnmpData> getQueueSnmpDataForServer(int printServerKey)
            throws IOException, XmlRpcException {
        try {
            return new PrintQueueManager().getQueueSnmpDataForServer(printServerKey);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * The manager signals failure with AppException here, so that type, not DataAccessException,
     * becomes the IOException.
     */
    public void notifyPrintJobsRelease(List<PrintJob> printJobList)
            throws IOException, XmlRpcException {

        try {
            PrintJobManager.getInstance().notifyPrintJobsRelease(printJobList);
        } catch (AppException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * The logger is named after the reporting machine, and every message is written at info level
     * whatever level is passed; the level only appears inside the message text.
     */
    public void logError(String machineName, String level, String message) {
        Logger lgr = LoggerFactory.getLogger(machineName);
        lgr.info('[' + level + " in inprocess Agent channel " + machineName + "] " + message);
    }

    public MobileServiceAccount getMobileServiceAccount(int accountKey) throws IOException, XmlRpcException {
        try {
            return new MobileServiceDataBean().getMobileServiceAccount(accountKey);
        } catch (DataAccessException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Catches any Throwable, including errors, and rethrows it as an IOException with only the
     * message.
     */
    public MobileUserLink getOrCreateMobileUserLink(String mobileUsername) throws IOException, XmlRpcException {
        try {
            return new MobileUserLinkDataBean().getOrCreateMobileUserLink(mobileUsername);
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public Integer updateMobileUserLinkForAccountID(int linkKey, String accountId) throws IOException, XmlRpcException {
        try {
            return new MobileUserLinkDataBean().updateMobileUserLinkForAccountID(linkKey, accountId);
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public String getAccountId(int accountKey) throws IOException, XmlRpcException {
        try {
            return new AccountDataBean().getAccountID(accountKey);
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Any failure, including a lookup error, yields null, so a null result cannot tell "no such
     * account" apart from "lookup failed"; updatePrintJobUserName treats null as "no account uses
     * this ID".
     */
    public Integer getAccountKey(String accountId) throws IOException, XmlRpcException {
        try {
            return new AccountDataBean().getAccountKey(accountId);
        } catch (Throwable ex) {
            return null;
        }
    }

    public Boolean isDequeuedPrintJob(int printServerKey, int queueNo, long jobId, DequeueActionType printType,
            String documentTitle, String userName) throws IOException, XmlRpcException {
        try {
            return new DequeuedJobDataBean().isDequeuedPrintJob(printServerKey, queueNo, jobId, printType,
                    documentTitle, userName);
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Finds the job printed for a queued file and, for cloud prints, claims it, sets its title,
     * links it to a mobile user or account and saves it; afterward it may release the job on an
     * auto-release virtual queue. Failures in claiming or releasing are swallowed, but any other
     * failure becomes an IOException.
     */
    public void updatePrintJobUserName(ZprintJobInfo jobInfo, PrintServer printServer, int queueNo, String siteCode,
            boolean isCloudPrint, int cloudJobID) throws IOException, XmlRpcException {
        try {
            String docName = jobInfo.getFileName();
            String userName = jobInfo.getUserName();

            // The request is built from the job info (user, file, site code, pass code, colour,
            // duplex) so that PrintFile can match it to a stored job.
            NetPrintRequest request = new NetPrintRequest();
            request.setPrintName(userName);
            request.setFileName(docName);
            request.setSiteCode(siteCode);
            request.setPassCode(jobInfo.getPassCode());
            request.setColor(jobInfo.isColor());
            request.setDuplex(jobInfo.isDuplex());

            PrintFile printFile = PrintFile.getInstance();
            // The cloud job ID is passed with the server key and queue number; a null result skips
            // the claiming block below.
            PrintJob printJob = printFile.getPrintedJob(request, printServer.getKey(), queueNo, cloudJobID);

            if (printJob != null && isCloudPrint) {
                try {

                    // Only a positive cloud job ID has the file-name markers stripped; otherwise
                    // the title is the raw file name.
                    if (cloudJobID > 0) {
                        docName = docName.replaceAll("_CD", "");
                        docName = docName.replaceAll(".pdf", "");
                    }
                    // Populate doc title
                    printJob.setDocumentTitle(docName);

                    printJob.setClaimedByUser(ClaimedByUserType.ClaimedByneZcorePrint);

                    try {
                        // Chooses the link in three cases: a name with "@" that is itself an
                        // account ID links to that account; a name with "@" that is only an
                        // account email has the job's user name replaced by that account's ID and
                        // links to it; any other name, such as "jdoe", gets or creates a plain
                        // mobile user link.
                        MobileUserLink user_link = null;
                        // A null result means no ValviZo account uses this name as its ID.
                        Integer valviZoAccountKey = this.getAccountKey(userName);
                        // if we have the linked account key, we will add a MobileUserLink entity
                        if (userName.contains("@") && valviZoAccountKey != null) {
                            // The link for this mobile name is updated to point at the account
                            // whose ID equals the name, and its key is stored on the job.
                            user_link = new MobileUserLinkDataBean().updateMobileNameWithAccountID(
                                    userName, valviZoAccountKey);
                            printJob.setMobileUserLinkKey(user_link.getKey());

                        } else if (userName.contains("@") && valviZoAccountKey == null) {
                            // first, check by email to see if we have an existing ValviZo user
                            Integer emailValviZoAccountKey = this.getAccountKeyByEmail(userName);
                            // if could not find a matching user, try creating a cloud print user
                            if (emailValviZoAccountKey == null) {
                                // No account has this ID or this email, so a mobile-only link is
                                // fetched or created for the name.
                                user_link = this.getOrCreateMobileUserLink(userName);
                                printJob.setMobileUserLinkKey(user_link.getKey());
                            } else {
                                // else email is email of existing ValviZo account,
                                // change user name to ValviZo account id
                                String valviZoUserName = this.getAccountId(emailValviZoAccountKey);
                                // The job now carries the account's ID instead of the email; this
                                // rename also means the auto-release check below will not match
                                // unless the two strings are equal.
                                printJob.setUserName(valviZoUserName);
                                // update the account key on the link record for the email
                                user_link = new MobileUserLinkDataBean().updateMobileNameWithAccountID(
                                        userName, emailValviZoAccountKey);
                                printJob.setMobileUserLinkKey(user_link.getKey());
                            }
                        } else {
                            // Reached for any name without "@", even one that matches an account
                            // ID, so such jobs get only a plain mobile user link.
                            user_link = this.getOrCreateMobileUserLink(userName);
                            printJob.setMobileUserLinkKey(user_link.getKey());
                        }
                    } catch (Exception ex) {
                        // do nothing. This may leave the print job without a user link.
                    }
                    // A claimed cloud job is always marked with this fixed machine name before
                    // saving, whether or not a user link was set.
                    printJob.setMachineName("ValviZo Cloud");
                    // The persisted instance replaces the local one, so the queue lookup and
                    // release below work on the saved job.
                    printJob = new PrintJobDataBean().persist(printJob); //Save
                    if (log.isDebugEnabled()) {
                        log.debug("Job was claimed by ValviZo Cloud");
                    }

                } catch (Exception exMobile) {
                    if (log.isDebugEnabled()) {
                        log.debug("Exception when trying to claim by ValviZo Cloud: " + exMobile.toString());
                    }
                }
            }

            // The queue is read by the job's own server key and queue number, not by the arguments
            // passed in.
            PrintQueue pq = new PrintQueueDataBean().getPrintQueue(printJob.getPrintServerKey(), printJob.getQueueNo());
            // Virtual Queue Handling...If Cloud and Auto Release and This is the Correct User
            if (isCloudPrint && pq.isKmAutoRelease() &&
                    pq.getQueueType().equals(QueueType.VirtualPrinter) &&
                    printJob.getUserName().equals(userName)) {
                // Auto-release happens only for cloud prints on a VirtualPrinter queue with auto
                // release enabled and when the job's user name still equals the submitted name; a
                // release failure is ignored and the job stays queued.
                try {
                    List<PrintJob> printJobList = new ArrayList<PrintJob>();
                    printJobList.add(printJob);
                    PrintManager.getInstance().releaseJobs(printJobList, null);
                } catch (Exception ex) {
                }
            }
        } catch (Throwable ex) {
            // Catches any Throwable from the whole flow, including from the lookups, and keeps
            // only its message.
            throw new IOException(ex.getMessage());
        }
    }

    public void updateMobileServiceAccount(MobileServiceAccount mService) throws IOException, XmlRpcException {
        try {
            new MobileServiceDataBean().persist(mService);
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Returns only production connectors of type netZcoreCloudService for the server; a null or
     * empty result from the data bean yields an empty list, never null.
     */
    public List<MobileServiceAccount> getActiveMobileServiceAccounts(int printServerKey) throws IOException, XmlRpcException {
        try {
            List<MobileServiceAccount> allConnectors = new MobileServiceDataBean().getAllMobileServiceForServer(printServerKey);
            List<MobileServiceAccount> zCloudConnectors = new ArrayList<MobileServiceAccount>();
            if (allConnectors == null || allConnectors.size() == 0) {
                return zCloudConnectors;
            }
            for (MobileServiceAccount obj : allConnectors) {
                // keep only production netZcoreCloud connectors
                if (obj.isProd() &&
                        obj.getMobileServiceType().equals(MobileServiceType.netZcoreCloudService)) {
                    zCloudConnectors.add(obj);
                }
            }
            return zCloudConnectors;
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Returns null when no active user holds the account; otherwise it returns that user's email.
     */
    public String getAccountEmail(int accountKey) throws IOException,
            XmlRpcException {

        try {
            ValviZoUser valviZoUser = new ValviZoUserDataBean().getActiveUserByAccountKey(accountKey);
            if (valviZoUser == null)
                return null;

            return valviZoUser.getEmail();
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Returns null when no user has this email; otherwise it returns that user's key, which
     * updatePrintJobUserName uses as an account key.
     */
    public Integer getAccountKeyByEmail(String email) throws IOException,
            XmlRpcException {
        try {
            ValviZoUser valviZoUser = new ValviZoUserDataBean().getUserByEmail(email);
            if (valviZoUser == null)
                return null;

            return valviZoUser.getKey();
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    public void updatePrintJobPreRedirect(int printjobkey) throws IOException, XmlRpcException {
        try {
            PrintJobDataBean printJobDataBean = new PrintJobDataBean();
            // A key with no matching job leaves the data untouched and returns normally.
            PrintJob printJob = printJobDataBean.getPrintJob(printjobkey);
            if (printJob != null) {
                // The cloudprint job is changed to 'Print', and the queue no field is set back to the
                // original queue no (to fix PreRedirectProcessor query)
                printJob.setDequeAction(DequeueActionType.Print);
                printJob.setQueueNo(printJob.getOriginalQueueNo());

                printJob = printJobDataBean.persist(printJob);
            }
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Returns the server's job archives of type Requeue; getPurgeArchivedList and
     * getNewArchivedList differ only in the archive type passed.
     */
    @Override
    public List<JobArchive> getRequeueArchivedList(int serverKey) throws IOException,
            XmlRpcException {

        try {
            return new JobArchiveDataBean().getAllJobArchives(serverKey, JobArchiveType.Requeue);
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    public List<JobArchive> getPurgeArchivedList(int serverKey) throws IOException,
            XmlRpcException {

        try {
            return new JobArchiveDataBean().getAllJobArchives(serverKey, JobArchiveType.Purge);
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    public List<JobArchive> getNewArchivedList(int serverKey) throws IOException,
            XmlRpcException {

        try {
            return new JobArchiveDataBean().getAllJobArchives(serverKey, JobArchiveType.New);
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }
}
