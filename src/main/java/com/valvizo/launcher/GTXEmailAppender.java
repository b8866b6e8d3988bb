/*
 * Collects log events as HTML text and sends them in batches by email, so a flood of errors yields
 * one mail every five minutes rather than one mail per event. Each append builds the LogMsg
 * through the parent, drops it when the system policy has no usable mail settings, folds identical
 * consecutive messages into a repeat notice, and adds the rest to a shared buffer. The first
 * buffered message starts one background thread that sleeps five minutes, mails and clears the
 * buffer, and loops until close aborts it. The buffer is shared by both threads and guarded by
 * locking on the buffer itself.
 */
package com.valvizo.launcher;

import com.valvizo.cache.CacheManager;
import com.valvizo.system.Email;
import com.valvizo.system.Version;
import com.valvizo.value.LogMsg;
import com.valvizo.value.SystemPolicy;

import org.apache.log4j.spi.LoggingEvent;

public class GTXEmailAppender extends GTXAppender {

    /**
     * Text of the last buffered message, compared against the next one to detect repeats.
     */
    private String lastMessage = null;
    private int repeatCount = 0;
    private StringBuilder formattedMessages = new StringBuilder();

    @Override
    public void append(LoggingEvent event) {
        super.append(event);
        sendMail(getLogMsg());
    }

    private void sendMail(LogMsg logMsg) {
        SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();

        // Mail goes out only when a loaded policy has either both an SMTP host and an SMTP
        // address, or an OAuth token; otherwise the event is dropped without buffering.
        if ((systemPolicy == null) || (!systemPolicy.isLoaded()) || !((systemPolicy.getSmtpHost() != null && !systemPolicy.getSmtpHost().isEmpty() && systemPolicy.getSmtpEmail() != null && !systemPolicy.getSmtpEmail().isEmpty()) || (systemPolicy.getoAuthToken() != null && !systemPolicy.getoAuthToken().isEmpty()))) {
            return;
        }

        String msg = logMsg.getAsHtmlString();

        // For messages A, A, A, B: A is buffered, the next two raise repeatCount to 2, and B first
        // appends a note that the last message repeated 2 times, then B itself.
        if (lastMessage != null) {
            if (msg.compareTo(lastMessage) == 0) {
                repeatCount++;
                return;
            }

            if (repeatCount > 0) {
                synchronized (formattedMessages) {
                    formattedMessages.append("<p>[ Last message repeated ").append(repeatCount).append(" times ]</p>");
                }
            }

            repeatCount = 0;
        }

        // max size 100k
        if (formattedMessages.length() > 100000) {
            return;
        }

        synchronized (formattedMessages) {
            formattedMessages.append(msg);
            lastMessage = msg;
        }

        // Starts the sender thread on the first message; later messages wait for its next send.
        executeDelayedEmail();
    }

    @Override
    public void close() {
        super.close();

        if (delayActionRunner != null) {
            delayActionRunner.abort();
            // The interrupt wakes the thread from its five-minute sleep so it sees the abort flag
            // and ends without waiting out the delay.
            delayActionThread.interrupt();
        }
    }

    private void executeDelayedEmail() {
        if (delayActionRunner == null) {
            delayActionRunner = new DelayActionRunnable();
        }

        // Later messages leave the five-minute wait running, so steady traffic is still sent.
        if (delayActionThread == null) {
            delayActionThread = new Thread(delayActionRunner);
            delayActionThread.start();
        }
    }

    private DelayActionRunnable delayActionRunner = null;
    private Thread delayActionThread = null;

    /**
     * Sender loop for the shared buffer: it sleeps, then mails and clears whatever has built up,
     * until abort is called.
     */
    class DelayActionRunnable implements Runnable {

        private boolean aborted = false;

        public void run() {
            while (!aborted) {
                try {
                    // Poll every 5 minutes
                    Thread.sleep(1000 * 60 * 5);

                    if (!aborted) {
                        if (formattedMessages.length() > 0) {

                            // The buffer is cleared only after send returns, so if sending throws,
                            // the messages stay and are retried on the next cycle along with any
                            // new ones.
                            try {
                                synchronized (formattedMessages) {
                                    SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
                                    Email email = Email.getInstance();
                                    email.send(systemPolicy.getEmailOnError(), "GS " + Version.getVersion() + " (" + Version.getBuildNo() + ") Notices from " + systemPolicy.getSiteName(), "<html><body>" + formattedMessages.toString() + "</body></html>");
                                    formattedMessages.delete(0, formattedMessages.length());
                                }
                            } catch (Exception ex) {
                                // We dont log errors sending emails, as this will cause a loop
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                }
            }
        }

        public boolean isAborted() {
            return aborted;
        }

        public void abort() {
            this.aborted = true;
        }
    }
}
