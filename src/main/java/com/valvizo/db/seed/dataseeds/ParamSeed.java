/*
 * Looks up the System/Version parameter and builds a new string parameter when none exists. It
 * then sets the value to the running version and persists only when the object reports a change.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.ParamDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.Version;
import com.valvizo.value.Param;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seeds the parameters that devices read through /gtx/params: the server's version, rewritten
 * when the running version differs from the stored one.
 */
public class ParamSeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(ParamSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        ParamDataBean paramData = new ParamDataBean(sqlWorkUnit);

        try {
            Param version = paramData.getParam("System", "Version");
            if (version == null) {
                version = new Param();
                version.setSection("System");
                version.setName("Version");
                version.setType("S");
                version.setDescription("Server version");
            }
            version.setValue(Version.getFullVersion());
            // Persist runs only when isModified is true after the new value is set, so a stored
            // row is not written again without cause.
            if (version.isModified()) {
                paramData.persist(version);
                log.info("Parameter System/Version seeded.");
            }
        }
        catch (Exception ex) {
            log.error("Unable to seed parameters.", ex);
        }
    }
}
