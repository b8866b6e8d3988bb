/*
 * Shows a job's paper dimensions in inches and sorts on the stored dimension values.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

import java.text.DecimalFormat;

/**
 * Provides paper size print job column data.
 */
public class PaperSizePrintJobColumn extends BasePrintJobColumn {
	private static final int width = 90;
	private static final DecimalFormat sortNumberFormatter = new DecimalFormat("000.00");
	private static final DecimalFormat displayNumberFormatter = new DecimalFormat("###.##");
	
	protected PaperSizePrintJobColumn() {
		super(PrintJobColumnType.PaperSizeColumn, "Paper Size", width, ALIGN_LEFT);
	}

	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		// Divides by 100 because the dimensions are in hundredths of an inch: 850 and 1100 give
		// 8.5x11 in.
		return displayNumberFormatter.format(printJob.getPaperWidth().intValue() / 100.0f) + 'x' + displayNumberFormatter.format(printJob.getPaperLength().intValue() / 100.0f) + " in";
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		// Formats the undivided values with two decimals, so 850 by 1100 becomes 850.00x1100.00.
		return sortNumberFormatter.format(printJob.getPaperWidth()) + 'x' + sortNumberFormatter.format(printJob.getPaperLength());
	}
}
