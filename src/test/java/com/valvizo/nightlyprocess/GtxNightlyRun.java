package com.valvizo.nightlyprocess;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ClassMemberDataBean;
import com.valvizo.databean.ScheduledQuotaDataBean;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.demomode.DemoModeManager;
import com.valvizo.extended.Price;
import com.valvizo.launcher.GTXLauncher;
import com.valvizo.service.SystemStatsCollectorThread;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.BackupOptionType;
import com.valvizo.types.RepeatOptionType;
import com.valvizo.types.SystemStatType;
import com.valvizo.value.ClassMember;
import com.valvizo.value.ScheduledQuota;
import com.valvizo.value.SystemPolicy;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;

import java.sql.Timestamp;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Starts the GTX service (GTXLauncher.startService, as the node does) in a JVM of its own, then:
 * "prepare" resets demo mode (demo users, purses and funds), gives a demo user an email address and
 * a place in the default user class,
 * sets the mail, notification, export, scheduled-quota and backup settings of the system policy
 * (args: SMTP port, failing backup command) and adds a daily scheduled quota; "nightly" runs the
 * nightly process now and waits for it, then has the statistics collector take its sample.
 */
public final class GtxNightlyRun {

    static final String NOTIFIED_USER = "JSMITH";

    /**
     * args[0] is "prepare" (then args[1] SMTP port, args[2] backup command); anything else runs
     * the nightly process. The exit code is what NightlyProcessTest checks.
     */
    public static void main(String[] args) {
        try {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.INFO);
            SystemProperties.getInstance().open();
            GTXLauncher gtx = new GTXLauncher();
            gtx.startService();
            if (args[0].equals("prepare")) {
                prepare(args[1], args[2]);
            } else {
                nightly();
            }
            gtx.stopService();
            // exit ends the JVM even while service threads are still alive after stopService.
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            // Exit code 1 fails the parent's exit check, with this trace in its output.
            System.exit(1);
        }
    }

    private static void prepare(String smtpPort, String backupCommand) throws Exception {
        new DemoModeManager().resetDemoMode();
        ValviZoUser user = new ValviZoUserDataBean().getUserByAccountID(NOTIFIED_USER);
        user.setEmail("jsmith@example.org");
        // The balance notice mails only users with an address, so JSMITH is the one expected
        // recipient.
        new ValviZoUserDataBean().persist(user);
        // the low-balance notice looks at the purses of the default user class (key 2)
        ClassMember member = new ClassMember();
        member.setAccountKey(user.getKey());
        member.setClassKey(ValviZoClass.DEFAULT_USER_CLASS_KEY);
        member.setUpdateByUserID("test");
        new ClassMemberDataBean().persist(member);

        SystemPolicyDataBean policyData = new SystemPolicyDataBean();
        SystemPolicy policy = policyData.getSystemPolicy();
        policy.setSiteName("Test Site");
        policy.setSmtpHost("127.0.0.1");
        policy.setSmtpPort(smtpPort);
        policy.setSmtpProtocol("smtp");
        policy.setSmtpEmail("gtx@example.org");
        policy.setSmtpPassword("secret");
        policy.setNotifyUser(true);
        // The notice is expected to report a balance of $0.00, below this 1000.00 threshold.
        policy.setNotifyAmount(new Price(1000.0));
        policy.setExportData(true);
        policy.setNightlyScheduledQuota(true);
        policy.setBackupOption(BackupOptionType.customScriptBackup);
        policy.setBackupCommand(backupCommand);
        // keep backups for zero days: the policy page allows it, and it must delete none
        policy.setBackupLimit(0);
        policyData.persist(policy);

        ScheduledQuota quota = new ScheduledQuota();
        quota.setScheduleID("Daily quota");
        // Purse 11 is the Campus Quota, as the Purse export shows.
        quota.setPurseKey(11);
        quota.setActive(true);
        quota.setQuotaAmt(new Price(2.5));
        quota.setAccrue(true);
        // Effective 24 hours back (86400000 ms), so the daily quota is due on the nightly run.
        quota.setEffectiveDate(new Timestamp(System.currentTimeMillis() - 86400000L));
        quota.setRepeatOptionType(RepeatOptionType.Daily);
        quota.setDailyFreq(1);
        quota.setUpdateByUserID("test");
        new ScheduledQuotaDataBean().persist(quota);
    }

    private static void nightly() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                String message = String.valueOf(event.getMessage());
                // An error also releases the wait; the parent then checks the log for the success
                // message.
                if (message.startsWith("Nightly Process Task Completed") || message.startsWith("Error in Nightly Process")) {
                    done.countDown();
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        });
        // runNow only wakes the thread while it waits for the configured time
        while (NightlyProcessThread.getInstance().getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(100);
        }
        NightlyProcessThread.getInstance().runNow();
        // Three minutes, inside the parent's five-minute limit for the whole run.
        if (!done.await(3, TimeUnit.MINUTES)) {
            throw new IllegalStateException("the nightly process did not finish");
        }

        // The count of 3 is the sample_intval the parent reads back for measure 5.
        CacheManager.getSystemStatsCollector().addCount(SystemStatType.PagesPrinted, 3);
        // The interrupt makes the collector take its sample now; the two seconds let it write
        // before stopService.
        SystemStatsCollectorThread.getInstance().interrupt();
        Thread.sleep(2000);
    }
}
