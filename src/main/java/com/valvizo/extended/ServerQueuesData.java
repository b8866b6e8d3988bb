/*
 * Groups ServerQueue objects by print server key and remembers each server's name, so callers can
 * list servers sorted by name and fetch the queues of each. addServerQueue is the only method that
 * fills both maps, and removeServer clears a server from both.
 */
package com.valvizo.extended;

import com.valvizo.value.PrintServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerQueuesData {

    private Map<Integer /*server id*/, List<ServerQueue>/* All queues on the server */> serverKeyQueueListMap = new HashMap<Integer, List<ServerQueue>>();
    private Map<Integer/*server id*/, String/*server name*/> serverKeyServerNameMap = new HashMap<Integer, String>();

    public ServerQueuesData() {
    }

    public List<ServerQueue> getServerQueues(PrintServer printServer) {
        return getServerQueues(printServer.getKey());
    }

    public List<ServerQueue> getServerQueues(int serverKey) {

        // A missing key yields a fresh empty list that is not stored; a known key yields the
        // stored list itself, so adding to it changes this object.
        List<ServerQueue> list = serverKeyQueueListMap.get(serverKey);
        if (list == null) {
            list = new ArrayList<ServerQueue>(0);
        }
        return list;
    }

    public List<ServerQueue> getServerQueues(Integer serverKey) {
        return getServerQueues(serverKey.intValue());
    }

    public void addServerQueue(ServerQueue serverQueue) {
        final Integer serverKey = serverQueue.getPrintServerKey();
        // only queues with a name are listed; the server name is recorded either way
        if (serverQueue.getQueueName() != null && serverQueue.getQueueName().length() > 0) {
            // The list may be the fresh unstored one, so it is put back below to register a
            // server's first queue.
            final List<ServerQueue> list = getServerQueues(serverKey);
            list.add(serverQueue);
            serverKeyQueueListMap.put(serverKey, list);
        }
        serverKeyServerNameMap.put(serverKey, serverQueue.getPrintServerName());
    }

    public void addServerQueues(List<ServerQueue> serverQueueList) {
        for (ServerQueue sq : serverQueueList) {
            addServerQueue(sq);
        }
    }

    public void removeServer(Integer serverKey) {
        serverKeyServerNameMap.remove(serverKey);
        serverKeyQueueListMap.remove(serverKey);
    }

    public List<Integer> getServerKeys() {
        final List<Integer> serverKeys = new ArrayList<Integer>(serverKeyServerNameMap.keySet());
        // Sorts keys by server name; a server whose name was recorded as null makes compareTo
        // throw NullPointerException. Servers added only through unnamed queues still appear here,
        // with an empty queue list.
        Collections.sort(serverKeys, new Comparator<Integer>() {
            @Override
            public int compare(Integer serverKey1, Integer serverKey2) {
                final String serverName1 = serverKeyServerNameMap.get(serverKey1);
                final String serverName2 = serverKeyServerNameMap.get(serverKey2);
                return serverName1.compareTo(serverName2);
            }
        });
        return serverKeys;
    }

    public String getServerName(int serverKey) {
        return serverKeyServerNameMap.get(serverKey);
    }

    public String getServerName(Integer serverKey) {
        return serverKeyServerNameMap.get(serverKey);
    }

}
