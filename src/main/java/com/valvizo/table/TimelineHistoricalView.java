/*
 * Declares the TimelineHistorical view and its one TimePoint column as static descriptors.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.ViewDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class TimelineHistoricalView extends DatabaseView {

	public static final ViewDescriptor  View = new ViewDescriptor("TimelineHistorical","View to contain timepoints of historical session and print events -HOURLY ");

	/**
	 * It is initialized after View by textual order, and it needs View as its owner.
	 */
	public static final FieldDescriptor Timepoint = new FieldDescriptor(View, "TimePoint", SqlDataType.getDateType(true), true, "Time");

}
