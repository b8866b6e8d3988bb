/*
 * Maps the small integer type to SMALLINT, the same text for every driver, including a null one.
 */
package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

public class SmallIntSqlDataType extends SqlDataType {

  public SmallIntSqlDataType() {
  } 

  @Override
  public int getType() {
    return SMALL_INT_TYPE;
  }

  @Override
  public String getTypeForSql(DatabaseDriver databaseDriver) {
    return "SMALLINT";
  }

}
