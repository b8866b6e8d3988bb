/*
 * Describes a variable-length character column whose size is fixed at construction.
 */
package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

public class VarcharSqlDataType extends SqlDataType {

  public static final int MAX_SIZE = 4000;

  private int varcharSize;

  public VarcharSqlDataType(int varcharSize) {
    this.varcharSize = varcharSize;
  }

  @Override
  public int getType() {
    return VARCHAR_TYPE;
  }

  @Override
  public String getTypeForSql(DatabaseDriver databaseDriver) {
    if (databaseDriver == null)
      return "VARCHAR("+varcharSize+')';
    // Oracle gets VARCHAR2, while every other driver and a null one get VARCHAR, so a size of 50
    // gives VARCHAR2(50) or VARCHAR(50).
    if (databaseDriver.isOracle())
      return "VARCHAR2(" + varcharSize + ')';
    return "VARCHAR(" + varcharSize + ')';
  }

  public int getVarcharSize() {
    return varcharSize;
  }

}
