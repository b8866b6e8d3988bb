/*
 * Shows admins a warning page listing old Java runtimes in the installation, or otherwise routes
 * them to their usual admin landing action. authorize stores the logged-in token, and execute
 * reuses it, so authorize must run first. execute loads print servers and the pay stations for the
 * user's allowed pay points in one SQL work unit. It then builds one HTML table row per node whose
 * version matches a prefix. Any row returns the runtime message view with runtimeMessage filled
 * in. No rows, or a failed version scan, falls through to a redirect chosen by the user's ACL read
 * access.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStation;
import com.valvizo.value.PrintServer;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuntimeMessageAction extends WebAction
{

    /**
     * Set by authorize and read again by execute for the pay point query and the final routing, so
     * it is null if execute runs without authorize.
     */
    private ValviZoUserToken loggedInUserToken = null;

    /**
     * Keyed by each print server's getKey value; stays null when the lookup throws, because the
     * throw happens before the map is created.
     */
    private Map<Integer, PrintServer> allPrintServers = null;
    
    /**
     * Null until the pay station query succeeds, which is why the version scan checks for null
     * before iterating.
     */
    private List<PayStation> payStationList = null;
    
    /**
     * HTML block for the runtime message view; stays empty unless at least one table row was built
     * in execute.
     */
    private String runtimeMessage = "";

    public RuntimeMessageAction()
    {

    }

    /* public getters */

    public ValviZoUserToken getLoggedInUserToken()
    {
        return loggedInUserToken;
    }

    public Map<Integer, PrintServer> getAllPrintServers()
    {
        return allPrintServers;
    }

    public List<PayStation> getPayStationList()
    {
        return payStationList;
    }

    public String getRuntimeMessage()
    {
        return runtimeMessage;
    }

    @Override
    public boolean authorize()
    {
        // ValviZoUserToken object is not here. Return false.
        loggedInUserToken = getWebContext().getLoggedInUserToken();

        // Only a logged-in user whose membership reports admin passes; a missing token or a
        // non-admin membership returns false.
        if (loggedInUserToken == null)
            return false;

        if (!loggedInUserToken.getMembership().isAdmin())
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean validate()
    {
        return true;
    }

    @Override
    public Dispatchable execute()
    {
        // One new work unit is shared by the pay point and pay station queries, and the finally
        // block ends it on every exit, including the early return of the warning view.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();

        try
        {
            sqlWorkUnit.beginUnchecked();

            // Grab print server information
            try
            {
                List<PrintServer> printServerList = new PrintServerDataBean().getAllPrintServers();
                allPrintServers = new HashMap<Integer, PrintServer>();

                // Seed hashmap with print server information
                for (PrintServer ps: printServerList)
                    allPrintServers.put(ps.getKey(), ps);
            }
            catch (Exception ex)
            {
                // Each lookup failure becomes a negative action message and execution continues,
                // so the later steps must cope with null or empty data.
                getActionMessage().addToNegativeContent("Failed to retrieve print server information", ex);
            }
            
            // Grab all payStations for all payPoints the logged in user has permissions to
            ListStringData payPointKeys = new ListStringData();
            try
            {
                List<PayPoint> payPointList = new PayPointManager().getAllowedPayPoints(loggedInUserToken, sqlWorkUnit);
                
                for(PayPoint payPoint : payPointList)
                    payPointKeys.add(payPoint.getKey());
            }
            catch (DataAccessException ex)
            {
                // If this lookup throws, payPointKeys stays empty and the pay station query below
                // still runs with it.
                getActionMessage().addToNegativeContent("Failed to retrieve PayPoint information", ex);
            }
            
            try
            {
                PayStationDataBean paystationData = new PayStationDataBean(sqlWorkUnit);
                payStationList = paystationData.getAllPayStationsForPayPoints(payPointKeys);
            }
            catch (DataAccessException ex)
            {
                getActionMessage().addToNegativeContent("Failed to retrieve ReleaseStation information", ex);
            }
            
            
            // Grab Java Version
            try
            {
                StringBuilder message = new StringBuilder();
                // The Control Center row needs this JVM's version to start with "1.7"; if the host
                // name lookup throws, the catch below drops the whole warning and control goes to
                // the routing step.
                if(System.getProperty("java.version").startsWith("1.7")) {
                message.append("<tr><td>Control Center</td><td>" + InetAddress.getLocalHost().getHostName() + "</td><td>" 
                                + System.getProperty("java.version") + "</tr></td>");
                }
                
                if (allPrintServers != null && allPrintServers.size() > 0)
                {
                    for (Map.Entry<Integer, PrintServer> entry : allPrintServers.entrySet())
                    {
                        // A print server adds a row only with a non-empty version beginning "1.6":
                        // "1.6.0_45" adds a row, while "1.8.0_202" or null adds none.
                        if (entry.getValue().getJavaVersion() != null && !entry.getValue().getJavaVersion().isEmpty() && entry.getValue().getJavaVersion().startsWith("1.6"))
                        {
                            message.append("<tr><td>Agent</td><td>" + entry.getValue().getPrintServerName() + "</td><td>" + entry.getValue().getJavaVersion() + "</tr></td>");
                        }
                    }
                }     
                
                if (payStationList != null && payStationList.size() > 0)
                {
                    for (PayStation station: payStationList)
                    {
                        // Same prefix rule as the print servers, but each station's row is
                        // labelled with its account ID.
                        if (station.getJavaVersion() != null && !station.getJavaVersion().isEmpty() && station.getJavaVersion().startsWith("1.6"))
                        {
                            message.append("<tr><td>ReleaseStation</td><td>" + station.getAccountID() + "</td><td>" + station.getJavaVersion() + "</tr></td>");
                        }
                    } 
                }
                
                // Any row switches the result to the warning page; with no rows the method leaves
                // the try and reaches the routing below.
                if (message.length() > 0)
                {
                    this.runtimeMessage = "<strong>There are various security vulnerabilities in Java SE 7 and public updates for Java SE 7 ended on April 2015.</strong>"
                                            + "<br><br>"
                                            + "<div style=\"margin-left: 30px;\">"
                                            + "<table class=\"tableDataListing\" width=\"500\">"
                                            + "<tr><th>Node Type</th><th>Node Name</th><th>Java Version</th></tr>"
                                            + message.toString() + "</table>"
                                            + "</div>"
                                            + "<br><strong>Contact support@vendor.example to schedule a time to update your environment with the current Java SE version.</strong>";
                    return WebView.runtimeMessageView;
                }
            }
            catch (Exception ex)
            {
                getActionMessage().addToNegativeContent("Failed to retrieve Java runtime version information", ex);
            }

        }
        finally
        {
            try
            {
                sqlWorkUnit.end();
            }
            catch (DataAccessException e)
            {
                // Ignore.
            }
        }

        // A user with SITE_ADMIN or SUPPORT_ADMIN read access but without ADMIN_USERS read access
        // goes to the site search action, e.g. SUPPORT_ADMIN yes and ADMIN_USERS no gives
        // ZPaySiteSearchAction. Holding ADMIN_USERS, or neither admin code, gives AdminHomeAction.
        boolean isSiteAdmin = false;
        boolean isSupportAdmin = false;
        if (loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN) && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.ADMIN_USERS))
            isSiteAdmin = true;
        
        if (loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN) && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.ADMIN_USERS))
            isSupportAdmin = true;
        
        if (!isSiteAdmin && !isSupportAdmin)
            return Action.getDispatchable(AdminHomeAction.class);
        else   
        {
            return Action.getDispatchable(ZPaySiteSearchAction.class);
        }

    }
}
