/*
 * Describes the columns of a database view rather than a table. The fields are built against a
 * ViewDescriptor: a time point, a queue name, four page counters and a revenue amount. There is no
 * static block, so no primary key, indexes or relations are registered for it.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.ViewDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * PrinterQueueSummaryView view description.
 * 
 */
public class PrinterQueueSummaryView extends DatabaseView
{
  public static final ViewDescriptor    View            = new ViewDescriptor("PrinterQueueSummary",
                                                            "Time-line summary view of printer queue activity ");
  /**
   * The Java constant is named Timepoint, while the SQL column name passed here is TimePoint.
   */
  public static final FieldDescriptor   Timepoint        = new FieldDescriptor(View, "TimePoint",
                                                            SqlDataType.getDateType(true), true, "Time");
  public static final FieldDescriptor   QueueName       = new FieldDescriptor(View, "QueueName",
                                                            SqlDataType.getVarcharType(220), false, "Printer Queue Name");                                                            
  /**
   * The four page counters are plain integer columns sharing the same boolean flag and differing
   * only in name.
   */
  public static final FieldDescriptor   PagesSubmitted         = new FieldDescriptor(View, "PagesSubmitted",
                                                            SqlDataType.getIntegerType(), false, "Pages Submitted");
  public static final FieldDescriptor   PagesPrinted         = new FieldDescriptor(View, "PagesPrinted",
                                                            SqlDataType.getIntegerType(), false, "Pages Printed");
  public static final FieldDescriptor   PagesExpired         = new FieldDescriptor(View, "PagesExpired",
                                                            SqlDataType.getIntegerType(), false, "Pages Expired");
  public static final FieldDescriptor   PagesDiscarded         = new FieldDescriptor(View, "PagesDiscarded",
                                                            SqlDataType.getIntegerType(), false, "Pages Discarded");
  /**
   * NUMERIC with precision 19 and scale 4 leaves 15 digits before the decimal point and 4 after,
   * so a value such as 1234.5678 fits exactly.
   */
  public static final FieldDescriptor   PrintRevenue         = new FieldDescriptor(View, "PrintRevenue",
                                                            SqlDataType.getNumericType(19, 4), false, "Print Job Revenue");
}
