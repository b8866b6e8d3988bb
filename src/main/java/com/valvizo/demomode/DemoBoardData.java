/*
 * Holds fixed bulletin board entries for demo mode in five parallel static lists, which the static
 * initializer fills once when the class loads. Entry i is the i-th element of every list. Callers
 * read the count, then fetch each field by the same index. The add method is private, so the data
 * cannot change after loading.
 */
package com.valvizo.demomode;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DemoBoardData
{
	/**
	 * All five lists must stay the same length; addBoard is the only place that appends, and it
	 * adds one element to each list.
	 */
	private static List<Integer> keys = new ArrayList<Integer>();
	private static List<String> titles = new ArrayList<String>();
	private static List<String> contents = new ArrayList<String>();
	private static List<Timestamp> startDates = new ArrayList<Timestamp>();
	private static List<Timestamp> endDates = new ArrayList<Timestamp>();
	
	static
	{
		// Set some dates that will display in the client
		Calendar someDates = new GregorianCalendar();
		someDates.set(Calendar.MONTH, Calendar.FEBRUARY);
		// DAY_OF_YEAR is set after MONTH, so it wins and the date falls on January 1, keeping the
		// current time of day. The year is then set to 1970 for the start stamp and to 2030 for
		// the end stamp.
		someDates.set(Calendar.DAY_OF_YEAR, 1);
		someDates.set(Calendar.YEAR, 1970);
		Timestamp startDate = new Timestamp(someDates.getTimeInMillis());
		someDates.set(Calendar.YEAR, 2030);
		Timestamp endDate = new Timestamp(someDates.getTimeInMillis());
		
		// Both entries share the same start and end stamps, and their keys 0 and 1 match their
		// list indexes.
		addBoard(0, "Construction", "<strongb>The Library is currently undergoing construction.<br>Please excuse our dust.</strong>", startDate, endDate);
		addBoard(1, "Valuecard", "<strong>You can add funds to your card at any of the deposit stations found throughout campus.</strong>", startDate, endDate);
	}
	
	private static void addBoard(int theKey, String theTitle, String theContent, Timestamp startDate, Timestamp endDate)
	{
    keys.add(theKey);
    titles.add(theTitle);
    contents.add(theContent);
    startDates.add(startDate);
    endDates.add(endDate);    
	}
	
	/**
	 * Valid indexes for every getter run from 0 to this count minus one; any other index throws
	 * IndexOutOfBoundsException from the list.
	 */
	public static int getNumberOfEntries()
	{
		return keys.size();
	}

  public static int getKey(int index)
  {
    return keys.get(index).intValue();
  }
	
	public static String getTitle(int index)
	{
		return titles.get(index);
	}

  public static String getContent(int index)
  {
    return contents.get(index);
  }
  
  public static Timestamp getStartDate(int index)
  {
    return startDates.get(index);
  }

  public static Timestamp getEndDate(int index)
  {
    return endDates.get(index);
  }
}
