/*
 * Describes the ClientAutoPrinters table, a link between client settings and printer catalog
 * entries. The static block keys rows by the pair of both keys, indexes each key alone, and
 * relates them to ClientSettingsTable and PrinterCatalogTable.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class ClientAutoPrintersTable extends DatabaseTable {
    public static final TableDescriptor Table = new TableDescriptor(
            "ClientAutoPrinters",
            "AutoPrinter for a ClientSettings.");

    public static final FieldDescriptor ClientSettingsKey = new FieldDescriptor(
            Table,
            "ClientSettingsKey",
            SqlDataType.getIntegerType(),
            true,
            "The ClientSettings this ClientAutoPrinters entry links to.");

    public static final FieldDescriptor PrinterCatalogKey = new FieldDescriptor(
            Table,
            "PrinterCatalogKey",
            SqlDataType.getIntegerType(),
            true,
            "The PrinterCatalog this ClientAutoPrinters entry links to.");

    /**
     * The composite key built below allows each printer catalog entry to be linked to a given
     * client settings row at most once.
     */
    public static final IndexDescriptor PK_CLIENTAUTOPRINTERS = new IndexDescriptor(Table, "PK_CLIENTAUTOPRINTERS");

    public static final IndexDescriptor IX_CAP_PRINTERCATALOGKEY = new IndexDescriptor(Table, "IX_CAP_PRINTERCATALOGKEY");

    public static final IndexDescriptor IX_CAP_CLIENTSETTINGSKEY = new IndexDescriptor(Table, "IX_CAP_CLIENTSETTINGSKEY");

    public static final RelationDescriptor FK_CAP_PRINTERCATALOGKEY = new RelationDescriptor(
            Table,
            "FK_CAP_PRINTERCATALOGKEY",
            PrinterCatalogTable.Table);

    /**
     * The constant is named FK_CAP_ICLIENTSETTINGSKEY, while the relation name passed in is
     * FK_CAP_CLIENTSETTINGSKEY.
     */
    public static final RelationDescriptor FK_CAP_ICLIENTSETTINGSKEY = new RelationDescriptor(
            Table,
            "FK_CAP_CLIENTSETTINGSKEY",
            ClientSettingsTable.Table);

    static {
        // ClientSettingsKey is added before PrinterCatalogKey, so it leads the composite key.
        PK_CLIENTAUTOPRINTERS.addField(ClientSettingsKey);
        PK_CLIENTAUTOPRINTERS.addField(PrinterCatalogKey);
        Table.setPrimaryKey(PK_CLIENTAUTOPRINTERS);

        IX_CAP_CLIENTSETTINGSKEY.addField(ClientSettingsKey);
        Table.addIndex(IX_CAP_CLIENTSETTINGSKEY);

        IX_CAP_PRINTERCATALOGKEY.addField(PrinterCatalogKey);
        Table.addIndex(IX_CAP_PRINTERCATALOGKEY);

        // This relation pairs ClientSettingsTable.AccountKey, as the referenced column, with the
        // local ClientSettingsKey.
        FK_CAP_ICLIENTSETTINGSKEY.addRelation(ClientSettingsTable.AccountKey, ClientSettingsKey);
        Table.addRelation(FK_CAP_ICLIENTSETTINGSKEY);

        // The referenced PrinterCatalogTable column comes first and the local column second, as in
        // the relation above.
        FK_CAP_PRINTERCATALOGKEY.addRelation(PrinterCatalogTable.PrinterCatalogKey, PrinterCatalogKey);
        Table.addRelation(FK_CAP_PRINTERCATALOGKEY);
    }
}
