package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

public class DateSqlDataType extends SqlDataType {

  /**
   * Not used when choosing the column type: every driver gets a type with time even when this is
   * false.
   */
  boolean withTime;

  public DateSqlDataType(boolean withTime) {
    this.withTime = withTime;
  }

  @Override
  public int getType() {
    return DATE_TYPE;
  }

  @Override
  public String getTypeForSql(DatabaseDriver databaseDriver) {
    if (databaseDriver == null) {
      return "TIMESTAMP";
    } else if (databaseDriver.isOracle()) {
      // Precision 3 keeps milliseconds.
      return "TIMESTAMP(3)";
    } else if (databaseDriver.isMSSQL()) {
      return "DATETIME";
    }
    return "TIMESTAMP";
  }

  /**
   * Restituisce la funzione per settare la data corrente specifica di ciascun
   * database o null se tale funzione non Ã¨ definita per uno specifico database
   */
  public String getDateFunction(DatabaseDriver databaseDriver) {
    if (databaseDriver == null) {
      return null;
    }

    if (databaseDriver.isMSSQL()) {
      return "getdate()";
    }

    // per gli altri database, Oracle compreso, si restituisce null
    if (databaseDriver.isPostgreSQL()
    || databaseDriver.isMySQL()) {
      return "now()";
    }

    return null;
  }

  public boolean isWithTime() {
    return withTime;
  }

}
