package com.valvizo.sql.info;

/**
 * One column pair of a foreign key read from the database metadata (see ForeignKeyInfo).
 */
public class ForeignKeyRelationInfo {

  /**
   * Both names stay null until their setters run. Nothing checks that a pair is complete.
   */
  private String fieldName;

  private String foreignFieldName;

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getForeignFieldName() {
    return foreignFieldName;
  }

  public void setForeignFieldName(String foreignFieldName) {
    this.foreignFieldName = foreignFieldName;
  }
}
