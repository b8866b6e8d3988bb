/*
 * Describes a decimal column with two sizes fixed at construction; getTypeForSql ignores the
 * driver and writes both, so (10, 2) becomes NUMERIC(10,2).
 */
package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

public class NumericSqlDataType extends SqlDataType {

  private int integerSize;

  private int decimalSize;

  /**
   * Neither size is checked here, so any int, zero or negative included, is written as given.
   */
  public NumericSqlDataType(int integerSize, int decimalSize) {
    this.integerSize = integerSize;
    this.decimalSize = decimalSize;
  }

  @Override
  public String getTypeForSql(DatabaseDriver databaseDriver) {
    return "NUMERIC(" + integerSize + ',' + decimalSize + ')';
  }

  @Override
  public int getType() {
    return NUMERIC_TYPE;
  }

  public int getIntegerSize() {
    return integerSize;
  }

  public int getDecimalSize() {
    return decimalSize;
  }

}
