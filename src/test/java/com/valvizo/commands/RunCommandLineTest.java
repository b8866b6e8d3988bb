/*
 * Starts Bootstrap in a child JVM with the test's own java binary and class path and a temporary
 * application home, and checks how the process ends. A bad command line must print usage to
 * standard error and exit with 255. "start none" must open the node listener port from the config
 * file, and after destroy it must write start and end lines to logs/run.log.
 */
package com.valvizo.commands;

import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the program the way the README does (Bootstrap -> Run) in a child JVM. */
class RunCommandLineTest {

    @TempDir
    Path home;

    private Process launch(String... args) throws Exception {
        // Five fixed entries (java, home property, -cp, class path, main class) come before the
        // caller's arguments.
        String[] cmd = new String[5 + args.length];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-Dapplication.home=" + home;
        cmd[2] = "-cp";
        cmd[3] = System.getProperty("java.class.path");
        cmd[4] = "com.valvizo.Bootstrap";
        System.arraycopy(args, 0, cmd, 5, args.length);
        // Both output streams go to files in the home folder so the test can read them after the
        // process ends.
        return new ProcessBuilder(cmd).redirectOutput(home.resolve("out.txt").toFile())
                .redirectError(home.resolve("err.txt").toFile()).start();
    }

    @Test
    void badCommandLinePrintsUsageAndExits255() throws Exception {
        Files.writeString(home.resolve("valvizo.cfg"), "gtx.hostname=localhost\n");
        Process p = launch("start");
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // "start" alone is an incomplete command line and must end with exit value 255.
        assertEquals(255, p.exitValue());
        assertTrue(Files.readString(home.resolve("err.txt")).contains("usage"));
    }

    @Test
    void startNoneListensOnTheNodePortAndStopsCleanly() throws Exception {
        int port = freePort();
        Files.writeString(home.resolve("valvizo.cfg"), "gtx.hostname=localhost\nnode.listener.port=" + port + "\n");
        Process p = launch("start", "none");
        boolean listening = false;
        // Up to 120 tries, 500 ms apart, about a minute in all, stopping early if the process has
        // already died.
        for (int i = 0; i < 120 && !listening && p.isAlive(); i++) {
            Thread.sleep(500);
            try (Socket socket = new Socket("127.0.0.1", port)) {
                listening = true;
            } catch (Exception notYet) {
                // not listening yet
            }
        }
        assertTrue(listening, "node web server listens");
        // destroy asks the process to terminate; the "ending" log line shows its shutdown path
        // still ran.
        p.destroy();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String log = Files.readString(home.resolve("logs/run.log"));
        assertTrue(log.contains("starting"), log);
        assertTrue(log.contains("ending"), log);
    }
}
