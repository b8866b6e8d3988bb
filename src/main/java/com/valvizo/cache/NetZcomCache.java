/*
 * Keeps connected devices of one kind keyed by MAC address, or by IP address when the MAC is
 * empty. Lookups and removals must use the same key the device was stored under. Snapshots of all
 * devices are handed out read-only.
 */
package com.valvizo.cache;

import com.valvizo.connector.device.netzcom.NetZcomDevice;
import com.valvizo.util.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class NetZcomCache {
    private final Map<String, NetZcomDevice> connectedDevices = new Hashtable<String, NetZcomDevice>();

    protected NetZcomCache() {
        // nothing to do here
    }

    public synchronized void addDevice(NetZcomDevice device) {
        // A device with a MAC is stored only under the MAC, so a lookup by its IP address finds
        // nothing.
        if (StrUtil.isEmpty(device.getConfiguration().getMacAddress())) {
            connectedDevices.put(device.getConfiguration().getIP(), device);
        } else {
            connectedDevices.put(device.getConfiguration().getMacAddress(), device);
        }
    }

    public synchronized NetZcomDevice getDevice(String ipAddress) {
        return connectedDevices.get(ipAddress);
    }

    /**
     * Unlike a plain replace, this stores the device even if it was not present before.
     */
    public synchronized void updateDevice(NetZcomDevice device) {
        String identifier = device.getConfiguration().getMacAddress();

        if (StrUtil.isEmpty(identifier)) {
            identifier = device.getConfiguration().getIP();
        }

        // A device with neither MAC nor IP is not stored.
        if (!StrUtil.isEmpty(identifier)) {
            connectedDevices.put(identifier, device);
        }
    }

    public synchronized void removeDevice(String key) {
        connectedDevices.remove(key);
    }

    public synchronized List<NetZcomDevice> getConnectedStations() {
        // Copied under the lock; the returned list does not change with the cache.
        return Collections.unmodifiableList(new ArrayList<NetZcomDevice>(connectedDevices.values()));
    }

    public synchronized void clearCache() {
        connectedDevices.clear();
    }
}
