/*
 * Maps the big-integer type to SQL: NUMBER(20) on Oracle, BIGINT on every other driver and when
 * the driver is null.
 */
package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

public class BigIntegerSqlDataType extends SqlDataType {
  
  public BigIntegerSqlDataType() {
  } 

  @Override
  public int getType() {
    return BIG_INTEGER_TYPE;
  }

  @Override
  public String getTypeForSql(DatabaseDriver databaseDriver) {
    if (databaseDriver != null && databaseDriver.isOracle()) {
      //There is no such type as BIGINT in Oracle
      return "NUMBER(20)";
    } else {
      return "BIGINT";
    }
  }

}
