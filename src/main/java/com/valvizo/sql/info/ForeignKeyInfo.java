/*
 * Builds foreign-key descriptions from a metadata result set: getForeignKeyInfoArray reads every
 * row, groups rows by the key name in column 12 and gives each group one ForeignKeyInfo holding
 * its two table names and one relation per row. Instances come only from that factory, since the
 * constructor is private, but the setters and addRelation can still change them afterward.
 */
package com.valvizo.sql.info;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForeignKeyInfo {

  private static final Logger log = LoggerFactory
      .getLogger(ForeignKeyInfo.class);

  private String keyName;

  private String foreignTableName;

  private String tableName;

  /**
   * Holds one column pair per result-set row of this key, in row order; getRelations hands out
   * this live list, not a copy.
   */
  private List<ForeignKeyRelationInfo> relations = new ArrayList<ForeignKeyRelationInfo>();


  /**
   * The map lookup on column 12 keeps multi-column keys together: rows (FK_A, column 4 ID, column
   * 8 REF_ID) and (FK_A, ORG, REF_ORG) give one object with two relations. Table names are taken
   * only from the first row of a key. The returned list follows HashMap order, not row order, and
   * any exception throws away every row read so far.
   */
  public static List<ForeignKeyInfo> getForeignKeyInfoArray(
      ResultSet rsFKeys) {
    // se l'implementazione dello sqwl driver non Ã¨ standard e i metadati non
    // vengono popolati correttamente si ritorna
    // una lista vuota
    try {
      Map<String, ForeignKeyInfo> foreignKeyMap = new HashMap<String, ForeignKeyInfo>();
      while (rsFKeys.next()) {
          ForeignKeyInfo fkInfo = foreignKeyMap.get(rsFKeys.getString(12));
          if (fkInfo != null) {
              ForeignKeyRelationInfo fkrInfo = new ForeignKeyRelationInfo();
              fkrInfo.setFieldName(rsFKeys.getString(4));
              fkrInfo.setForeignFieldName(rsFKeys.getString(8));
              fkInfo.addRelation(fkrInfo);
          } else {
              ForeignKeyInfo fKey = new ForeignKeyInfo();
              fKey.keyName = rsFKeys.getString(12);
              fKey.foreignTableName = rsFKeys.getString(3);
              fKey.tableName = rsFKeys.getString(7);
              ForeignKeyRelationInfo fkrInfo = new ForeignKeyRelationInfo();
              fkrInfo.setFieldName(rsFKeys.getString(4));
              fkrInfo.setForeignFieldName(rsFKeys.getString(8));
              fKey.addRelation(fkrInfo);
              foreignKeyMap.put(rsFKeys.getString(12), fKey);
          }
      }
      return new ArrayList<ForeignKeyInfo>(foreignKeyMap.values());      
    } catch (Exception ex) {
      log.error("Unable to build ForeignKeyInfo object.", ex);
      return new ArrayList<ForeignKeyInfo>();
    }
  }

  private ForeignKeyInfo() {

  }

  public String getKeyName() {
    return keyName;
  }

  public void setKeyName(String keyName) {
    this.keyName = keyName;
  }

  public String getForeignTableName() {
    return foreignTableName;
  }

  public void setForeignTableName(String foreignTableName) {
    this.foreignTableName = foreignTableName;
  }

  public void addRelation(ForeignKeyRelationInfo fkrInfo) {
    relations.add(fkrInfo);
  }

  public List<ForeignKeyRelationInfo> getRelations() {
    return relations;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /**
   * Matching ignores the letter case of keyName and looks at no other field.
   */
  @Override
  public boolean equals(Object that) {
    if (this == that)
      return true;
    if (that instanceof ForeignKeyInfo) {
      // il confronto si limita al nome della chiave
      return this.keyName.compareToIgnoreCase(((ForeignKeyInfo) that).keyName) == 0;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return this.keyName.hashCode();
  }

}
