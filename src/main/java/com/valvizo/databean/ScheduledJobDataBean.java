/*
 * Reads and writes scheduled-job rows. makeDTO copies each column of a row into a ScheduledJob and
 * turns the stored entity-type integer back into an EntityType through EntityType.findByKey.
 * persist writes those columns back, except the key, inside a begin()/end() bracket.
 * getAllScheduledJobs selects every row, and getScheduledJobByEntityType selects by the integer
 * entity-type column. The entity type is stored as its key and looked up by that key, so the read
 * and write paths must stay in step.
 */
package com.valvizo.databean;

import com.valvizo.sql.SqlWorkUnit;

public class ScheduledJobDataBean extends com.valvizo.databean.DataBean {

    public ScheduledJobDataBean() {
    }

    public ScheduledJobDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    /**
     * DTOs that are not ScheduledJob instances are left untouched. Nine columns are copied; the
     * key column sets the object's identity, which persist later passes on with PK_SCHEDULEDJOB.
     */
    @Override
    protected void makeDTO(com.valvizo.value.DataTransferObject dto, java.sql.ResultSet rs) throws java.sql.SQLException {
        if (dto instanceof com.valvizo.value.ScheduledJob) {
            com.valvizo.value.ScheduledJob scheduledJob = (com.valvizo.value.ScheduledJob) dto;
            scheduledJob.setKey(getInt(rs, com.valvizo.table.ScheduledJobTable.ScheduledJobKey));
            scheduledJob.setName(getString(rs, com.valvizo.table.ScheduledJobTable.Name));
            scheduledJob.setCreatedDate(getDate(rs, com.valvizo.table.ScheduledJobTable.CreatedDate));
            scheduledJob.setLastRunDate(getDate(rs, com.valvizo.table.ScheduledJobTable.LastRunDate));
            scheduledJob.setInterval(getLong(rs, com.valvizo.table.ScheduledJobTable.Interval));
            scheduledJob.setActive(getBoolean(rs, com.valvizo.table.ScheduledJobTable.Active));
            scheduledJob.setEmail(getString(rs, com.valvizo.table.ScheduledJobTable.EMail));
            scheduledJob.setPhoneNumber(getString(rs, com.valvizo.table.ScheduledJobTable.PhoneNumber));
            // persist stores getEntityType().getKey(), which is the integer this lookup receives
            // when the row is read back.
            scheduledJob.setEntityType(com.valvizo.types.EntityType.findByKey(getInt(rs, com.valvizo.table.ScheduledJobTable.EntityType)));
        }
    }

    /**
     * end() sits in the finally block, so it runs whether building the UpdateDef or persistDTO
     * succeeds or throws. On an exception the object is not returned, and the DataAccessException
     * propagates to the caller.
     */
    public com.valvizo.value.ScheduledJob persist(com.valvizo.value.ScheduledJob scheduledJob) throws com.valvizo.exception.DataAccessException {
        try {
            begin();

            com.valvizo.sql.UpdateDef updateDef = new com.valvizo.sql.UpdateDef(com.valvizo.table.ScheduledJobTable.Table, getDbDriver());
            updateDef.addField(com.valvizo.table.ScheduledJobTable.Name, scheduledJob.getName());
            // getEntityType() must be non-null here, because its getKey() is called while the
            // field list is built.
            updateDef.addField(com.valvizo.table.ScheduledJobTable.EntityType, scheduledJob.getEntityType().getKey());
            updateDef.addField(com.valvizo.table.ScheduledJobTable.CreatedDate, scheduledJob.getCreatedDate());
            updateDef.addField(com.valvizo.table.ScheduledJobTable.LastRunDate, scheduledJob.getLastRunDate());
            updateDef.addField(com.valvizo.table.ScheduledJobTable.Interval, scheduledJob.getInterval());
            updateDef.addField(com.valvizo.table.ScheduledJobTable.Active, scheduledJob.isActive());
            updateDef.addField(com.valvizo.table.ScheduledJobTable.EMail, scheduledJob.getEmail());
            updateDef.addField(com.valvizo.table.ScheduledJobTable.PhoneNumber, scheduledJob.getPhoneNumber());
            persistDTO(scheduledJob, updateDef, com.valvizo.table.ScheduledJobTable.PK_SCHEDULEDJOB);

        } finally {
            end();
        }
        return scheduledJob;
    }

    public java.util.List<com.valvizo.value.ScheduledJob> getAllScheduledJobs() throws com.valvizo.exception.DataAccessException {
        com.valvizo.sql.QueryDef queryDef = new com.valvizo.sql.QueryDef(com.valvizo.table.ScheduledJobTable.Table, getDbDriver());
        return getList(com.valvizo.value.ScheduledJob.class, queryDef.getSelectSQL());
    }

    /**
     * Takes the raw integer entity-type key, the same value persist stores, and returns one job
     * through getDTO.
     */
    public com.valvizo.value.ScheduledJob getScheduledJobByEntityType(int entityTypeID) throws com.valvizo.exception.DataAccessException {
        com.valvizo.sql.QueryDef queryDef = new com.valvizo.sql.QueryDef(com.valvizo.table.ScheduledJobTable.Table, getDbDriver());
        queryDef.addParameter(com.valvizo.table.ScheduledJobTable.EntityType, entityTypeID);
        return getDTO(com.valvizo.value.ScheduledJob.class, queryDef.getSelectSQL());
    }
}
