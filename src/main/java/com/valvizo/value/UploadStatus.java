/*
 * Holds whether processing an uploaded file succeeded and a free-text note. It is a plain
 * serializable bean whose setters never call setModified.
 */
package com.valvizo.value;

/**
 * Outcome of processing an uploaded file.
 */
public class UploadStatus implements java.io.Serializable {
    private static final long serialVersionUID = -367751666170924350L;

    private boolean success;
    private String note;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
}
