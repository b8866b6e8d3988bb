/*
 * Sets up the XML-RPC servlet that receives calls from Agents, Stations and Connectors. The
 * constructor makes sure the shared server-bean cache holds one bean for each of the three call
 * types. The servlet container calls init after construction, and init registers those same cached
 * beans as handlers and registers local addresses with the Connector bean. The static helpers read
 * the Agent and Station beans from that cache to report registered clients.
 */
package com.valvizo.xmlrpc;

import com.valvizo.cache.CacheManager;
import com.valvizo.cache.XmlRpcServerBeanCache;
import com.valvizo.types.XmlRpcType;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*******************************************************************************
 * XML/RPC servlet container that contains initialisation code
 *  for remote connection to ValviZo server.
 ******************************************************************************/
public class GTXXmlRpcServlet extends BaseXmlRpcServlet implements Serializable
{
	private static final long serialVersionUID = -6236876909480623972L;
	private static final Logger log = LoggerFactory.getLogger(GTXXmlRpcServlet.class);

	public GTXXmlRpcServlet()
	{
		// Each bean is created only when the cache lacks one of its type, so a later servlet
		// instance reuses the stored beans and whatever clients they hold.
		XmlRpcServerBeanCache serverBeanCache = CacheManager.getXmlRpcServerBeanCache();
		// Create an instance of Agent bean for this GTX server
		BaseXmlRpcServerBean serverBean = serverBeanCache.getServerBean(XmlRpcType.AgentToGTX);
		if (null == serverBean)
		{
			serverBean = new AgentToGTXServerBean();
			serverBeanCache.storeServerBean(serverBean);
		}

		// Now create an instance of Station bean
		serverBean = serverBeanCache.getServerBean(XmlRpcType.StationToGTX);
		if (null == serverBean)
		{
			serverBean = new StationToGTXServerBean();
			serverBeanCache.storeServerBean(serverBean);
		}

		// Now create an instance of Connector bean
		serverBean = serverBeanCache.getServerBean(XmlRpcType.ConnectorToGTX);
		if (null == serverBean)
		{
			serverBean = new ConnectorToGTXServerBean();
			serverBeanCache.storeServerBean(serverBean);
		}
	}

	/**
	 * Returns null when no Agent bean is cached yet; otherwise returns whatever map the bean's
	 * getRegisteredClients gives.
	 */
	public static final Map<String, String> getRegisteredAgents()
	{
		AgentToGTXServerBean agentToGtxServerBean = (AgentToGTXServerBean) CacheManager.getXmlRpcServerBeanCache().getServerBean(XmlRpcType.AgentToGTX);
		if (null == agentToGtxServerBean)
		{
			return null;
		}
		return agentToGtxServerBean.getRegisteredClients();
	}

	/**
	 * Only the map's values are compared, ignoring case, so "PS1" matches a client stored as
	 * "ps1"; map keys are not checked.
	 */
	public static final boolean isAgentOnline(String agentName)
	{
		AgentToGTXServerBean agentToGtxServerBean = (AgentToGTXServerBean) CacheManager.getXmlRpcServerBeanCache().getServerBean(XmlRpcType.AgentToGTX);
		Collection<String> agentList = agentToGtxServerBean.getRegisteredClients().values();
		for (String name : agentList)
		{
			if (name.compareToIgnoreCase(agentName) == 0)
			{
				return true;
			}
		}
		return false;
	}

	public static final Map<String, String> getRegisteredStations()
	{
		StationToGTXServerBean stationToGtxServerBean = (StationToGTXServerBean) CacheManager.getXmlRpcServerBeanCache().getServerBean(XmlRpcType.StationToGTX);
		if (null == stationToGtxServerBean)
		{
			return null;
		}
		return stationToGtxServerBean.getRegisteredClients();
	}

	public static final boolean isStationOnline(String stationName)
	{
		StationToGTXServerBean stationToGtxServerBean = (StationToGTXServerBean) CacheManager.getXmlRpcServerBeanCache().getServerBean(XmlRpcType.StationToGTX);
		for (String name : stationToGtxServerBean.getRegisteredClients().values())
		{
			if (name.compareToIgnoreCase(stationName) == 0)
			{
				return true;
			}
		}
		return false;
	}

	// Do client initialisation and server Handler loading
	@Override
	public void init() throws ServletException
	{
		super.init();
		try
		{
			// The handlers are the beans the constructor stored; an exception at any step here
			// skips every later step, including the localhost registration.
			XmlRpcServerBeanCache serverBeanCache = CacheManager.getXmlRpcServerBeanCache();
			// Add Agent handler
			addHandler(serverBeanCache.getServerBean(XmlRpcType.AgentToGTX));

			// Add Station handler
			addHandler(serverBeanCache.getServerBean(XmlRpcType.StationToGTX));

			// Add Connector handler
			addHandler(serverBeanCache.getServerBean(XmlRpcType.ConnectorToGTX));

			// Register to allow local Connector to GTX communication
			ConnectorToGTXServerBean connectorToGtxServerBean = (ConnectorToGTXServerBean) serverBeanCache.getServerBean(XmlRpcType.ConnectorToGTX);
			connectorToGtxServerBean.registerIP(InetAddress.getLocalHost().getHostAddress(), "localhost");
			connectorToGtxServerBean.registerIP("127.0.0.1", "localhost");
		}
		catch (Exception ex)
		{
			// The error is only logged, so init returns normally even when handler setup stopped
			// part way.
			log.error("Unable to open Connector XML RPC connection to GTX: " + ex.getMessage(), ex);
		}
	}
}
