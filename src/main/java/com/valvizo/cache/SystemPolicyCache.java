package com.valvizo.cache;

import com.valvizo.value.SystemPolicy;

/**
 * This is a memory cache that holds the current system policy.
 *
 */
public class SystemPolicyCache {

    // - This cache always gets initalized to be null
    private SystemPolicy systemPolicy = null;

    
    protected SystemPolicyCache() {
        // left blank
    }


    /**
     * Retrieve the SystemPolicy for this cache
     */
    public synchronized SystemPolicy getSystemPolicy() {
        // Null until setSystemPolicy is first called.
        return this.systemPolicy;
    }


    /**
     * Store the SystemPolicy for this cache
     */
    public synchronized void setSystemPolicy(SystemPolicy systemPolicy) {
        // Passing null clears the policy.
        this.systemPolicy = systemPolicy;
    }

}
