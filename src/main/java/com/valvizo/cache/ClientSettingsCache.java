/*
 * Caches client settings by lowercased account ID and client brandings by key, and keeps one
 * default profile derived from the settings map. Every settings change recomputes that default,
 * and location lookups fall back to it. Branding for a location is found through that settings
 * record's branding key. Every public method locks the same object.
 */
package com.valvizo.cache;

import com.valvizo.value.ClientBranding;
import com.valvizo.value.ClientSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ClientSettingsCache {

	private final ConcurrentMap<String, ClientSettings> locationIdToClientSettingsMap = 
			new ConcurrentHashMap<String, ClientSettings>();
	private final ConcurrentMap<Integer, ClientBranding> clientBrandingKeyToClientBrandingMap =
			new ConcurrentHashMap<Integer, ClientBranding>();
	private ClientSettings defaultSettings = null;

	protected ClientSettingsCache() {
	}

	public synchronized ClientSettings getDefaultClientSettings() {
		
		return this.defaultSettings;
	}
	
	/**
	 * Lowercases the argument to match the stored keys, so LAB1 finds the entry stored under lab1.
	 * A null ID or a miss returns the default, which may itself be null.
	 */
	public synchronized ClientSettings getClientSettingsForLocationId(String locationId) {
		
		ClientSettings settings = null;
		if (locationId != null) {
			settings = this.locationIdToClientSettingsMap.get(locationId.toLowerCase());
		}
		if (null == settings) {
			settings = defaultSettings;
		}
		
		return settings;
	}
	
	/**
	 * Tests the IP against every entry's subnets without stopping, so when several match, the last
	 * one in the map's iteration order wins. Unlike the location lookup, it returns null rather
	 * than the default when nothing matches.
	 */
	public synchronized ClientSettings getClientSettingsForIP(String IP) {
		
		ClientSettings settings = null;
		if (IP != null) {
			for (ClientSettings clientSettings : this.locationIdToClientSettingsMap.values()) {
				if (clientSettings.getSubnets().isIPInSubnet(IP)) {
					settings = clientSettings;
				}
			}
		}
		
		return settings;
	}

	public synchronized ClientBranding getClientBrandingForLocationId(String locationId) {
		
		ClientBranding branding = null;
		ClientSettings settings = getClientSettingsForLocationId(locationId);
		if (settings != null) {
			branding = this.clientBrandingKeyToClientBrandingMap.get(settings.getClientBrandingKey());
		}
		
		return branding;
	}

	public synchronized ClientBranding getClientBrandingForKey(int clientBrandingKey) {
		
		return this.clientBrandingKeyToClientBrandingMap.get(clientBrandingKey);
	}

	/**
	 * Entries with the same key are first removed under their current account ID. This way a
	 * settings record whose account ID changed does not leave its old entry behind.
	 */
	public synchronized void updateClientSettingsCache(ClientSettings clientSettings) {
		
		// FIRST REMOVE ALL SETTINGS WITH THE GIVEN KEY (SHOULD ONLY BE ONE)
		List<ClientSettings> clientSettingsToRemove = new ArrayList<ClientSettings>();  
		for (ClientSettings clientSettingsToCheck : this.locationIdToClientSettingsMap.values()) {
			if (clientSettingsToCheck.getKey() == clientSettings.getKey()) {
				clientSettingsToRemove.add(clientSettingsToCheck);
			}
		}
		for (ClientSettings removeSettings : clientSettingsToRemove) {
			this.locationIdToClientSettingsMap.remove(removeSettings.getAccountID().toLowerCase());
		}
		
		// THEN ADD THE SETTINGS
		this.locationIdToClientSettingsMap.put(clientSettings.getAccountID().toLowerCase(), clientSettings);
		
		// NOW RESET THE DEFAULT
		updateDefaultClientSettings();
	}
	
	public synchronized void updateClientBrandingCache(ClientBranding clientBranding) {
		
		this.clientBrandingKeyToClientBrandingMap.put(clientBranding.getKey(), clientBranding);
	}
	
	/**
	 * Adds to the existing contents without clearing them, so entries absent from the lists stay
	 * cached.
	 */
	public synchronized void buildCache(List<ClientSettings> clientSettingsList, List<ClientBranding> clientBrandingsList) {

		for (ClientSettings clientSettings : clientSettingsList) {
			
			updateClientSettingsCache(clientSettings);
		}
		
		for (ClientBranding branding : clientBrandingsList) {
			
			updateClientBrandingCache(branding);
		}
	}

	public synchronized void removeClientSettings(ClientSettings clientSetting) {
		
		this.locationIdToClientSettingsMap.remove(clientSetting.getAccountID().toLowerCase());
		updateDefaultClientSettings();
	}
	
	public synchronized void removeClientBranding(ClientBranding clientBranding) {
		
		this.clientBrandingKeyToClientBrandingMap.remove(clientBranding.getKey());
	}
	
	/**
	 * Called only from synchronized methods, which hold the lock it relies on. When several
	 * profiles are flagged default, the first one in iteration order is chosen.
	 */
	private void updateDefaultClientSettings() {
		
		// RESET THE DEFAULT CLIENT SETTINGS AND FIND THE NEW DEFAULT (IF ANY)
		this.defaultSettings = null;
		for (ClientSettings clientSettings : this.locationIdToClientSettingsMap.values()) {
			if (clientSettings.isDefaultProfile()) {
				this.defaultSettings = clientSettings;
				break;
			}
		}
	}
	
	public synchronized boolean isValidLocationID(String locationID) {
		
		return locationID != null 
			   && this.locationIdToClientSettingsMap.containsKey(locationID.toLowerCase());
	}
	
	public synchronized boolean hasDefaultClientSettings() {
		
		return this.defaultSettings != null;
	}
	
	public synchronized boolean hasClientSettings() {
		
		return this.locationIdToClientSettingsMap.size() != 0;
	}
}
