/*
 * Maps integer class keys to class names, filled in bulk from class records and kept current by
 * single updates and removals.
 */
package com.valvizo.cache;

import com.valvizo.value.ValviZoClass;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ValviZoClassNameCache {

	private ConcurrentMap<Integer, String> classKeyToClassNameMap;
	
	public ValviZoClassNameCache() {
		
		this.classKeyToClassNameMap = new ConcurrentHashMap<Integer, String>();
	}
	
	public synchronized void updateClassName(int classKey, String className) {
		
		this.classKeyToClassNameMap.put(classKey, className);
	}
	
	public synchronized void removeClassName(int classKey) {
		
		this.classKeyToClassNameMap.remove(classKey);
	}
	
	public synchronized String getClassName(int classKey) {
		
		return this.classKeyToClassNameMap.get(classKey);
	}
	
	/**
	 * Adds over existing entries without clearing them; if the list repeats a key, the later
	 * record's name wins.
	 */
	public synchronized void buildCache(List<ValviZoClass> valvizoClassList) {

		for (ValviZoClass valvizoClass: valvizoClassList) {
			updateClassName(valvizoClass.getKey(), valvizoClass.getClassName());
		}
	}
}
