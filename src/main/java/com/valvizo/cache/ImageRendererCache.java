/*
 * Stores image renderers by string key and lets callers fetch an existing renderer or register a
 * new one.
 */
package com.valvizo.cache;

import com.valvizo.servlet.ImageRenderer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ImageRendererCache {
	
	private final ConcurrentMap<String, ImageRenderer> imageRendererCache =
			new ConcurrentHashMap<String, ImageRenderer>();
	
	public synchronized ImageRenderer getImageRender(String key) {
		
		return this.imageRendererCache.get(key);
	}
	
	public synchronized void storeImageRenderer(String key, ImageRenderer imageRenderer) {
		
		this.imageRendererCache.put(key, imageRenderer);
	}
	
	/**
	 * The check and the store happen under one lock, so concurrent callers with the same key all
	 * get the first renderer stored, and later arguments are discarded.
	 */
	public synchronized ImageRenderer getOrUpdateImageRenderer(String key, ImageRenderer imageRenderer) {
		
		ImageRenderer cachedRenderer = getImageRender(key);
		if (cachedRenderer == null) {
			storeImageRenderer(key, imageRenderer);
			cachedRenderer = imageRenderer;
		}
		return cachedRenderer;
	}
}
