/*
 * Holds one audit entry: its type, the user, a name and field, notes and a creation time. Every
 * field setter passes the old and the new value to setModified before assigning.
 */
package com.valvizo.value;

import java.sql.Timestamp;

/**
 * One admin audit record; the audit ID is its key.
 */
public class ZPayAudit extends DataTransferObject {
    private static final long serialVersionUID = 9189720225185825321L;

    private String type;
    private String user;
    private String name;
    private String field;
    private String notes;
    /**
     * Defaults to the time the object is built, so a new audit entry needs no explicit date; a
     * loaded row can replace it.
     */
    private Timestamp createdDate = new Timestamp(System.currentTimeMillis());

    /**
     * The audit ID is the inherited key itself, so setAuditID and setKey write the same value, and
     * this setter skips setModified.
     */
    public int getAuditID() { return getKey(); }
    public void setAuditID(int auditID) { setKey(auditID); }

    public String getType() { return type; }
    public void setType(String type) {
        setModified(this.type, type);
        this.type = type;
    }
    public String getUser() { return user; }
    public void setUser(String user) {
        setModified(this.user, user);
        this.user = user;
    }
    public String getName() { return name; }
    public void setName(String name) {
        setModified(this.name, name);
        this.name = name;
    }
    public String getField() { return field; }
    public void setField(String field) {
        setModified(this.field, field);
        this.field = field;
    }
    public String getNotes() { return notes; }
    public void setNotes(String notes) {
        setModified(this.notes, notes);
        this.notes = notes;
    }
    public Timestamp getCreatedDate() { return createdDate; }
    public void setCreatedDate(Timestamp createdDate) {
        setModified(this.createdDate, createdDate);
        this.createdDate = createdDate;
    }
}
