/*
 * Maps meter read header rows to MeterRead objects. makeDTO copies the ID, the customer, site and
 * device names, the created date and three double totals (credit card, cash, bypass). persist
 * writes the same values except the ID through an UpdateDef and persistDTO. The two lookups return
 * either every row or the one whose MeterReadID matches a key.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.MeterReadTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.MeterRead;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MeterReadDataBean extends DataBean
{
    public MeterReadDataBean()
    {
        super();
    }

    public MeterReadDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    public MeterReadDataBean(DatabaseAccessor otherAccessor)
    {
        super(otherAccessor);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        if (dto instanceof MeterRead)
        {
            MeterRead meterRead = (MeterRead)dto;
            // MeterReadID becomes the object's key. persist leaves it out of the field list and
            // names the row to persistDTO through PK_METER_READ.
            meterRead.setKey(getInt(rs, MeterReadTable.MeterReadID));
            meterRead.setCustomerName(getString(rs, MeterReadTable.CustomerName));
            meterRead.setSiteName(getString(rs, MeterReadTable.SiteName));
            meterRead.setDeviceName(getString(rs, MeterReadTable.DeviceName));
            meterRead.setCreatedDate(getDate(rs, MeterReadTable.CreatedDate));

            // The three print amounts are read with getDouble, so they can carry fractional
            // values.
            meterRead.setPrintCreditCard(getDouble(rs, MeterReadTable.PrintCreditCard));
            meterRead.setPrintCash(getDouble(rs, MeterReadTable.PrintCash));
            meterRead.setPrintByPass(getDouble(rs, MeterReadTable.PrintByPass));
        }
    }

    public MeterRead persist(MeterRead meterRead) throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(MeterReadTable.Table, getDbDriver());
               
        updateDef.addField(MeterReadTable.CustomerName, meterRead.getCustomerName());
        updateDef.addField(MeterReadTable.SiteName, meterRead.getSiteName());
        updateDef.addField(MeterReadTable.DeviceName, meterRead.getDeviceName());

        updateDef.addField(MeterReadTable.PrintCreditCard, meterRead.getPrintCreditCard());
        updateDef.addField(MeterReadTable.PrintCash, meterRead.getPrintCash());
        updateDef.addField(MeterReadTable.PrintByPass, meterRead.getPrintByPass());

        // CreatedDate is in the field list like the other values, so whatever date the object
        // holds is sent to persistDTO.
        updateDef.addField(MeterReadTable.CreatedDate, meterRead.getCreatedDate());

        persistDTO(meterRead, updateDef, MeterReadTable.PK_METER_READ);
        return meterRead;
    }

    public List<MeterRead> getAllPriceLineSheets() throws DataAccessException
    {
        // No parameter is added, so the SELECT covers every MeterRead row.
        QueryDef queryDef = new QueryDef(MeterReadTable.Table, getDbDriver());
        return getList(MeterRead.class, queryDef.getSelectSQL());
    }

    public MeterRead getPriceLineSheet(int key) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(MeterReadTable.Table, getDbDriver());
        // Looks up by MeterReadID, the same column that makeDTO reads into the key.
        queryDef.addParameter(MeterReadTable.MeterReadID, key);
        return getDTO(MeterRead.class, queryDef.getSelectSQL());
    }
}
