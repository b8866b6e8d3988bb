/*
 * Maps rows of the audit table to ZPayAudit objects and back, and reads them by ID or as a full
 * list. The type and user fields are stored in the AuditKey and AccountKey columns. getNextAuditID
 * works out a new ID by reading the highest stored ID and adding one.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ZPayAuditTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ZPayAudit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ZPayAuditDataBean extends DataBean {

    public ZPayAuditDataBean() {
    }

    public ZPayAuditDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        // Objects of any other type are left unchanged without an error.
        if (dto instanceof ZPayAudit) {
            ZPayAudit zPayObject = (ZPayAudit) dto;
            zPayObject.setAuditID(getInt(rs, ZPayAuditTable.AuditID));
            zPayObject.setType(getString(rs, ZPayAuditTable.AuditKey));
            zPayObject.setUser(getString(rs, ZPayAuditTable.AccountKey));
            zPayObject.setField(getString(rs, ZPayAuditTable.Field));
            zPayObject.setNotes(getString(rs, ZPayAuditTable.Notes));
            zPayObject.setName(getString(rs, ZPayAuditTable.Name));
            zPayObject.setCreatedDate(getDate(rs, ZPayAuditTable.CreatedDate));
        }
    }

    /**
     * Writes every column except AuditID, which is passed to persistDTO as the primary key; end()
     * runs in the finally block even if persistDTO throws.
     */
    public ZPayAudit persist(ZPayAudit zPayObject) throws DataAccessException {
        try {
            begin();
            UpdateDef updateDef = new UpdateDef(ZPayAuditTable.Table, getDbDriver());
            // Assign all field/parameter values
            updateDef.addField(ZPayAuditTable.AuditKey, zPayObject.getType());
            updateDef.addField(ZPayAuditTable.AccountKey, zPayObject.getUser());
            updateDef.addField(ZPayAuditTable.Field, zPayObject.getField());
            updateDef.addField(ZPayAuditTable.Notes, zPayObject.getNotes());
            updateDef.addField(ZPayAuditTable.CreatedDate, zPayObject.getCreatedDate());
            updateDef.addField(ZPayAuditTable.Name, zPayObject.getName());
            persistDTO(zPayObject, updateDef, ZPayAuditTable.PK_ZPayAudit);
        } finally {
            end();
        }
        return zPayObject;
    }

    public List<ZPayAudit> getAllZPayAudits() throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayAuditTable.Table, getDbDriver());
        // This sorts by the first column in descending order, so the order depends on the column
        // order of the table.
        queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
        return getList(ZPayAudit.class, queryDef.getSelectSQL());
    }

    /**
     * Filters on AuditID alone and returns one object through getDTO.
     */
    public ZPayAudit getZPayAudit(int id) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayAuditTable.Table, getDbDriver());
        queryDef.addParameter(ZPayAuditTable.AuditID, id);
        return getDTO(ZPayAudit.class, queryDef.getSelectSQL());
    }

    /**
     * Returns the highest AuditID plus one, for example 42 when the largest stored ID is 41. On an
     * empty table MAX yields SQL NULL, which getInt reads as 0, so the result is 1. Any exception
     * is caught and discarded, and the method returns 1 if it fails before the value is read.
     */
    public int getNextAuditID() {
        int AuditID = 1;

        try {
            String sql
                    = "SELECT MAX("
                    + ZPayAuditTable.AuditID
                    + ')'
                    + " FROM "
                    + ZPayAuditTable.Table;
            try {
                begin();
                ResultSet rs = executeSqlQuery(sql);
                try {
                    if (rs.next()) {
                        AuditID = rs.getInt(1);
                        AuditID++;
                    }
                } finally {
                    // The result set is closed before end() in the outer finally block, and on
                    // both the success path and the error path.
                    closeResultSet(rs);
                }
            } catch (SQLException e) {
            } finally {
                end();
            }
        } catch (Exception e) {
        }
        return AuditID;
    }
}
