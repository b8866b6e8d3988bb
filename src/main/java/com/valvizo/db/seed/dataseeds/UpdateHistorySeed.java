package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.UpdateHistoryDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.UpdateHistory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records the installed version in an empty update history, so a new database starts with its
 * installation as the latest update (the stock branding seeds compare against its date).
 */
public class UpdateHistorySeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(UpdateHistorySeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        UpdateHistoryDataBean updateHistoryData = new UpdateHistoryDataBean(sqlWorkUnit);

        try {
            // Only a history with no entries is seeded; a single existing entry of any version
            // skips the insert.
            if (updateHistoryData.getAllUpdatesOrdered().isEmpty()) {
                // No field is set here, so the version logged below is whatever the UpdateHistory
                // constructor supplies.
                UpdateHistory installation = new UpdateHistory();
                updateHistoryData.persist(installation);
                log.info("Update history seeded with version " + installation.getVersion());
            }
        }
        catch (Exception ex) {
            // Failures are logged and swallowed, so runSeed returns normally even when nothing was
            // recorded.
            log.error("Unable to seed the update history.", ex);
        }
    }
}
