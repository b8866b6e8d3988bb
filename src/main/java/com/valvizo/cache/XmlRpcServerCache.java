/*
 * Tracks which client IPs are registered for one XML-RPC type, with their names and last activity
 * times, and grants access to a registered IP or to any caller of a public method. Registering an
 * IP also stamps its activity, and registerActivity refreshes that stamp. isRegistered,
 * getRegisteredClients and getNumberOfRegisteredClients first drop registrations whose last
 * activity is older than the timeout for the type. hasAccess and getClientName read the maps as
 * they stand, so an expired IP still counts there until one of those three runs.
 */
package com.valvizo.cache;

import com.valvizo.types.XmlRpcType;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class XmlRpcServerCache {
	/**
	 * Seconds without activity after which a registration expires: the first for AgentToGTX, the
	 * next for StationToGTX.
	 */
	private static final int AGENT_INACTIVITY_TIMEOUT = 300;
	private static final int STATION_INACTIVITY_TIMEOUT = 300;
	private Map<String,String> registeredIPs;
	private Map<String, Calendar> lastActivity;
	private Set<String> publicMethods;
	private final XmlRpcType xmlRpcType;
		
	public XmlRpcServerCache(XmlRpcType xmlRpcType)
	{
		this.registeredIPs = new ConcurrentHashMap<String,String>();
		this.lastActivity = new ConcurrentHashMap<String, Calendar>();
		this.publicMethods = new HashSet<String>();
		this.xmlRpcType = xmlRpcType;
	}
		
	public synchronized void addPublicMethod(String methodName)
	{
		this.publicMethods.add(methodName);
	}
	
	public synchronized boolean hasAccess(String ip, String methodName)
	{
		return this.registeredIPs.containsKey(ip) || this.publicMethods.contains(methodName);
	}
	
	public synchronized void registerIP(String ip, String name)
	{
		this.registeredIPs.put(ip, name);
		registerActivity(ip);
	}
	
	public synchronized void unregisterIP(String ip)
	{
		this.registeredIPs.remove(ip);
		this.lastActivity.remove(ip);
	}
	
	public synchronized void unregisterIPs(Set<String> ips)
	{
		for(String ip : ips)
			unregisterIP(ip);
	}
		
	public synchronized String getClientName(String ip)
	{
		return this.registeredIPs.get(ip);
	}
	
	public synchronized boolean isRegistered(String ip)
	{
		updateRegistration();
		return this.registeredIPs.containsKey(ip);
	}
	
	private void updateRegistration() {
		// Only AgentToGTX and StationToGTX registrations expire; for any other type nothing is
		// ever removed here.
		if(this.xmlRpcType.equals(XmlRpcType.AgentToGTX))
			checkRegistrations(this.registeredIPs.keySet(), AGENT_INACTIVITY_TIMEOUT);
		else if(this.xmlRpcType.equals(XmlRpcType.StationToGTX))
			checkRegistrations(this.registeredIPs.keySet(), STATION_INACTIVITY_TIMEOUT);
	}

	private void checkRegistrations(Set<String> keySet, int timeout) {
		Set<String> ipsToUnregister = new HashSet<String>();
		Calendar lastValidActivityDate = new GregorianCalendar();
		
		// The cutoff is now minus the timeout. With 300, activity exactly 300 seconds ago is not
		// after the cutoff, so it counts as expired.
		lastValidActivityDate.add(Calendar.SECOND, -1 * timeout);
		for(String ip : keySet)
		{
			// An IP with no activity entry yields null and is treated as expired.
			Calendar lastActivityTime = this.lastActivity.get(ip);
			
			if(!isActivityWithinTimeout(lastActivityTime, lastValidActivityDate))
				ipsToUnregister.add(ip);
		}
		
		// Expired IPs are collected first and removed only after the loop over the key set has
		// finished.
		unregisterIPs(ipsToUnregister);
	}

	private boolean isActivityWithinTimeout(Calendar lastActivity,
			Calendar lastValidActivityDate) {
		if(lastActivity != null && lastActivity.after(lastValidActivityDate))
			return true;
		else
			return false;
	}

	public synchronized void registerActivity(String ip)
	{
		this.lastActivity.put(ip,new GregorianCalendar());
	}
			
	public synchronized Map<String,String> getRegisteredClients()
	{
		updateRegistration();
		// This is a read-only view of the live map, so later registrations and removals show
		// through it.
		return Collections.unmodifiableMap(this.registeredIPs);
	}
	
	public synchronized int getNumberOfRegisteredClients()
	{
		updateRegistration();
		return this.registeredIPs.size();
	}
}
