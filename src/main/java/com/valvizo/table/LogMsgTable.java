/*
 * Declares the LogMsg table for log entries: an integer id key, a Sent date column, machine and
 * component names, and a varchar(255) Data payload. Besides the single-column primary key, the
 * static block builds one composite index over Sent, MachineName and Component and marks it
 * non-unique.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class LogMsgTable extends DatabaseTable
{
    public static final TableDescriptor Table;
    public static final FieldDescriptor LogMsgID;
    public static final FieldDescriptor Sent;
    public static final FieldDescriptor MachineName;
    public static final FieldDescriptor Component;
    public static final FieldDescriptor Data;
    public static final IndexDescriptor PK_LOGMSG;
    public static final IndexDescriptor IX_LOGMSG_COMPOSITE;
    
    static {
        Table = new TableDescriptor("LogMsg", "Log messages for key points of system processing");
        LogMsgID = new FieldDescriptor(LogMsgTable.Table, "LogMsgID", SqlDataType.getIntegerType(), true, "The id of the log message");
        // getDateType is called with true here, and the stored text calls this column a timestamp.
        Sent = new FieldDescriptor(LogMsgTable.Table, "Sent", SqlDataType.getDateType(true), true, "The timestamp of when the message was logged");
        MachineName = new FieldDescriptor(LogMsgTable.Table, "MachineName", SqlDataType.getVarcharType(32), true, "The name of the machine on which the logging occurred");
        Component = new FieldDescriptor(LogMsgTable.Table, "Component", SqlDataType.getVarcharType(32), true, "The system component for which the logging occurred");
        Data = new FieldDescriptor(LogMsgTable.Table, "Data", SqlDataType.getVarcharType(255), false, "The data that is actually logged");
        PK_LOGMSG = new IndexDescriptor(LogMsgTable.Table, "PK_LOGMSG");
        IX_LOGMSG_COMPOSITE = new IndexDescriptor(LogMsgTable.Table, "IX_LOGMSG_COMPOSITE");
        LogMsgTable.PK_LOGMSG.addField(LogMsgTable.LogMsgID);
        LogMsgTable.Table.setPrimaryKey(LogMsgTable.PK_LOGMSG);
        // The composite index's columns are added in the order Sent, MachineName, Component.
        LogMsgTable.IX_LOGMSG_COMPOSITE.addField(LogMsgTable.Sent);
        LogMsgTable.IX_LOGMSG_COMPOSITE.addField(LogMsgTable.MachineName);
        LogMsgTable.IX_LOGMSG_COMPOSITE.addField(LogMsgTable.Component);
        // Marked non-unique explicitly, so two messages from the same machine and component with
        // the same Sent value can both be stored. The flag is set before the index is added to the
        // table.
        LogMsgTable.IX_LOGMSG_COMPOSITE.setUnique(false);
        LogMsgTable.Table.addIndex(LogMsgTable.IX_LOGMSG_COMPOSITE);
    }
}
