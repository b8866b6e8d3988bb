/*
 * Declares the SystemMetrics view descriptor and its columns: a time point plus counters for
 * sessions and pages and a revenue amount. Like the other views, it defines only column
 * descriptors, with no key, index or relation.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.ViewDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class SystemMetricsView extends DatabaseView
{
    public static final ViewDescriptor View = new ViewDescriptor("SystemMetrics", "View for System Metrics ");

    /**
     * Only TimePoint is constructed with true as its fourth argument; every metric column passes
     * false.
     */
    public static final FieldDescriptor Timepoint = new FieldDescriptor(View, "TimePoint", SqlDataType.getDateType(true), true, "Time");
    public static final FieldDescriptor SessionCount = new FieldDescriptor(View, "SessionCount", SqlDataType.getIntegerType(), false, "Active Web Clients");
    public static final FieldDescriptor PagesSubmitted = new FieldDescriptor(View, "PagesSubmitted", SqlDataType.getIntegerType(), false, "Pages Submitted");
    public static final FieldDescriptor PagesPrinted = new FieldDescriptor(View, "PagesPrinted", SqlDataType.getIntegerType(), false, "Pages Printed");
    public static final FieldDescriptor PagesDeleted = new FieldDescriptor(View, "PagesDeleted", SqlDataType.getIntegerType(), false, "Pages Deleted");
    public static final FieldDescriptor PagesExpired = new FieldDescriptor(View, "PagesExpired", SqlDataType.getIntegerType(), false, "Pages Expired");
    public static final FieldDescriptor PagesDiscarded = new FieldDescriptor(View, "PagesDiscarded", SqlDataType.getIntegerType(), false, "Pages Discarded");
    /**
     * PrintRevenue is the only column here with a scaled numeric type, the same type as QuotaAmt
     * in ScheduledQuotaTable.
     */
    public static final FieldDescriptor PrintRevenue = new FieldDescriptor(View, "PrintRevenue", SqlDataType.getNumericType(19, 4), false, "Print Job Revenue");
    
}
