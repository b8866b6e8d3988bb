/*
 * Checks that ClientHelper.runCommand returns a shell script's exit value even when the script
 * writes more to stdout and stderr than a pipe buffer holds, so the child blocks until the caller
 * drains both streams.
 */
package com.valvizo.connector.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's cloud print helpers running a print command.
 */
class ClientHelperTest {

    @TempDir
    Path dir;

    @Test
    void commandWritingMoreThanAPipeHoldsIsWaitedForToItsExitValue() throws Exception {
        // The script writes 100000 zero bytes to stdout, then 100000 to stderr, then exits with 3,
        // which is the value the assertion expects.
        Path command = Files.writeString(dir.resolve("spool.sh"),
                "#!/bin/sh\nhead -c 100000 /dev/zero\nhead -c 100000 /dev/zero >&2\nexit 3\n");
        // Owner-only rwx lets the path be run directly as a command, which needs a POSIX file
        // system.
        Files.setPosixFilePermissions(command, PosixFilePermissions.fromString("rwx------"));

        // The preemptive timeout turns a hang into a failure after 30 seconds.
        assertEquals(3, assertTimeoutPreemptively(Duration.ofSeconds(30), () -> ClientHelper.runCommand(command.toString())));
    }
}
