package com.valvizo.launcher;

import com.valvizo.databean.LogMsgDataBean;
import com.valvizo.value.LogMsg;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Writes each event to the database, but only after start() has been called; until then events are
 * built and dropped.
 */
public class GTXDatabaseAppender extends GTXAppender {

    private boolean logging = false;

    @Override
    public void append(LoggingEvent event) {
        super.append(event);

        if (logging) {
            // The message is taken here, on the appending thread, so a later append cannot
            // replace it before the thread below writes it.
            final LogMsg logMsg = getLogMsg();

            // Each event gets its own thread so logging never waits on the database. Failures go
            // to stderr rather than the logger, which would re-enter this appender.
            new Thread(new Runnable() {

                public void run() {
                    try {
                        new LogMsgDataBean().persist(logMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void stop() {
        logging = false;
    }

    public void start() {
        logging = true;
    }
}
