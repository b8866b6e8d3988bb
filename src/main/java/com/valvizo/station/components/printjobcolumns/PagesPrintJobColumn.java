/*
 * Shows a job's page count, or N/A for a print processor exception. It sorts on the raw count,
 * zero-padded.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

import java.text.DecimalFormat;

/**
 * Provides page count print job column data
 */
public class PagesPrintJobColumn extends BasePrintJobColumn {
	private static final int width = 55;
	/**
	 * Padding to nine digits keeps lexical order equal to numeric order, e.g. 9 becomes 000000009
	 * and sorts before 000000010.
	 */
	private static final DecimalFormat sortNumberFormatter = new DecimalFormat("000000000");
	
	protected PagesPrintJobColumn() {
		super(PrintJobColumnType.PagesColumn, "Pages", width, ALIGN_LEFT);
	}

	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		if (printJob.isPrintProcessorException()) {
			return "N/A";
		}
		return Integer.toString(printJob.getPages());
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		return sortNumberFormatter.format(printJob.getPages());
	}
}
