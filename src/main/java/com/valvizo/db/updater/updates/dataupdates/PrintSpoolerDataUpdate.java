/*
 * Sets each print server's spooler type from its OS name and persists the server. All servers are
 * loaded through PrintServerDataBean on the update's work unit.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.value.PrintServer;

import java.util.List;

public class PrintSpoolerDataUpdate extends BaseDataUpdate
{
	public PrintSpoolerDataUpdate()
	{
	}

	@Override
	public void performUpdate() throws Exception
	{
		PrintServerDataBean dataBean = new PrintServerDataBean(getWorkUnit());
		List<PrintServer> printServers = dataBean.getAllPrintServers();
		for(PrintServer nextPrintServer : printServers)
		{
			// The prefix test is case-sensitive: only names beginning with exactly "Windows" get
			// the Windows spooler, and any other name, including a lowercase "windows", gets
			// LPRng.
			if(nextPrintServer.getOsName().startsWith("Windows"))
			{
				nextPrintServer.setPrintSpooler(PrintSpoolerType.Windows);
			}
			else
			{
				nextPrintServer.setPrintSpooler(PrintSpoolerType.LPRng);
			}

			dataBean.persist(nextPrintServer);
		}
	}
}
