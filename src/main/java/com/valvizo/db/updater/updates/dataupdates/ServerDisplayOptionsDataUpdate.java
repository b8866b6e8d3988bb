/*
 * Sets the display options of each print server to one shared options value, then clears the
 * hidden flag on each print queue. Every record is saved through a data bean, and both beans share
 * the updater's work unit. Servers are handled first, then queues.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.extended.PrintServerDisplayOptions;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;

import java.util.List;

/** 
 * 1.  Update all print servers with default display options (show inactive queues, do not show hidden queues).
 * 2.  Update all print queues as not hidden.
 */
public class ServerDisplayOptionsDataUpdate extends BaseDataUpdate
{
	@Override
	public void performUpdate() throws Exception
	{
		// One instance is shared by all servers; per the class comment, the two flags mean show
		// inactive queues and do not show hidden queues.
		PrintServerDisplayOptions defaultServerOptions = new PrintServerDisplayOptions(true, false);
		
		SqlWorkUnit workUnit = getWorkUnit();
		
		PrintServerDataBean psdb = new PrintServerDataBean(workUnit);
		List<PrintServer> serversList = psdb.getAllPrintServers();
		for (PrintServer server : serversList)
		{
			server.setDisplayOptions(defaultServerOptions);
			// Each record is flagged modified before persist is called, here and for the queues
			// below.
			server.setModified(true);
			psdb.persist(server);
		}
		
		PrintQueueDataBean pqdb = new PrintQueueDataBean(workUnit);
		List<PrintQueue> queuesList = pqdb.getAllPrintQueues();
		for (PrintQueue queue : queuesList)
		{
			queue.setHidden(false);
			queue.setModified(true);
			pqdb.persist(queue);
		}
	}
}
