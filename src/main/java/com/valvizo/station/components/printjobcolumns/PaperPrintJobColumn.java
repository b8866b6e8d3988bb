/*
 * Puts paper dimensions on one line and the color and duplex flags on a second line of the same
 * cell, which is why it reports that wrapping is required.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

import java.text.DecimalFormat;

/**
 * Provides paper print job column data.  This column displays the
 * paper size, orientation, and print type all in one column.
 */
public class PaperPrintJobColumn extends BasePrintJobColumn {
	private static final int width = 90;
	private static final DecimalFormat sortNumberFormatter = new DecimalFormat("000.00");
	/**
	 * The optional digits drop trailing zeros, so 8.50 shows as 8.5 and 11.00 as 11.
	 */
	private static final DecimalFormat displayNumberFormatter = new DecimalFormat("###.##");
	
	public boolean isWrapRequired() {
		return true;
	}
	
	protected PaperPrintJobColumn() {
		super(PrintJobColumnType.PaperColumn, "Paper", width, ALIGN_LEFT);
	}

	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		// Dimensions are stored in hundredths of an inch: a width of 850 and a length of 1100
		// display as 8.5x11 in, with "Color Duplex" on the next line when both flags are set.
		return displayNumberFormatter.format(printJob.getPaperWidth().intValue() / 100.0f) + 'x' + displayNumberFormatter.format(printJob.getPaperLength().intValue() / 100.0f) + " in\n" +
			(printJob.isColor() ? "Color " : "") +
			(printJob.isDuplex() ? "Duplex" : "");
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		// Formats the undivided stored values with two decimals, e.g. 850 becomes 850.00, then
		// appends the same flags without a line break.
		return sortNumberFormatter.format(printJob.getPaperWidth()) + 'x' + sortNumberFormatter.format(printJob.getPaperLength()) +
			(printJob.isColor() ? "Color " : "") +
			(printJob.isDuplex() ? "Duplex" : "");
	}
}
