/*
 * Describes a scheduled job: its name, the entity type it works on, when it was created and last
 * run, its repeat interval in milliseconds, an active flag, and email and phone contacts. Setters
 * report the old and new value to setModified before storing.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;
import java.sql.Timestamp;

/**
 * A job run every interval (milliseconds) for an entity type, notifying by email or phone.
 */
public class ScheduledJob extends DataTransferObject {
    private static final long serialVersionUID = -3784350160954928564L;

    private String name;
    private EntityType entityType;
    /**
     * Defaults to the time the object was constructed, not the time it is saved.
     */
    private Timestamp createdDate = new Timestamp(System.currentTimeMillis());
    /**
     * Stays null until a last run date is set.
     */
    private Timestamp lastRunDate;
    /**
     * In milliseconds, e.g. 3600000 for one hour; 0 until set and not range checked.
     */
    private long interval;
    private boolean active;
    private String email;
    private String phoneNumber;

    public String getName() { return name; }
    public void setName(String name) {
        setModified(this.name, name);
        this.name = name;
    }
    public EntityType getEntityType() { return entityType; }
    public void setEntityType(EntityType entityType) {
        setModified(this.entityType, entityType);
        this.entityType = entityType;
    }
    /**
     * Returns the stored Timestamp itself; replace it through setCreatedDate so setModified sees
     * the change.
     */
    public Timestamp getCreatedDate() { return createdDate; }
    public void setCreatedDate(Timestamp createdDate) {
        setModified(this.createdDate, createdDate);
        this.createdDate = createdDate;
    }
    public Timestamp getLastRunDate() { return lastRunDate; }
    public void setLastRunDate(Timestamp lastRunDate) {
        setModified(this.lastRunDate, lastRunDate);
        this.lastRunDate = lastRunDate;
    }
    public long getInterval() { return interval; }
    public void setInterval(long interval) {
        setModified(this.interval, interval);
        this.interval = interval;
    }
    public boolean isActive() { return active; }
    public void setActive(boolean active) {
        setModified(this.active, active);
        this.active = active;
    }
    public String getEmail() { return email; }
    public void setEmail(String email) {
        setModified(this.email, email);
        this.email = email;
    }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) {
        setModified(this.phoneNumber, phoneNumber);
        this.phoneNumber = phoneNumber;
    }
}
