/*
 * Keeps web clients keyed by UUID, storing for each one its workstation, username, IP address and
 * location, plus an account ID and card number set later. Registering a client first removes other
 * entries that share only its workstation or only its IP, then creates or refreshes its own entry.
 * Lookups by key return the stored field, or an empty string when the key is unknown. The map is
 * static, so every instance of this class reads and writes the same registrations.
 */
package com.valvizo.cache;

import com.valvizo.util.StrUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisteredWebClientCache {
    private static final Logger log = LoggerFactory.getLogger(RegisteredWebClientCache.class);
    
    private static final ConcurrentMap<UUID,ClientMetadata> clientMetadataMap = new ConcurrentHashMap<>();


    /**
     * Mutable per-client record; registerClient updates its fields in place when a key registers
     * again, and accountID and cardNumber start as empty strings until their setters are called.
     */
    private static class ClientMetadata {
        UUID clientKey;
        String workstation;
        String username;
        String ipAddress;
        String locationID;
        
        String accountID;
        String cardNumber;
        
        ClientMetadata(UUID clientKey, String workstation, String username, String ipAddress, String locationID) {
            this.clientKey = clientKey;
            this.workstation = workstation;
            this.username = username;
            this.ipAddress = ipAddress;
            this.locationID = locationID;
            this.accountID = "";
            this.cardNumber = "";
        }
    }


    /**
     * A null key is ignored and nothing changes; workstation and username must not be null,
     * because both are lowercased before they are stored.
     */
    public synchronized void registerClient(UUID clientKey, String workstation, String username, String ipAddress, String locationID) {
        if (clientKey == null) {
            return;
        }
        
        // This removal runs before the lookup below, so if this same key's workstation changed but
        // its IP did not, or the other way round, its entry is removed and then created fresh,
        // with an empty card number.
        removePreviousRegistrations(workstation, ipAddress);

        if (clientMetadataMap.containsKey(clientKey) == false) {
            ClientMetadata clientData = new ClientMetadata(clientKey, workstation.toLowerCase(), username.toLowerCase(), ipAddress, locationID);
            clientMetadataMap.put(clientKey, clientData);
        } else {
            ClientMetadata clientData = clientMetadataMap.get(clientKey);
            clientData.workstation = workstation.toLowerCase();
            clientData.username = username.toLowerCase();
            clientData.ipAddress = ipAddress;
            clientData.locationID = locationID;
            // A repeat registration clears the account ID but keeps the card number as it was.
            clientData.accountID = "";
        }

    }


    // Drops registrations where only one of workstation and IP address matches
    private synchronized void removePreviousRegistrations(String workstation, String ipAddress) {
        List<UUID> removeKeyList = new ArrayList<>();

        for (ClientMetadata clientData : clientMetadataMap.values()) {

            if ( (clientData.workstation.equalsIgnoreCase(workstation) && clientData.ipAddress.equals(ipAddress) == false) ||
                 (clientData.ipAddress.equals(ipAddress) && clientData.workstation.equalsIgnoreCase(workstation) == false) ) {
                removeKeyList.add(clientData.clientKey);
            }

        }

        
        for (UUID removeKey : removeKeyList) {
            clientMetadataMap.remove(removeKey);
        }
    }

    public synchronized boolean isClientRegistered(UUID clientKey) {
        return clientMetadataMap.containsKey(clientKey);
    }


    public synchronized void unregisterClient(UUID clientKey) {
        clientMetadataMap.remove(clientKey);
    }


    public synchronized int getRegisteredClientCount() {
        return clientMetadataMap.size();
    }


    public synchronized Set<String> getAllRegisteredClients() {
        Set<String> clientSet = new HashSet<>();

        for (ClientMetadata clientData : clientMetadataMap.values()) {
            // Each client becomes one workstation||username||ipAddress||locationID string; clients
            // with identical values collapse into one set entry, so the set can be smaller than
            // getRegisteredClientCount.
            clientSet.add( clientData.workstation + "||" + clientData.username + "||" + clientData.ipAddress + "||" + clientData.locationID );
        }

        return Collections.unmodifiableSet(clientSet);
    }


    public synchronized String getUsernameForClientKey(UUID clientKey) {
            ClientMetadata clientData = clientMetadataMap.get(clientKey);
            if (clientData != null) {
                return clientData.username;
            } else {
                return "";
            }
        }

        
    /**
     * An unknown key gives an empty string, the same value a registered client holds before
     * setAccountIdForClientKey is called, so the result alone cannot tell the two apart.
     */
    public synchronized String getAccountIdForClientKey(UUID clientKey) {
        ClientMetadata clientData = clientMetadataMap.get(clientKey);
        if (clientData != null) {
            return clientData.accountID;
        } else {
            return "";
        }
    }

    public synchronized String getCardNumberForClientKey(UUID clientKey) {
        ClientMetadata clientData = clientMetadataMap.get(clientKey);
        if (clientData != null) {
            return clientData.cardNumber;
        } else {
            return "";
        }
    }

        
    /**
     * Does nothing for an unknown key; the debug line is written only when the new ID is
     * non-empty.
     */
    public synchronized void setAccountIdForClientKey(UUID clientKey, String accountID) {
        ClientMetadata clientData = clientMetadataMap.get(clientKey);
        if (clientData != null) {
            clientData.accountID = accountID;

            if (log.isDebugEnabled() && StrUtil.isEmpty(accountID) == false) {
                log.debug("Setting ValviZo account ID for " + clientData.username + " @ " + clientData.workstation + " to " + accountID);
            }
        }
    }
    
    public synchronized void setCardNumberForClientKey(UUID clientKey, String cardNumber) {
        ClientMetadata clientData = clientMetadataMap.get(clientKey);
        if (clientData != null) {
            clientData.cardNumber = cardNumber;

            // The card number itself is never logged, and values starting with '<' produce no log
            // line.
            if (log.isDebugEnabled() && StrUtil.isEmpty(cardNumber) == false && cardNumber.startsWith("<") == false) {
                log.debug("Setting ValviZo card number for " + clientData.username + " @ " + clientData.workstation);
            }
        }
    }


    public synchronized String getWorkstationForClientKey(UUID clientKey) {
        ClientMetadata clientData = clientMetadataMap.get(clientKey);
        if (clientData != null) {
            return clientData.workstation;
        } else {
            return "";
        }
    }

    /**
     * Lowercases the input, hashes its UTF-8 bytes with MD5 and passes that digest to
     * UUID.nameUUIDFromBytes, which hashes it again into a version 3 UUID, so inputs that differ
     * only in case give the same key. Any exception, including one from a null input, is logged
     * and yields null, which registerClient ignores.
     */
    public static UUID generateKey(String input) {
        try {
            input = input.toLowerCase();

            // Use a MD5 hash
            MessageDigest message = MessageDigest.getInstance("MD5");

            // Hash the UTF-8 bytes of the input
            byte[] hash = message.digest( input.getBytes("UTF-8") );

            // Make a UUID using the hashed string given
            return UUID.nameUUIDFromBytes(hash);

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return null;
        }
    }


}
