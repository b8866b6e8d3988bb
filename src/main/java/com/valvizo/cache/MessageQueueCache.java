/*
 * Holds notification messages in memory, each given an increasing key when stored, until they
 * expire or are taken by key. Print-job notifications are looked up by user, IP address or
 * workstation, depending on the client's print-job authority setting. Each store updates shared
 * per-minute throughput counters and the queue size. Expired messages stay until
 * purgeExpiredMessages is called.
 */
package com.valvizo.cache;

import com.valvizo.messagequeue.BaseMessage;
import com.valvizo.messagequeue.MessageIdentifier;
import com.valvizo.messagequeue.PrintJobNotificationMessage;
import com.valvizo.types.ClientPrintJobAuthorityType;
import com.valvizo.types.MessageIdentifierType;
import com.valvizo.util.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageQueueCache {
    private final static Logger log = LoggerFactory.getLogger(MessageQueueCache.class);
    /**
     * Read once when the class loads from the named system property; query logging needs both this
     * and debug-level logging.
     */
    private static final boolean debug;

    static {
        debug = Boolean.getBoolean("gtx.webclient.trace");
    }

    private final List<BaseMessage> messageList = new ArrayList<BaseMessage>();

    private static final int INITIAL_MESSAGE_KEY = 1;
    /**
     * Message keys start at 1 and keep rising for the life of this instance, even after messages
     * are removed or cleared.
     */
    private int messageKey = INITIAL_MESSAGE_KEY;
    /**
     * Static, so all instances feed the same counters.
     */
    public static MessageQueueCachePerformance performance = new MessageQueueCachePerformance();

    private synchronized int getNewMessageKey() {
        // Post-increment hands out the current value, so the first message gets key 1, the next
        // key 2.
        return messageKey++;
    }

    /**
     * The key is set before the message joins the list, so every queued message already has its
     * key when a query can see it.
     */
    public synchronized void storeMessage(BaseMessage message) {
        message.setMessageKey(getNewMessageKey());
        messageList.add(message);

        keepPerformanceMetrics();
    }

    public synchronized void purgeExpiredMessages() {
        long currentTime = System.currentTimeMillis();

        Iterator<BaseMessage> msgIter = messageList.iterator();
        while (msgIter.hasNext()) {
            BaseMessage msg = msgIter.next();
            // A message created at 1000 ms with a 500 ms lifetime is removed once the clock passes
            // 1500; at exactly 1500 it is kept.
            if (msg.getCreationTime() + msg.getExpiresAfter() < currentTime) {
                msgIter.remove();
            }
        }

    }

    /**
     * Returns a new list that is empty when nothing matches or when the authority is none of the
     * three handled types; only print-job notifications are considered, and the matches stay
     * queued until taken.
     */
    public synchronized List<BaseMessage> queryPrintJobMessages(ClientPrintJobAuthorityType printJobAuthority, String username, String ipAddress, String workstation) {
        List<BaseMessage> matchingMessages = new ArrayList<BaseMessage>();

        if (printJobAuthority.equals(ClientPrintJobAuthorityType.UserAndIP)) {
            for (BaseMessage message : messageList) {
                if (!PrintJobNotificationMessage.class.isInstance(message)) {
                    continue;
                }

                boolean ipMatch = false;
                boolean machineMatch = false;
                boolean userMatch = false;

                // If a message carries several identifiers of the same type, only the last one
                // decides the match.
                for (MessageIdentifier identifier : message.getIdentifiers()) {
                    if (MessageIdentifierType.UsernameIdentifier.equals(identifier.getIdentifierType())) {
                        // Usernames and workstation names are compared ignoring case; IP addresses
                        // must match exactly.
                        userMatch = identifier.getIdentifier().equalsIgnoreCase(username);
                    } else if (MessageIdentifierType.IPIdentifier.equals(identifier.getIdentifierType())) {
                        ipMatch = identifier.getIdentifier().equals(ipAddress);
                    } else if (MessageIdentifierType.MachinenameIdentifier.equals(identifier.getIdentifierType())) {
                        machineMatch = identifier.getIdentifier().equalsIgnoreCase(workstation);
                    }
                }

                // The user must match, plus either the IP address or the workstation.
                if (userMatch && (ipMatch || machineMatch)) {
                    matchingMessages.add(message);
                }
            }

            if (debug){
                if (log.isDebugEnabled() && matchingMessages.size() > 0) {
                    log.debug("Found " + matchingMessages.size() + " job notifications for user " + username + " and (IP " + ipAddress + " OR Workstation " + workstation + ") match");
                }
            }

        } else if (printJobAuthority.equals(ClientPrintJobAuthorityType.UserOnly)) {
            for (BaseMessage message : messageList) {
                if (!PrintJobNotificationMessage.class.isInstance(message)) {
                    continue;
                }

                boolean userMatch = false;

                for (MessageIdentifier identifier : message.getIdentifiers()) {
                    if (MessageIdentifierType.UsernameIdentifier.equals(identifier.getIdentifierType())) {
                        userMatch = identifier.getIdentifier().equalsIgnoreCase(username);
                    }
                }

                if (userMatch) {
                    matchingMessages.add(message);
                }
            }

            if (debug){
                if (log.isDebugEnabled() && matchingMessages.size() > 0) {
                    log.debug("Found " + matchingMessages.size() + " job notifications for user " + username + " match");
                }
            }

        } else if (printJobAuthority.equals(ClientPrintJobAuthorityType.IPOnly)) {
            for (BaseMessage message : messageList) {
                if (!PrintJobNotificationMessage.class.isInstance(message)) {
                    continue;
                }

                boolean ipMatch = false;
                boolean machineMatch = false;

                for (MessageIdentifier identifier : message.getIdentifiers()) {
                    if (MessageIdentifierType.IPIdentifier.equals(identifier.getIdentifierType())) {
                        ipMatch = identifier.getIdentifier().equals(ipAddress);
                    } else if (MessageIdentifierType.MachinenameIdentifier.equals(identifier.getIdentifierType())) {
                        machineMatch = identifier.getIdentifier().equalsIgnoreCase(workstation);
                    }
                }

                if (ipMatch || machineMatch) {
                    matchingMessages.add(message);
                }
            }

            if (debug) {
                if (log.isDebugEnabled() && matchingMessages.size() > 0) {
                    log.debug("Found " + matchingMessages.size() + " job notifications for (IP " + ipAddress + " OR Workstation " + workstation + ") match");
                }
            }
        }

        return matchingMessages;
    }

    /**
     * Removes at most one message, the first with the given key, and does nothing if none has it.
     */
    public synchronized void takeMessage(int messageKey) {
        Iterator<BaseMessage> messageIterator = messageList.iterator();
        while (messageIterator.hasNext()) {
            BaseMessage message = messageIterator.next();
            if (message.getMessageKey() == messageKey) {
                messageIterator.remove();
                return;
            }
        }
    }

    public void takeMessages(List<BaseMessage> messages) {
        for (BaseMessage message : messages) {
            // Each removal holds the lock only briefly, so other threads are not blocked for long
            takeMessage(message.getMessageKey());
        }
    }

    /**
     * Called from storeMessage while the instance lock is held; it counts the message and, once a
     * minute has passed since the last rollover, records that minute's count.
     */
    private void keepPerformanceMetrics(){
        performance.count();
        // For example, with a start time of 0 a store at 60000 ms or later closes the minute,
        // stores the count, resets it and restarts the timer.
        if (System.currentTimeMillis() - performance.getStartTime() >= DateUtil.MILLIS_IN_MINUTE){
            synchronized (performance){
                performance.setStartTime();
                // keep about an hour of per-minute counts
                if (performance.getCountPerMinArray().size() > 60){
                    // The list grows to 61 entries before trimming starts, then stays at 61.
                    performance.getCountPerMinArray().remove(0);
                }
                performance.addCountToArray();
                // Only busy minutes, with more than 10 messages, are logged.
                if (performance.getCount() > 10 && log.isDebugEnabled()){
                    log.debug("Web Client Notifications per Minute: " + performance.getCount() + "  Total queued: "
                            + messageList.size());
                }
                performance.resetCount();
            }           
        }
        // Updated on every store, which also keeps the peak size current.
        performance.setCurrentListSize(messageList.size());
    }

    public void removeAllMessages(){
        // Clears messages only; message keys and performance counters carry on.
        this.messageList.clear();
    }
}
