/*
 * Shows when a job was submitted as a short lowercase time and date, and sorts on a fixed-width
 * timestamp. Both values are built from a copy of the submitted time.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides date/time print job column data.
 */
public class DateTimePrintJobColumn extends BasePrintJobColumn {
	private static final int width = 110;
	/**
	 * Produces text such as 3:05PM 7/4, which getDisplayValue lowercases to 3:05pm 7/4; no year is
	 * shown.
	 */
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("h:mma M/d");
	/**
	 * Puts the two-digit year first, then zero-padded month, day and 24-hour time, so string
	 * comparison follows date order within a century.
	 */
	private static final SimpleDateFormat dateSortFormatter = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
	
	protected DateTimePrintJobColumn() {
		super(PrintJobColumnType.DateTimeColumn, "Date/Time", width, ALIGN_LEFT);
	}

	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		Date displayDate = new Date(printJob.getSubmitted().getTime());
		return dateFormatter.format(displayDate).toLowerCase();
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		Date sortDate = new Date(printJob.getSubmitted().getTime());
		return dateSortFormatter.format(sortDate);
	}
}
