/*
 * Maps rows of the transaction note type table to TranNoteType objects holding key, ID and note,
 * writes those objects back, and looks them up in full, by ID or by key. All lookups build a
 * QueryDef on the same table and go through makeDTO, so a new column has to be added both there
 * and in persist to round-trip.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.TranNoteTypeTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.TranNoteType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranNoteTypeDataBean extends DataBean {
    private static final Logger log = LoggerFactory.getLogger(TranNoteTypeDataBean.class);
    
    public TranNoteTypeDataBean() {
    }

    public TranNoteTypeDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }
    
    /**
     * Lets the bean be built on another DatabaseAccessor, such as a bean already in use.
     */
    public TranNoteTypeDataBean(DatabaseAccessor otherAccessor) {
        super(otherAccessor);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        if (dto instanceof TranNoteType) {
            TranNoteType tranNoteType = (TranNoteType) dto;
            tranNoteType.setKey(getInt(rs, TranNoteTypeTable.Key));
            tranNoteType.setId(getString(rs, TranNoteTypeTable.ID));
            tranNoteType.setNote(getString(rs, TranNoteTypeTable.Note));           
        }        
    }

    /**
     * Only ID and note are written; the key is passed to persistDTO only as the primary-key name
     * PK_TRAN_NOTE_KEY, and unlike the persist methods that call begin and end, this one has no
     * bracket of its own.
     */
    public TranNoteType persist(TranNoteType tranNoteType) throws DataAccessException {
       
        UpdateDef updateDef = new UpdateDef(TranNoteTypeTable.Table, getDbDriver());
        updateDef.addField(TranNoteTypeTable.ID, tranNoteType.getId());
        updateDef.addField(TranNoteTypeTable.Note,  tranNoteType.getNote());    
        persistDTO(tranNoteType, updateDef, TranNoteTypeTable.PK_TRAN_NOTE_KEY);
        
        return tranNoteType;       
    }
    
    /**
     * No sort field is set, so rows come back in whatever order the database returns.
     */
    public List<TranNoteType> getAllTranNoteTypes() throws DataAccessException {
        QueryDef tranNoteTypeQueryDef = new QueryDef(TranNoteTypeTable.Table, getDbDriver());
        return getList(TranNoteType.class, tranNoteTypeQueryDef.getSelectSQL());
    }

    /**
     * Matches on the ID string column, while getTranNoteTypeByKey below matches on the integer
     * key.
     */
    public TranNoteType getTranNoteTypeById(String id) throws DataAccessException {
        QueryDef queryDef = new QueryDef(TranNoteTypeTable.Table, getDbDriver());     
        queryDef.addParameter(TranNoteTypeTable.ID, id);                 
        return getDTO(TranNoteType.class, queryDef.getSelectSQL());
    }
    
    public TranNoteType getTranNoteTypeByKey(int key) throws DataAccessException {
        QueryDef queryDef = new QueryDef(TranNoteTypeTable.Table, getDbDriver());     
        queryDef.addParameter(TranNoteTypeTable.Key, key);                 
        return getDTO(TranNoteType.class, queryDef.getSelectSQL());
    }
    
}
