/*
 * Maps rows of the price line sheet table to PriceLineSheet objects and writes them back, using
 * QueryDef and UpdateDef with the inherited DataBean helpers. makeDTO fills one object from the
 * current result-set row and serves getList and getDTO. The finders build a select on the table,
 * optionally narrowed by sheet ID. persist collects the editable columns into an UpdateDef and
 * passes it to persistDTO with the primary-key name.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PriceLineSheetTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PriceLineSheet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PriceLineSheetDataBean extends DataBean
{
    public PriceLineSheetDataBean()
    {
    }
    public PriceLineSheetDataBean(SqlWorkUnit sqlWorkUnit)
    {
          super(sqlWorkUnit);
    }


    public PriceLineSheetDataBean(DatabaseAccessor otherAccessor)
    {
        super(otherAccessor);
    }

    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        // An object of any other type passes through unchanged, so this hook never fails on a
        // cast.
        if (dto instanceof PriceLineSheet)
        {
            PriceLineSheet priceLineSheet = (PriceLineSheet) dto;
            priceLineSheet.setKey(getInt(rs, PriceLineSheetTable.PriceLineSheetID));
            priceLineSheet.setName(getString(rs, PriceLineSheetTable.PriceLineSheetName));
            priceLineSheet.setDescription(getString(rs, PriceLineSheetTable.Description));
            priceLineSheet.setCreatedDate(getDate(rs, PriceLineSheetTable.CreatedDate));
        }
    }

    public PriceLineSheet persist(PriceLineSheet priceLineSheet) throws DataAccessException
    {
        // The sheet ID column is not added as a field; only name, description and created date are
        // written, and the key reaches persistDTO only through the object itself.
        UpdateDef updateDef = new UpdateDef(PriceLineSheetTable.Table, getDbDriver());

        updateDef.addField(PriceLineSheetTable.PriceLineSheetName, priceLineSheet.getName());
        updateDef.addField(PriceLineSheetTable.Description, priceLineSheet.getDescription());
        updateDef.addField(PriceLineSheetTable.CreatedDate, priceLineSheet.getCreatedDate());

        persistDTO(priceLineSheet, updateDef, PriceLineSheetTable.PK_PRICELINESHEET);

        return priceLineSheet;

    }

    public List<PriceLineSheet> getAllPriceLineSheets() throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceLineSheetTable.Table, getDbDriver());
        return getList(PriceLineSheet.class, queryDef.getSelectSQL());

    }

    public PriceLineSheet getPriceLineSheet(int key) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceLineSheetTable.Table, getDbDriver());
        queryDef.addParameter(PriceLineSheetTable.PriceLineSheetID, key);
        return getDTO(PriceLineSheet.class, queryDef.getSelectSQL());
    }
}
