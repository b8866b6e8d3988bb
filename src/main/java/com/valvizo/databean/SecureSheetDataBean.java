/*
 * Stores and retrieves secure print sheet rows as SecurePrintSheet objects. makeDTO copies the id,
 * name, description and created date from a result-set row. persist writes name, description and
 * created date, with the id handed to persistDTO through PK_SECUREPRINTSHEET. The two finders
 * select either every sheet or the one matching an id.
 */
package com.valvizo.databean;

import com.valvizo.table.SecurePrintSheetTable;

public class SecureSheetDataBean extends com.valvizo.databean.DataBean
{

  public SecureSheetDataBean()
  {
  }

  public SecureSheetDataBean(com.valvizo.sql.SqlWorkUnit sqlWorkUnit)
  {
    super(sqlWorkUnit);
  }

  /**
   * Besides the default and SqlWorkUnit forms, the bean can be built from another
   * DatabaseAccessor, which is passed straight to the superclass.
   */
  public SecureSheetDataBean(DatabaseAccessor otherAccessor)
  {
    super(otherAccessor);
  }

  @Override
  protected void makeDTO(com.valvizo.value.DataTransferObject dto,
                         java.sql.ResultSet rs) throws java.sql.SQLException
  {
    // Only SecurePrintSheet DTOs are filled; others pass through unchanged. The SecurePrintSheetID
    // column becomes the object's key.
    if (dto instanceof com.valvizo.value.SecurePrintSheet)
    {
      com.valvizo.value.SecurePrintSheet sheet = (com.valvizo.value.SecurePrintSheet) dto;
      sheet.setKey(getInt(rs, SecurePrintSheetTable.SecurePrintSheetID));
      sheet.setName(getString(rs, SecurePrintSheetTable.Name));
      sheet.setDescription(getString(rs, SecurePrintSheetTable.Description));
      sheet.setCreatedDate(getDate(rs, SecurePrintSheetTable.CreatedDate));
    }
  }

  /**
   * Description and created date are written as they are held on the object, alongside the name.
   * The key is not a field here; the same object passed in is returned.
   */
  public com.valvizo.value.SecurePrintSheet persist(com.valvizo.value.SecurePrintSheet priceLineSheet) throws
          com.valvizo.exception.DataAccessException
  {
    com.valvizo.sql.UpdateDef updateDef =
            new com.valvizo.sql.UpdateDef(SecurePrintSheetTable.Table,
                                          getDbDriver());
    updateDef.addField(SecurePrintSheetTable.Name, priceLineSheet.getName());
    updateDef.
            addField(SecurePrintSheetTable.Description,
                     priceLineSheet.getDescription());
    updateDef.
            addField(SecurePrintSheetTable.CreatedDate,
                     priceLineSheet.getCreatedDate());
    persistDTO(priceLineSheet, updateDef,
               SecurePrintSheetTable.PK_SECUREPRINTSHEET);
    return priceLineSheet;
  }

  public java.util.List<com.valvizo.value.SecurePrintSheet>
          getAllSecurePrintSheets() throws com.valvizo.exception.DataAccessException
  {
    com.valvizo.sql.QueryDef queryDef =
            new com.valvizo.sql.QueryDef(SecurePrintSheetTable.Table, getDbDriver());
    return getList(com.valvizo.value.SecurePrintSheet.class,
                   queryDef.getSelectSQL());
  }

  /**
   * Filters on SecurePrintSheetID, the column makeDTO reads into the key, and returns a single
   * DTO.
   */
  public com.valvizo.value.SecurePrintSheet getSecurePrintSheet(int key)
          throws com.valvizo.exception.DataAccessException
  {
    com.valvizo.sql.QueryDef queryDef =
            new com.valvizo.sql.QueryDef(SecurePrintSheetTable.Table,
                                         getDbDriver());
    queryDef.addParameter(SecurePrintSheetTable.SecurePrintSheetID, key);
    return getDTO(com.valvizo.value.SecurePrintSheet.class,
                  queryDef.getSelectSQL());
  }
}
