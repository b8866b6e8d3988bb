/*
 * Forwards log4j events to the GTX server from a single background thread, so logging calls only
 * enqueue work. append starts the worker on the first event and hands it the local hostname, level
 * and message text. The worker drains a shared queue one entry at a time and waits on an event
 * when the queue is empty. close sets the stop flag and signals the event so the worker can leave
 * its wait.
 */
package com.valvizo.station.launcher;

import com.valvizo.system.SystemProperties;
import com.valvizo.threading.Event;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * <code>StationAppender</code>
 * This takes logs and send them in the background to the GTX server
 *
 */
public class StationAppender extends AppenderSkeleton {

    private static class RemoteLogThread extends Thread {

        /**
         * Guarded by its own monitor, which the producer in addLogMessage and the consumer in run
         * both lock.
         */
        private final List<LogMessage> messagesToLog = new ArrayList<LogMessage>();
        private final Event waitOnMessages = new Event(true);
        private boolean shutdown = false;

        private RemoteLogThread() {
            super("RemoteLogger");
        }

        @Override
        public void run() {
            do {
                LogMessage lm = null;
                synchronized (messagesToLog) {
                    if( !messagesToLog.isEmpty() ) {
                        lm = messagesToLog.remove(0);
                    }
                }
                if( lm != null ) {
                    StationToGTXClientBean gtxClient = StationToGTXClientBean.getInstance();
                    // A message taken while no client instance exists is dropped, not requeued.
                    if(  gtxClient != null ) {
                        gtxClient.logError(lm.machineName, lm.eventLevel, lm.message);
                    }
                }
                if( messagesToLog.isEmpty() ) {
                    waitOnMessages.waitForSingleObject();
                }
            } while( !shutdown );
        }

        public void addLogMessage(String machineName, String eventLevel, String message) {
            synchronized (messagesToLog) {
                if( message == null || message.trim().length() == 0 ) {
                    return;
                }
                // Skips a message identical in host, level and text to one still waiting, so a
                // burst of the same error is sent once.
                for( LogMessage msgEntry : messagesToLog ) {
                    if( msgEntry.machineName.equals(machineName) && msgEntry.eventLevel.equals(eventLevel) && msgEntry.message.equals(message) )
                        return;
                }
                messagesToLog.add(new LogMessage(machineName, eventLevel, message));
                // Signalled after the add so a worker waiting in run wakes and finds the new
                // entry.
                this.waitOnMessages.signal();
            }
        }

        public void abort() {
            this.shutdown = true;
            this.waitOnMessages.signal();
        }
    }

    private static class LogMessage {
        public final String machineName;
        public final String eventLevel;
        public final String message;

        public LogMessage(String machineName, String eventLevel, String message) {
            this.machineName = machineName;
            this.eventLevel = eventLevel;
            this.message = message;
        }
    }

    private final RemoteLogThread remoteLogThread = new RemoteLogThread();

    @Override
    public void close() {
        remoteLogThread.abort();
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }


    @Override
    public void append(LoggingEvent event) {
        try {
            // Started lazily on the first event instead of when the appender is constructed.
            if( !remoteLogThread.isAlive() ) {
                remoteLogThread.start();
            }
            Object message = event.getMessage();
            remoteLogThread.addLogMessage(SystemProperties.getInstance().getLocalHostname(), event.getLevel().toString(), message.toString());
        } catch( Exception ex ) {
            //Log4J isn't the place to throw an exception
        }
    }
}
