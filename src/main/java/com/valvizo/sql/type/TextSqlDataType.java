/*
 * Maps the long text type to a column type per database; the checks run in order, the first match
 * wins, and a null or unmatched driver gets TEXT.
 */
package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

public class TextSqlDataType extends SqlDataType {
  public TextSqlDataType() {

  }

  @Override
  public int getType() {
    return TEXT_TYPE;
  }

  @Override
  public String getTypeForSql(DatabaseDriver databaseDriver) {
    if (databaseDriver == null)
      return "TEXT";
    if (databaseDriver.isMySQL())
      return "LONGTEXT";
    if (databaseDriver.isOracle())
      return "CLOB";
    // HyperSQL gets a VARCHAR with no length given.
    if (databaseDriver.isHyperSQL())
      return "VARCHAR";
    if (databaseDriver.isDerby())
      return "LONG VARCHAR";
    return "TEXT";
  }

}
