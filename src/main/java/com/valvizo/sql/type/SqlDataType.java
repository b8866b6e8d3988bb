package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

/**
 * Base of the column types: each subclass returns one of the codes below and the DDL text for a
 * given database.
 */
public abstract class SqlDataType {

  /**
   * Type codes are compared by value elsewhere, for example when telling BLOB from CLOB columns,
   * so they must stay distinct and fixed.
   */
  public static final int BINARY_IMAGE_TYPE = 0; // Identifica un tipo BLOB

  public static final int BOOLEAN_TYPE = 1; // Identifica un tipo boolean,
                                            // convertito a CHAR

  public static final int CHARACTER_TYPE = 2; // Identifica un tipo char

  public static final int DATE_TYPE = 3; // Identifica un tipo date

  public static final int INTEGER_TYPE = 4; // Identifica un tipo intero

  public static final int NUMERIC_TYPE = 5; // Identifica un tipo decimale

  public static final int SMALL_INT_TYPE = 6; // Identifica un tipo small int

  public static final int TEXT_TYPE = 7; // indetifica un tipo testo o CLOB

  public static final int VARCHAR_TYPE = 8;
  
  public static final int BIG_INTEGER_TYPE = 9; // Identifica un tipo big intero

  protected SqlDataType() {

  }

  public abstract String getTypeForSql(DatabaseDriver databaseDriver);

  public abstract int getType();

  @Override
  public String toString() {
    return getTypeForSql(null);
  }

  /**
   * Each factory returns a new instance; nothing is shared or cached.
   */
  public static final BinaryImageSqlDataType getBinaryImageType() {
    return new BinaryImageSqlDataType();
  }

  public static final BooleanSqlDataType getBooleanType() {
    return new BooleanSqlDataType();
  }

  public static final CharSqlDataType getCharType(int charSize) {
    return new CharSqlDataType(charSize);
  }

  public static final DateSqlDataType getDateType(boolean withTime) {
    return new DateSqlDataType(withTime);
  }

  public static final IntegerSqlDataType getIntegerType() {
    return new IntegerSqlDataType();
  }

  public static final NumericSqlDataType getNumericType(int integerSize,
      int decimalSize) {
    return new NumericSqlDataType(integerSize, decimalSize);
  }

  public static final SmallIntSqlDataType getSmallIntType() {
    return new SmallIntSqlDataType();
  }

  public static final TextSqlDataType getTextType() {
    return new TextSqlDataType();
  }

  public static final VarcharSqlDataType getVarcharType(int varcharSize) {
    return new VarcharSqlDataType(varcharSize);
  }
  
  public static final BigIntegerSqlDataType getBigIntegerType() {
    return new BigIntegerSqlDataType();
  }

}
