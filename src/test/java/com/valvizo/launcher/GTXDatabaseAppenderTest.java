/*
 * Checks that each warning logged through the database appender is stored exactly once. The test
 * creates a uniquely named scratch database and opens the data source on it. It then attaches a
 * started appender with a WARN threshold to a logger, logs ten warnings, and polls the stored
 * messages until as many appear as were logged. The data source and the scratch database are torn
 * down in the finally block even when the assertion fails.
 */
package com.valvizo.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valvizo.databean.LogMsgDataBean;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.value.LogMsg;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The database appender, started and attached to a logger as GTXLauncher does, on a scratch MariaDB database. */
class GTXDatabaseAppenderTest {

    @TempDir
    static Path home;

    @Test
    void warningsLoggedInQuickSuccessionAreEachWrittenOnce() throws Exception {
        String database = "dbappender" + System.nanoTime();
        ControlCenterSignInTest.scratchDatabase(database, true);
        try {
            ControlCenterSignInTest.openDatabase(home, database);

            GTXDatabaseAppender appender = new GTXDatabaseAppender();
            appender.setThreshold(Level.WARN);
            appender.start();
            Logger logger = Logger.getLogger("com.valvizo.test.dbappender");
            logger.addAppender(appender);
            List<String> logged = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                logged.add("warning " + i);
                logger.warn("warning " + i);
            }

            List<String> written = written();
            // Polls at most 100 times 100 ms, about ten seconds, and stops once ten rows are seen;
            // assertEquals then still fails if a row is duplicated or missing.
            for (int i = 0; i < 100 && written.size() < logged.size(); i++) {
                Thread.sleep(100);
                written = written();
            }
            assertEquals(logged, written);
        } finally {
            ValviZoDataSource.getInstance().close();
            ControlCenterSignInTest.scratchDatabase(database, false);
        }
    }

    /** the text of each log message in the database, sorted */
    private static List<String> written() throws Exception {
        List<String> written = new ArrayList<>();
        for (LogMsg logMsg : new LogMsgDataBean().getAllLogMsgs()) {
            written.add(logMsg.getData());
        }
        // Sorting removes any dependence on row order; "warning 0" to "warning 9" already sort as
        // logged, since the suffixes are single digits.
        Collections.sort(written);
        return written;
    }
}
