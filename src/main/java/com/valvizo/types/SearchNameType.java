/*
 * Classifies the kind of name a search entry holds and ties each kind to the action command string
 * it fires. The command and button label texts are kept as public constants. Each instance
 * registers in a static map under its int key as it is built, and findByKey maps a key back to its
 * type, falling back to Unknown. Several kinds share a command, so the command alone does not
 * identify the kind. Equality and hashing rest on the key.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchNameType implements Serializable {
	
	private static final long serialVersionUID = -5892696226061737336L;

	private static final Map<Integer, SearchNameType> keyToTypeMap = new HashMap<Integer, SearchNameType>();
	
	public static final String REFRESH_DATA_COMMAND = "RefreshJobData";
	public static final String NAME_SELECTED_COMMAND = "NameSelected";
	public static final String RELEASE_CODE_COMMAND = "MobileReleaseCode";
	public static final String AIRPRINT_COMMAND = "SelectedAirPrint";
	public static final String GUEST_USER_COMMAND = "GuestUserSelected";
	public static final String LINK_MOBILE_USER_COMMAND = "LinkMobileUser";
	public static final String AIRPRINT_SERVICE_BUTTON_NAME = "AirPrint\u2122 Capture";
	public static final String MOBILE_SERVICE_BUTTON_NAME = "ValviZo Cloud";
	public static final String LINK_MOBILE_USER_BUTTON_NAME = "Link Mobile";
	
	public static final int UNKNOWN_NAME_TYPE_KEY = 0;
	public static final int MACHINE_NAME_TYPE_KEY = 1;
	public static final int USER_NAME_TYPE_KEY = 2;
	public static final int MOBILE_USER_TYPE_KEY = 3;
	public static final int MOBILE_SERVICE_TYPE_KEY = 4;
	public static final int AIRPRINT_SERVICE_TYPE_KEY = 5;
	public static final int GUEST_TYPE_KEY = 6;
	
	/**
	 * Unknown is what findByKey returns for any unmatched key, and it is what the no-argument
	 * constructor copies.
	 */
	public static final SearchNameType Unknown = new SearchNameType(UNKNOWN_NAME_TYPE_KEY, "Unknown type of name", REFRESH_DATA_COMMAND);
	/**
	 * MachineName and UserName fire the same command, and so do MobileUser and MobileService.
	 */
	public static final SearchNameType MachineName = new SearchNameType(MACHINE_NAME_TYPE_KEY, "Machine name type", NAME_SELECTED_COMMAND);
	public static final SearchNameType UserName = new SearchNameType(USER_NAME_TYPE_KEY, "User name type", NAME_SELECTED_COMMAND);
	public static final SearchNameType MobileUser = new SearchNameType(MOBILE_USER_TYPE_KEY, "Mobile user type", RELEASE_CODE_COMMAND);
	public static final SearchNameType MobileService = new SearchNameType(MOBILE_SERVICE_TYPE_KEY, "Mobile service type", RELEASE_CODE_COMMAND);
	public static final SearchNameType AirPrint = new SearchNameType(AIRPRINT_SERVICE_TYPE_KEY, "AirPrint Service type", AIRPRINT_COMMAND);
	public static final SearchNameType GuestUser = new SearchNameType(GUEST_TYPE_KEY, "Guest User type", GUEST_USER_COMMAND);
	
	
	private final int key;
	private final String description;
	private final String actionCommand;
	
	/**
	 * Copies Unknown's key, description and command, but does not put the new instance in the map.
	 */
	private SearchNameType(){
		key = Unknown.key;
		description = Unknown.description;
		actionCommand = Unknown.actionCommand;
	}
	
	private SearchNameType(int key, String description, String actionCommand){
		this.key = key;
		this.description = description;
		this.actionCommand = actionCommand;
		keyToTypeMap.put(key,this);
	}
	
	public static List<SearchNameType> getAll() {
		return Collections.unmodifiableList(new ArrayList<SearchNameType>(keyToTypeMap.values()));
	}
	
	public static SearchNameType findByKey(int key){
		return findByKey(new Integer(key));
	}

	/**
	 * A null key or an unregistered one, such as 9, gives Unknown, so this method does not return
	 * null.
	 */
	public static SearchNameType findByKey(Integer key) {
		SearchNameType foundType = keyToTypeMap.get(key);
		if (foundType == null){
			foundType = Unknown;
		}
		return foundType;
	}

	public int getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns one of the command constants above, for example RefreshJobData for Unknown.
	 */
	public String getActionCommand() {
		return actionCommand;
	}

	@Override
	public int hashCode() {		
		return key;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj instanceof SearchNameType){
			return (obj.hashCode() == hashCode());
		}else{
			return false;
		}
	}
}
