/*
 * Declares the schema metadata for the PrinterCatalog table as static descriptors: a table
 * descriptor, its seven columns, four indexes and three foreign-key relations. The field
 * initializers only create the objects. The static block then attaches columns to indexes and
 * relations and registers each of them with Table. The relations point at PrintQueueTable,
 * LocationTable and ResourceLinksTable, so reading them pulls in those classes' descriptors. A
 * catalog row is tied to one print queue through the PrintServerKey and QueueNo pair, and that
 * same pair is also its unique alternate key.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * SQL Table descriptor for the PrinterCatalog table.
 * 
 */
public class PrinterCatalogTable extends DatabaseTable
{
  /**
   * Every field, index and relation below is built against this descriptor, and static fields
   * initialize in textual order. It must therefore stay declared before all of them, or they would
   * receive null.
   */
  public static final TableDescriptor             Table                 = new TableDescriptor("PrinterCatalog",
                                                                            "Printer Directory Entries.");

  public static final FieldDescriptor             PrinterCatalogKey     = new FieldDescriptor(Table,
                                                                            "PrinterCatalogKey", SqlDataType.getIntegerType(),
                                                                            true, "The key for the Catalog");
  public static final FieldDescriptor             PrintServerKey        = new FieldDescriptor(Table,
                                                                            "PrintServerKey", SqlDataType.getIntegerType(), true,
                                                                            "The Print Server Key of the PrintQueue this PrinterCatalog entry describes.");
  /**
   * QueueNo only identifies a print queue together with PrintServerKey. Both columns appear in
   * AK_PRINTERCATALOG and in FK_PC_PRINTQUEUEKEY.
   */
  public static final FieldDescriptor             QueueNo               = new FieldDescriptor(Table, "QueueNo",
                                                                            SqlDataType.getIntegerType(), true,
                                                                            "The Queue Number of the PrintQueue this PrinterCatalog entry describes");
  public static final FieldDescriptor             LocationKey           = new FieldDescriptor(Table, "LocationKey",
                                                                            SqlDataType.getIntegerType(), false,
                                                                            "The key of the Location where this PrintQueue exists.");
  /**
   * CatalogComment allows up to 200 characters and Model up to 65.
   */
  public static final FieldDescriptor             CatalogComment        = new FieldDescriptor(Table, "CatalogComment",
                                                                            SqlDataType.getVarcharType(200), true,
                                                                            "A Comment for this PrinterCatalog entry.");
  public static final FieldDescriptor             Model                 = new FieldDescriptor(Table, "Model",
                                                                            SqlDataType.getVarcharType(65), true,
                                                                            "The model of the Printer this PrinterCatalog entry describes.");
  public static final FieldDescriptor             ResourceLinksKey      = new FieldDescriptor(Table, "ResourceLinksKey",
                                                                            SqlDataType.getIntegerType(), false,
                                                                            "The key of the ResourceLinks entry associated with this PrinterCatalog entry.");

  /**
   * Index descriptors start out empty here. Their columns, uniqueness and registration with Table
   * are all set in the static block, so a new index needs entries there as well.
   */
  public static final IndexDescriptor             PK_PRINTERCATALOG     = new IndexDescriptor(Table,
                                                                            "PK_PRINTERCATALOG");
  public static final IndexDescriptor             AK_PRINTERCATALOG     = new IndexDescriptor(Table,
                                                                            "AK_PRINTERCATALOG");

  public static final IndexDescriptor             IX_PC_LOCATIONKEY     = new IndexDescriptor(Table,
                                                                            "IX_PC_LOCATIONKEY");

  public static final IndexDescriptor             IX_PC_RESOURCELINKSKEY = new IndexDescriptor(Table,
                                                                            "IX_PC_RESOURCELINKSKEY");

  /**
   * Passing PrintQueueTable.Table here initializes that class first if it has not run yet. Its
   * column descriptors are then ready when the static block pairs them with columns of this table.
   */
  public static final com.valvizo.sql.RelationDescriptor FK_PC_PRINTQUEUEKEY = new com.valvizo.sql.RelationDescriptor(
                                                                            Table, "FK_PC_PRINTQUEUEKEY",
                                                                            PrintQueueTable.Table);

  public static final com.valvizo.sql.RelationDescriptor FK_PC_LOCATIONKEY   = new com.valvizo.sql.RelationDescriptor(
                                                                            Table, "FK_PC_LOCATIONKEY",
                                                                            LocationTable.Table);

  public static final com.valvizo.sql.RelationDescriptor FK_PC_RESOURCELINKSKEY = new com.valvizo.sql.RelationDescriptor(
                                                                            Table, "FK_PC_RESOURCELINKSKEY",
                                                                            ResourceLinksTable.Table);

  /**
   * Runs once, after every field initializer above, and wires the descriptors together. Until it
   * finishes, Table has no primary key, indexes or relations.
   */
  static
  {
    PK_PRINTERCATALOG.addField(PrinterCatalogKey);
    Table.setPrimaryKey(PK_PRINTERCATALOG);

    // The pair is marked unique, so a given print server key and queue number combination can
    // appear in only one catalog row. For example, server 3 with queue 1 cannot be described
    // twice, while server 3 with queue 2 is a separate entry.
    AK_PRINTERCATALOG.addField(PrintServerKey);
    AK_PRINTERCATALOG.addField(QueueNo);
    AK_PRINTERCATALOG.setUnique(true);
    Table.addIndex(AK_PRINTERCATALOG);

    IX_PC_LOCATIONKEY.addField(LocationKey);
    Table.addIndex(IX_PC_LOCATIONKEY);

    IX_PC_RESOURCELINKSKEY.addField(ResourceLinksKey);
    Table.addIndex(IX_PC_RESOURCELINKSKEY);

    // Each addRelation call takes the referenced table's column first and this table's column
    // second. The two calls together form a two-column foreign key, in the same order as the
    // alternate key.
    FK_PC_PRINTQUEUEKEY.addRelation(PrintQueueTable.PrintServerKey, PrintServerKey);
    FK_PC_PRINTQUEUEKEY.addRelation(PrintQueueTable.QueueNo, QueueNo);
    Table.addRelation(FK_PC_PRINTQUEUEKEY);

    FK_PC_LOCATIONKEY.addRelation(LocationTable.LocationKey, LocationKey);
    Table.addRelation(FK_PC_LOCATIONKEY);

    FK_PC_RESOURCELINKSKEY.addRelation(ResourceLinksTable.ResourceLinksKey, ResourceLinksKey);
    Table.addRelation(FK_PC_RESOURCELINKSKEY);
  }
}
