/*
 * Describes a fixed-length character column whose size is set once at construction and written
 * unchanged, so 10 gives CHAR(10) on every driver.
 */
package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

public class CharSqlDataType extends SqlDataType {

  private int charSize;

  public CharSqlDataType(int charSize) {
    this.charSize = charSize;
  }

  @Override
  public int getType() {
    return CHARACTER_TYPE;
  }

  @Override
  public String getTypeForSql(DatabaseDriver databaseDriver) {
    return "CHAR(" + charSize + ')';
  }

  public int getCharSize() {
    return charSize;
  }

}
