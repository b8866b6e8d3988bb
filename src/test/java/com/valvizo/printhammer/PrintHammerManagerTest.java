/*
 * Starts the Print Hammer twice on a scratch database, with one queue whose print server key has
 * no row, and checks that each run ends by itself and reports two jobs. scratchDatabase creates
 * the database, openDatabase points the data source at it under the temporary home, and the
 * finally block closes the data source before dropping the database. The manager is a singleton,
 * so the second run checks that a finished hammer can start again.
 */
package com.valvizo.printhammer;

import static com.valvizo.launcher.ControlCenterSignInTest.openDatabase;
import static com.valvizo.launcher.ControlCenterSignInTest.scratchDatabase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.valvizo.db.ValviZoDataSource;
import com.valvizo.types.PrintHammerDurationType;
import com.valvizo.types.PrintHammerPrintJobDurationType;
import com.valvizo.types.PrintHammerSpoolFileType;
import com.valvizo.value.PrintQueue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Print Hammer on a scratch MariaDB database (root, no password) that has no print server. */
class PrintHammerManagerTest {

    @TempDir
    Path home;

    @Test
    void aQueueOfAPrintServerNotInTheDatabaseCountsAsAFailedPrintAndTheHammerStartsAgain() throws Exception {
        // The process id in the name keeps test processes that run at the same time from sharing
        // one database.
        String database = "valvizo_hammer_" + ProcessHandle.current().pid();
        scratchDatabase(database, true);
        try {
            openDatabase(home, database);

            PrintQueue queue = new PrintQueue();
            // No print server row exists for key 99 in the new database.
            queue.setPrintServerKey(99);
            queue.setQueueNo(1);
            PrintHammerConfiguration config = new PrintHammerConfiguration();
            config.setPrintQueues(List.of(queue));
            // A total of two jobs is configured; the assertions below expect each run to stop
            // after those two.
            config.setDurationType(PrintHammerDurationType.JobDuration);
            config.setPrintJobDurationType(PrintHammerPrintJobDurationType.TotalJobs);
            config.setDuration(2);
            config.setPauseBetweenJobs(1);
            config.setSpoolFileType(PrintHammerSpoolFileType.RawTextSpoolFile);
            PrintHammerManager manager = PrintHammerManager.getInstance();
            for (int run = 0; run < 2; run++) {
                manager.startPrintHammer(config);
                // Polls every 100 ms for at most 50 rounds, about five seconds.
                for (int i = 0; i < 50 && manager.isThreadRunning(); i++) {
                    Thread.sleep(100);
                }
                assertFalse(manager.isThreadRunning(), "the run of two jobs did not end");
                // This is checked on both runs, so the count must start again from zero with each
                // start rather than add up.
                assertEquals(2, manager.getCurrentStatus().getJobsPrinted());
            }
        } finally {
            ValviZoDataSource.getInstance().close();
            scratchDatabase(database, false);
        }
    }
}
