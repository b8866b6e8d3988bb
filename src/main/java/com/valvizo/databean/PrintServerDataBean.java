package com.valvizo.databean;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PrintServerDisplayOptions;
import com.valvizo.printing.PrintServerManager;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PrintServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Data bean for print server table.
*/
public class PrintServerDataBean
extends DataBean
{

	/** Builds the print server data bean. */
	public PrintServerDataBean()
	{
		super();
	}

	/** Builds the print server data bean with an existing SqlWorkUnit.
	* @param workUnit The workUnit to associate to the PrintServerDataBean
	*/
	public PrintServerDataBean(final SqlWorkUnit workUnit)
	{
		super(workUnit);
	}

	/** Builds the print server data bean with an existing accessor (for transaction support).
	* @param dbAccessor the DatabaseAccessor (transaction support)
	*/
	public PrintServerDataBean(final DatabaseAccessor dbAccessor)
	{
		super(dbAccessor);
	}

	/** Build the DTO from the column table in the result set.
	* @param dto The dto to build
	* @param rs The ResultSet with the DTO data
	* @throws SQLException on error extracting data from the result set
	*/
	protected void makeDTO(final DataTransferObject dto, final ResultSet rs) throws SQLException
	{
		if(dto instanceof PrintServer)
		{
			PrintServer server = (PrintServer) dto;
			server.setKey(getInt(rs, PrintServerTable.PrintServerKey));
			server.setPrintServerName(getString(rs, PrintServerTable.PrintServerName));
			server.setOsName(getString(rs, PrintServerTable.OsName));
			server.setOsVersion(getString(rs, PrintServerTable.OsVersion));
			server.setJavaVersion(getString(rs, PrintServerTable.JavaVersion));
			// The display options are stored as one string column and parsed back into an object
			// here.
			server.setDisplayOptions(PrintServerDisplayOptions.convertFromStringData(getString(rs, PrintServerTable.DisplayOptions)));

			server.setLprPath(getString(rs, PrintServerTable.LprPath));
			server.setLpcPath(getString(rs, PrintServerTable.LpcPath));
			server.setLprmPath(getString(rs, PrintServerTable.LprmPath));

			// The port is read as optional, unlike the plain integer columns.
			server.setPort(getIntOptional(rs, PrintServerTable.Port));
			server.setCertificateDirectory(getString(rs, PrintServerTable.CertificateDirectory));
			// The spooler is stored as an integer key and resolved to its type here.
			server.setPrintSpooler(PrintSpoolerType.findByKey(getInt(rs, PrintServerTable.PrintSpooler)));
			server.setSpoolFileDirectory(getString(rs, PrintServerTable.SpoolFileDirectory));
			server.setLastConfigured(getDate(rs, PrintServerTable.LastConfigured));
			server.setMobileConnectorPName(getString(rs, PrintServerTable.MobileConnectorPName));
			server.setMobileServiceAccountKey(getInt(rs, PrintServerTable.MobileServiceAccountKey));
			server.setMobileServiceQueueNo(getInt(rs, PrintServerTable.MobileQueueNo));
		}
	}

	/** Save print server to the database, insert entry if required.
	* @param server PrintServer to persist to the DB
	* @return Reference to persisted PrintServerEntry
	* @throws DataAccessException on error persisting PrintServer to DB
	*/
	public PrintServer persist(final PrintServer server) throws DataAccessException
	{
		UpdateDef updateDef = new UpdateDef(PrintServerTable.Table, getDbDriver());

		updateDef.addField(PrintServerTable.PrintServerName, server.getPrintServerName());
		updateDef.addField(PrintServerTable.OsName, server.getOsName());
		updateDef.addField(PrintServerTable.OsVersion, server.getOsVersion());
		updateDef.addField(PrintServerTable.JavaVersion, server.getJavaVersion());
		// Display options are saved in the same string form that makeDTO parses back.
		updateDef.addField(PrintServerTable.DisplayOptions, server.getDisplayOptions().generateAsStringData());
		updateDef.addField(PrintServerTable.LprPath, server.getLprPath());
		updateDef.addField(PrintServerTable.LpcPath, server.getLpcPath());
		updateDef.addField(PrintServerTable.LprmPath, server.getLprmPath());
		updateDef.addField(PrintServerTable.Port, server.getPort());
		updateDef.addField(PrintServerTable.CertificateDirectory, server.getCertificateDirectory());
		// The safe getter is used to obtain the spooler key.
		updateDef.addField(PrintServerTable.PrintSpooler, server.getPrintSpoolerSafe().getKey());
		updateDef.addField(PrintServerTable.SpoolFileDirectory, server.getSpoolFileDirectory());
		updateDef.addField(PrintServerTable.LastConfigured, server.getLastConfigured());
		updateDef.addField(PrintServerTable.MobileConnectorPName, server.getMobileConnectorPName());
		updateDef.addField(PrintServerTable.MobileServiceAccountKey, server.getMobileServiceAccountKey());
		updateDef.addField(PrintServerTable.MobileQueueNo, server.getMobileServiceQueueNo());
		// The row is matched by print server key, and a save never changes that key.
		updateDef.addParameter(PrintServerTable.PrintServerKey, server.getKey());

		// The database write comes before the cache and manager updates, so a failed save leaves
		// both untouched.
		persistDTO(server, updateDef, PrintServerTable.PK_PRINTSERVER);

		if(server.isDeleted())
		{
			// A deleted server is only evicted from the cache. The print server manager is told
			// only about saved servers.
			CacheManager.getPrintServerCache().removePrintServer(server);
		}
		else
		{
			// The cache is refreshed before the manager is notified, so anything the manager reads
			// from the cache sees the new values.
			CacheManager.getPrintServerCache().updatePrintServer(server);
			// newly added/updated server - notify the print server manager
			new PrintServerManager().printServerUpdated(server);
		}
		return server;
	}

	/** Return the list of all print servers.
	* @return The list of all PrintServer entries
	* @throws DataAccessException on error getting the PrintServer data
	*/
	public List<PrintServer> getAllPrintServers() throws DataAccessException
	{
		QueryDef query = new QueryDef(PrintServerTable.Table, getDbDriver());
		return getList(PrintServer.class, query.getSelectSQL());
	}

	/** Get a list of print servers that the valviZoToken can use.
	* @param token The user token to check access for
	* @return The list of PrintServers the valviZoToken can access
	* @throws DataAccessException on error getting the PrintServer data
	*/
	public List<PrintServer> getAllowedPrintServers(final ValviZoUserToken token) throws DataAccessException
	{
		// get our list of print servers
		List<PrintServer> serverList = new ArrayList<PrintServer>();

		// the ACL mgr decides which print servers are allowed
		ACLPermissionManager aclMgr = new ACLPermissionManager();

		// for each, check for our user permission
		for(PrintServer curServer : getAllPrintServers())
		{
			// get permission for the print server
			if(aclMgr.hasAccess(ACLEntityType.PrintServer, curServer.getKey(), token))
			{
				serverList.add(curServer);
			}
		}

		return serverList;
	}

	/** Return the PrintServer with the corresponding key.
	* @param printServerKey the printServerKey to use in seraching the DB
	* @return PrintServer that matches the key
	* @throws DataAccessException on error getting the PrintServer
	*/
	public PrintServer getPrintServerByKey(final int printServerKey) throws DataAccessException
	{
		QueryDef query = new QueryDef(PrintServerTable.Table, getDbDriver());
		query.addParameter(PrintServerTable.PrintServerKey, printServerKey);
		return getDTO(PrintServer.class, query.getSelectSQL());
	}

	/** Return the printServer with the corresponding name.
	* @param printServerName The name to use when searching the DB
	* @return PrintServer that matches the corresponding name
	* @throws DataAccessException on error getting the PrintServer
	*/
	public PrintServer getPrintServerByName(final String printServerName) throws DataAccessException
	{
		QueryDef query = new QueryDef(PrintServerTable.Table, getDbDriver());
		query.addParameter(PrintServerTable.PrintServerName, printServerName);
		return getDTO(PrintServer.class, query.getSelectSQL());
	}

	/** Return a map of key to print server for all print servers.
	* @return A map where the keys are the keys of the values provided by the DB, and the corresponding value is the proper Print Server value
	* @throws DataAccessException on error getting the PrintServer
	*/
	public Map<Integer, PrintServer> getPrintKeyToServerMap() throws DataAccessException
	{
		List<PrintServer> printServerList = getAllPrintServers();
		Map<Integer, PrintServer> printKeyMap = new HashMap<Integer, PrintServer>();
		for (PrintServer curServer: printServerList)
		{
			// Keys are unique primary keys, so no server overwrites another in the map.
			printKeyMap.put(curServer.getKey(), curServer);
		}
		return printKeyMap;
	}

	/**
	* Returns a list of the print servers using their price sheet print queues using a
	* specified price sheet.
	* @param priceSheetKey the ID of the PriceSheet
	* @return A list of PrintServers
	* @throws DataAccessException on error getting the print servers
	*/
	public List<PrintServer> getPrintServersUsingPriceSheet(final int priceSheetKey)
	throws DataAccessException
	{
		// The aliases "ps" and "pq" name the two tables in the generated SQL.
		QueryDef query = new QueryDef(PrintServerTable.Table, "ps", getDbDriver());
		query.addTable(PrintQueueTable.Table, "pq");

		// The join ties servers to their queues by print server key. Only servers that have a
		// queue with the given price sheet ID are returned.
		JoinDef join = new JoinDef(PrintQueueTable.Table, JoinDef.LeftJoin);
		join.addParameter(PrintServerTable.PrintServerKey, PrintQueueTable.PrintServerKey);
		query.addJoin(join);
		query.addParameter(PrintQueueTable.PriceSheetID, priceSheetKey);

		// A server with several matching queues can appear more than once, because of the join.
		return getList(PrintServer.class, query.getSelectSQL());
	}

	/**
	* Returns the GTX print server.
	* @return PrintServer that matches criteria
	* @throws DataAccessException on error getting the PrintServer
	*/
	public PrintServer getGTXPrintServer() throws DataAccessException
	{
		// get all the print servers
		PrintServerDataBean printServerDataBean = new PrintServerDataBean();
		// This runs on a separate bean instance rather than this one, so it does not use this
		// bean's work unit or accessor.
		Map<Integer,PrintServer> printServers = printServerDataBean.getPrintKeyToServerMap();

		// The scan starts at 1000000, so only keys below that value can be chosen.
		Integer lowestKey = 1000000;
		// Get the lowest key in the print servers
		for(Map.Entry<Integer,PrintServer> printServerEntry: printServers.entrySet())
		{
			if(printServerEntry.getKey().intValue() < lowestKey.intValue())
			{
				// Remember the lowest key
				lowestKey = printServerEntry.getKey();
			}
		}
		// With no servers, or none below 1000000, the lookup uses key 1000000 itself.
		return getPrintServerByKey(lowestKey);
	}
}
