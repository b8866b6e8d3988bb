/*
 * Wakes clients that are long-polling for queued messages. storeMessage puts a message in the
 * message queue cache and then, while holding the map lock, signals each Event whose key matches
 * the message's username, IP or workstation identifiers. waitOnMessages picks one key from the
 * client's print job authority, creates the Event for that key on first use, and blocks on it
 * until it is signalled or the timeout passes. Signalling reaches only keys already in
 * identifierEventMap, and only waitOnMessages adds them.
 */
package com.valvizo.messagequeue;

import com.valvizo.cache.CacheManager;
import com.valvizo.threading.Event;
import com.valvizo.types.ClientPrintJobAuthorityType;
import com.valvizo.types.MessageIdentifierType;
import com.valvizo.util.StrUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageQueueManager {
    
    /**
     * Created when the class loads, so getInstance needs no locking and every caller shares one
     * map.
     */
    private static final MessageQueueManager instance = new MessageQueueManager();
    
    /**
     * Keys are "user||ip", "user||workstation", a lone user, a lone IP or a lone workstation.
     * Usernames and workstation names are lower-cased and IPs are kept as given, so storing and
     * waiting must build keys the same way. The map is its own lock, also for single reads.
     */
    private Map<String,Event> identifierEventMap = Collections.synchronizedMap(new HashMap<String,Event>());
    
    
    
    public static MessageQueueManager getInstance() {
        return instance;
    }
    
    /**
     * The cache store happens first, so the message is already in the cache by the time any waiter
     * is signalled.
     */
    public void storeMessage(BaseMessage message) {
        CacheManager.getMessageQueueCache().storeMessage(message);
        synchronized(identifierEventMap) {
            String username = "";
            String ipAddress = "";
            String workstation = "";
            // If a message carries two identifiers of the same type, the later one wins. A missing
            // type stays an empty string, which signalClient skips.
            for(MessageIdentifier identifier : message.getIdentifiers()) {
                if(MessageIdentifierType.UsernameIdentifier.equals(identifier.getIdentifierType())) {
                    username = identifier.getIdentifier();
                }
                if(MessageIdentifierType.IPIdentifier.equals(identifier.getIdentifierType())) {
                    ipAddress = identifier.getIdentifier();
                }
                if(MessageIdentifierType.MachinenameIdentifier.equals(identifier.getIdentifierType())) {
                    workstation = identifier.getIdentifier();
                }
            }
            // This is called inside the lock, so the signalling cannot interleave with
            // waitOnMessages adding an Event for a new key.
            signalClient(username, ipAddress, workstation);
        }
    }
    
    public void signalClient(String username, String ipAddress, String workstation) {
        String key = "";
        if(!StrUtil.isEmpty(username) && !StrUtil.isEmpty(ipAddress)) {
            key = username.toLowerCase()+"||"+ipAddress;
            if(identifierEventMap.containsKey(key)) {
                identifierEventMap.get(key).signal();
            }
        }
        if(!StrUtil.isEmpty(username) && !StrUtil.isEmpty(workstation)) {
            key = username.toLowerCase()+"||"+workstation.toLowerCase();
            if(identifierEventMap.containsKey(key)) {
                identifierEventMap.get(key).signal();
            }
        }
        if(!StrUtil.isEmpty(username)) {
            key = username.toLowerCase();
            if(identifierEventMap.containsKey(key)) {
                identifierEventMap.get(key).signal();
            }
        }
        if(!StrUtil.isEmpty(ipAddress)) {
            key = ipAddress;
            if(identifierEventMap.containsKey(key)) {
                identifierEventMap.get(key).signal();
            }
        }
        if(!StrUtil.isEmpty(workstation)) {
            key = workstation.toLowerCase();
            if(identifierEventMap.containsKey(key)) {
                identifierEventMap.get(key).signal();
            }
        }
    }
    
    /**
     * Only UserAndIP, UserOnly and IPOnly select a key. Any other authority, or an empty username
     * or IP that the chosen type needs, leaves no Event, and the call just sleeps. It returns true
     * only when the wait returns 0. A null printJobAuthority throws NullPointerException at the
     * first equals.
     */
    public boolean waitOnMessages(ClientPrintJobAuthorityType printJobAuthority, String username, String ipAddress, String workstation, long timeout) {
        boolean messagesArrived = false;
        Event eventToWaitOn = null;
        
        String key = "";
        if(printJobAuthority.equals(ClientPrintJobAuthorityType.UserAndIP)) {
            if(!StrUtil.isEmpty(username) && !StrUtil.isEmpty(ipAddress)) {
                key = username.toLowerCase()+"||"+ipAddress;
                // The lookup and the put run together under the lock, so two waiters on a new
                // key share one Event and storeMessage never reads the map while it changes.
                synchronized(identifierEventMap) {
                    if(identifierEventMap.containsKey(key)) {
                        eventToWaitOn = identifierEventMap.get(key);
                    }
                    else {
                        // Events are never removed here, so later waits on the same key reuse this
                        // one.
                        eventToWaitOn = new Event(true);
                        identifierEventMap.put(key, eventToWaitOn);
                    }
                }
            }
        }
        else if(printJobAuthority.equals(ClientPrintJobAuthorityType.UserOnly)) {
            if(!StrUtil.isEmpty(username)) {
                key = username.toLowerCase();
                synchronized(identifierEventMap) {
                    if(identifierEventMap.containsKey(key)) {
                        eventToWaitOn = identifierEventMap.get(key);
                    }
                    else {
                        eventToWaitOn = new Event(true);
                        identifierEventMap.put(key, eventToWaitOn);
                    }
                }
            }
        }
        else if(printJobAuthority.equals(ClientPrintJobAuthorityType.IPOnly)) {
            if(!StrUtil.isEmpty(ipAddress)) {
                key = ipAddress;
                synchronized(identifierEventMap) {
                    if(identifierEventMap.containsKey(key)) {
                        eventToWaitOn = identifierEventMap.get(key);
                    }
                    else {
                        eventToWaitOn = new Event(true);
                        identifierEventMap.put(key, eventToWaitOn);
                    }
                }
            }
        }
        
        if(eventToWaitOn != null) {
            messagesArrived = (eventToWaitOn.waitForSingleObject(timeout) == 0);
        }
        else {
            // Sleeping makes a call with no usable key take as long as a timed-out wait. An
            // interrupt ends the sleep early and is not rethrown, and the result is still false.
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException ex) {
            }
        }
        
        return messagesArrived;
    }
    
    
}
