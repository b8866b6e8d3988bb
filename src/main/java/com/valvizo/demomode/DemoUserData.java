/*
 * Provides six fixed demo user accounts. Each has a user ID, password, first name and last name,
 * kept at the same index across four parallel static lists that are filled when the class loads.
 * Callers loop from 0 to getNumberOfUsers minus one and read each field by index.
 */
package com.valvizo.demomode;

import java.util.ArrayList;
import java.util.List;

public class DemoUserData
{
	private static List<String> userIDs = new ArrayList<String>();
	private static List<String> userPasswords = new ArrayList<String>();
	private static List<String> userFirstNames = new ArrayList<String>();
	private static List<String> userLastNames = new ArrayList<String>();

	
	static
	{
		// All six entries share one password value, and each user ID is distinct.
		addUser("JSMITH", "123", "Jay", "Smith");
		addUser("BJOHNSON", "123", "Brent", "Johnson");
		addUser("JJACKSON", "123", "Jim", "Jackson");
		addUser("BFRANKLIN", "123", "Bill", "Franklin");
		addUser("WCLARK", "123", "Walt", "Clark");
		addUser("RED", "123", "Red", "Jones");
	}
	
	/**
	 * This is the only method that appends, and it adds to all four lists at once so that index i
	 * always describes one user.
	 */
	private static void addUser(String theUserID, String thePassword, String theFirstName, String theLastName)
	{
		userIDs.add(theUserID);
		userPasswords.add(thePassword);
		userFirstNames.add(theFirstName);
		userLastNames.add(theLastName);
	}
	
	/**
	 * Returns 6 for the entries above; the getters throw IndexOutOfBoundsException for indexes
	 * outside 0 to 5.
	 */
	public static int getNumberOfUsers()
	{
		return userIDs.size();
	}
	
	public static String getUserID(int index)
	{
		return userIDs.get(index);
	}
	
	public static String getPassword(int index)
	{
		return userPasswords.get(index);
	}
	
	public static String getFirstName(int index)
	{
		return userFirstNames.get(index);
	}

	public static String getLastName(int index)
	{
		return userLastNames.get(index);
	}
}
