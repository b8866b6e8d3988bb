/*
 * Keeps the currently connected devices of one kind, keyed by IP address, and gives out read-only
 * snapshots of them. Adding under an IP that is already present replaces the earlier device.
 */
package com.valvizo.cache;

import com.valvizo.connector.device.netlink.NetLinkDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class NetLinkCache {

    /**
     * Key is the IP address taken from the device configuration.
     */
    private final ConcurrentMap<String, NetLinkDevice> connectedDevices = new ConcurrentHashMap<String, NetLinkDevice>();

    protected NetLinkCache() {
        // nothing to do here
    }

    public synchronized void addDevice(NetLinkDevice device) {

        connectedDevices.put(device.getConfiguration().getIP(), device);
    }

    public synchronized NetLinkDevice getDevice(String ipAddress) {
        return connectedDevices.get(ipAddress);
    }

    /**
     * Replaces only a device already known under that IP; an unknown device is ignored rather than
     * added.
     */
    public synchronized void updateDevice(NetLinkDevice device) {
        if (connectedDevices.containsKey(device.getConfiguration().getIP())) {
            connectedDevices.put(device.getConfiguration().getIP(), device);
        }
    }

    public synchronized void removeDevice(String key) {
        connectedDevices.remove(key);
    }

    public synchronized List<NetLinkDevice> getConnectedStations() {
        // A copy made under the lock, so later changes to the cache do not show up in a list
        // already returned.
        return Collections.unmodifiableList(new ArrayList<NetLinkDevice>(connectedDevices.values()));
    }

    public synchronized void clearCache() {
        connectedDevices.clear();
    }
}
