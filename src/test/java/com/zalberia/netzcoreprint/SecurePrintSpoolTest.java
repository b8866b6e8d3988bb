package com.zalberia.netzcoreprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.cache.CacheManager;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.ValviZoDatabase;
import com.valvizo.db.seed.Seeder;
import com.valvizo.db.updater.Updater;
import com.valvizo.launcher.ControlCenterSignInTest;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.PrintJob;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The secure print user of a cloud print job written into its spool file, in a child JVM whose working folder
 * is the home folder (the spool and output files have Windows names) on a scratch MariaDB database.
 */
class SecurePrintSpoolTest {

    /** The PJL header of a spool file as the driver writes it for the cloud login (empty by default). */
    private static final String SPOOL = "\u001B%-12345X@PJL JOB\r\n@PJL SET KMCOETYPE = 2\r\n@PJL SET HOLD = OFF\r\n"
            + "@PJL SET USERNAME = \"\"\r\n@PJL ENTER LANGUAGE = PDF\r\n%PDF-1.4\r\n";

    @TempDir
    Path home;

    @Test
    void aPrintNameWithQuotesStaysOneValueInEachPjlCommand() throws Exception {
        String database = "valvizo_spool_" + ProcessHandle.current().pid();
        ControlCenterSignInTest.gtxConfig(home, database, ControlCenterSignInTest.freePort());
        try {
            Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dapplication.home=" + home,
                    "-cp", System.getProperty("java.class.path"), SecurePrintSpoolTest.class.getName()).directory(home.toFile())
                    .redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
            assertTrue(child.waitFor(300, TimeUnit.SECONDS));
            assertEquals(0, child.exitValue(), Files.readString(home.resolve("out.txt")));
            // job 1 through PrintFileNoSync, job 2 through PrintFile
            for (int job = 1; job <= 2; job++) {
                String pjl = Files.readString(home.resolve("C:/inetpub/wwwroot/Upload/Jobs/PTJ" + job + "_.SPL"), StandardCharsets.ISO_8859_1);
                assertTrue(pjl.contains("@PJL SET KLOGINID = \"Robert Bob Smith\"") && pjl.contains("@PJL SET HOLDKEY2 = \"4321\""), pjl);
                for (String line : pjl.split("\r?\n")) {
                    assertTrue(!line.startsWith("@PJL") || line.chars().filter(c -> c == '"').count() % 2 == 0, line);
                }
            }
        } finally {
            ControlCenterSignInTest.scratchDatabase(database, false);
        }
    }

    /** The child JVM: the GTX's database start, a spool file for job number 12, and the secure print user written into it. */
    public static void main(String[] args) throws Exception {
        SystemProperties.getInstance().open();
        CacheManager.getInstance().initialize();
        ValviZoDataSource.getInstance().openSystemDataSource();
        new Updater(ValviZoDataSource.getInstance(), ValviZoDatabase.goprintdb).runUpdater();
        new Seeder(ValviZoDataSource.getInstance()).runSeeder();
        Files.writeString(Path.of("C:\\Windows\\System32\\spool\\PRINTERS\\00012.SPL"), SPOOL, StandardCharsets.ISO_8859_1);
        Files.createDirectories(Path.of("C:/inetpub/wwwroot/Upload/Jobs"));
        new PrintFileNoSync().updateSecureUser(printJob(1), cloudPrintJob(), 1);
        PrintFile.getInstance().updateSecureUser(printJob(2), cloudPrintJob(), 1);
        System.exit(0);
    }

    private static PrintJob printJob(int key) {
        PrintJob printJob = new PrintJob();
        printJob.setKey(key);
        printJob.setJobNo(12);
        return printJob;
    }

    private static CloudPrintJob cloudPrintJob() {
        CloudPrintJob cloudPrintJob = new CloudPrintJob();
        cloudPrintJob.setSubmitID(1001);
        cloudPrintJob.setPrintName("Robert \"Bob\" Smith");
        cloudPrintJob.setPassCode("4321");
        cloudPrintJob.setSiteCode("Printer1");
        cloudPrintJob.setFileName("notes.pdf");
        cloudPrintJob.setCopies(1);
        cloudPrintJob.setStatus(CloudPrintJobStatus.NEW);
        return cloudPrintJob;
    }
}
