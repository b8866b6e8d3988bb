/*
 * Describes PrinterInstructions, a link table whose two integer columns hold a PrinterCatalog key
 * and an Instructions key. It associates catalog entries with instruction records, many to many.
 * The static block builds a composite primary key from both columns, adds a separate index on
 * each, and registers a foreign-key relation for each. Reading PrinterCatalogTable.Table and
 * InstructionsTable.Table initializes those classes before these relations are created.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PrinterInstructionsTable extends DatabaseTable
{
  public static final TableDescriptor            Table               = new TableDescriptor("PrinterInstructions",
                                                                         "Instructions for a PrinterCatalog.");
  public static final FieldDescriptor            PrinterCatalogKey       = new FieldDescriptor(Table,
                                                                         "PrinterCatalogKey",
                                                                         SqlDataType.getIntegerType(), true,
                                                                         "The PrinterCatalog this PrinterInstruction entry links to.");
  /**
   * Holds values of InstructionsTable.InstructionsKey, and FK_PI_INSTRUCTIONSKEY below ties the
   * two columns together.
   */
  public static final FieldDescriptor            InstructionsKey     = new FieldDescriptor(Table,
                                                                         "InstructionsKey",
                                                                         SqlDataType.getIntegerType(), true,
                                                                         "The Instruction this PrinterInstruction entry links to.");
  public static final IndexDescriptor            PK_PRINTERINSTRUCTIONS    = new IndexDescriptor(Table,
                                                                         "PK_PRINTERINSTRUCTIONS");
  public static final IndexDescriptor            IX_PI_PRINTERCATALOGKEY = new IndexDescriptor(Table,
                                                                         "IX_PI_PRINTERCATALOGKEY");
  public static final IndexDescriptor            IX_PI_INSTRUCTIONSKEY = new IndexDescriptor(Table,
                                                                         "IX_PI_INSTRUCTIONSKEY");
  public static final com.valvizo.sql.RelationDescriptor FK_PI_PRINTERCATALOGKEY   = new com.valvizo.sql.RelationDescriptor(
                                                                         Table, "FK_PI_PRINTERCATALOGKEY",
                                                                         PrinterCatalogTable.Table);
  public static final com.valvizo.sql.RelationDescriptor FK_PI_INSTRUCTIONSKEY   = new com.valvizo.sql.RelationDescriptor(
                                                                         Table, "FK_PI_INSTRUCTIONSKEY",
                                                                         InstructionsTable.Table);

  static
  {
    // The catalog key comes first, then the instructions key. The same catalog entry may link to
    // many instructions, but any one pairing is stored only once.
    PK_PRINTERINSTRUCTIONS.addField(PrinterCatalogKey);
    PK_PRINTERINSTRUCTIONS.addField(InstructionsKey);
    Table.setPrimaryKey(PK_PRINTERINSTRUCTIONS);

    // Both columns also get their own single-column index, in addition to the combined primary
    // key.
    IX_PI_PRINTERCATALOGKEY.addField(PrinterCatalogKey);
    Table.addIndex(IX_PI_PRINTERCATALOGKEY);

    IX_PI_INSTRUCTIONSKEY.addField(InstructionsKey);
    Table.addIndex(IX_PI_INSTRUCTIONSKEY);    
    
    // Each relation pairs the foreign table's column, given first, with the local column, given
    // second.
    FK_PI_PRINTERCATALOGKEY.addRelation(PrinterCatalogTable.PrinterCatalogKey, PrinterCatalogKey);
    Table.addRelation(FK_PI_PRINTERCATALOGKEY);
    
    FK_PI_INSTRUCTIONSKEY.addRelation(InstructionsTable.InstructionsKey, InstructionsKey);
    Table.addRelation(FK_PI_INSTRUCTIONSKEY);
  }
  
  
  
  
}
