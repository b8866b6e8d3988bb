/*
 * Defines the wallpaper layout choices, each a string key with a description, registered in a
 * static map by their constructors. find resolves a key and falls back to Center, so it never
 * returns null. asList returns the map's values, and equality compares the hash values of the
 * keys.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperOption implements Serializable {
	private static final long serialVersionUID = -3922376495528788532L;

	/**
	 * Declared before the constants because their constructors put into it.
	 */
	private static final Map<String, WallpaperOption> keyToTypeMap = new HashMap<String, WallpaperOption>();

	private String key;
	private String desc;

	public static final WallpaperOption Center  = new WallpaperOption("Center", "Center");
	public static final WallpaperOption Stretch = new WallpaperOption("Stretch", "Stretch");
	public static final WallpaperOption Tile    = new WallpaperOption("Tile", "Tile");
	public static final WallpaperOption Scale   = new WallpaperOption("Scale", "Scale");
	
	/**
	 * Declared after Center so that it holds that instance and not null.
	 */
	private static final WallpaperOption defaultOption = Center; 

	private WallpaperOption(String key, String name) {
		this.key = key;
		this.desc = name;
		keyToTypeMap.put(key, this);
	}

	public String getKey() {
		return key;
	}

	public String getDesc() {
		return desc;
	}	
	
	@Override
	public boolean equals(Object that)
	{
		if (this == that)
		{
			return true;
		}
		if (that instanceof WallpaperOption)
		{
			// Compares the hash values of the two keys after casting.
			return key.hashCode() == (((WallpaperOption) that).key).hashCode();
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return key.hashCode();
	}

	public static final List<WallpaperOption> asList() {
		// The order follows HashMap iteration, not declaration.
		return Collections.unmodifiableList(new ArrayList<WallpaperOption>(keyToTypeMap.values()));
	}

	/**
	 * A missing or null key, such as "Fill", returns Center.
	 */
	public static final WallpaperOption find(String key) {
		WallpaperOption wallpaperOption = keyToTypeMap.get(key);
		if (wallpaperOption == null) {
			wallpaperOption = WallpaperOption.defaultOption;
		}
		return wallpaperOption;
	}	
}
