/*
 * Declares the ScheduledJob table of job templates: a key, a name, an entity type, creation and
 * last-run timestamps, an interval, an active flag, and phone and email contact fields. The static
 * block only sets ScheduledJobKey as the primary key. No other indexes or relations are declared.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class ScheduledJobTable extends DatabaseTable {

    public static final TableDescriptor Table =
            new TableDescriptor("ScheduledJob", "ScheduledJob templates");
    
    public static final FieldDescriptor ScheduledJobKey =
            new FieldDescriptor(Table, "ScheduledJobKey", SqlDataType.getIntegerType(), true,
                                "The key of the Scheduled Job");
    
    public static final FieldDescriptor Name =
            new FieldDescriptor(Table, "Name", SqlDataType.getVarcharType(50), true,
                                "Name of this Scheduled Job template");
    
    public static final FieldDescriptor EntityType =
            new FieldDescriptor(Table, "EntityType", SqlDataType.getIntegerType(), true,
                    "The type of entity this account represents");
    
    public static final FieldDescriptor CreatedDate =
            new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), true,
            		"The timestamp for when the Scheduled Job was created");
    
    /**
     * LastRunDate uses the same date type as CreatedDate and differs from it only in the flag,
     * passed here as false.
     */
    public static final FieldDescriptor LastRunDate =
            new FieldDescriptor(Table, "LastRunDate", SqlDataType.getDateType(true), false,
            		"The timestamp for when the Scheduled Job was last run");
    
    /**
     * The Java constant is Interval but the column is named JobInterval, so SQL text must use
     * JobInterval; the value is a big integer, and no unit is stated here.
     */
    public static final FieldDescriptor Interval =
            new FieldDescriptor(Table, "JobInterval", SqlDataType.getBigIntegerType(), true,
            		"The interval of the scheduled job");
    
    public static final FieldDescriptor Active =
            new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), false,
                    "Whether this device is active.");
    /**
     * PhoneNumber, EMail and Active are passed false, like LastRunDate.
     */
    public static final FieldDescriptor PhoneNumber =
            new FieldDescriptor(Table, "PhoneNumber", SqlDataType.getVarcharType(20), false,
            		"Phone Number ");
    public static final FieldDescriptor EMail =
            new FieldDescriptor(Table, "EMail", SqlDataType.getVarcharType(65), false,
					"Email for the notification");

    public static final IndexDescriptor PK_SCHEDULEDJOB =
            new IndexDescriptor(Table, "PK_SCHEDULEDJOB");

    static {
        // ScheduledJobKey is the only indexed column of this table.
        PK_SCHEDULEDJOB.addField(ScheduledJobKey);
        Table.setPrimaryKey(PK_SCHEDULEDJOB);
    }


}
