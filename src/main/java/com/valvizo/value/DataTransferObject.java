package com.valvizo.value;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Arrays;

/**
 * Base of every value class: the row key, whether the row is stored (persistent), marked for
 * deletion or changed since it was loaded, and the row revision used for optimistic locking.
 * Setters of subclasses call setModified(old, new); while a DataBean loads a row (between
 * setLoading and setLoaded) those calls change nothing.
 */
public abstract class DataTransferObject implements Serializable {
    private static final long serialVersionUID = 3317446315405817305L;

    /** The key of a value that has no row yet. */
    public static final int INVALID_KEY = -1;

    private int key = INVALID_KEY;
    private boolean persistent;
    private boolean deleted;
    private boolean modified;
    private boolean loading;
    /**
     * Key, persistent, deleted and revision have plain setters that never touch the modified flag.
     */
    private int revision;
    /** A new value is dated now, as the seeds store rows without setting a date (UpdateDate columns are NOT NULL). */
    private Timestamp updateDate = new Timestamp(System.currentTimeMillis());

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        // Changing the key never marks the value modified. Because equals and hashCode use the
        // key, set it before putting the value in a hash set or map.
        this.key = key;
    }

    /** True when no key was given, so the DataBean draws one from the key counter on insert. */
    public boolean isUsingInvalidKey() {
        // Any negative key counts as unset, not only INVALID_KEY.
        return key < 0;
    }

    /** The highest key the key counter hands out for this class before it wraps. */
    public int getMaxKey() {
        return Integer.MAX_VALUE;
    }

    /** The first key the key counter hands out for this class: keys below 20 are reserved for the
     *  fixed accounts and classes the seeds insert (see Account, ValviZoClassSeed, PurgeManager). */
    public int getStartingKey() {
        return 20;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /** A value that has no stored row. */
    public boolean isTransient() {
        return !persistent;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Called before a DataBean fills the fields from a row. */
    public void setLoading() {
        loading = true;
    }

    /** Called after a DataBean filled the fields from a row: the value is stored and unchanged. */
    public void setLoaded() {
        loading = false;
        persistent = true;
        // Clearing modified here drops any flag raised before setLoading, so a freshly loaded
        // value always starts unchanged.
        modified = false;
    }

    public boolean isLoaded() {
        return persistent && !loading;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    /** When the row was last written. */
    public Timestamp getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Timestamp updateDate) {
        setModified(this.updateDate, updateDate);
        this.updateDate = updateDate;
    }

    /** Marks the value modified when a setter changes a field, unless a row is being loaded. */
    protected void setModified(Object oldValue, Object newValue) {
        // Once set, the flag stays set until setLoaded or setModified(false) clears it. The early
        // return also skips the equals call.
        if (loading || modified) {
            return;
        }
        // Null to null is no change and null to a value is a change. A value to null is also a
        // change, through valueEquals.
        if (oldValue == null ? newValue != null : !valueEquals(oldValue, newValue)) {
            modified = true;
        }
    }

    private static boolean valueEquals(Object oldValue, Object newValue) {
        if (newValue == null) {
            return false;
        }
        // Arrays use identity for equals, so byte arrays are compared by content here. Other array
        // types are still compared by identity.
        if (oldValue instanceof byte[] && newValue instanceof byte[]) {
            return Arrays.equals((byte[]) oldValue, (byte[]) newValue);
        }
        return oldValue.equals(newValue);
    }

    protected void setModified(int oldValue, int newValue) {
        setModifiedIf(oldValue != newValue);
    }

    protected void setModified(long oldValue, long newValue) {
        setModifiedIf(oldValue != newValue);
    }

    protected void setModified(double oldValue, double newValue) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        setModifiedIf(Double.compare(oldValue, newValue) != 0);
    }

    protected void setModified(float oldValue, float newValue) {
        setModifiedIf(Float.compare(oldValue, newValue) != 0);
    }

    protected void setModified(boolean oldValue, boolean newValue) {
        setModifiedIf(oldValue != newValue);
    }

    protected void setModified(char oldValue, char newValue) {
        setModifiedIf(oldValue != newValue);
    }

    private void setModifiedIf(boolean changed) {
        if (changed && !loading) {
            modified = true;
        }
    }

    /** A short text naming the value, for messages to users. */
    public String toHumanReadable() {
        return getClass().getSimpleName() + " key " + key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class must match exactly, so a subclass value never equals a parent-class value with
        // the same key.
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }
        DataTransferObject that = (DataTransferObject) obj;
        // two stored values are the same row when their keys match; unsaved ones only when identical
        return !isUsingInvalidKey() && key == that.key;
    }

    @Override
    public int hashCode() {
        // Example: key 20 gives the class hash times 31, plus 20. Unsaved values of one class
        // share a hash, which is allowed because they are never equal.
        return getClass().hashCode() * 31 + key;
    }
}
