package com.valvizo.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This class keeps track of cached key blocks for datastore objects by key name.
 */
public class KeyCounterCache {
	
	// ====================
	// CONSTANTS
	// ====================
	
	public static final int KEY_CACHE_SIZE = 25;
	
	// ====================
	// FIELDS
	// ====================
	
	/**
	 * Maps key names to cached key blocks.
	 */
	private final ConcurrentMap<String, CachedKeyBlock> keyCache = 
        new ConcurrentHashMap<String, CachedKeyBlock>();

    // ==========================
    // PUBLIC INTERFACE METHODS
    // ==========================
  
    public synchronized CachedKeyBlock getOrCreateKeyBlock(String keyName) {
    	
    	// Get-then-put under the lock ensures that each key name gets exactly one block. Every
    	// caller then shares and synchronizes on that same instance.
    	CachedKeyBlock keyBlock = this.keyCache.get(keyName);
    	if (null == keyBlock) {
    		keyBlock = new CachedKeyBlock();
    		this.keyCache.put(keyName, keyBlock);
    	}
    	return keyBlock;
    }
}
