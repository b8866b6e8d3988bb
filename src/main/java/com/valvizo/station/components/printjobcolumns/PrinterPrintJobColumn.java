package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

/**
 * Provides printer name print job column data.
 */
public class PrinterPrintJobColumn extends BasePrintJobColumn {
	private static final int width = 150;
	
	protected PrinterPrintJobColumn() {
		super(PrintJobColumnType.PrinterColumn, "Printer", width, ALIGN_LEFT);
	}

	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		// Jobs without access show the queue name as HTML with a Restricted marker on a second
		// line.
		if (printJob.isHasAccess()) {
			return printJob.getPrintQueueName();
		} else {
			return "<html>" + printJob.getPrintQueueName() + "<br>[Restricted]</html>";
		}
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		// We can just return the display value, the sort routine
		// should be able to handle it.
		return getDisplayValue(printJob);
	}
}
