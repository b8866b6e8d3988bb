package com.valvizo.printercatalog;

import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.databean.PrinterInstructionsDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ServerQueue;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PrinterCatalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager for printer catalog functionality
 */
public class PrinterCatalogManager
{

	/**
	 * Retrieves a map of each ServerQueue to the printer catalog with the same print server key and queue number.
	 * Server queues without a printer catalog are not in the map.
	 *
	 * @return Map of ServerQueue to {@link PrinterCatalog}
	 * @throws DataAccessException if data cannot be loaded
	 */
	public Map<ServerQueue, PrinterCatalog> getServerQueueToPrinterCatalogMap() throws DataAccessException
	{
		List<ServerQueue> serverQueueList = new ServerQueueDataBean().getAllServerQueues();
		List<PrinterCatalog> printerCatalogs = new PrinterCatalogDataBean().getAllPrinterCatalogs();
		// ServerQueue is used as a HashMap key, so lookups depend on its equals and hashCode.
		Map<ServerQueue, PrinterCatalog> serverQueueToPrinterCatalogMap = new HashMap<ServerQueue, PrinterCatalog>();

		for (ServerQueue serverQueue : serverQueueList)
		{
			for (PrinterCatalog printerCatalog : printerCatalogs)
			{
				// Keys are compared with ==, which relies on these getters returning primitives;
				// only the first matching catalog is kept per server queue.
				if (printerCatalog.getPrintServerKey() == serverQueue.getPrintServerKey() &&
					printerCatalog.getQueueNo() == serverQueue.getQueueNo())
				{
					serverQueueToPrinterCatalogMap.put(serverQueue, printerCatalog);
					break;
				}
			}
		}
		return serverQueueToPrinterCatalogMap;
	}
	
	public void deleteCatalogAndInstructions(PrinterCatalog printerCatalog, SqlWorkUnit sqlWorkUnit) throws DataAccessException
	{
		// A null catalog is a no-op.
		if (printerCatalog != null)
		{
			PrinterInstructionsDataBean printerInstructionsData = new PrinterInstructionsDataBean(sqlWorkUnit);
			// Instructions are deleted before the catalog, both through the caller's unit of work,
			// which the caller must begin and end.
			printerInstructionsData.deletePrinterInstructions(printerCatalog.getKey());
			PrinterCatalogDataBean printerCatalogData = new PrinterCatalogDataBean(sqlWorkUnit);
			printerCatalogData.deletePrinterCatalog(printerCatalog.getPrintServerKey(), printerCatalog.getQueueNo());
		}
	}

}
