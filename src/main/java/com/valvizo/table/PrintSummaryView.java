/*
 * Describes the PrintSummary view's output columns as static FieldDescriptors bound to a
 * ViewDescriptor. Unlike the table classes, it declares no keys, indexes or relations and has no
 * static block.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.ViewDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PrintSummaryView extends DatabaseView
{
   public static final ViewDescriptor View = new ViewDescriptor("PrintSummary", "Summary of print events based on printjob table");
   
   /**
    * TimePoint is the only column in this view passed true for the fourth argument; the page and
    * revenue columns are passed false.
    */
   public static final FieldDescriptor Timepoint = new FieldDescriptor(View, "TimePoint", SqlDataType.getDateType(true), true, "Time");
   public static final FieldDescriptor PagesSubmitted = new FieldDescriptor(View, "PagesSubmitted", SqlDataType.getIntegerType(), false, "Pages Submitted");
   public static final FieldDescriptor PagesPrinted = new FieldDescriptor(View, "PagesPrinted", SqlDataType.getIntegerType(), false, "Pages Printed");
   public static final FieldDescriptor PagesDeleted = new FieldDescriptor(View, "PagesDeleted", SqlDataType.getIntegerType(), false, "Pages Deleted");
   public static final FieldDescriptor PagesExpired = new FieldDescriptor(View, "PagesExpired", SqlDataType.getIntegerType(), false, "Pages Expired");
   public static final FieldDescriptor PagesDiscarded = new FieldDescriptor(View, "PagesDiscarded", SqlDataType.getIntegerType(), false, "Pages Discarded");
   /**
    * NUMERIC(19, 4) leaves fifteen digits before the decimal point, a wider range than the
    * NUMERIC(10, 4) per-queue operating page cost.
    */
   public static final FieldDescriptor PrintRevenue = new FieldDescriptor(View, "PrintRevenue", SqlDataType.getNumericType(19, 4), false, "Print Job Revenue");
}
