package com.valvizo.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.LogMsgDataBean;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.ValviZoDatabase;
import com.valvizo.db.updater.Updater;
import com.valvizo.system.SystemProperties;
import com.valvizo.value.LogMsg;

import java.nio.file.Files;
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
            Files.writeString(home.resolve("valvizo.cfg"), "db.driver.class=com.mysql.jdbc.Driver\ndb.url=jdbc:mysql://127.0.0.1:3306/" + database
                    + "?nullDatabaseMeansCurrent=true&sessionVariables=sql_mode=PIPES_AS_CONCAT\ndb.user.id=root\ndb.min.connections=1\n");
            System.setProperty("application.home", home.toString());
            SystemProperties.getInstance().open();
            CacheManager.getInstance().initialize();
            ValviZoDataSource.getInstance().openSystemDataSource();
            new Updater(ValviZoDataSource.getInstance(), ValviZoDatabase.goprintdb).runUpdater();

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
        Collections.sort(written);
        return written;
    }
}
