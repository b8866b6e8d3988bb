package com.valvizo.cache;

import com.valvizo.connector.device.obvaren.CPadTouchscreenDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This class keeps track of CPadTouchscreenDevices by ID.
 */
public class CPadTouchscreenCache {
	
	// ======
	// FIELDS
	// ====== 
	
	/**
	 * Connected CPadTouchscreenDevices, keyed by device ID.
	 */
    private final ConcurrentMap<String, CPadTouchscreenDevice> connectedDevices = 
        new ConcurrentHashMap<String, CPadTouchscreenDevice>();

	// ============
	// CONSTRUCTORS
	// ============
    
    /**
     * The cache is instantiated by the CacheManager.
     */
    protected CPadTouchscreenCache() {
    }

    // =======================================
    // SYNCHRONIZED METHODS FOR ACCESSING CACHE 
    // =======================================
    
    /**
     * Adds a CPadTouchscreenDevice to the cache.
     * @param device The device.
     */
    public synchronized void addDevice(CPadTouchscreenDevice device) {
    	
    	// The key is read from the device's configuration, so a device whose configuration or ID
    	// is null cannot be added: ConcurrentHashMap rejects null keys. A second device with the
    	// same ID replaces the first.
    	this.connectedDevices.put(device.getConfiguration().getDeviceID(), device);
    }
    
    /**
     * Returns a CPadTouchscreenDevice from the cache.
     * @param deviceID The ID of the device.
     * @return The CPadTouchscreenDevice if it is in the cache, or null if not.
     */
    public synchronized CPadTouchscreenDevice getDevice(String deviceID) {
    	
    	// A null ID throws, because ConcurrentHashMap rejects null keys.
    	return this.connectedDevices.get(deviceID);
    }
    
    /**
     * Updates a CPadTouchscreenDevice in the cache. If the device does not
     * exist in the cache it is not added.
     * @param device The device to update.
     */
    public synchronized void updateDevice(CPadTouchscreenDevice device) {
    	
    	// The check and the put both run under this object's lock, so a concurrent removeDevice
    	// cannot slip between them and have the device put back.
    	if (this.connectedDevices.containsKey(device.getConfiguration().getDeviceID())) {
    		this.connectedDevices.put(device.getConfiguration().getDeviceID(), device);
    	}
    }
    
    /**
     * Removes a CPadTouchscreenDevice from the cache.
     * @param ip The ID of the device.
     */
    public synchronized void removeDevice(String ip) {
    	
    	// Removing an ID that is not cached does nothing.
    	this.connectedDevices.remove(ip);
    }
    
    /**
     * Returns a list of CPadTouchscreenDevices that are currently connected.
     * @return The list.
     */
    public synchronized List<CPadTouchscreenDevice> getConnectedStations() {

    	// The list is a copy taken under the lock, so later adds or removes do not change a list
    	// already returned, and callers cannot modify it.
    	return Collections.unmodifiableList(new ArrayList<CPadTouchscreenDevice>(this.connectedDevices.values()));
    }
    
    /**
     * Clears all devices from the cache.
     */
    public synchronized void clearCache() {
        
    	this.connectedDevices.clear();
    }
}
