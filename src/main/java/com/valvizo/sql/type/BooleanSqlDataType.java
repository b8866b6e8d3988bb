/*
 * Stores booleans as a one-character column holding Y or N, rendered as CHAR(1) for every driver.
 */
package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

public class BooleanSqlDataType extends CharSqlDataType {
  public static final String TRUE = "Y";

  public static final String FALSE = "N";

  public BooleanSqlDataType() {
    super(1);
  }

  /**
   * Reports BOOLEAN_TYPE rather than the inherited character code.
   */
  @Override
  public int getType() {
    return BOOLEAN_TYPE;
  }

  @Override
  public String getTypeForSql(DatabaseDriver databaseDriver) {
    return "CHAR(" + getCharSize() + ')';
  }

}
