/*
 * Checks that the job archive lists the job keys of one queue archived from a given moment on.
 * Empty spool files named timestamp-key.variant.spl are placed under archive/1/3 of a temporary
 * home, and getJobKeyData is asked for server 1, queue 3 from 10:00 on the second day.
 */
package com.valvizo.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The agent's job archive, in the archive folder of a home of its own, as the GTX asks the agent for it. */
class JobArchiveManagerTest {

    @TempDir
    static Path home;

    @Test
    void jobKeysArchivedSinceATimeIncludeLaterDaysAndLeaveOutEarlierFilesOfThatDay() throws Exception {
        // The home property is set before the manager is created, so the manager looks up the
        // archive folder under this temporary directory.
        System.setProperty("application.home", home.toString());
        Path queue = Files.createDirectories(home.resolve("archive").resolve("1").resolve("3"));
        for (String name : new String[] {"20240301235959-101.A.spl", "20240302080000-102.A.spl", "20240302120000-103.A.spl",
                "20240302120000-103.B.spl", "20240305093000-104.A.spl"}) {
            Files.createFile(queue.resolve(name));
        }
        // With a cutoff of 20240302100000, 101 (the day before) and 102 (08:00 the same day) drop
        // out. Both files of 103 at 12:00 count, and 104 three days later counts.
        List<Integer> keys = new JobArchiveManager().getJobKeyData(1, 3, new SimpleDateFormat("yyyyMMddHHmmss").parse("20240302100000"))
                .getIntegerList();
        // Sorting makes the check independent of the order in which the folder is listed; 103
        // stays in twice, once per file.
        Collections.sort(keys);
        assertEquals(Arrays.asList(103, 103, 104), keys);
    }
}
