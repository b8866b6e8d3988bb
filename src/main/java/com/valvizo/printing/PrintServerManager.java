/*
 * Maintains print server records and pushes change notices to the agents registered with the
 * server. Deletion is a soft delete inside its own SQL work unit and is refused while queues are
 * still attached. updatePrintServerByName creates or updates a server by case-insensitive name,
 * after swapping a clustered node's hostname for the cluster hostname. The notify methods read the
 * registered agents from the cached XML-RPC server bean and call each one on a new thread, so they
 * return before the calls finish and failures are only logged. getAllowedPrintServers filters all
 * servers through an ACL check for the given user token.
 */
package com.valvizo.printing;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.node.NodeDescriptor;
import com.valvizo.node.NodeDescriptorManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.XmlRpcType;
import com.valvizo.value.PrintServer;
import com.valvizo.xmlrpc.AgentToGTXServerBean;
import com.valvizo.xmlrpc.GtxToAgentClientBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintServerManager
{
    private static final Logger log = LoggerFactory.getLogger(PrintServerManager.class);

    public DeleteResult deletePrintServer(int printServerKey) throws DataAccessException
    {
        // -1 is treated as "no server chosen" and reported as a not-deleted result rather than an
        // error.
        if (printServerKey == -1)
        {
            return DeleteResult.getNotDeletedResult("No print server specified to be deleted.");
        }

        // A fresh work unit is begun here and ended in the finally block on every path, early
        // returns included. Rollback is flagged only for DataAccessException, so other runtime
        // exceptions end the unit without that flag.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try
        {
            sqlWorkUnit.begin();

            PrintServerDataBean printServerData = new PrintServerDataBean(sqlWorkUnit);
            PrintServer printServer = printServerData.getPrintServerByKey(printServerKey);
            if (printServer == null)
            {
                return DeleteResult.getNotDeletedResult("Print server not found to be deleted.");
            }

            PrintQueueDataBean printQueueData = new PrintQueueDataBean(sqlWorkUnit);
            // Any queue still attached blocks the delete, and the refusal message includes the
            // count, for example "because it has 3 printer(s)".
            int queueCount = printQueueData.getPrintQueueCount(printServerKey);
            if (queueCount > 0)
            {
                return DeleteResult.getNotDeletedResult("Cannot delete print server " + printServer.getPrintServerName() + " because it has " + queueCount + " printer(s) still attached to it.");
            }

            // The row is kept and only flagged deleted; the result carries the persisted object
            // returned by persist.
            printServer.setDeleted(true);
            printServer = printServerData.persist(printServer);
            return DeleteResult.getYesDeletedResult("Print server " + printServer.getPrintServerName() + " has been successfully deleted.", printServer);
        }
        catch (DataAccessException ex)
        {
            sqlWorkUnit.rollbackOnEnd();
            throw ex;
        }
        finally
        {
            sqlWorkUnit.end();
        }
    }

    /**
     * Updates an existing printserver or creates a new printserver
     * @param serverName of existing or new printserver
     * @param spoolerType type of printserver existing or new
     * @param osName of printserver existing or new
     * @param osVersion of printserver existing or new
     * @param javaVersion of printserver existing or new
     * @return the persisted printserver
     * @throws DataAccessException
     */
    public PrintServer updatePrintServerByName(String serverName, PrintSpoolerType spoolerType, String osName, String osVersion, String javaVersion) throws DataAccessException
    {
        //If cluster use clusterHosts name instead of host.
        for (NodeDescriptor node : NodeDescriptorManager.getInstance().getAllNodeDescriptors())
        {
            // When the reporting host belongs to a clustered node, the cluster hostname is used
            // both to look up the record and as the stored name. If several nodes match, the last
            // one in the list decides.
            if (node.getHostname().equalsIgnoreCase(serverName) && node.isClustered())
            {
                serverName = node.getClusterHostname();
            }
        }

        PrintServerDataBean printServerData = new PrintServerDataBean();
        List<PrintServer> allServers = printServerData.getAllPrintServers();

        PrintServer foundServer = null;
        // Linear scan over every server; the first case-insensitive name match is updated, so a
        // new record is created only when no name matches.
        for (PrintServer nextServer : allServers)
        {
            if (nextServer.getPrintServerName().equalsIgnoreCase(serverName))
            {
                foundServer = nextServer;
                break;
            }
        }
        if (foundServer == null)
        {
            log.info("No match found for print server " + serverName + " - adding it now");
            foundServer = new PrintServer();
            // A new server with no spooler type given defaults to Windows. An existing server with
            // no type takes whatever the agent sent, even null, and an existing non-null type is
            // kept.
            if (spoolerType == null)
            {
                spoolerType = PrintSpoolerType.Windows;//default
            }
            foundServer.setPrintSpooler(spoolerType);
        }
        else if (foundServer.getPrintSpooler() == null)
        {
            log.debug("Print server " + serverName + " has an unknown spooler type.  Using best estimate from the Agent.");
            foundServer.setPrintSpooler(spoolerType);
        }
        // The name is overwritten with the name passed in, so a record found case-insensitively
        // takes the casing of the latest caller.
        foundServer.setPrintServerName(serverName);
        foundServer.setOsName(osName);
        foundServer.setOsVersion(osVersion);
        foundServer.setJavaVersion(javaVersion);
        return printServerData.persist(foundServer);
    }

    public String notifyAgentsOfRuleChanges()
    {
        StringBuilder serversNotified = new StringBuilder();
        // The cast assumes the bean cached for AgentToGTX is an AgentToGTXServerBean; each value
        // in its registered-clients map is used as a server name.
        AgentToGTXServerBean agentToGtxServerBean = (AgentToGTXServerBean) CacheManager.getXmlRpcServerBeanCache().getServerBean(XmlRpcType.AgentToGTX);

        Map<String, String> ipToNameMap = agentToGtxServerBean.getRegisteredClients();

        // notify all of the printServer that are running service in the background and log any unreachable servers.
        for (Map.Entry<String, String> entry : ipToNameMap.entrySet())
        {
            final String printServerName = entry.getValue();
            // Each agent gets its own thread for refreshRules, so a slow or unreachable agent does
            // not hold up the others or the caller.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        GtxToAgentClientBean agentClient = new GtxToAgentClientBean(printServerName);
                        agentClient.refreshRules();
                    }
                    catch (Exception ex)
                    {
                        // Shouldn't fail -- re-verify that the print server is accessible.
                        log.info("Notify Agent " + printServerName + " of rule changes failed: " + ex.toString());
                    }
                }

            }, "NotifyAgent-" + printServerName).start();

            // Names are joined with ", ", for example "ps1, ps2", and a name is listed when its
            // thread is started, whether or not the refresh later succeeds.
            if (serversNotified.length() > 0)
                serversNotified.append(", ");
            serversNotified.append(printServerName);
        }

        return serversNotified.toString();
    }

    public void notifyAgentsOfPriceSheetUpdated(int priceSheetKey) throws DataAccessException
    {
        // Get the list of print servers using this price sheet.
        List<PrintServer> printServers = (new PrintServerDataBean()).getPrintServersUsingPriceSheet(priceSheetKey);

        AgentToGTXServerBean agentToGtxServerBean = (AgentToGTXServerBean) CacheManager.getXmlRpcServerBeanCache().getServerBean(XmlRpcType.AgentToGTX);

        Map<String, String> ipToNameMap = agentToGtxServerBean.getRegisteredClients();

        // notify all of the printServer that are running service in the background and log any unreachable servers.
        for (Map.Entry<String, String> entry : ipToNameMap.entrySet())
        {
            final String printServerName = entry.getValue();

            boolean isAffected = false;
            // Only agents whose name matches, ignoring case, one of the servers using this price
            // sheet are sent refreshQueues; all other registered agents are left alone.
            for (PrintServer printServer : printServers)
            {
                if (printServer.getPrintServerName().equalsIgnoreCase(printServerName))
                {
                    isAffected = true;
                    break;
                }
            }

            if (isAffected)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            GtxToAgentClientBean agentClient = new GtxToAgentClientBean(printServerName);
                            agentClient.refreshQueues();
                        }
                        catch (Exception ex)
                        {
                            // Shouldn't fail -- re-verify that the print server is accessible.
                            log.info("Notify Agent " + printServerName + " of PriceSheet changes failed.", ex);
                        }
                    }

                }, "NotifyAgent-" + printServerName).start();
            }

        }
    }

    /**
     * This method update the Server on any agents to reflect an update on printServer.
     * @param printServer that need to be updated on the Agent
     */
    public void printServerUpdated(PrintServer printServer)
    {
        // The call runs on the caller's thread, and any exception from it is swallowed; the client
        // is built outside the try, so a failure while building it still propagates.
        GtxToAgentClientBean gtxToAgentClient = new GtxToAgentClientBean(printServer.getPrintServerName());
        try
        {
            gtxToAgentClient.printServerUpdated(printServer);
        }
        catch (Exception e)
        {
        }
    }

    public List<PrintServer> getAllowedPrintServers(ValviZoUserToken userToken) throws DataAccessException
    {
        List<PrintServer> allowedPrintServers = new ArrayList<PrintServer>();
        ACLPermissionManager aclPermissionManager = new ACLPermissionManager();
        List<PrintServer> printServers = new PrintServerDataBean().getAllPrintServers();
        for (PrintServer printServer : printServers)
        {
            // Each server is checked on its own against the user's ACL permissions, and the
            // returned list keeps the order returned by getAllPrintServers.
            if (aclPermissionManager.hasAccess(ACLEntityType.PrintServer, printServer.getKey(), userToken))
            {
                allowedPrintServers.add(printServer);
            }
        }

        return allowedPrintServers;
    }
}
