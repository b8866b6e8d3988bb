/*
 * Stores and fetches price line transactions, rows that tie a transaction key to a price line
 * sheet, a price line, an entry number, a pay station, an item count, a payment type and notes.
 * makeDTO copies one result-set row into a PriceLineTran for the inherited getList and getDTO.
 * persist writes each column that makeDTO reads except the price line key, between begin() and
 * end(). Every finder builds a select on the same table, adds one parameter per argument and sorts
 * descending on select position 1, so the finders differ only in which columns they pass.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PriceLineTranTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PriceLineTran;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PriceLineTranDataBean extends DataBean{

   
         public PriceLineTranDataBean()
        {
        }
        /**
         * Only the no-argument and SqlWorkUnit constructors exist here, so this bean cannot be
         * built from another DatabaseAccessor the way the sheet and entry beans can.
         */
        public PriceLineTranDataBean(SqlWorkUnit sqlWorkUnit)
        {
            super(sqlWorkUnit);
        }

       /* fill a price line transaction from the result set */
        protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
        {
            // An object of any other type is left as it was. Ten columns are copied, including the
            // price line key, which persist never adds as a field.
            if (dto instanceof PriceLineTran)
            {
                PriceLineTran priceLineTran = (PriceLineTran) dto;
                priceLineTran.setKey(getInt(rs, PriceLineTranTable.PriceLineKey));
                priceLineTran.setTranKey(getInt(rs, PriceLineTranTable.TranKey));
                priceLineTran.setPriceLineSheetID(getInt(rs, PriceLineTranTable.PriceLineSheetID));
                priceLineTran.setPriceLineID(getInt(rs, PriceLineTranTable.PriceLineID));
                priceLineTran.setNoOfItem(getInt(rs, PriceLineTranTable.NoOfItem));
                priceLineTran.setPaymentType(getString(rs, PriceLineTranTable.PaymentType));
                priceLineTran.setNotes(getString(rs, PriceLineTranTable.Notes));
                priceLineTran.setCreatedDate(getDate(rs, PriceLineTranTable.CreatedDate));
                priceLineTran.setPayStation(getString(rs, PriceLineTranTable.PayStation));
                priceLineTran.setEntryNo(getInt(rs, PriceLineTranTable.EntryNo));
            }
        }

        /* save price line transaction */
        public PriceLineTran persist(PriceLineTran priceLineTran) throws DataAccessException
        {
            try
            {
                // begin() comes before the UpdateDef is built, and end() runs in finally. The pair
                // therefore stays balanced when any addField call or persistDTO throws.
                begin();
                
                // PriceLineKey is not added to the field list; the key reaches persistDTO only
                // through the object and the primary-key name.
                UpdateDef updateDef = new UpdateDef(PriceLineTranTable.Table, getDbDriver());

                updateDef.addField(PriceLineTranTable.TranKey, priceLineTran.getTranKey());
                updateDef.addField(PriceLineTranTable.PriceLineSheetID, priceLineTran.getPriceLineSheetID());
                updateDef.addField(PriceLineTranTable.PriceLineID, priceLineTran.getPriceLineID());
                updateDef.addField(PriceLineTranTable.NoOfItem, priceLineTran.getNoOfItem());
                updateDef.addField(PriceLineTranTable.PaymentType, priceLineTran.getPaymentType());
                updateDef.addField(PriceLineTranTable.Notes, priceLineTran.getNotes());
                updateDef.addField(PriceLineTranTable.CreatedDate, priceLineTran.getCreatedDate());
                updateDef.addField(PriceLineTranTable.PayStation, priceLineTran.getPayStation());
                updateDef.addField(PriceLineTranTable.EntryNo, priceLineTran.getEntryNo());

              persistDTO(priceLineTran, updateDef, PriceLineTranTable.PK_PRICE_LINE_TRAN);
                
            }
            finally
            {
                end();
            }
      
            return priceLineTran;

          }

       /* get all price line transactions */
        public List<PriceLineTran> getAllPriceLineTran() throws DataAccessException
        {

            QueryDef queryDef = new QueryDef(PriceLineTranTable.Table, getDbDriver());
            // Position 1 refers to the first column of the generated select, not to a named
            // column. Descending puts its highest values first.
            queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
            return getList(PriceLineTran.class, queryDef.getSelectSQL());

        }
        
        /* get price line with price line key "key" */
        public PriceLineTran getPriceLine(int key) throws DataAccessException
        {
            QueryDef queryDef = new QueryDef(PriceLineTranTable.Table, getDbDriver());
            // This overload returns one object through getDTO, while all the other getPriceLine
            // overloads below return lists.
            queryDef.addParameter(PriceLineTranTable.PriceLineKey, key);
            queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
            return getDTO(PriceLineTran.class, queryDef.getSelectSQL());
        }
    
        /* getlist price line with PriceLineSheetID = "sheetId" */
        public List<PriceLineTran> getPriceLineBySheetID(int sheetId) throws DataAccessException
        {
            QueryDef queryDef = new QueryDef(PriceLineTranTable.Table, getDbDriver());
            // Filtering on the sheet ID alone returns transactions from any price line and any pay
            // station that share that sheet.
            queryDef.addParameter(PriceLineTranTable.PriceLineSheetID, sheetId);
            queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
            return getList(PriceLineTran.class, queryDef.getSelectSQL());
        }
        
       /* getlist price line with PriceLineID = "lineID" */
        public List<PriceLineTran> getPriceLineLineID(int lineID) throws DataAccessException
        {
            QueryDef queryDef = new QueryDef(PriceLineTranTable.Table, getDbDriver());
            // Only the price line ID is passed, so transactions for that line ID can come from any
            // sheet.
            queryDef.addParameter(PriceLineTranTable.PriceLineID, lineID);
            queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
            return getList(PriceLineTran.class, queryDef.getSelectSQL());
        }
        
        /* getlist price line with price line sheet ID and price line ID */
        public List<PriceLineTran> getPriceLine(int sheetID, int lineID) throws DataAccessException
        {
            QueryDef queryDef = new QueryDef(PriceLineTranTable.Table, getDbDriver());
            queryDef.addParameter(PriceLineTranTable.PriceLineSheetID, sheetID);
            queryDef.addParameter(PriceLineTranTable.PriceLineID, lineID);
            queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
            return getList(PriceLineTran.class, queryDef.getSelectSQL());
        }

       /* getlist price line with paystation "payStation", sheet ID and price line ID */
        public List<PriceLineTran> getPriceLine(String payStation, int sheetID, int lineID) throws DataAccessException
        {
            QueryDef queryDef = new QueryDef(PriceLineTranTable.Table, getDbDriver());
            // The pay station is added first, ahead of the sheet and line IDs. The two-argument
            // and one-argument pay-station overloads below repeat this order and drop the trailing
            // IDs in turn.
            queryDef.addParameter(PriceLineTranTable.PayStation, payStation);
            queryDef.addParameter(PriceLineTranTable.PriceLineSheetID, sheetID);
            queryDef.addParameter(PriceLineTranTable.PriceLineID, lineID);
            queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
            return getList(PriceLineTran.class, queryDef.getSelectSQL());
        }
        
        /* getlist price line with paystation "payStation"
                            and price line sheet ID "sheetID" */
        public List<PriceLineTran> getPriceLine(String payStation, int sheetID) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceLineTranTable.Table, getDbDriver());
        queryDef.addParameter(PriceLineTranTable.PayStation, payStation);
        queryDef.addParameter(PriceLineTranTable.PriceLineSheetID, sheetID);
        queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
        return getList(PriceLineTran.class, queryDef.getSelectSQL());
    }
 
    /* getlist price line with paystation "payStation"
    */
    public List<PriceLineTran> getPriceLine(String payStation) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceLineTranTable.Table, getDbDriver());
        queryDef.addParameter(PriceLineTranTable.PayStation, payStation);
        queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
        return getList(PriceLineTran.class, queryDef.getSelectSQL());
    }
    
    public List<PriceLineTran> getPriceLineByTranKey(int tranKey) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceLineTranTable.Table, getDbDriver());
        // A list is returned rather than one object, so one transaction key can map to several
        // price line rows, each with its own sheet, line and item count.
        queryDef.addParameter(PriceLineTranTable.TranKey, tranKey);
        queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
        return getList(PriceLineTran.class, queryDef.getSelectSQL());
    }
}
