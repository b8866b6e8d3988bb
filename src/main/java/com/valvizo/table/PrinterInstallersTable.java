/*
 * Describes PrinterInstallers, a link table holding only two integer columns. Each column copies
 * the key of another table: PrinterCatalog and PrinterInstaller. Together they connect catalog
 * entries to installers many-to-many. The static block makes the pair the composite primary key,
 * indexes each column on its own, and registers one foreign-key relation per column. Referring to
 * PrinterCatalogTable.Table and PrinterInstallerTable.Table initializes those classes before these
 * relations are built.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PrinterInstallersTable
{
  public static final TableDescriptor            Table               = new TableDescriptor("PrinterInstallers",
                                                                         "PrinterInstallers for a PrinterCatalog.");
  /**
   * Has no key of its own. A row is identified only by the two linked keys together.
   */
  public static final FieldDescriptor            PrinterCatalogKey       = new FieldDescriptor(Table,
                                                                         "PrinterCatalogKey",
                                                                         SqlDataType.getIntegerType(), true,
                                                                         "The PrinterCatalog this PrinterInstallers entry links to.");
  public static final FieldDescriptor            PrinterInstallerKey     = new FieldDescriptor(Table,
                                                                         "PrinterInstallerKey",
                                                                         SqlDataType.getIntegerType(), true,
                                                                         "The PrinterInstaller this PrinterInstallers entry links to.");
  public static final IndexDescriptor            PK_PRINTERINSTALLERS    = new IndexDescriptor(Table,
                                                                         "PK_PRINTERINSTALLERS");
  public static final IndexDescriptor            IX_PIS_PRINTERCATALOGKEY = new IndexDescriptor(Table,
                                                                         "IX_PIS_PRINTERCATALOGKEY");
  public static final IndexDescriptor            IX_PIS_PRINTERINSTALLERKEY = new IndexDescriptor(Table,
                                                                         "IX_PIS_PRINTERINSTALLERKEY");
  public static final com.valvizo.sql.RelationDescriptor FK_PIS_PRINTERCATALOGKEY   = new com.valvizo.sql.RelationDescriptor(
                                                                         Table, "FK_PIS_PRINTERCATALOGKEY",
                                                                         PrinterCatalogTable.Table);
  public static final com.valvizo.sql.RelationDescriptor FK_PIS_PRINTERINSTALLERKEY   = new com.valvizo.sql.RelationDescriptor(
                                                                         Table, "FK_PIS_PRINTERINSTALLERKEY",
                                                                         PrinterInstallerTable.Table);

  static
  {
    // The composite key lists the catalog key first, then the installer key. Each catalog and
    // installer pairing can be stored once: (5, 2) may exist a single time, while (5, 3) is a
    // separate row.
    PK_PRINTERINSTALLERS.addField(PrinterCatalogKey);
    PK_PRINTERINSTALLERS.addField(PrinterInstallerKey);
    Table.setPrimaryKey(PK_PRINTERINSTALLERS);

    // Each key column also gets its own single-column index, besides the two-column primary key,
    // so lookups by either side alone are covered.
    IX_PIS_PRINTERCATALOGKEY.addField(PrinterCatalogKey);
    Table.addIndex(IX_PIS_PRINTERCATALOGKEY);

    IX_PIS_PRINTERINSTALLERKEY.addField(PrinterInstallerKey);
    Table.addIndex(IX_PIS_PRINTERINSTALLERKEY);    
    
    // The referenced table's key column is passed first and the local column second. Each relation
    // covers just one column.
    FK_PIS_PRINTERCATALOGKEY.addRelation(PrinterCatalogTable.PrinterCatalogKey, PrinterCatalogKey);
    Table.addRelation(FK_PIS_PRINTERCATALOGKEY);
    
    FK_PIS_PRINTERINSTALLERKEY.addRelation(PrinterInstallerTable.PrinterInstallerKey, PrinterInstallerKey);
    Table.addRelation(FK_PIS_PRINTERINSTALLERKEY);
  }
  
  
  
  
}
