/*
 * Turns an index metadata result set into one IndexInfo per index name, listing the column names
 * of each index in row order and whether the index is unique. Only getIndexInfoArray creates
 * instances, though the setters and addField can change them afterward.
 */
package com.valvizo.sql.info;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexInfo {

  private static final Logger log = LoggerFactory.getLogger(IndexInfo.class);

  private String indexName;

  private List<String> fieldNames = new ArrayList<String>();

  private boolean unique;

  public static List<IndexInfo> getIndexInfoArray(ResultSet rsIndexes) {
    // se l' implementazione dello sqwl driver non Ã¨ standard e i metadati non
    // vengono popolati correttamente si ritorna
    // una lista vuota
    try {
      HashMap<String, IndexInfo> indexMap = new HashMap<String, IndexInfo>();
      while (rsIndexes.next()) {
          String indexname = rsIndexes.getString(6);
          // Rows with no index name or with zero in column 7 add nothing; they are skipped before
          // the map lookup.
          if (indexname == null || rsIndexes.getShort(7) == 0) {
              continue;
          }
          IndexInfo indexInfo = indexMap.get(indexname);
          if (indexInfo != null) {
              indexInfo.addField(rsIndexes.getString(9));
          } else {
              indexInfo = new IndexInfo();
              indexInfo.addField(rsIndexes.getString(9));
              // Uniqueness is the negation of the boolean in column 4 and comes from the first row
              // of the index only; later rows just append column 9, so rows (IDX_A, ID) and
              // (IDX_A, CODE) give fields [ID, CODE].
              indexInfo.unique = !rsIndexes.getBoolean(4);
              indexInfo.indexName = indexname;
              indexMap.put(indexname, indexInfo);
          }
      }
      return new ArrayList<IndexInfo>(indexMap.values());
    } catch (Exception ex) {
      log.error("Unable to build IndexInfo object.", ex);
      return new ArrayList<IndexInfo>();
    }
  }

  private IndexInfo() {

  }

  public String getIndexName() {
    return indexName;
  }

  public void setIndexName(String indexName) {
    this.indexName = indexName;
  }

  public void addField(String fieldName) {
    fieldNames.add(fieldName);
  }

  public List<String> getFieldList() {
    return fieldNames;
  }

  public boolean isUnique() {
    return unique;
  }

  public void setUnique(boolean unique) {
    this.unique = unique;
  }

}
