/*
 * Declares the SessionHistoricalSummary view descriptor and its two columns for code that reads
 * the view; unlike the table classes, it defines no key, index or relation.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.ViewDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class SessionHistoricalSummaryView extends DatabaseView
{
    public static final ViewDescriptor View = new ViewDescriptor("SessionHistoricalSummary", "View to summarize the " +
    		"user session activities based on UserSessionHistory  ");

    public static final FieldDescriptor Timepoint = new FieldDescriptor(View, "TimePoint", SqlDataType.getDateType(true), true, "Time");
    public static final FieldDescriptor SessionCount = new FieldDescriptor(View, "SessionCount", SqlDataType.getIntegerType(), false, "Session Count");
    
}
