/*
 * Describes the PrinterInstaller table as static schema descriptors: a key column, installer
 * settings such as operating system, architecture, default-printer flag, port type, driver install
 * type and driver file names, plus two indexes. The static block sets the single-column primary
 * key and a unique alternate key on Name. No relations are declared here. PrinterInstallersTable
 * is the file that links installers to catalog entries, by referring back to PrinterInstallerKey.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * SQL Table descriptor for the PrinterInstaller table.
 * 
 */
public class PrinterInstallerTable extends DatabaseTable
{
  public static final TableDescriptor           Table              = new TableDescriptor("PrinterInstaller",
                                                                       "Defines an installer that is used to install a printer");
  /**
   * This is the only primary-key column, and it is the column that PrinterInstallersTable's
   * FK_PIS_PRINTERINSTALLERKEY refers to. Changing its name or type affects that relation too.
   */
  public static final FieldDescriptor           PrinterInstallerKey    = new FieldDescriptor(Table,
                                                                       "PrinterInstallerKey", SqlDataType.getIntegerType(),
                                                                       true, "The referenced installer");
  public static final FieldDescriptor           Name              = new FieldDescriptor(Table, "Name",
                                                                       SqlDataType.getVarcharType(50), true,
                                                                       "The Printer Installer name");  
  /**
   * Stored as an integer, unlike Architecture, which is text of at most 10 characters.
   */
  public static final FieldDescriptor           OperatingSys      = new FieldDescriptor(Table, "OperatingSys",
                                                                       SqlDataType.getIntegerType(), true,
                                                                       "The type of Operating system for the workstations");
  public static final FieldDescriptor           Architecture      = new FieldDescriptor(Table, "Architecture",
                                                                       SqlDataType.getVarcharType(10), true,
                                                                       "The architecture of the operating system");
  public static final FieldDescriptor           SetAsDefault      = new FieldDescriptor(Table, "SetAsDefault",
                                                                       SqlDataType.getBooleanType(), true,
                                                                       "Set the printer being installed as default printer");
  public static final FieldDescriptor           PrinterPortType   = new FieldDescriptor(Table, "PrinterPortType",
                                                                       SqlDataType.getVarcharType(10), false,
                                                                       "The printer port type"); 
  /**
   * Another integer column. Its name is padded with extra spaces in the declaration, which changes
   * nothing.
   */
  public static final FieldDescriptor           DriverInstallType              = new FieldDescriptor(Table,
                                                                       "DriverInstallType", SqlDataType.getIntegerType(), false,
                                                                       "The type of install driver");
  /**
   * DriverBundlePath allows up to 255 characters, while INFFilename and PPDFilename below allow
   * only 50 each.
   */
  public static final FieldDescriptor           DriverBundlePath  = new FieldDescriptor(Table, "DriverBundlePath",
                                                                       SqlDataType.getVarcharType(255), false,
                                                                       "The driver bundle path");
  public static final FieldDescriptor            INFFilename = new FieldDescriptor(Table, "INFFilename",
                                                                       SqlDataType.getVarcharType(50), false,
                                                                       "The INF filename");
  public static final FieldDescriptor            PPDFilename  = new FieldDescriptor(Table, "PPDFilename",
                                                                       SqlDataType.getVarcharType(50), false,
                                                                       "The PPD filename");
  
  /**
   * These two indexes are the table's only indexes. No relation descriptors are declared for this
   * table.
   */
  public static final IndexDescriptor           PK_PRINTERINSTALLER  = new IndexDescriptor(Table,
                                                                       "PK_PRINTERINSTALLER");

  public static final IndexDescriptor           AK_PRINTERINSTALLER  = new IndexDescriptor(Table,
                                                                       "AK_PRINTERINSTALLER");

  static
  {
    PK_PRINTERINSTALLER.addField(PrinterInstallerKey);
    Table.setPrimaryKey(PK_PRINTERINSTALLER);

    // Name alone forms the unique alternate key. Two installers therefore cannot share a name even
    // when their OperatingSys or Architecture differ.
    AK_PRINTERINSTALLER.addField(Name);
    AK_PRINTERINSTALLER.setUnique(true);
    Table.addIndex(AK_PRINTERINSTALLER);    
  }
}
