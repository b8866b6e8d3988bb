/*
 * Shows what a job owes, using the application's fund formatter, and sorts on the amount as a
 * zero-padded decimal. The display value and the sort value check their conditions in the same
 * order.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.station.ApplicationState;
import com.valvizo.types.PrintJobColumnType;
import com.valvizo.types.StationModeType;

import java.text.DecimalFormat;

/**
 * Provides the job price print job column data.  In release mode, this
 * turns into a "None" label.
 */
public class PricePrintJobColumn extends BasePrintJobColumn {
	private static final int width = 85;
	private static final DecimalFormat sortNumberFormatter = new DecimalFormat("000000000.00");
	
	protected PricePrintJobColumn() {
		super(PrintJobColumnType.PriceColumn, "Price", width, ALIGN_LEFT);
	}

	@Override
	public String getDisplayValue(PrintJobExtended printJob) {
		// Auto-discarded jobs return N/A before the mode is checked, so they read N/A even in
		// release mode.
		if (printJob.isAutoDiscarded()) {
			return "N/A";
		}
		// Either the station's configured release mode or the application-wide override suppresses
		// pricing and shows None.
		if (ApplicationState.getInstance().getPayStation().getPayStationMode().equals(StationModeType.ReleaseMode) ||
				ApplicationState.getInstance().isReleaseModeOverride()) {
			return "None";
		}
		return ApplicationState.getInstance().getFundFormatter().formatForDisplay(printJob.getAmountOwed());
	}

	@Override
	public String getSortValue(PrintJobExtended printJob) {
		if (printJob.isAutoDiscarded()) {
			return "N/A";
		}
		if (ApplicationState.getInstance().getPayStation().getPayStationMode().equals(StationModeType.ReleaseMode) ||
				ApplicationState.getInstance().isReleaseModeOverride()) {
			return "None";
		}
		// Nine integer digits and two decimals keep string order numeric for non-negative amounts,
		// e.g. 2.5 becomes 000000002.50.
		return sortNumberFormatter.format(printJob.getAmountOwed().toDouble());
	}
}
