/*
 * Declares the SessionSummary view descriptor with the same two columns as
 * SessionHistoricalSummaryView, differing only in view name and description, and with no key or
 * index.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.ViewDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class SessionSummaryView extends DatabaseView
{
    public static final ViewDescriptor View = new ViewDescriptor("SessionSummary", "View to summarize the " +
    		"user session activities  ");

    public static final FieldDescriptor Timepoint = new FieldDescriptor(View, "TimePoint", SqlDataType.getDateType(true), true, "Time");
    public static final FieldDescriptor SessionCount = new FieldDescriptor(View, "SessionCount", SqlDataType.getIntegerType(), false, "Session Count");
}
