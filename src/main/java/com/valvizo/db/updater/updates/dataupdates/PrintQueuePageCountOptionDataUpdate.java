/*
 * Moves each print queue's page-counter setting from the deprecated PageCountOption text column to
 * a PageCountersData value. performUpdate loads every queue through PrintQueueDataBean and reads
 * the old column with loadDeprecatedFields. It converts the text in convert, sets the result on
 * the queue and persists it, one queue at a time in the update's work unit.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.extended.PageCountersData;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.types.PageCounterType;
import com.valvizo.value.PrintQueue;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintQueuePageCountOptionDataUpdate extends BaseDataUpdate
{
	private static final Logger log = LoggerFactory.getLogger(PrintQueuePageCountOptionDataUpdate.class);

	/**
	 * These are text fragments searched for in the old column value. A fragment that matches adds
	 * one PageCounterType in convert.
	 */
	private static final String OLD_PCL345 = "PCL3, PCL4, PCL5";
	private static final String OLD_PCL6 = "PCL6";
	private static final String OLD_ESC_P2 = "ESC/P2";
	private static final String OLD_PostScript = "PostScript";
	private static final String OLD_Discard = "Discard";
	private static final String OLD_Text = "Text";

	@Override
	public void performUpdate() throws Exception
	{
		SqlWorkUnit workUnit = getWorkUnit();
		PrintQueueDataBean dataBean = new PrintQueueDataBean(workUnit);
		List<PrintQueue> printQueues = dataBean.getAllPrintQueues();

		for(PrintQueue nextPrintQueue : printQueues)
		{
			Map<DeprecatedFieldDescriptor, Object> ddMap = loadDeprecatedFields(nextPrintQueue, PrintQueueTable.Table);
			// The cast expects the deprecated column to come back as a String. A missing map entry
			// gives null, which convert treats as empty.
			String oldPageCountersData = (String) ddMap.get(PrintQueueTable.PageCountOption);
			PageCountersData newPageCountersData = convert(oldPageCountersData);
			nextPrintQueue.setPageCounters(newPageCountersData);
			dataBean.persist(nextPrintQueue);
		}
	}

	private PageCountersData convert(String oldPageCountersData)
	{
		PageCountersData pageCountersData = new PageCountersData();
		// Null or blank input returns an empty PageCountersData, so the queue is still persisted,
		// with no page counters.
		if(oldPageCountersData == null || oldPageCountersData.trim().length() == 0){
			return pageCountersData;
		}
		// Each check is a separate case-sensitive substring test, so several types can be added.
		// For example, "PCL6, PostScript" adds both PCL6 and POSTSCRIPT.
		if (oldPageCountersData.contains(OLD_PCL345))
		{
			pageCountersData.add(PageCounterType.PCL345);
		}
		if (oldPageCountersData.contains(OLD_PCL6))
		{
			pageCountersData.add(PageCounterType.PCL6);
		}
		if (oldPageCountersData.contains(OLD_ESC_P2))
		{
			pageCountersData.add(PageCounterType.ESC_P2);
		}
		if (oldPageCountersData.contains(OLD_PostScript))
		{
			pageCountersData.add(PageCounterType.POSTSCRIPT);
		}
		if (oldPageCountersData.contains(OLD_Text))
		{
			pageCountersData.add(PageCounterType.TEXT);
		}
		return pageCountersData;
	}
}
