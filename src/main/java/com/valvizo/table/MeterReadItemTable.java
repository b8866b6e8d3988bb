/*
 * Declares the MeterReadItem table, whose rows are the numbered entries of one meter read. Each
 * row carries the parent meterReadID, an EntryNo, and job type, paper size, color, payment method
 * and count values. The static block keys rows on the pair (meterReadID, EntryNo), adds an index
 * on meterReadID alone, and links that column to MeterReadTable.MeterReadID.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class MeterReadItemTable extends DatabaseTable
{
    public static final TableDescriptor Table;
    public static final FieldDescriptor MeterReadID;
    public static final FieldDescriptor EntryNo;
    public static final FieldDescriptor JobTypeKey;
    public static final FieldDescriptor PaperSize;
    public static final FieldDescriptor Color;
    public static final FieldDescriptor PayMethodID;
    public static final FieldDescriptor Count;
    public static final IndexDescriptor PK_METERREADENTRY;
    public static final IndexDescriptor IX_METERREADENTRY_METERREAD;
    public static final RelationDescriptor FK_METERREADENTRY_METERREAD;
    
    static {
        Table = new TableDescriptor("MeterReadItem", "MeterRead Item 5400");
        // The column name is meterReadID with a lowercase m, while the Java field is MeterReadID.
        MeterReadID = new FieldDescriptor(MeterReadItemTable.Table, "meterReadID", SqlDataType.getIntegerType(), true, "meterReadID");
        // EntryNo is a small integer, giving each item a position within its meter read.
        EntryNo = new FieldDescriptor(MeterReadItemTable.Table, "EntryNo", SqlDataType.getSmallIntType(), true, "Entry Number for the meter read");
        JobTypeKey = new FieldDescriptor(MeterReadItemTable.Table, "JobTypeKey", SqlDataType.getCharType(1), false, "Job Type");
        PaperSize = new FieldDescriptor(MeterReadItemTable.Table, "PaperSize", SqlDataType.getVarcharType(25), false, "PaperSize");
        Color = new FieldDescriptor(MeterReadItemTable.Table, "Color", SqlDataType.getBooleanType(), false, "Whether Color");
        PayMethodID = new FieldDescriptor(MeterReadItemTable.Table, "PayMethodID", SqlDataType.getIntegerType(), false, "Payment Method");
        Count = new FieldDescriptor(MeterReadItemTable.Table, "Count", SqlDataType.getIntegerType(), false, "Count");
        PK_METERREADENTRY = new IndexDescriptor(MeterReadItemTable.Table, "PK_METERREADENTRY");
        IX_METERREADENTRY_METERREAD = new IndexDescriptor(MeterReadItemTable.Table, "IX_METERREADENTRY_METERREAD");
        FK_METERREADENTRY_METERREAD = new RelationDescriptor(MeterReadItemTable.Table, "FK_METERREADENTRY_METERREAD", MeterReadTable.Table);
        // The key orders read before entry. Meter read 42 with entries 1, 2 and 3 yields keys
        // (42,1), (42,2) and (42,3), and entry number 1 may repeat under a different read.
        MeterReadItemTable.PK_METERREADENTRY.addField(MeterReadItemTable.MeterReadID);
        MeterReadItemTable.PK_METERREADENTRY.addField(MeterReadItemTable.EntryNo);
        MeterReadItemTable.Table.setPrimaryKey(MeterReadItemTable.PK_METERREADENTRY);
        // The separate index holds meterReadID alone, the same column that the relation below
        // points at MeterReadTable.
        MeterReadItemTable.IX_METERREADENTRY_METERREAD.addField(MeterReadItemTable.MeterReadID);
        MeterReadItemTable.Table.addIndex(MeterReadItemTable.IX_METERREADENTRY_METERREAD);
        // The referenced MeterReadTable field is passed first and this table's field second, and
        // the relation is registered on the next line.
        MeterReadItemTable.FK_METERREADENTRY_METERREAD.addRelation(MeterReadTable.MeterReadID, MeterReadItemTable.MeterReadID);
        MeterReadItemTable.Table.addRelation(MeterReadItemTable.FK_METERREADENTRY_METERREAD);
    }
}
