package com.valvizo.cache;

import com.valvizo.connector.device.obvaren.ObvarenDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This class keeps track of obvaren devices by IP.
 */
public class ObvarenCache {
	
	// ======
	// FIELDS
	// ====== 
	
	/**
	 * Connected Obvaren devices, keyed by IP address.
	 */
    private final ConcurrentMap<String, ObvarenDevice> connectedDevices = 
        new ConcurrentHashMap<String, ObvarenDevice>();

	// ============
	// CONSTRUCTORS
	// ============
    
    /**
     * The cache is instantiated by the CacheManager.
     */
    protected ObvarenCache() {
    }

    // =======================================
    // SYNCHRONIZED METHODS FOR ACCESSING CACHE 
    // =======================================
    
    /**
     * Adds a Obvaren device to the cache.
     * @param device The devices.
     */
    public synchronized void addDevice(ObvarenDevice device) {
    	
    	// Keyed by the configured IP, so two devices sharing an IP replace each other. A null IP
    	// throws, because ConcurrentHashMap rejects null keys.
    	this.connectedDevices.put(device.getConfiguration().getIP(), device);
    }
    
    /**
     * Returns a Obvaren device from the cache.
     * @param IP The IP address of the station.
     * @return The Obvaren device if it is in the cache, or null if not.
     */
    public synchronized ObvarenDevice getDevice(String IP) {
    	
    	return this.connectedDevices.get(IP);
    }
    
    /**
     * Updates a Obvaren device in the cache. If the device does not
     * exist in the cache it is not added.
     * @param device The device to update.
     */
    public synchronized void updateDevice(ObvarenDevice device) {
    	
    	// The check and the put run under one lock, so a concurrent removal is not undone by
    	// re-adding the device.
    	if (this.connectedDevices.containsKey(device.getConfiguration().getIP())) {
    		this.connectedDevices.put(device.getConfiguration().getIP(), device);
    	}
    }
    
    /**
     * Removes a Obvaren device from the cache.
     * @param IP The IP address of the station.
     */
    public synchronized void removeDevice(String IP) {
    	
    	// Removing an IP that is not cached does nothing.
    	this.connectedDevices.remove(IP);
    }
    
    /**
     * Returns a list of Obvaren devices that are currently connected.
     * @return The list.
     */
    public synchronized List<ObvarenDevice> getConnectedStations() {

    	// A snapshot copy taken under the lock. It is unmodifiable and does not follow later
    	// changes.
    	return Collections.unmodifiableList(new ArrayList<ObvarenDevice>(this.connectedDevices.values()));
    }
    
    /**
     * Clears all devices from the cache.
     */
    public synchronized void clearCache() {
        
    	this.connectedDevices.clear();
    }
}
