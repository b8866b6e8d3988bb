/*
 * Tracks one signalable event per credit card transaction key, so a deposit can be waited on and
 * later signalled. createDepositWait registers the event, and signalDepositWait fires it and
 * removes it.
 */
package com.valvizo.cache;

import com.valvizo.threading.Event;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CreditCardDepositCache {

	public final ConcurrentMap<Integer, Event> keyToEventMap = 
        new ConcurrentHashMap<Integer, Event>();
	
	public synchronized void createDepositWait(int tranKey) {
		
		Event signalEvent = new Event();
		this.keyToEventMap.put(tranKey, signalEvent);
	}
	
	public synchronized void signalDepositWait(int tranKey) {
		
		Event signalEvent = getDepositEvent(tranKey);
		if (signalEvent != null) {
			
			signalEvent.signal();
		} 
		
		// Runs even when no event was registered, so the key is cleared after every signal.
		removeDepositEvent(tranKey);
	}

	public synchronized void removeDepositEvent(int tranKey) {

		this.keyToEventMap.remove(tranKey);
	}
	
	public synchronized Event getDepositEvent(int tranKey) {
		
		return this.keyToEventMap.get(tranKey);
	}
}
