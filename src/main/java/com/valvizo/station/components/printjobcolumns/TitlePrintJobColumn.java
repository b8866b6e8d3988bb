/*
 * Shows a job's document title, with wrapping enabled. Auto-discarded jobs get a marker in front
 * of the title and their discard details after it.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

/**
 * Provides document title print job column data.
 */
public class TitlePrintJobColumn extends BasePrintJobColumn {
	private static final int width = 350;
	
	protected TitlePrintJobColumn() {
		super(PrintJobColumnType.TitleColumn, "Title", width, ALIGN_LEFT);
	}

	public boolean isWrapRequired() {
		return true;
	}
	
	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		if (printJob.isAutoDiscarded()) {
			return "[Auto-Discarded] " + printJob.getDocumentTitle() + ' ' + printJob.getAutoDiscardDisplay();
		} else {
			return printJob.getDocumentTitle();
		}
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		// Sorting uses the display text, so auto-discarded jobs group together under their
		// [Auto-Discarded] prefix.
		return getDisplayValue(printJob);
	}
}
