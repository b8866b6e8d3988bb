/*
 * Collects the columns of a table's primary key from a metadata result set into one
 * PrimaryKeyInfo, or returns null when there are none.
 */
package com.valvizo.sql.info;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrimaryKeyInfo {

  private static final Logger log = LoggerFactory
      .getLogger(PrimaryKeyInfo.class);

  private String keyName;

  private List<String> fieldList = new ArrayList<String>();

  /**
   * Returns null both for an empty result set and on any exception, so callers cannot tell the two
   * apart. Rows (ID, PK_T) and (REV, PK_T) give fields [ID, REV] from column 4 and key name PK_T
   * from column 6 of the last row.
   */
  public static PrimaryKeyInfo getPrimaryKeyInfo(ResultSet rsPKey) {
    try {
      // nessuna chiave primaria?
      if (!rsPKey.next()) {
        return null;
      }
      PrimaryKeyInfo pkInfo = new PrimaryKeyInfo();
      do {
        pkInfo.addField(rsPKey.getString(4));
        // il nome della chiave viene settato tutte le volte
        // in quanto non sappiamo quale indice sarÃ¡ l'ultimo
        pkInfo.keyName = rsPKey.getString(6);
      } while (rsPKey.next());
      return pkInfo;
    } catch (Exception ex) {
      log.error("Error in generating PrimaryKeyInfo object.");
      return null;
    }
  }

  private PrimaryKeyInfo() {
    this.keyName = null;
  }

  public void addField(String fieldName) {
    fieldList.add(fieldName);
  }

  public List<String> getFieldList() {
    return fieldList;
  }

  public String getKeyName() {
    return keyName;
  }

  public void setKeyName(String keyName) {
    this.keyName = keyName;
  }

}
