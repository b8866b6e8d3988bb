/*
 * Handles the line items of a meter read, each identified by a MeterReadID and an EntryNo within
 * it. makeDTO turns stored codes back into JobType, PayMethodType and MetricPaperSize values, and
 * persist writes their keys, IDs and names. For a new item still at EntryNo -1, persist first
 * takes the next entry number from a MAX query over the same meter read. Both persist and the MAX
 * lookup wrap their work in begin and end, with end in a finally block.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.MeterReadItemTable;
import com.valvizo.types.JobType;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.MeterReadItem;
import com.valvizo.value.MetricPaperSize;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MeterReadItemDataBean extends DataBean
{
    public MeterReadItemDataBean()
    {
        super();
    }

    public MeterReadItemDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    public MeterReadItemDataBean(DatabaseAccessor otherAccessor)
    {
        super(otherAccessor);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        if (dto instanceof MeterReadItem)
        {
            MeterReadItem meterReadItem = (MeterReadItem)dto;
            meterReadItem.setMeterReadID(getInt(rs, MeterReadItemTable.MeterReadID));
            meterReadItem.setEntryNo(getInt(rs, MeterReadItemTable.EntryNo));
            // Each stored code is turned back into a type through its find method, and persist
            // writes the matching getKey, getMethodID and getName values. The read side and the
            // write side must stay in step.
            meterReadItem.setJobType(JobType.find(getChar(rs, MeterReadItemTable.JobTypeKey)));
            meterReadItem.setPayMethod(PayMethodType.findById(getInt(rs, MeterReadItemTable.PayMethodID)));
            meterReadItem.setPaperSize(MetricPaperSize.find(getString(rs, MeterReadItemTable.PaperSize)));
            meterReadItem.setColor(getBoolean(rs, MeterReadItemTable.Color));
            meterReadItem.setCount(getInt(rs, MeterReadItemTable.Count));
        }
    }

    public MeterReadItem persist(MeterReadItem entry) throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(MeterReadItemTable.Table, getDbDriver());
        // getJobType, getPaperSize and getPayMethod must not return null, because their codes are
        // read here before begin is called.
        updateDef.addField(MeterReadItemTable.JobTypeKey, entry.getJobType().getKey());
        updateDef.addField(MeterReadItemTable.PaperSize, entry.getPaperSize().getName());
        updateDef.addField(MeterReadItemTable.Color, entry.isColor());
        updateDef.addField(MeterReadItemTable.PayMethodID, entry.getPayMethod().getMethodID());
        updateDef.addField(MeterReadItemTable.Count, entry.getCount());
        
        try
        {
            // The entry number lookup and persistDTO both run after this begin, and the finally
            // block calls end even if either one throws.
            begin(); 
            
            // A new entry without an entry number gets the next free one
            // for its meter read before persistDTO stores it.
            if ((entry.getEntryNo() == -1) && (entry.isDeleted() == false))
            {
                // A deleted entry still at -1 never reaches this line, so it keeps -1 when passed
                // to persistDTO.
                int entryNum = getNextMeterReadEntryNo(entry.getMeterReadID());
                entry.setEntryNo(entryNum);
            }
            persistDTO(entry, updateDef, MeterReadItemTable.PK_METERREADENTRY);
        }
        finally
        {
            end();
        }

        return entry;
    }

    private int getNextMeterReadEntryNo(int meterReadID) throws DataAccessException
    {
        // Takes MAX over one meter read's entries, with the int meterReadID appended directly to
        // the SQL text.
        String sql =
            new StringBuilder()
                .append("SELECT MAX(").append(MeterReadItemTable.EntryNo).append(')')
                .append(" FROM ").append(MeterReadItemTable.Table)
                .append(" WHERE ").append(MeterReadItemTable.MeterReadID)
                .append(" = ").append(meterReadID)
                .toString();

        // 20 is returned only if the result set has no row at all.
        int nextEntryNo = 20;
        try
        {
            begin();
            ResultSet rs = executeSqlQuery(sql);

            try
            {
                // An aggregate without GROUP BY returns one row even when nothing matches. MAX is
                // then NULL, getInt maps it to 0, and the first entry becomes 1. With entries 1 to
                // 4 present, MAX is 4 and 5 is returned.
                if (rs.next())
                {
                    nextEntryNo = rs.getInt(1);
                    nextEntryNo++;
                }
            }
            finally
            {
                // The result set is closed before end runs in the outer finally.
                closeResultSet(rs);
            }
        }
        catch (SQLException ex)
        {
            // A SQLException from the query or the read is rethrown as DataAccessException, with
            // the original kept as the cause.
            throw new DataAccessException("Failed to get next entry number: " + ex.getMessage(), ex);
        }
        finally
        {
            end();
        }

        return nextEntryNo;
    }

    public List<MeterReadItem> getAllMeterReadItems() throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(MeterReadItemTable.Table, getDbDriver());
        return getList(MeterReadItem.class, queryDef.getSelectSQL());
    }

    public MeterReadItem getMeterReadItem(int meterReadID, int entryNo) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(MeterReadItemTable.Table, getDbDriver());
        queryDef.addParameter(MeterReadItemTable.MeterReadID, meterReadID);
        queryDef.addParameter(MeterReadItemTable.EntryNo, entryNo);
        // Both parts of the item's identity are filtered, so this targets one entry.
        return getDTO(MeterReadItem.class, queryDef.getSelectSQL());
    }

    public List<MeterReadItem> getPriceLineSheetEntries(int meterReadID) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(MeterReadItemTable.Table, getDbDriver());
        // Returns every item of one meter read. No sort field is added, so the order is whatever
        // the database returns.
        queryDef.addParameter(MeterReadItemTable.MeterReadID, meterReadID);
        return getList(MeterReadItem.class, queryDef.getSelectSQL());
    }
}
