/*
 * Turns each log4j event into a LogMsg and keeps the latest one in a field, which subclasses read
 * through getLogMsg right after calling super.append. An event whose message already is a LogMsg
 * is kept as is. Any other event gets a new LogMsg with the event time, a host name cached in a
 * static field shared by every instance, a fixed component name, and text built from the message
 * plus any throwable lines.
 */
package com.valvizo.launcher;

import com.valvizo.system.SystemProperties;
import com.valvizo.value.LogMsg;

import java.sql.Timestamp;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class GTXAppender extends AppenderSkeleton {

    /**
     * Looked up once and then reused by every appender instance; if the lookup returns null it is
     * retried on the next event.
     */
    private static String MachineName = null;
    private LogMsg logMsg;
    
    public GTXAppender(){
    }
    
    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }

    public LogMsg getLogMsg() {
        return logMsg;
    }

    @Override
    public void append(LoggingEvent event) {

        if (event.getMessage()instanceof LogMsg) {
            logMsg = (LogMsg) event.getMessage();
        } else {
            logMsg = new LogMsg();
            logMsg.setSent(new Timestamp(event.getTimeStamp()));

            if (MachineName == null) {
                MachineName = SystemProperties.getInstance().getLocalHostname();
            }

            if (MachineName == null) {
                logMsg.setMachineName("Unknown");
            } else {
                logMsg.setMachineName(MachineName);
            }

            logMsg.setComponent("GTXServer");
            StringBuilder msg = new StringBuilder();
            msg.append(event.getMessage().toString());
            String[] trace = event.getThrowableStrRep();
            if (trace != null) {
                msg.append(": ");

                for (String aTrace : trace) {
                    msg.append(aTrace);
                }
            }

            // Caps the stored text at 255 characters, so a 300-character message with its trace
            // keeps only its first 255.
            if (msg.length() > 255) {
                msg.setLength(255);
            }

            logMsg.setData(msg.toString());
        }
    }

}
