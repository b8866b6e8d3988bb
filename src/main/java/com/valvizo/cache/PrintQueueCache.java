/*
 * Stores print queues in an Ehcache under two keys each, one by server key and queue number and
 * one by server key and queue name, both pointing to the same object. Storing a queue marked
 * deleted removes both keys instead. Lookups by number or by name return null on a miss, and the
 * helper queries built on them treat a missing queue as not a load balancer and as having no name.
 */
package com.valvizo.cache;

import com.valvizo.extended.ServerQueue;
import com.valvizo.types.QueueType;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;

import java.util.List;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class PrintQueueCache {
    private final Ehcache repositoryCache;


    public PrintQueueCache(Ehcache cache) {
        this.repositoryCache = cache;
    }


    public PrintQueue put(PrintQueue printQueue) {
        if (printQueue == null) {
            return null;
        }

        // For server 3, queue 7 named "lab" the keys are "PrintQueue:{serverKey:3,queueNo:7}" and
        // "PrintQueue:{serverKey:3,queueName:lab}".
        String key1 = "PrintQueue:{serverKey:" + printQueue.getPrintServerKey() + ",queueNo:" + printQueue.getQueueNo() + '}';
        String key2 = "PrintQueue:{serverKey:" + printQueue.getPrintServerKey() + ",queueName:" + printQueue.getQueueName() + '}';

        // A deleted queue is removed by both keys and not re-cached; the same object is still
        // returned.
        if (printQueue.isDeleted()) {
            repositoryCache.remove(key1);
            repositoryCache.remove(key2);
        } else {
            repositoryCache.put(new Element(key1, printQueue));
            repositoryCache.put(new Element(key2, printQueue));
        }

        return printQueue;

    }

    public void invalidate(int printServerKey, int queueNo) {
        // The name key is derived from the cached queue, so if nothing is cached under the number,
        // no key is removed, not even a name entry.
        PrintQueue queue = getPrintQueue(printServerKey, queueNo);

        if (queue != null) {
            String key1 = "PrintQueue:{serverKey:" + queue.getPrintServerKey() + ",queueNo:" + queue.getQueueNo() + '}';
            String key2 = "PrintQueue:{serverKey:" + queue.getPrintServerKey() + ",queueName:" + queue.getQueueName() + '}';

            repositoryCache.remove(key1);
            repositoryCache.remove(key2);
        }
    }

    /**
     * A null list is ignored; null entries inside it are skipped by the single put.
     */
    public void put(List<PrintQueue> printQueueList) {
        if (printQueueList != null) {
            for (PrintQueue queue : printQueueList) {
                put(queue);
            }
        }
    }

    /**
     * Returns null whenever the Ehcache has no element under this key.
     */
    public PrintQueue getPrintQueue(int printServerKey, int queueNo) {
        String key1 = "PrintQueue:{serverKey:" + printServerKey + ",queueNo:" + queueNo + '}';
        Element cacheElement = repositoryCache.get(key1);
        if (cacheElement == null) {
            return null;
        }

        return (PrintQueue) cacheElement.getObjectValue();
    }

    public PrintQueue getPrintQueueByName(int printServerKey, String queueName) {
        String key2 = "PrintQueue:{serverKey:" + printServerKey + ",queueName:" + queueName + '}';
        Element cacheElement = repositoryCache.get(key2);
        if (cacheElement == null) {
            return null;
        }

        return (PrintQueue) cacheElement.getObjectValue();
    }

    public boolean isLoadBalancerQueue(int printServerKey, int queueNo) {
        PrintQueue printQueue = getPrintQueue(printServerKey, queueNo);

        if (printQueue != null) {
            // A queue that is not cached counts as not a load balancer.
            return QueueType.LoadBalancer.equals(printQueue.getQueueType());
        }

        return false;
    }

    public boolean isLoadBalancerQueue(ServerQueue serverQueue) {
        return isLoadBalancerQueue(serverQueue.getPrintServerKey(), serverQueue.getQueueNo());
    }

    public String getPrintQueueName(ServerQueue serverQueue) {
        return getPrintQueueName(serverQueue.getPrintServerKey(), serverQueue.getQueueNo());
    }

    public String getPrintQueueName(PrintJob printJob) {
        return getPrintQueueName(printJob.getPrintServerKey(), printJob.getQueueNo());
    }

    public String getPrintQueueName(int printServerKey, int queueNo) {
        PrintQueue queue = getPrintQueue(printServerKey, queueNo);

        // Null means the queue is not cached, not that it has no name.
        if (queue == null) {
            return null;
        } else {
            return queue.getQueueName();
        }
    }
}
