/*
 * Shows the total number of pages a job will print, copies times pages, or N/A for auto-discarded
 * jobs.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

import java.text.DecimalFormat;

/**
 * Provides total pages print job column data.
 */
public class TotalPagesPrintJobColumn extends BasePrintJobColumn {
	private static final int width = 85;
	private static final DecimalFormat sortNumberFormatter = new DecimalFormat("000000000");
	
	protected TotalPagesPrintJobColumn() {
		super(PrintJobColumnType.TotalPagesColumn, "Total Pages", width, ALIGN_LEFT);
	}

	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		if (printJob.isAutoDiscarded()) {
			return "N/A";
		}
		return Integer.toString(printJob.getCopies() * printJob.getPages());
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		if (printJob.isAutoDiscarded()) {
			return "N/A";
		}
		// The product is zero-padded to nine digits, e.g. 3 copies of 4 pages gives 000000012, so
		// string order follows numeric order.
		return sortNumberFormatter.format(printJob.getCopies() * printJob.getPages());
	}
}
