/*
 * Runs the GTX nightly process end to end against a scratch MariaDB database and a local GreenMail
 * SMTP server. A first child JVM prepares the demo data. The test then shifts the ledger dates
 * with SQL and plants an old log file and a backup file. A second child JVM runs the nightly pass,
 * and the test checks its log, the purged files, the moved and posted ledger rows, the CSV
 * exports, the sent mail and the statistics sample. The database is dropped in the finally block
 * whatever the outcome.
 */
package com.valvizo.nightlyprocess;

import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GTX background work on a scratch MariaDB database (root, no password): GtxNightlyRun starts
 * the GTX service in a child JVM, once to reset demo mode and set the system policy, once to run
 * the nightly process now and take a statistics sample. The demo funds are dated yesterday in
 * between, as if they had been posted the day before the nightly run.
 */
class NightlyProcessTest {

    /**
     * Server URL without a database; scratchDatabase uses it bare, and the test appends the
     * database name and OPTIONS.
     */
    private static final String SERVER = "jdbc:mysql://127.0.0.1:3306/";
    /**
     * PIPES_AS_CONCAT makes || concatenate strings in the session's SQL.
     */
    private static final String OPTIONS = "?nullDatabaseMeansCurrent=true&sessionVariables=sql_mode=PIPES_AS_CONCAT";

    @TempDir
    Path home;

    @Test
    void nightlyProcessMovesGrantsExportsMailsAndGoesOnAfterAFailedBackup() throws Exception {
        // The process id keeps concurrent runs on the same server from sharing a database.
        String name = "valvizo_night_" + ProcessHandle.current().pid();
        int smtpPort = freePort();
        // The SMTP server listens on a free port, and that port is passed to the prepare run so
        // the balance notification reaches this server.
        GreenMail smtp = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
        smtp.setUser("gtx@example.org", "gtx@example.org", "secret");
        smtp.start();
        // Drops any leftover database of this name, then creates it empty.
        scratchDatabase(name, true);
        try (Connection c = DriverManager.getConnection(SERVER + name + OPTIONS, "root", ""); Statement s = c.createStatement()) {
            // The child JVM reads this file from application.home. Every listener gets a fresh
            // free port so the run does not clash with other services. The web root is absolute
            // because the child runs with the temp home as its working directory.
            Files.writeString(home.resolve("valvizo.cfg"), "db.driver.class=com.mysql.jdbc.Driver\ndb.url=" + SERVER + name + OPTIONS
                + "\ndb.user.id=root\ndevelopment.database.mode=true\ndb.min.connections=1\ngtx.web.root="
                + new File("src/main/webapps/gtx").getAbsolutePath() + "\ngtx.listener.port=" + freePort()
                + "\ngtx.admin.tls.port=" + freePort() + "\ngtx.client.tls.port=" + freePort() + "\nnetzcorepay.listner.port="
                + freePort() + "\nnetzcorepay.listner.secure.port=" + freePort() + "\n");
            Files.createDirectories(home.resolve("logs"));
            Path oldLog = Files.writeString(home.resolve("logs/old.log"), "x");
            oldLog.toFile().setLastModified(System.currentTimeMillis() - 40L * 86400000L);

            // The backup command names a program that does not exist, so the nightly backup step
            // fails and the log shows whether later tasks still run.
            run("prepare", String.valueOf(smtpPort), "/nonexistent/backup-tool ${backup_path}");
            assertEquals("12", value(s, "SELECT COUNT(*) FROM TranLedger"), "demo funds of six users, each with its bank entry");
            // Moves every entry back one day, as if it had been posted the day before the nightly
            // run.
            s.executeUpdate("UPDATE TranLedger SET TranDate = TranDate - INTERVAL 1 DAY");
            // RED's deposit (and its bank entry) falls on today's midnight: the export of yesterday leaves it out
            s.executeUpdate("UPDATE TranLedger SET TranDate = CURRENT_DATE WHERE TranSeq IN (11, 12)");

            Path backup = Files.writeString(Files.createDirectories(home.resolve("backups")).resolve("gs4-earlier.sql"), "x");
            backup.toFile().setLastModified(System.currentTimeMillis() - 86400000L);

            String log = run("nightly");
            // the failing backup command is logged, and the tasks after it still run
            assertTrue(log.contains("Error performing database backup: Cannot run program \"/nonexistent/backup-tool\""), log);
            assertTrue(log.contains("Nightly Process Completed task: Notify Users Process"), log);
            assertTrue(log.contains("Nightly Process Task Completed Successfully"), log);
            assertTrue(!Files.exists(oldLog), "log files past the policy's log expiry are purged");
            assertTrue(Files.exists(backup), "a backup limit of zero purges no backup");

            // yesterday's entries moved to history; the daily scheduled quota of 2.50 posted to the
            // six demo users plus the bank entry
            assertEquals("12", value(s, "SELECT COUNT(*) FROM TranHistory"));
            // Seven QSD rows; 15.0000 equals six postings of 2.50.
            assertEquals("[QSD 7 15.0000]", rows(s, "SELECT TranType, COUNT(*), SUM(Credit) FROM TranLedger GROUP BY TranType").toString());
            assertEquals("[20 B 11 5.0000]", rows(s, "SELECT AccountKey, AccountType, PurseKey, Balance FROM AccountBalance WHERE AccountKey = 20").toString());

            // Yesterday as yyyyMMdd, the date suffix used in the export file names.
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
            List<String> tranHistory = Files.readAllLines(home.resolve("exports/TranHistory-" + day + ".csv"));
            // Eleven lines: a header plus ten entries, since the two entries moved to today
            // (TranSeq 11 and 12) are left out of yesterday's export.
            assertEquals(11, tranHistory.size());
            // The first data row has keys 1,1 and is the QAD deposit of 5.0000 into purse 11 for
            // account 20.
            assertTrue(tranHistory.get(1).startsWith("1,1,") && tranHistory.get(1).contains(",20,\"JSMITH\",\"B\",11,\"Campus Quota\",\"QAD\",0.0000,5.0000,"), tranHistory.get(1));
            List<String> accounts = Files.readAllLines(home.resolve("exports/Accounts-" + day + ".csv"));
            assertEquals("AccountKey,AccountID,RefNo,EntityType,LastName,FirstName,Email,Active", accounts.get(0));
            assertEquals("20,\"JSMITH\",,1,\"Smith\",\"Jay\",\"jsmith@example.org\",\"Y\"", accounts.get(2));
            // Seven lines: the header, the system account and five demo users.
            assertEquals(7, accounts.size(), "the system account and five demo users");
            assertTrue(Files.readString(home.resolve("exports/AllActiveAccounts-" + day + ".csv")).contains("\n1,\"admin\","));
            assertTrue(Files.readAllLines(home.resolve("exports/Purse-" + day + ".csv")).contains("11,\"Campus Quota\",4,\"Demo User Class\",0,\"Y\",0.0000"));

            // only JSMITH has an email address and a place in the default user class
            MimeMessage[] mails = smtp.getReceivedMessages();
            // Exactly one notification is expected.
            assertEquals(1, mails.length);
            assertEquals("jsmith@example.org", mails[0].getAllRecipients()[0].toString());
            assertEquals("Test Site Balance Notification", mails[0].getSubject());
            assertTrue(GreenMailUtil.getBody(mails[0]).contains("Quota account balance $0.00"), GreenMailUtil.getBody(mails[0]));

            // the hourly sampler wrote the pages-printed count it was given
            assertEquals("[5 3]", rows(s, "SELECT measure_id, sample_intval FROM SystemStats").toString());
        } finally {
            smtp.stop();
            scratchDatabase(name, false);
        }
    }

    /** Runs GtxNightlyRun in a child JVM with this home and returns its output. */
    private String run(String... args) throws Exception {
        // Uses the test JVM's own java binary and class path, so the child sees the same classes.
        List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dapplication.home=" + home, "-cp", System.getProperty("java.class.path"), GtxNightlyRun.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // Output goes to a file named after the first argument, such as prepare.txt, with stderr
        // merged into it.
        Path out = home.resolve(args[0] + ".txt");
        Process p = new ProcessBuilder(cmd).directory(home.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        // A run longer than five minutes fails the test; a non-zero exit fails it with the child's
        // output as the message.
        assertTrue(p.waitFor(5, TimeUnit.MINUTES), "GTX run did not finish");
        String output = Files.readString(out);
        assertEquals(0, p.exitValue(), output);
        return output;
    }

    /**
     * Always drops the database. With create true it then makes a new empty one, which gives both
     * the fresh start and the cleanup in the finally block.
     */
    private static void scratchDatabase(String name, boolean create) throws Exception {
        try (Connection c = DriverManager.getConnection(SERVER, "root", ""); Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + name);
            if (create) {
                s.execute("CREATE DATABASE " + name);
            }
        }
    }

    /**
     * The first row as joined by rows; throws if the query returns no rows.
     */
    private static String value(Statement s, String sql) throws Exception {
        return rows(s, sql).get(0);
    }

    /**
     * Each row becomes its columns' string values joined by single spaces, with a SQL NULL
     * appearing as "null". The list's toString then gives forms like "[QSD 7 15.0000]".
     */
    private static List<String> rows(Statement s, String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? " " : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
