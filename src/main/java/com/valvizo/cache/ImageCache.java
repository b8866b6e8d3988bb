/*
 * Caches images by key and treats each one as valid only within a lifetime counted from its
 * creation date, dropping stale entries when they are checked.
 */
package com.valvizo.cache;

import com.valvizo.imagecache.CachedImage;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ImageCache {

	private final ConcurrentMap<String, CachedImage> imageURLToCachedImage = 
			new ConcurrentHashMap<String, CachedImage>();
	/**
	 * Lifetime in seconds; zero or less means cached images never expire.
	 */
	private int cacheImageLifetime = 300;

	public synchronized int getCacheImageLifetime() {
		
		return this.cacheImageLifetime;
	}

	public synchronized void setCacheImageLifetime(int cacheImageLifetime) {
		
		this.cacheImageLifetime = cacheImageLifetime;
	}

	public synchronized void clearCache() {

		this.imageURLToCachedImage.clear();
	}

	public synchronized CachedImage getCachedImage(String cachedImageKey) {

		return this.imageURLToCachedImage.get(cachedImageKey);
	}

	public synchronized void storeCachedImage(String cachedImageKey, CachedImage cachedImage) {

		this.imageURLToCachedImage.put(cachedImageKey, cachedImage);
	}

	public synchronized void removeCachedImage(String cachedImageKey) {
		
		this.imageURLToCachedImage.remove(cachedImageKey);
	}

	public synchronized boolean isCachedImageValid(String cachedImageKey) {
		
		CachedImage cachedImage = getCachedImage(cachedImageKey);
		if (cachedImage != null) {
			if (this.cacheImageLifetime > 0) {
				Calendar oldestTime = new GregorianCalendar();
				// The oldest allowed creation time is now minus the lifetime. With 300 seconds, an
				// image created 301 seconds ago falls before it, so it is removed from the cache
				// and reported invalid; one created 299 seconds ago stays valid.
				oldestTime.add(Calendar.SECOND, (-1 * this.cacheImageLifetime));
				Calendar createdTime = cachedImage.getDate();
				if (createdTime.after(oldestTime)) {
					return true;
				} 
				// IMAGE IS OLDER THAT THE ALLOWED TIME, REMOVE IF FROM CACHE AND RETURN NOT VALID
				removeCachedImage(cachedImageKey);
				return false;
			} 
			// IMAGE NEVER EXPIRES IN THIS CASE
			return true;
		} 
		// A missing key is invalid whatever the lifetime.
		return false; // IMAGE MUST BE IN CACHE TO BE VALID
	}
}
