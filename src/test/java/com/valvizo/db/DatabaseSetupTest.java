/*
 * Tests the database startup by running it in a child JVM against a scratch database on local
 * MariaDB and PostgreSQL servers. start writes valvizo.cfg into the temporary home, launches
 * GtxDatabaseStart with that home and any extra arguments, and returns the keys from its KEYS
 * line. scratchDatabase drops and recreates a database named after this JVM's process id, and
 * every test drops it again in a finally block. snapshot renders tables, views, columns, keys,
 * indexes and row counts as sorted text lines, so two snapshots are equal only if neither the
 * schema nor any row count changed. The date test instead opens the database inside this JVM
 * through ControlCenterSignInTest's helpers.
 */
package com.valvizo.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.databean.MultiplanDataBean;
import com.valvizo.db.updater.updates.dataupdates.LDAPAuthMethodDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.NetLinkPurseToPayMethodDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintJobDuplexDataUpdate;
import com.valvizo.launcher.ControlCenterSignInTest;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.value.Multiplan;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Starts the GTX server's database part (GtxDatabaseStart, a child JVM per start) on a scratch
 * database of MariaDB (root, no password) and PostgreSQL (trust) on this machine.
 */
class DatabaseSetupTest {

    /** The servers on this machine; URLs as the Configure Database page writes them. */
    enum Db {
        MARIADB(DatabaseDriver.JDBC_MYSQL, "127.0.0.1:3306", "root", "mysql"),
        POSTGRESQL(DatabaseDriver.JDBC_POSTGRESQL, "127.0.0.1:5432", "postgres", "postgres");

        final DatabaseDriver driver;
        /**
         * adminDatabase is a database that always exists on the server, so scratchDatabase can
         * connect to it before the scratch database is created or after it has been dropped.
         */
        final String server, user, adminDatabase;

        Db(DatabaseDriver driver, String server, String user, String adminDatabase) {
            this.driver = driver;
            this.server = server;
            this.user = user;
            this.adminDatabase = adminDatabase;
        }

        /**
         * scratchDatabase passes adminDatabase here; every other caller passes the scratch
         * database name.
         */
        String url(String database) {
            return driver.createUrl(server, database);
        }
    }

    /**
     * JUnit gives each test its own directory. It becomes the child JVM's application.home and
     * holds valvizo.cfg and out.txt, and each start call overwrites both files.
     */
    @TempDir
    Path home;

    @ParameterizedTest
    @EnumSource(Db.class)
    void firstStartCreatesAndSeedsTheDatabaseAndASecondStartChangesNothing(Db db) throws Exception {
        // Within one JVM the same name comes back on every call, because it depends only on the
        // process id.
        String name = scratchDatabase(db, true);
        try {
            start(db, name);
            List<String> schema = snapshot(db, name);
            // Comparing this snapshot with the first one proves the second start added no column,
            // index, key or row, since row counts are part of the snapshot.
            start(db, name);
            assertEquals(schema, snapshot(db, name));

            // Names are lowercased on both sides because the servers may report table names in a
            // different case from the descriptors; PostgreSQL, for one, folds unquoted identifiers
            // to lower case.
            Set<String> expected = new TreeSet<String>();
            for (TableDescriptor table : ValviZoDatabase.goprintdb.getTables()) {
                expected.add(("TABLE " + table.getTableName()).toLowerCase());
            }
            for (TableDescriptor view : ValviZoDatabase.goprintdb.getViews()) {
                expected.add(("VIEW " + view.getTableName()).toLowerCase());
            }
            Set<String> found = new TreeSet<String>();
            // Only the type-and-name lines are kept; column, key, index and row-count lines start
            // with the table name instead.
            for (String line : schema) {
                if (line.startsWith("TABLE ") || line.startsWith("VIEW ")) {
                    found.add(line.toLowerCase());
                }
            }
            assertEquals(expected, found);

            try (Connection c = connect(db, name); Statement s = c.createStatement()) {
                // The values come from the seeder. Each list is in ORDER BY order and is compared
                // through List.toString, for example "[0, 1, 2, 3]".
                assertEquals("[0, 1, 2, 3, 5, 7, 10]", column(s, "SELECT AccountKey FROM Account ORDER BY 1").toString());
                assertEquals("[0, 1, 2, 3]", column(s, "SELECT ClassKey FROM ValviZoClass ORDER BY 1").toString());
                assertEquals("[" + MD5Base64.encode("admin") + "]",
                        column(s, "SELECT PIN FROM ValviZoUser WHERE AccountKey = 1").toString());
                assertEquals("[6]", column(s, "SELECT ControlCenterBrandingKey FROM SystemPolicy").toString());
                // An empty SystemMetrics table still yields one row, the count 0.
                assertEquals("[0]", column(s, "SELECT COUNT(*) FROM SystemMetrics").toString());
            }
        } finally {
            // Runs even when an assertion fails, so the next test's drop-then-create always starts
            // from an empty database.
            scratchDatabase(db, false);
        }
    }

    @Test
    void keyCounterGivesEveryNewRecordANewKeyAcrossStarts() throws Exception {
        Db db = Db.POSTGRESQL;
        String name = scratchDatabase(db, true);
        try {
            // Each start prints "KEYS u1 u2 c", so the list is first-start users at 0 and 1 and
            // its class at 2, then second-start users at 3 and 4 and its class at 5.
            List<String> keys = new ArrayList<String>(start(db, name, "newRecords"));
            keys.addAll(start(db, name, "newRecords"));
            // two users and a class per start; users and the class are numbered by separate counters
            List<String> userKeys = Arrays.asList(keys.get(0), keys.get(1), keys.get(3), keys.get(4));
            // A TreeSet drops duplicates, so size 4 means no user key was handed out twice, across
            // starts included.
            assertEquals(4, new TreeSet<String>(userKeys).size());
            assertTrue(!keys.get(2).equals(keys.get(5)));
            for (String key : keys) {
                // parseInt also fails the test if a printed key is not a number.
                assertTrue(Integer.parseInt(key) >= 20, "keys below 20 are reserved: " + keys);
            }
        } finally {
            scratchDatabase(db, false);
        }
    }

    @Test
    void dataUpdatesCarryTheRowsOfAnOlderDatabaseOver() throws Exception {
        // The statements below use MariaDB syntax: DROP FOREIGN KEY, NOW() and the session
        // variable FOREIGN_KEY_CHECKS.
        Db db = Db.MARIADB;
        String name = scratchDatabase(db, true);
        try {
            // The first start builds the current schema; the statements after it put old columns
            // and rows back so the database looks like an older one.
            start(db, name);
            try (Connection c = connect(db, name); Statement s = c.createStatement()) {
                // an LDAP connector whose search filter is still in the old column
                s.execute("ALTER TABLE LDAP ADD QuotaAuthFilter VARCHAR(150)");
                s.execute("INSERT INTO LDAP (LDAPID, LDAPName, URL, AuthType, AuthMethod, BaseDN, AttrAccountID, QuotaAuthFilter)"
                        + " VALUES (900, 'Campus', 'ldap.example.edu', 'simple', 1, 'dc=example,dc=edu', 'uid', '(uid=${User})')");
                // a NetLink device whose pay method is still given by its old default purse (pay method 4);
                // the reader purse key's foreign key is only added by the final schema step, after the updates
                s.execute("ALTER TABLE NetLink ADD DefaultPurseKey INT");
                s.execute("ALTER TABLE NetLink DROP FOREIGN KEY FK_NETLINK_PURSE");
                // Relies on the positional column order of Purse and Account, so these inserts
                // must change if those tables gain or reorder columns.
                s.execute("INSERT INTO Purse VALUES (900, 2, 4, 'Card', 'Y', NOW(), 'test', 0)");
                s.execute("INSERT INTO PayPoint (PayPointKey, Name, AllowPINChange, AutoFillUserName, AllowSelfServe) VALUES (900, 'Desk', 'N', 'N', 'N')");
                s.execute("INSERT INTO Account VALUES (901, 'NL1', NULL, NOW(), 'test', 7)");
                s.execute("INSERT INTO NetLink (AccountKey, PayPointKey, TerminalID, IP, Series, Encryption, DefaultPurseKey)"
                        + " VALUES (901, 900, '000001', '10.0.0.9', 7010, '0', 900)");
                // a simplex (S) and a vertical duplex (V) job in the old duplex codes; the jobs' queue is left out
                s.execute("SET FOREIGN_KEY_CHECKS = 0");
                // The same two rows, 901 as S and 902 as V, go into both tables, so the update
                // must convert each table.
                for (String table : new String[] { "PrintJob", "DequedJob" }) {
                    s.execute("INSERT INTO " + table + " (PrintJobID, PrintServerID, QueueNo, OriginalQueueNo, JobNo, Submitted, TotalCost,"
                            + " AmountPaid, Pages, Copies, Duplex) VALUES (901, 1, 1, 1, 1, NOW(), 0, 0, 1, 1, 'S'), (902, 1, 1, 1, 2, NOW(), 0, 0, 1, 1, 'V')");
                }
            }
            // Each update runs alone in its own child JVM and work unit on the database as it
            // stands, in this order.
            start(db, name, "dataUpdate", LDAPAuthMethodDataUpdate.class.getName());
            start(db, name, "dataUpdate", NetLinkPurseToPayMethodDataUpdate.class.getName());
            start(db, name, "dataUpdate", PrintJobDuplexDataUpdate.class.getName());
            try (Connection c = connect(db, name); Statement s = c.createStatement()) {
                // Expected results for the rows above: AuthMethod 1 becomes 2, the filter moves
                // from QuotaAuthFilter to SearchAuthFilter, purse 900 gives pay method 4, and jobs
                // 901 S and 902 V become N and Y.
                assertEquals("[2]", column(s, "SELECT AuthMethod FROM LDAP").toString());
                assertEquals("[(uid=${User})]", column(s, "SELECT SearchAuthFilter FROM LDAP").toString());
                assertEquals("[4]", column(s, "SELECT PayMethodID FROM NetLink").toString());
                assertEquals("[N, Y]", column(s, "SELECT Duplex FROM PrintJob ORDER BY PrintJobID").toString());
                assertEquals("[N, Y]", column(s, "SELECT Duplex FROM DequedJob ORDER BY PrintJobID").toString());
            }
        } finally {
            scratchDatabase(db, false);
        }
    }

    /** A Multiplan's last run date is a plain java.util.Date; saved to its datetime column it keeps its time. */
    @Test
    void aPlainDateSavedToADateTimeColumnKeepsItsTime() throws Exception {
        // nanoTime makes the name unique to this run; it does not share the per-process name used
        // by the other tests.
        String database = "plaindate" + System.nanoTime();
        ControlCenterSignInTest.scratchDatabase(database, true);
        try {
            ControlCenterSignInTest.openDatabase(home, database);
            // The date has seconds, and this GregorianCalendar constructor sets milliseconds to
            // zero, so the comparison below fails if the column drops the time of day or the
            // seconds.
            Date lastRun = new GregorianCalendar(2024, Calendar.MARCH, 15, 10, 30, 45).getTime();
            Multiplan mp = new Multiplan();
            mp.setAccountID("NZ1");
            mp.setEndpoint("http://127.0.0.1/netZcom");
            mp.setDeviceID("PRN-1");
            mp.setUpdateByUserID("test");
            mp.setLastRunDate(lastRun);
            mp = new MultiplanDataBean().persist(mp);
            // The row is read back by the key persist returned, and the two epoch milliseconds are
            // compared.
            assertEquals(lastRun.getTime(), new MultiplanDataBean().getMultiplanByAccountKey(mp.getKey()).getLastRunDate().getTime());
        } finally {
            // Closes the shared data source before the database is dropped, so its pooled
            // connections do not outlive the database.
            ValviZoDataSource.getInstance().close();
            ControlCenterSignInTest.scratchDatabase(database, false);
        }
    }

    /** Runs one start in a child JVM and returns the keys it printed, if any. */
    private List<String> start(Db db, String name, String... args) throws Exception {
        // No password line is written; the servers accept these users without one.
        Files.writeString(home.resolve("valvizo.cfg"), "db.driver.class=" + db.driver.getDriverClassName() + "\ndb.url=" + db.url(name)
                + "\ndb.user.id=" + db.user + "\ndevelopment.database.mode=true\ndb.min.connections=1\n");
        // The child uses this JVM's own java binary and class path, so it runs the same classes as
        // the test.
        List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dapplication.home=" + home, "-cp", System.getProperty("java.class.path"), GtxDatabaseStart.class.getName()));
        // Extra arguments such as "newRecords" or "dataUpdate" and a class name follow the main
        // class.
        cmd.addAll(Arrays.asList(args));
        Path out = home.resolve("out.txt");
        // Standard error is merged into out.txt, so a stack trace printed by the child appears in
        // the failure message below.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        assertTrue(p.waitFor(5, TimeUnit.MINUTES), "start did not finish");
        String output = Files.readString(out);
        // A non-zero exit fails the test, with the child's whole output as the message.
        assertEquals(0, p.exitValue(), output);
        for (String line : output.split("\n")) {
            if (line.startsWith("KEYS ")) {
                // substring(5) removes "KEYS " and trim removes any trailing carriage return, so
                // "KEYS 20 21 20" gives [20, 21, 20].
                return Arrays.asList(line.substring(5).trim().split(" "));
            }
        }
        // Returned when no line starts with "KEYS ", as with a plain start; the list is mutable so
        // a caller can add to it.
        return new ArrayList<String>();
    }

    /** Creates (or drops) a scratch database and returns its name. */
    private static String scratchDatabase(Db db, boolean create) throws Exception {
        String name = "valvizo_test_" + ProcessHandle.current().pid();
        // Connects with an empty password.
        try (Connection c = DriverManager.getConnection(db.url(db.adminDatabase), db.user, "");
             Statement s = c.createStatement()) {
            // The drop comes first so CREATE never fails on a database left over from an earlier
            // run; with create false the database is only dropped.
            s.execute("DROP DATABASE IF EXISTS " + name);
            if (create) {
                s.execute("CREATE DATABASE " + name);
            }
        }
        return name;
    }

    private static Connection connect(Db db, String name) throws Exception {
        return DriverManager.getConnection(db.url(name), db.user, "");
    }

    /** Tables and views with their columns, keys and indexes, and the row count of each table. */
    private static List<String> snapshot(Db db, String name) throws Exception {
        List<String> lines = new ArrayList<String>();
        try (Connection c = connect(db, name); Statement s = c.createStatement()) {
            DatabaseMetaData md = c.getMetaData();
            // MariaDB reports each database as a JDBC catalog with no schema, while PostgreSQL
            // keeps the tables in schema public of the connected database.
            String catalog = db == Db.MARIADB ? name : null, schema = db == Db.MARIADB ? null : "public";
            try (ResultSet tables = md.getTables(catalog, schema, "%", new String[] { "TABLE", "VIEW" })) {
                while (tables.next()) {
                    // JDBC columns 4 and 3 are TABLE_TYPE and TABLE_NAME, which gives lines such
                    // as "TABLE Account".
                    lines.add(tables.getString(4) + ' ' + tables.getString(3));
                }
            }
            // Iterates over a copy because the loop adds to lines.
            for (String line : new ArrayList<String>(lines)) {
                String table = line.substring(line.indexOf(' ') + 1);
                // Column name, type name, size and nullability, in JDBC's getColumns column order.
                addRows(lines, table, md.getColumns(catalog, schema, table, "%"), 4, 6, 7, 11);
                if (line.startsWith("TABLE ")) {
                    // Keys, indexes and row counts are recorded for tables only; views get just
                    // their columns.
                    addRows(lines, table, md.getPrimaryKeys(catalog, schema, table), 4, 6);
                    // unique false asks for every index, not only unique ones, and each line gets
                    // NON_UNIQUE, INDEX_NAME and COLUMN_NAME.
                    addRows(lines, table, md.getIndexInfo(catalog, schema, table, false, false), 4, 6, 9);
                    // Referenced table and column, then the local column and the foreign key's
                    // name.
                    addRows(lines, table, md.getImportedKeys(catalog, schema, table), 3, 4, 8, 12);
                    // column returns a list, so the line reads, for example, "Account rows [7]".
                    lines.add(table + " rows " + column(s, "SELECT COUNT(*) FROM " + table));
                }
            }
        }
        // Sorting makes the result independent of the order in which the driver returns metadata;
        // duplicate lines are kept.
        lines.sort(null);
        return lines;
    }

    /**
     * Writes one line per result row: the table name, then each requested column's value as a
     * string, with a SQL NULL appended as "null".
     */
    private static void addRows(List<String> lines, String table, ResultSet rs, int... columns) throws Exception {
        try {
            while (rs.next()) {
                StringBuilder line = new StringBuilder(table);
                for (int column : columns) {
                    line.append(' ').append(rs.getString(column));
                }
                lines.add(line.toString());
            }
        } finally {
            rs.close();
        }
    }

    /**
     * Returns the first column of every row as strings, in result order, or an empty list when
     * there are no rows.
     */
    private static List<String> column(Statement s, String sql) throws Exception {
        List<String> values = new ArrayList<String>();
        try (ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }
}
