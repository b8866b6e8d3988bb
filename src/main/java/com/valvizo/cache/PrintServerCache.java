package com.valvizo.cache;

import com.valvizo.value.PrintServer;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This is a memory cache of print server objects, keyed by print server key.
 * It does not keep track of the state of the print server or other information.
 *
 */

public class PrintServerCache {

    // - This cache always gets initalized to be empty
    // - After that, print server objects are added through buildCache or updatePrintServer
    private final ConcurrentMap<Integer,PrintServer> printServers = new ConcurrentHashMap<>();


    public synchronized String getPrintServerName(int printServerKey) {
        // An unknown key gives null rather than an exception, and callers must check for it.
        PrintServer printServer = printServers.get(printServerKey);
        if (printServer != null) {
            return printServer.getPrintServerName();
        } else {
            return null;
        }
    }


    public synchronized void updatePrintServer(PrintServer printServer) {
        // Put replaces any earlier entry with the same key, so the latest object wins.
        printServers.put(printServer.getKey(), printServer);
    }


    public synchronized void removePrintServer(PrintServer printServer) {
        printServers.remove(printServer.getKey());
    }


    public synchronized void buildCache(List<PrintServer> printServerList) {
        // Clearing first makes the cache match the given list exactly; a null list leaves the
        // cache empty.
        printServers.clear();
        if (printServerList != null) {
            for (PrintServer printServer : printServerList) {
                updatePrintServer(printServer);
            }
        }
    }

}
