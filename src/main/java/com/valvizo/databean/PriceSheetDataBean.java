/*
 * Maps rows of the price sheet table to PriceSheet objects and back, through the inherited
 * DataBean helpers. makeDTO fills key, name and description from one row for getList and getDTO.
 * The finders select the whole table or a single sheet by ID. persist writes name and description
 * through an UpdateDef, which it hands to persistDTO with the primary-key name.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PriceSheetTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PriceSheet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PriceSheetDataBean extends DataBean
{
    public PriceSheetDataBean()
    {
    }
    public PriceSheetDataBean(SqlWorkUnit sqlWorkUnit)
    {
          super(sqlWorkUnit);
    }


    public PriceSheetDataBean(DatabaseAccessor otherAccessor)
    {
        super(otherAccessor);
    }

    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        // An object of any other type is left unchanged by this hook.
        if (dto instanceof PriceSheet)
        {
            PriceSheet priceSheet = (PriceSheet) dto;
            priceSheet.setKey(getInt(rs, PriceSheetTable.PriceSheetID));
            priceSheet.setName(getString(rs, PriceSheetTable.PriceSheetName));
            priceSheet.setDescription(getString(rs, PriceSheetTable.Description));
        }
    }
    public PriceSheet persist(PriceSheet priceSheet) throws DataAccessException
    {
        // Unlike the price line sheet bean, no created date is read or written here, and the ID
        // column is left out of the field list.
        UpdateDef updateDef = new UpdateDef(PriceSheetTable.Table, getDbDriver());

        updateDef.addField(PriceSheetTable.PriceSheetName, priceSheet.getName());
        updateDef.addField(PriceSheetTable.Description, priceSheet.getDescription());
        persistDTO(priceSheet, updateDef, PriceSheetTable.PK_PRICESHEET);

        return priceSheet;

    }
    
    public List<PriceSheet> getAllPriceSheets() throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceSheetTable.Table, getDbDriver());
        return getList(PriceSheet.class, queryDef.getSelectSQL());

    }

    public PriceSheet getPriceSheet(int key) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceSheetTable.Table, getDbDriver());
        queryDef.addParameter(PriceSheetTable.PriceSheetID, key);
        return getDTO(PriceSheet.class, queryDef.getSelectSQL());
    }
    
    /* the default price sheet is the one with ID 1 */
    public PriceSheet getDefaultPriceSheet() throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceSheetTable.Table, getDbDriver());
        // The ID is fixed, so this is the same lookup as getPriceSheet(1). A table without a row
        // whose ID is 1 has no default sheet to return.
        queryDef.addParameter(PriceSheetTable.PriceSheetID, 1);
        return getDTO(PriceSheet.class, queryDef.getSelectSQL());
    }
}
