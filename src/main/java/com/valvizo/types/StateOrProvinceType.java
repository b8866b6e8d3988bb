/*
 * Holds a fixed roster of place names, US states with District Of Columbia, several territories,
 * armed forces regions and Canadian provinces and territories, each paired with a two-letter
 * abbreviation. Every constant's constructor registers it both in a lookup map keyed by
 * abbreviation and in a list kept in creation order, and both are filled as the class loads.
 * Callers reach an instance through the public fields, through abbreviation lookup, or through a
 * copied list of all entries. Equality and hashing depend only on the abbreviation.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateOrProvinceType implements Serializable {
	
	private static final long serialVersionUID = -1628714761298448337L;

	/**
	 * Must be initialized before the constants below, since their constructors write into it; each
	 * abbreviation is used once, so no constant's entry is overwritten by a later one.
	 */
	private static Map<String, StateOrProvinceType> keyToTypeMap = new HashMap<String, StateOrProvinceType>();
	/**
	 * Keeps every constant in creation order, Alabama first and Yukon last, which is the order
	 * getList hands back.
	 */
	private static List<StateOrProvinceType> orderedList = new ArrayList<StateOrProvinceType>();

	/**
	 * Name and abbreviation are set once in the constructor and never changed by this class.
	 */
	private String name;
	private String abbreviation;
	
	/**
	 * Private, so the only instances built through this constructor are the constants below; each
	 * registers itself in both collections as a side effect of being created.
	 */
	private StateOrProvinceType(String name, String abbreviation) {
		this.name = name;
		this.abbreviation = abbreviation;
		
		keyToTypeMap.put(abbreviation, this);
		orderedList.add(this);
	}
	
	/**
	 * The state entries, District Of Columbia among them, run alphabetically by name through
	 * Wyoming; a second alphabetical run starts at Alberta.
	 */
	public static StateOrProvinceType Alabama = 									new StateOrProvinceType("Alabama", "AL");
	public static StateOrProvinceType Alaska = 										new StateOrProvinceType("Alaska", "AK");
	public static StateOrProvinceType Arizona = 										new StateOrProvinceType("Arizona", "AZ");
	public static StateOrProvinceType Arkansas = 									new StateOrProvinceType("Arkansas", "AR");
	public static StateOrProvinceType California =									new StateOrProvinceType("California", "CA");
	
	public static StateOrProvinceType Colorado = 									new StateOrProvinceType("Colorado", "CO");
	public static StateOrProvinceType Connecticut = 								new StateOrProvinceType("Connecticut", "CT");
	public static StateOrProvinceType Delaware = 									new StateOrProvinceType("Delaware", "DE");
	public static StateOrProvinceType District_Of_Columbia = 						new StateOrProvinceType("District Of Columbia", "DC");
	public static StateOrProvinceType Florida = 									new StateOrProvinceType("Florida", "FL");
	
	public static StateOrProvinceType Georgia = 									new StateOrProvinceType("Georgia", "GA");
	public static StateOrProvinceType Hawaii = 										new StateOrProvinceType("Hawaii", "HI");
	public static StateOrProvinceType Idaho = 										new StateOrProvinceType("Idaho", "ID");
	public static StateOrProvinceType Illinois = 									new StateOrProvinceType("Illinois", "IL");
	public static StateOrProvinceType Indiana = 									new StateOrProvinceType("Indiana", "IN");
	
	public static StateOrProvinceType Iowa = 										new StateOrProvinceType("Iowa", "IA");
	public static StateOrProvinceType Kansas = 										new StateOrProvinceType("Kansas", "KS");
	public static StateOrProvinceType Kentucky = 									new StateOrProvinceType("Kentucky", "KY");
	public static StateOrProvinceType Louisiana = 									new StateOrProvinceType("Louisiana", "LA");
	public static StateOrProvinceType Maine = 										new StateOrProvinceType("Maine", "ME");

	public static StateOrProvinceType Maryland = 									new StateOrProvinceType("Maryland", "MD");
	public static StateOrProvinceType Massachusetts = 								new StateOrProvinceType("Massachusetts", "MA");
	public static StateOrProvinceType Michigan = 									new StateOrProvinceType("Michigan", "MI");
	public static StateOrProvinceType Minnesota = 									new StateOrProvinceType("Minnesota", "MN");
	public static StateOrProvinceType Mississippi = 								new StateOrProvinceType("Mississippi", "MS");
	
	public static StateOrProvinceType Missouri = 									new StateOrProvinceType("Missouri", "MO");
	public static StateOrProvinceType Montana = 									new StateOrProvinceType("Montana", "MT");
	public static StateOrProvinceType Nebraska = 									new StateOrProvinceType("Nebraska", "NE");
	public static StateOrProvinceType Nevada = 										new StateOrProvinceType("Nevada", "NV");
	public static StateOrProvinceType New_Hampshire = 								new StateOrProvinceType("New Hampshire", "NH");
	
	public static StateOrProvinceType New_Jersey = 									new StateOrProvinceType("New Jersey", "NJ");
	public static StateOrProvinceType New_Mexico = 									new StateOrProvinceType("New Mexico", "NM");
	public static StateOrProvinceType New_York = 									new StateOrProvinceType("New York", "NY");
	public static StateOrProvinceType North_Carolina = 								new StateOrProvinceType("North Carolina", "NC");
	public static StateOrProvinceType North_Dakota = 								new StateOrProvinceType("North Dakota", "ND");
	
	public static StateOrProvinceType Ohio = 										new StateOrProvinceType("Ohio", "OH");
	public static StateOrProvinceType Oklahoma = 									new StateOrProvinceType("Oklahoma", "OK");
	public static StateOrProvinceType Oregon = 										new StateOrProvinceType("Oregon", "OR");
	public static StateOrProvinceType Pennsylvania = 								new StateOrProvinceType("Pennsylvania", "PA");
	public static StateOrProvinceType Rhode_Island = 								new StateOrProvinceType("Rhode Island", "RI");
	
	public static StateOrProvinceType South_Carolina = 								new StateOrProvinceType("South Carolina", "SC");
	public static StateOrProvinceType South_Dakota = 								new StateOrProvinceType("South Dakota", "SD");
	public static StateOrProvinceType Tennessee = 									new StateOrProvinceType("Tennessee", "TN");
	public static StateOrProvinceType Texas = 										new StateOrProvinceType("Texas", "TX");
	public static StateOrProvinceType Utah = 										new StateOrProvinceType("Utah", "UT");
	
	public static StateOrProvinceType Vermont = 									new StateOrProvinceType("Vermont", "VT");
	public static StateOrProvinceType Virginia = 									new StateOrProvinceType("Virginia", "VA");
	public static StateOrProvinceType Washington = 									new StateOrProvinceType("Washington", "WA");
	public static StateOrProvinceType West_Virginia = 								new StateOrProvinceType("West Virginia", "WV");
	public static StateOrProvinceType Wisconsin = 									new StateOrProvinceType("Wisconsin", "WI");

	public static StateOrProvinceType Wyoming = 									new StateOrProvinceType("Wyoming", "WY");
	
	/**
	 * This run mixes Canadian provinces and territories with US territories and armed forces
	 * regions, so declaration order alone does not separate them by country.
	 */
	public static StateOrProvinceType Alberta = 									new StateOrProvinceType("Alberta", "AB");
	public static StateOrProvinceType American_Samoa = 								new StateOrProvinceType("American Samoa", "AS");

	public static StateOrProvinceType Armed_Forces_Americas = 						new StateOrProvinceType("Armed Forces Americas", "AA");
	public static StateOrProvinceType Armed_Forces = 								new StateOrProvinceType("Armed Forces", "AE");
	public static StateOrProvinceType Armed_Forces_Pacific = 						new StateOrProvinceType("Armed Forces Pacific", "AP");
	public static StateOrProvinceType British_Columbia = 							new StateOrProvinceType("British Columbia", "BC");

	public static StateOrProvinceType Federated_States_Of_Micronesia = 				new StateOrProvinceType("Federated States Of Micronesia", "FM");
	public static StateOrProvinceType Guam = 										new StateOrProvinceType("Guam", "GU");

	public static StateOrProvinceType Manitoba = 									new StateOrProvinceType("Manitoba", "MB");
	public static StateOrProvinceType Marshall_Islands = 							new StateOrProvinceType("Marshall Islands", "MH");
	public static StateOrProvinceType New_Brunswick = 								new StateOrProvinceType("New Brunswick", "NB");
	public static StateOrProvinceType Newfoundland = 								new StateOrProvinceType("Newfoundland", "NF");
	public static StateOrProvinceType Northern_Mariana_Islands = 					new StateOrProvinceType("Northern Mariana Islands", "MP");
	
	public static StateOrProvinceType Northwest_Territories = 						new StateOrProvinceType("Northwest Territories", "NT");
	public static StateOrProvinceType Nova_Scotia = 									new StateOrProvinceType("Nova Scotia", "NS");
	public static StateOrProvinceType Nunavut = 									new StateOrProvinceType("Nunavut", "NU");
	public static StateOrProvinceType Ontario = 									new StateOrProvinceType("Ontario", "ON");
	public static StateOrProvinceType Palau = 										new StateOrProvinceType("Palau", "PW");
	
	public static StateOrProvinceType Prince_Edward_Island = 						new StateOrProvinceType("Prince Edward Island", "PE");
	public static StateOrProvinceType Puerto_Rico = 								new StateOrProvinceType("Puerto Rico", "PR");
	public static StateOrProvinceType Quebec = 										new StateOrProvinceType("Quebec", "QC");
	public static StateOrProvinceType Saskatchewan = 								new StateOrProvinceType("Saskatchewan", "SK");
	public static StateOrProvinceType Virgin_Islands = 								new StateOrProvinceType("Virgin Islands", "VI");
	
	public static StateOrProvinceType Yukon = 										new StateOrProvinceType("Yukon", "YK");
	
	/**
	 * Returns a fresh copy wrapped as unmodifiable, so callers cannot alter the shared list; add
	 * or remove on the result throws UnsupportedOperationException, and each call copies every
	 * entry again.
	 */
	public static List<StateOrProvinceType> getList() {
		return Collections.unmodifiableList(new ArrayList<StateOrProvinceType>(orderedList));
	}
	
	/**
	 * Plain HashMap lookup, which is case-sensitive: "TX" gives Texas, but "tx", an unknown code
	 * such as "ZZ", or null gives null.
	 */
	public static StateOrProvinceType findByAbbreviation(String value) {
		return keyToTypeMap.get(value);
	}

	public String getName() {
		return name;
	}

	public String getAbbreviation() {
		return abbreviation;
	}
	
	/**
	 * Compares abbreviations ignoring case, so a deserialized copy, which is a separate object
	 * from its constant, still equals that constant.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		
		// Anything that is not a StateOrProvinceType, null included, is unequal, because
		// instanceof is false for null.
		if(obj instanceof StateOrProvinceType)
			return (this.abbreviation.equalsIgnoreCase(((StateOrProvinceType)obj).abbreviation));
		else
			return false;
	}
	
	/**
	 * The hash comes from the abbreviation exactly as stored, so a deserialized copy of a constant
	 * hashes the same as the constant itself.
	 */
	@Override
	public int hashCode()
	{
		return abbreviation.hashCode();
	}
	
}
