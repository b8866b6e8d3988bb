package com.valvizo.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valvizo.cache.CacheManager;
import com.valvizo.value.SystemPolicy;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/** The email appender with a loaded system policy that names an SMTP host and a sender. */
class GTXEmailAppenderTest {

    @Test
    void laterErrorsLeaveTheFiveMinuteWaitOfTheSenderRunning() throws Exception {
        CacheManager.getInstance().initialize();
        SystemPolicy policy = new SystemPolicy();
        policy.setSmtpHost("127.0.0.1");
        policy.setSmtpEmail("gtx@localhost");
        policy.setLoaded();
        CacheManager.getSystemPolicyCache().setSystemPolicy(policy);
        GTXEmailAppender appender = new GTXEmailAppender();
        try {
            appender.append(error("first error"));
            Field field = GTXEmailAppender.class.getDeclaredField("delayActionThread");
            field.setAccessible(true);
            Thread sender = (Thread) field.get(appender);
            while (sender.getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(10);
            }
            // each sleep the sender begins counts as a wait: errors arriving under five minutes
            // apart must not start its wait over, or the batch is never sent
            ThreadMXBean threads = ManagementFactory.getThreadMXBean();
            long waits = threads.getThreadInfo(sender.getId()).getWaitedCount();
            appender.append(error("second error"));
            appender.append(error("third error"));
            Thread.sleep(300);
            assertEquals(waits, threads.getThreadInfo(sender.getId()).getWaitedCount());
        } finally {
            appender.close();
        }
    }

    private static LoggingEvent error(String message) {
        return new LoggingEvent(Logger.class.getName(), Logger.getLogger("com.valvizo.test"), Level.ERROR, message, null);
    }
}
