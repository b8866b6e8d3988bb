/*
 * Describes the PrintHistoricalSummary view as a ViewDescriptor plus seven column descriptors: a
 * time column, five page counts and a revenue figure. Unlike the table classes it declares no
 * index, key or relation and has no static block, so its fields only need to be created. Types are
 * written with full package names instead of imports.
 */
package com.valvizo.table;

public class PrintHistoricalSummaryView
        extends DatabaseView {

    public static final com.valvizo.sql.ViewDescriptor View
            = new com.valvizo.sql.ViewDescriptor(
                    "PrintHistoricalSummary",
                    "Summary of print events based on dequedjob table");

    /**
     * The Java field is Timepoint but the view column is TimePoint; it is the only column here
     * that passes true for the flag.
     */
    public static final com.valvizo.sql.FieldDescriptor Timepoint
            = new com.valvizo.sql.FieldDescriptor(
                    View,
                    "TimePoint",
                    com.valvizo.sql.type.SqlDataType.getDateType(true),
                    true, "Time");

    /**
     * The page counts are plain integers and all pass false for the flag.
     */
    public static final com.valvizo.sql.FieldDescriptor PagesSubmitted
            = new com.valvizo.sql.FieldDescriptor(
                    View,
                    "PagesSubmitted",
                    com.valvizo.sql.type.SqlDataType.getIntegerType(),
                    false, "Pages Submitted");

    public static final com.valvizo.sql.FieldDescriptor PagesPrinted
            = new com.valvizo.sql.FieldDescriptor(
                    View,
                    "PagesPrinted",
                    com.valvizo.sql.type.SqlDataType.getIntegerType(),
                    false, "Pages Printed");

    public static final com.valvizo.sql.FieldDescriptor PagesDeleted
            = new com.valvizo.sql.FieldDescriptor(
                    View,
                    "PagesDeleted",
                    com.valvizo.sql.type.SqlDataType.getIntegerType(),
                    false, "Pages Deleted");

    public static final com.valvizo.sql.FieldDescriptor PagesExpired
            = new com.valvizo.sql.FieldDescriptor(
                    View,
                    "PagesExpired",
                    com.valvizo.sql.type.SqlDataType.getIntegerType(),
                    false, "Pages Expired");

    public static final com.valvizo.sql.FieldDescriptor PagesDiscarded
            = new com.valvizo.sql.FieldDescriptor(
                    View,
                    "PagesDiscarded",
                    com.valvizo.sql.type.SqlDataType.getIntegerType(),
                    false, "Pages Discarded");

    /**
     * Revenue uses NUMERIC(19, 4), the same type as the cost columns of PriceSheetEntryTable, so
     * four decimal places are kept.
     */
    public static final com.valvizo.sql.FieldDescriptor PrintRevenue
            = new com.valvizo.sql.FieldDescriptor(
                    View,
                    "PrintRevenue",
                    com.valvizo.sql.type.SqlDataType.getNumericType(19, 4),
                    false, "Print Job Revenue");
}
