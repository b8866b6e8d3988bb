/*
 * Maps the binary image type to a column type per database: BYTEA, IMAGE, MEDIUMBLOB or BINARY for
 * the four recognized drivers.
 */
package com.valvizo.sql.type;

import com.valvizo.sql.DatabaseDriver;

public class BinaryImageSqlDataType extends SqlDataType {

  public BinaryImageSqlDataType() {
  }

  @Override
  public int getType() {
    return BINARY_IMAGE_TYPE;
  }

  @Override
  public String getTypeForSql(DatabaseDriver databaseDriver) {
    if (databaseDriver != null) {
      if (databaseDriver.isPostgreSQL()) {
        return "BYTEA";
      } else if (databaseDriver.isMSSQL()) {
        return "IMAGE";
      } else if (databaseDriver.isMySQL()) {
        return "MEDIUMBLOB";
      } else if (databaseDriver.isHyperSQL()) { 
        return "BINARY";   
      }
    }
    // Reached for a null driver and for any driver matching none of the four checks.
    return "BLOB";
  }

}
