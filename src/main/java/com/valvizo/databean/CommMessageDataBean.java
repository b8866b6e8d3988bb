/*
 * Maps rows of CommMessageTable to CommMessage objects and back; each object holds a default and a
 * custom text for a message id and language. makeDTO copies each column into the object. persist
 * builds an UpdateDef from the object's fields and saves it inside a begin/end bracket. The
 * finders build QueryDefs whose SELECT text goes to getList or getDTO, and getCommMessages treats
 * a negative argument as no filter.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.CommMessageTable;
import com.valvizo.value.CommMessage;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class CommMessageDataBean extends DataBean {

    public CommMessageDataBean() {
        super();
    }

    public CommMessageDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    public CommMessageDataBean(DataBean otherAccessor) {
        super(otherAccessor);
    }

    /**
     * Only CommMessage targets are filled; CODE is read as a double, while the other numeric
     * columns are read as ints.
     */
    protected void makeDTO(DataTransferObject d, ResultSet rs)
        throws SQLException {
        if (d instanceof CommMessage) {
            CommMessage dto = (CommMessage)d;

            dto.setKey( getInt(rs, CommMessageTable.CommKey) );
            dto.setMessageID( getInt(rs, CommMessageTable.MessageID) );
            dto.setDefaultMessage( getString(rs, CommMessageTable.DefaultMessage));
            dto.setCustomMessage( getString(rs, CommMessageTable.CustomMessage));
            dto.setMessageLineLenght( getInt(rs, CommMessageTable.MessageLineLenght));
            dto.setUseCustom( getInt(rs, CommMessageTable.UseCustom));
            dto.setLanguage( getInt(rs, CommMessageTable.Language));
            dto.setMsgGroup( getString(rs, CommMessageTable.MsgGroup));
            dto.setMsgType( getString(rs, CommMessageTable.MsgType));
            dto.setDscr( getString(rs, CommMessageTable.DSCR));
            dto.setCode( getDouble(rs, CommMessageTable.CODE));
        }
    }
    /**
     * Save the CommMessage value object in the database.
     */
    public CommMessage persist(CommMessage dto) throws DataAccessException {
        try {
            // begin() comes before the UpdateDef is built and end() sits in finally, so the pair
            // stays balanced even when persistDTO throws DataAccessException.
            begin();
            /* create update definition */
            UpdateDef update = new UpdateDef(CommMessageTable.Table, getDbDriver());

            /* add fields to insert */
            update.addField(CommMessageTable.MessageID, dto.getMessageID());
            update.addField( CommMessageTable.DefaultMessage, dto.getDefaultMessage());
            update.addField( CommMessageTable.CustomMessage, dto.getCustomMessage());
            update.addField( CommMessageTable.MessageLineLenght, dto.getMessageLineLenght());
            update.addField( CommMessageTable.UseCustom, dto.getUseCustom());
            update.addField( CommMessageTable.Language, dto.getLanguage());
            update.addField( CommMessageTable.MsgGroup, dto.getMsgGroup());
            update.addField( CommMessageTable.MsgType, dto.getMsgType());
            update.addField( CommMessageTable.DSCR, dto.getDscr());
            update.addField( CommMessageTable.CODE, dto.getCode());

            persistDTO(dto, update, CommMessageTable.PK_COMMMESSAGE);
        }
        finally {
            end();
        }
        // The same dto object that was passed in is returned.
        return dto;
    }

    /**
     * With no parameters, the SELECT covers every row in the table.
     */
    public List<CommMessage> getAllCommMessages() throws DataAccessException {
        QueryDef query = new QueryDef(CommMessageTable.Table, getDbDriver());
        return getList( CommMessage.class, query.getSelectSQL());
    }

    /**
     * Get the CommMessage having the given id and language.
     */
    public CommMessage getCommMessage(int messageID, int language) throws DataAccessException {
        QueryDef query = new QueryDef(CommMessageTable.Table, getDbDriver());
        query.addParameter( CommMessageTable.MessageID, messageID);
        query.addParameter( CommMessageTable.Language, language);
        // Both equality conditions apply together, and the match comes back as a single
        // CommMessage through getDTO.
        return getDTO(CommMessage.class, query.getSelectSQL());
    }

    public List<CommMessage> getCommMessages(int messageID, int language) throws DataAccessException {
        QueryDef query = new QueryDef(CommMessageTable.Table, getDbDriver());
        // A negative value skips that filter: messageID -1 with language 2 returns every message
        // in language 2, and -1 for both returns the whole table.
        if ( messageID > -1) {
            query.addParameter( CommMessageTable.MessageID, messageID);
        }
        if ( language > -1) {
            query.addParameter( CommMessageTable.Language, language);
        }
        return getList(CommMessage.class, query.getSelectSQL());
    }
}
