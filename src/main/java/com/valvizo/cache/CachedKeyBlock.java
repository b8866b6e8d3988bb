/*
 * Hands out consecutive integer keys from a reserved block under one lock. A new block reports
 * exhausted (nextKey 0, endingKey -1) until reset is called.
 */
package com.valvizo.cache;

public class CachedKeyBlock {
	
	private int nextKey = 0;
	private int endingKey = -1;
	private int maxKey = -1;
	
	public synchronized void reset(int startingKey, int blockSize) {
		
		this.nextKey = startingKey;
		// The end is inclusive: reset(100, 25) gives keys 100 through 124.
		this.endingKey = startingKey + blockSize - 1;
	}
	
	public synchronized void setMaxKey(int maxKey) {
		
		this.maxKey = maxKey;
	}
	
	public synchronized int useNextKey() {
		
		int key = this.nextKey;
		this.nextKey++;
		
		return key;
	}
	
	public synchronized boolean isExhausted() {
		
		if (this.maxKey != -1) {
			
			return this.nextKey > this.endingKey || this.nextKey > this.maxKey;
		} else {
			
			return this.nextKey > this.endingKey;
		}
	}
}
