/*
 * Shows a job's copy count, or N/A when the job is flagged as a print processor exception; the
 * sort value always uses the raw count.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

import java.text.DecimalFormat;

/**
 * Provides copies print job column data.
 */
public class CopiesPrintJobColumn extends BasePrintJobColumn {
	private static final int width = 55;
	/**
	 * Zero-pads to nine digits so string order matches numeric order, e.g. 7 becomes 000000007 and
	 * sorts before 000000012.
	 */
	private static final DecimalFormat sortNumberFormatter = new DecimalFormat("000000000");
	
	protected CopiesPrintJobColumn() {
		super(PrintJobColumnType.CopiesColumn, "Copies", width, ALIGN_LEFT);
	}

	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		if (printJob.isPrintProcessorException()) {
			return "N/A";
		}
		return Integer.toString(printJob.getCopies());
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		return sortNumberFormatter.format(printJob.getCopies());
	}
}
