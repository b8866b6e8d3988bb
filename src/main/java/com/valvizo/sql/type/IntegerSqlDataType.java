/*
 * Maps the integer type to INT, the same text for every driver, including a null one.
 */
package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

public class IntegerSqlDataType extends SqlDataType { 
  public IntegerSqlDataType() { 
  }

  @Override
  public int getType() {
    return INTEGER_TYPE;
  }

  @Override
  public String getTypeForSql(DatabaseDriver databaseDriver) {
    return "INT";
  }

}
