package com.valvizo.value;

import com.valvizo.system.Version;
import java.sql.Timestamp;

/**
 * Records when a version of the server was first started.
 */
public class UpdateHistory extends DataTransferObject {
    private static final long serialVersionUID = -183786122812429656L;

    private String version;
    private Timestamp updateDate;

    /** An update to the running version, now. */
    public UpdateHistory() {
        // Goes through the setters rather than the fields, so both values pass through
        // setModified. The stamp is the time of construction, not of saving.
        setVersion(Version.getFullVersion());
        setUpdateDate(new Timestamp(System.currentTimeMillis()));
    }

    public String getVersion() { return version; }
    public void setVersion(String version) {
        setModified(this.version, version);
        this.version = version;
    }
    public Timestamp getUpdateDate() { return updateDate; }
    public void setUpdateDate(Timestamp updateDate) {
        setModified(this.updateDate, updateDate);
        this.updateDate = updateDate;
    }
}
