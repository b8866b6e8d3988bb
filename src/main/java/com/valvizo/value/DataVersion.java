/*
 * Records the version number reached for one version key; both fields are set through setters that
 * report changes to setModified.
 */
package com.valvizo.value;

/**
 * The version reached by the data named by a version key.
 */
public class DataVersion extends DataTransferObject {
    private static final long serialVersionUID = 7524088110847409319L;

    private String versionKey;
    /**
     * An int that starts at 0 on a new instance, so a version that was never set reads as 0.
     */
    private int version;

    public String getVersionKey() { return versionKey; }
    public void setVersionKey(String versionKey) {
        setModified(this.versionKey, versionKey);
        this.versionKey = versionKey;
    }
    public int getVersion() { return version; }
    public void setVersion(int version) {
        setModified(this.version, version);
        this.version = version;
    }
}
