package com.valvizo.cache;

import com.valvizo.extended.Price;
import com.valvizo.types.SystemStatType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This is a memory cache that is being used to collect our system statics
 *
 * This counts any stat type we want to save as a count
 * and also saves amounts as money.
 *
 * These maps store the stats keyed by their stat type.
 */
public class SystemStatsCollector {

    // - This cache always gets initalized to be empty
    // - After that, stats are added as they are collected
    ConcurrentMap<SystemStatType,Integer> countStats = new ConcurrentHashMap<>();
    ConcurrentMap<SystemStatType,Price> moneyStats = new ConcurrentHashMap<>();
    
    /**
     * Add to the counter increment and if need be initialize the key ahead of time
     */
    public void addCount(SystemStatType statType, int count) {
        // merge stores the first count as given and adds later ones to the stored value
        // atomically, so concurrent adds to one type are all kept.
        countStats.merge(statType, count, Integer::sum);
    }
    
    /**
     * Retrieve the count for a stat type, or -1 if there is none
     */
    public int getCount(SystemStatType type) {
        Integer count = countStats.get(type);
        if (count == null) {
            // -1 rather than 0 lets callers tell an absent stat from a zero count.
            return -1;
        } else {
            return count.intValue();
        }
    }


    // Same as the above but for money
    public void addMoney(SystemStatType statType, Price amount) {
        // The sum is stored as a new entry; like addCount it is merged atomically so concurrent
        // updates are kept.
        moneyStats.merge(statType, amount, (oldAmount, newAmount) -> oldAmount.add(newAmount));
    }
    
    public Price getMoney(SystemStatType type) {
        // Null means no money has been added for this type.
        return moneyStats.get(type);
    }

    public void clearCollectors() {
        countStats.clear();
        moneyStats.clear();
    }
    
    // @return a copy of the count stats
    public Map<SystemStatType,Integer> getAllCountStats() {
        // A copy, so the caller can change it without affecting the collector, and later adds
        // don't show up in it.
        return new HashMap<>(countStats);
    }

    // @return a copy of the money stats
    public Map<SystemStatType,Price> getAllMoneyStats() {
        return new HashMap<>(moneyStats);
    }

}
