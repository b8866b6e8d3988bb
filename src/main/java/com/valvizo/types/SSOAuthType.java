/*
 * Lists the single sign-on modes as serializable shared instances keyed by int. The private
 * constructor adds each one to a static map so findByKey can resolve a stored key, returning null
 * when nothing matches. The key constants are public, so other code can compare against the raw
 * numbers, and equality and hashing use only the key.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SSOAuthType implements Serializable {
	private static final long serialVersionUID = 1187094114745931471L;
	
	private static final Map<Integer, SSOAuthType> keyToTypeMap = new HashMap<Integer, SSOAuthType>();
	
	public static final int SSO_NONE_KEY = 0;
	public static final int SSO_NTLM_KEY = 1;
	public static final int SSO_CAS_KEY = 2;

	/**
	 * Key 0 is the mode with no single sign-on, and it is exposed as Default.
	 */
	public static SSOAuthType Default = new SSOAuthType(SSO_NONE_KEY,"NONE");
	public static SSOAuthType NTLM = new SSOAuthType(SSO_NTLM_KEY,"NTLM Authorization");
	public static SSOAuthType CAS = new SSOAuthType(SSO_CAS_KEY,"Central Authentication Service (CAS)");
	
	private String description;
	private int key;
	
	private SSOAuthType(int key, String description){
		this.description = description;
		this.key = key;
		keyToTypeMap.put(key,this);
	}
	
	public boolean equals(Object obj){
		if (this == obj){
			return true;
		}
		if (obj instanceof SSOAuthType){
			return (obj.hashCode() == this.hashCode());
		}else{
			return false;
		}
	}
	
	public int hashCode() {
		return this.key;
	}
	
	/**
	 * The order comes from HashMap iteration, not key order.
	 */
	public static List<SSOAuthType> getAll() {
		return Collections.unmodifiableList(new ArrayList<SSOAuthType>(keyToTypeMap.values()));
	}
	
	public static SSOAuthType findByKey(int key){
		return findByKey(new Integer(key));
	}

	public static SSOAuthType findByKey(Integer key) {
		return keyToTypeMap.get(key);
	}

	public String getDescription() {
		return description;
	}

	public int getKey() {
		return key;
	}
}
