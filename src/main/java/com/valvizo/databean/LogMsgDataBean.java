/*
 * Reads and writes log message rows. makeDTO copies a row's ID, sent time, machine name, component
 * and data into a LogMsg. persist sends the four non-key values through an UpdateDef to
 * persistDTO, and purgeLogMsg deletes rows by age. getAllLogMsgs returns every row with no filter.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.LogMsgTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.LogMsg;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class LogMsgDataBean extends DataBean
{
    public LogMsgDataBean()
    {
        super();
    }

    public LogMsgDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        if (dto instanceof LogMsg)
        {
            LogMsg logMsg = (LogMsg)dto;
            // The ID column is read into the key; persist does not add it as a field but names the
            // row through PK_LOGMSG.
            logMsg.setKey(getInt(rs, LogMsgTable.LogMsgID));
            logMsg.setSent(getDate(rs, LogMsgTable.Sent));
            logMsg.setMachineName(getString(rs, LogMsgTable.MachineName));
            logMsg.setComponent(getString(rs, LogMsgTable.Component));
            logMsg.setData(getString(rs, LogMsgTable.Data));
        }
    }

    public LogMsg persist(LogMsg logMsg) throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(LogMsgTable.Table, getDbDriver());
        updateDef.addField(LogMsgTable.Sent, logMsg.getSent());
        updateDef.addField(LogMsgTable.MachineName, logMsg.getMachineName());
        updateDef.addField(LogMsgTable.Component, logMsg.getComponent());
        updateDef.addField(LogMsgTable.Data, logMsg.getData());
        persistDTO(logMsg, updateDef, LogMsgTable.PK_LOGMSG);
        return logMsg;
    }

    public List<LogMsg> getAllLogMsgs() throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(LogMsgTable.Table, getDbDriver());
        return getList(LogMsg.class, queryDef.getSelectSQL());
    }

    public void purgeLogMsg(Calendar dateThreshold) throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(LogMsgTable.Table, getDbDriver());
        // The comparison is strict, so a message sent exactly at dateThreshold is kept. A
        // threshold of midnight on the first removes only rows sent before that instant.
        updateDef.addParameter(new QueryParameter(LogMsgTable.Sent, "<", dateThreshold));
        // The delete runs through executeSql with a descriptive label as the first argument, and
        // no row count comes back to the caller.
        executeSql("Puring Expired Log Messages", updateDef.getDeleteSQL());
    }
}
