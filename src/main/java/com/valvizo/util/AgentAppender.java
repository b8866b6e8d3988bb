/*
 * A log4j appender that forwards each logging event's level and message, tagged with the local
 * host name, to the channel held by AgentToGTXClientBean, but only once that channel exists and is
 * an AgentToGTXClientBean. append only queues the message. A single background thread, started by
 * the first append that qualifies, takes entries from the front of the shared list and sends them
 * in order. Blank messages and entries identical to one still waiting are dropped. close sets a
 * shutdown flag and wakes the thread so it can leave its loop.
 */
package com.valvizo.util;

import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.system.SystemProperties;
import com.valvizo.threading.Event;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentAppender extends AppenderSkeleton {

	/**
	 * One worker per appender. append adds to its list and run takes from it, so the list is the
	 * only state the two threads share.
	 */
	private RemoteLogThread remoteLogThread = new RemoteLogThread();

		

	@Override
	public void close() {
		this.remoteLogThread.abort();
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}


	@Override
	public void append(LoggingEvent event) {		
		try {
			AgentToGTXChannel gtxClient = AgentToGTXClientBean.getInstance();
			// Forwarding happens only when the static channel has been set and is an
			// AgentToGTXClientBean itself. With no channel yet, or with any other
			// AgentToGTXChannel implementation, the event is silently skipped.
			if(gtxClient != null && gtxClient instanceof AgentToGTXClientBean) {

				//is remote logging thread running?
				if(!this.remoteLogThread.isAlive()) {
					//start it!
					this.remoteLogThread.start();
				}

				Object message = event.getMessage();

				// A null event message makes toString throw NullPointerException. The catch below
				// swallows it, so that event is lost.
				this.remoteLogThread.addLogMessage(SystemProperties.getInstance().getLocalHostname(), event.getLevel().toString(), message.toString());
			}
		} catch(Exception ex) {
			//just in case anything goes wrong, don't allow it to enter into an endless cycle.
		}
	}

	private static class RemoteLogThread extends Thread {
		
		/**
		 * Kept in first-in, first-out order. Every read and write of its contents in addLogMessage
		 * and run locks on the list itself.
		 */
		private List<LogMessage> messagesToLog = new ArrayList<LogMessage>();

		/**
		 * run parks on this when the list is empty, and addLogMessage and abort signal it to wake
		 * run.
		 */
		private Event waitOnMessages = new Event(true);
		private boolean shutdown = false;
		private static Logger log = LoggerFactory.getLogger(RemoteLogThread.class);
		private RemoteLogThread() {
			super("RemoteLogger");
		}

		@Override
		public void run() {
			// Each pass takes at most one message under the lock, then sends it after releasing
			// the lock, so append is not blocked during the remote call. The thread then waits if
			// nothing is left and exits only after shutdown has been set.
			while(true) {

				LogMessage message = null;
				synchronized(messagesToLog) {
					if(messagesToLog.size() > 0) {
						message = messagesToLog.remove(0);
					}

				}

				if(message != null) {
					AgentToGTXChannel gtxClient = AgentToGTXClientBean.getInstance();
					gtxClient.logError(message.machineName, message.eventLevel, message.message);
				}

				if(messagesToLog.size() == 0) {
					waitOnMessages.waitForSingleObject();
				}

				// The flag is checked after the wait, so the signal sent by abort is what lets a
				// sleeping thread reach this check and break.
				if(shutdown) {
					break;
				}
			}
		}

		public void addLogMessage(String machineName, String eventLevel, String message) {
			synchronized(messagesToLog) {

				// Whitespace-only text counts as empty. For example, "   " trims to length 0 and
				// is dropped without waking the worker.
				if(message == null || message.trim().length() <= 0) {
					//this was useless info, just return.
					return;
				}

				//if message is already in the list, then skip.
				for(LogMessage msgEntry : messagesToLog) {
					// Only entries still waiting in the list are compared. Once run has removed an
					// entry, the same host, level and text can be queued again, so a repeated
					// error is sent once per drain rather than once in total.
					if(msgEntry.machineName.equals(machineName) && msgEntry.eventLevel.equals(eventLevel) && msgEntry.message.equals(message)) {
						//Don't chew up log files with duplicates.
						return;
					}
				}

				messagesToLog.add(new LogMessage(machineName, eventLevel, message));
				// The signal is sent only after a real addition, never for a duplicate or blank
				// message.
				waitOnMessages.signal();
			}
		}

		/**
		 * The flag is set before the signal, so the woken thread sees shutdown on its next check.
		 */
		public void abort() {
			this.shutdown = true;
			waitOnMessages.signal();
		}


	}

	/**
	 * Plain holder for one pending entry. All three fields are compared for duplicate detection.
	 */
	private static class LogMessage {
		public String machineName;
		public String eventLevel;
		public String message;

		public LogMessage(String machineName, String eventLevel, String message) {
			this.machineName = machineName;
			this.eventLevel = eventLevel;
			this.message = message;
		}
	}

}
