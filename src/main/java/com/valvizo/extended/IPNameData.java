/*
 * Keeps DNS entries in a list plus two maps for lookup in both directions, IP to name and name to
 * IP. add and remove update all three together. A later add with an IP or name already present
 * overwrites that map entry, while the list keeps both entries.
 */
package com.valvizo.extended;

import com.valvizo.value.DNS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPNameData implements Serializable {

	private static final long serialVersionUID = -2700500238458443039L;

	private final List<DNS> dnsList = new ArrayList<DNS>();
	private final Map<String, String> ipToNameMap = new HashMap<String, String>();
	private final Map<String, String> nameToIpMap = new HashMap<String, String>();
	
	public static IPNameData createFrom(List<DNS> dnsList) {
		IPNameData ipNameData = new IPNameData();
		for (DNS nextDNS : dnsList) {
			ipNameData.add(nextDNS);
		}
		return ipNameData;
	}
	
	public void add(DNS dns) {
		dnsList.add(dns);
		ipToNameMap.put(dns.getIp(), dns.getName());
		nameToIpMap.put(dns.getName(), dns.getIp());		
	}
	
	public void remove(DNS dns) {
		dnsList.remove(dns);
		ipToNameMap.remove(dns.getIp());
		nameToIpMap.remove(dns.getName());
	}
	
	/**
	 * Tests the mapped value, so an IP mapped to a null name reports false.
	 */
	public boolean hasIP(String ip) {
		return ipToNameMap.get(ip) != null;
	}
	
	public boolean hasName(String name) {
		return nameToIpMap.get(name) != null;
	}
	
	public boolean hasDNS(DNS dns) {
		return dnsList.contains(dns);		
	}
	
	public String getName(String ip) {
		return ipToNameMap.get(ip);
	}
	
	public String getIp(String name) {
		return nameToIpMap.get(name);
	}
	
	/**
	 * A read-only copy, detached from later adds and removes.
	 */
	public List<DNS> getDnsList() {
		return Collections.unmodifiableList(new ArrayList<DNS>(dnsList));
	}
}
