/*
 * Shows Duplex or Simplex for a job and sorts on the same word, so an ascending sort places duplex
 * jobs before simplex jobs.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

/**
 * Provides duplex print job column data.
 */
public class DuplexPrintJobColumn extends BasePrintJobColumn {
	private static final int width = 60;

	protected DuplexPrintJobColumn() {
		super(PrintJobColumnType.DuplexColumn, "Duplex", width, ALIGN_LEFT);
	}

	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		return printJob.isDuplex() ? "Duplex" : "Simplex";
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		return printJob.isDuplex() ? "Duplex" : "Simplex";
	}
}
