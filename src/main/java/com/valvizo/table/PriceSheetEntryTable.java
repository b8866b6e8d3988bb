/*
 * Describes the PriceSheetEntry table, whose rows are numbered entries of a price sheet that may
 * name a rule. Its static block builds a two-column primary key, a single-column index each for
 * the sheet and the rule column, and two foreign-key relations; each is filled with columns and
 * then registered on the table. Because the relations read PriceSheetTable.Table and
 * QRuleTable.Table, initialising this class first initialises those classes.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PriceSheetEntryTable extends DatabaseTable {

    public static final TableDescriptor Table = new TableDescriptor("PriceSheetEntry", "Price sheet entry (rules) in the system");

    /**
     * The Java name is PriceSheetKey but the column is PriceSheetID, the same name as the key
     * column of PriceSheetTable it points to.
     */
    public static final FieldDescriptor PriceSheetKey = new FieldDescriptor(Table, "PriceSheetID", SqlDataType.getIntegerType(), true, "The id of the pricesheet for the entry");
    public static final FieldDescriptor EntryNo = new FieldDescriptor(Table, "EntryNo", SqlDataType.getSmallIntType(), true, "The number for the order of this price sheet entry");

    public static final FieldDescriptor DayOfWeek = new FieldDescriptor(Table, "DayOfWeek", SqlDataType.getCharType(7), false, "The days of the week for which the entry applies");
    /**
     * Start and end times are kept as separate hour and minute small integers; for example 8, 30,
     * 17, 0 gives a window from 8:30 to 17:00.
     */
    public static final FieldDescriptor HourStart = new FieldDescriptor(Table, "HourStart", SqlDataType.getSmallIntType(), false, "The hour of the day that the rule begins");
    public static final FieldDescriptor MinuteStart = new FieldDescriptor(Table, "MinuteStart", SqlDataType.getSmallIntType(), false, "The minute of the hour that the rule begins");
    public static final FieldDescriptor HourEnd = new FieldDescriptor(Table, "HourEnd", SqlDataType.getSmallIntType(), false, "The hour of the day that the rule ends");
    public static final FieldDescriptor MinuteEnd = new FieldDescriptor(Table, "MinuteEnd", SqlDataType.getSmallIntType(), false, "The minute of the hour that the rule ends");
    public static final FieldDescriptor TimeFilter = new FieldDescriptor(Table, "TimeFilter", SqlDataType.getBooleanType(), true, "The indicator if the time should be applied");

    public static final FieldDescriptor RuleID = new FieldDescriptor(Table, "RuleID", SqlDataType.getIntegerType(), false, "The id of the rule being applied");

    public static final FieldDescriptor PriceMethod = new FieldDescriptor(Table, "PriceMethod", SqlDataType.getCharType(10), true, "The method if doing by price");
    public static final FieldDescriptor PricePer = new FieldDescriptor(Table, "PricePer", SqlDataType.getCharType(10), true, "The Price Basis of the print job");

    /**
     * NUMERIC(19, 4) keeps 19 digits with 4 after the decimal point, so the largest value is
     * 999999999999999.9999; PageCost and DiscountPercentage share this type.
     */
    public static final FieldDescriptor InitialPageCost = new FieldDescriptor(Table, "InitialPageCost", SqlDataType.getNumericType(19, 4), true, "The initial page cost");
    public static final FieldDescriptor InitialPages = new FieldDescriptor(Table, "InitialPages", SqlDataType.getIntegerType(), true, "The number of pages considered initial");
    public static final FieldDescriptor PageCost = new FieldDescriptor(Table, "PageCost", SqlDataType.getNumericType(19, 4), true, "The page cost for all non-initial pages");
    
    /**
     * This Java field alone begins in lower case; cardPrefix and DiscountPercentage both pass
     * false for the flag.
     */
    public static final FieldDescriptor cardPrefix = new FieldDescriptor(Table, "cardPrefix", SqlDataType.getVarcharType(10), false, "Card Prefix is used for discount");    
    public static final FieldDescriptor DiscountPercentage = new FieldDescriptor(Table, "DiscountPercentage", SqlDataType.getNumericType(19, 4), false, "Discount Percentage");

    public static final IndexDescriptor PK_PRICESHEETENTRY = new IndexDescriptor(Table, "PK_PRICESHEETENTRY");
    public static final IndexDescriptor IX_PRICESHEETENTRY_PRICESHEET = new IndexDescriptor(Table, "IX_PRICESHEETENTRY_PRICESHEET");
    public static final IndexDescriptor IX_PRICESHEETENTRY_QRULE = new IndexDescriptor(Table, "IX_PRICESHEETENTRY_QRULE");

    public static final RelationDescriptor FK_PRICESHEETENTRY_PRICESHEET = new RelationDescriptor(Table, "FK_PRICESHEETENTRY_PRICESHEET", PriceSheetTable.Table);
    public static final RelationDescriptor FK_PRICESHEETENTRY_QRULE = new RelationDescriptor(Table, "FK_PRICESHEETENTRY_QRULE", QRuleTable.Table);

    static {
        // Sheet id and entry number together form the key, so an EntryNo may repeat across sheets
        // but not within one sheet.
        PK_PRICESHEETENTRY.addField(PriceSheetKey);
        PK_PRICESHEETENTRY.addField(EntryNo);
        Table.setPrimaryKey(PK_PRICESHEETENTRY);

        // A separate index on the sheet column alone, registered with addIndex rather than
        // setPrimaryKey.
        IX_PRICESHEETENTRY_PRICESHEET.addField(PriceSheetKey);
        Table.addIndex(IX_PRICESHEETENTRY_PRICESHEET);

        IX_PRICESHEETENTRY_QRULE.addField(RuleID);
        Table.addIndex(IX_PRICESHEETENTRY_QRULE);

        // The first argument belongs to PriceSheetTable, the relation's target, and the second to
        // this table; the rule relation below keeps the same order.
        FK_PRICESHEETENTRY_PRICESHEET.addRelation(PriceSheetTable.PriceSheetID, PriceSheetKey);
        Table.addRelation(FK_PRICESHEETENTRY_PRICESHEET);

        FK_PRICESHEETENTRY_QRULE.addRelation(QRuleTable.Key, RuleID);
        Table.addRelation(FK_PRICESHEETENTRY_QRULE);

    }

}
