/*
 * Shows whether a job prints in color as Yes or No. It sorts on N and Y, so an ascending sort puts
 * non-color jobs first.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

/**
 * Provides color print job column data.
 */
public class ColorPrintJobColumn extends BasePrintJobColumn {
	private static final int width = 50;
	
	protected ColorPrintJobColumn() {
		super(PrintJobColumnType.ColorColumn, "Color", width, ALIGN_LEFT);
	}

	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		return printJob.isColor() ? "Yes" : "No";
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		return printJob.isColor() ? "Y" : "N";
	}
}
