package com.valvizo.extended;

import com.valvizo.types.DayOfWeekType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data holder that manages data about days of the week.<br/>
 * This class applies the <code>DayOfWeekType</code> types in simple formats such as String output.
 * 
 */
public class DayOfWeekData implements Serializable {

  private static final long serialVersionUID = -3877411819160338444L;

  
  /** Day enum objects keyed by their key values */
  private Map<Integer, DayOfWeekType> dayKeyToDayOfWeekObjectMap = new HashMap<Integer, DayOfWeekType>();
  
  /** Class logger */
  private static final Logger log = LoggerFactory.getLogger(DayOfWeekData.class);
  
  /** Days in a week */
  private static final int DAYS_PER_WEEK = 7;
  
  public DayOfWeekData() {
    
  }
  
  /**
   * @return <code>true</code> if the days of the week map contains 0 entries; <code>false</code> 
   * if the map contains any entry.
   */
  public boolean isEmpty() {
    return dayKeyToDayOfWeekObjectMap.size() == 0;
  }
  
  /**
   * @return <code>true</code> if the map contains the full week's worth of days; <code>false</code>
   * if the map doesn't contain a full week's worth of days.
   */
  public boolean isFullWeek() {
    // True only with exactly 7 distinct days.
    return dayKeyToDayOfWeekObjectMap.size() == DAYS_PER_WEEK;
  }
  
  /**
   * Adds the specified day to the day by key map.
   * 
   * @param dayType Day to add.
   */
  public void add(DayOfWeekType dayType) {
    // A null dayType throws NullPointerException.
    dayKeyToDayOfWeekObjectMap.put(dayType.getKey(), dayType);
  }
  
  /**
   * @param dayType Any day.
   * @return <code>true</code> if the specified day is included in the map of days; 
   * <code>false</code> if not in the map.
   */
  public boolean has(DayOfWeekType dayType) {
    DayOfWeekType soughtDay = dayKeyToDayOfWeekObjectMap.get(dayType.getKey());
    return soughtDay != null;
  }
  
  /**
   * @param thisDay The date containing the day to check for.
   * @return <code>true</code> if the date's day is included in the map of days; <code>false</code> if
   * the date's day is not in the map.
   */
  public boolean hasDayFrom(Calendar thisDay) {
    // A null Calendar, or a day find cannot resolve, throws here.
    Integer soughtKey = DayOfWeekType.find(thisDay).getKey();
    DayOfWeekType soughtDay = dayKeyToDayOfWeekObjectMap.get(soughtKey);
    return soughtDay != null;
  }
  
  /**
   * @return Formatted day of week data as short names separated by commas (ex: Sun,Mon,Fri)
   */
  public String getFormattedDays() {
    // Output is always in Sunday to Saturday order, whatever order the days were added in; empty
    // data gives an empty string.
    StringBuilder sb = new StringBuilder();
    if (this.has(DayOfWeekType.Sun)) {
      sb.append(DayOfWeekType.Sun.getShortName());
    }
    if (this.has(DayOfWeekType.Mon)) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(DayOfWeekType.Mon.getShortName());
    }
    if (this.has(DayOfWeekType.Tue)) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(DayOfWeekType.Tue.getShortName());
    }
    if (this.has(DayOfWeekType.Wed)) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(DayOfWeekType.Wed.getShortName());
    }
    if (this.has(DayOfWeekType.Thr)) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(DayOfWeekType.Thr.getShortName());
    }
    if (this.has(DayOfWeekType.Fri)) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(DayOfWeekType.Fri.getShortName());
    }
    if (this.has(DayOfWeekType.Sat)) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(DayOfWeekType.Sat.getShortName());
    }
    
    return sb.toString();
  }
  
  /**
   * @return DB String representation of the enum keys of this class instance's days of the week.
   */
  public String getAsDbString() {
    // Key order follows HashMap iteration, not weekday order; buildFrom does not depend on order.
    return getAsDbStringFrom(dayKeyToDayOfWeekObjectMap);
  }
  
  /**
   * @return DB String representation of the enum keys of all available days of the week.
   */
  public static String getAllAsDbString() {
    return getAsDbStringFrom(DayOfWeekType.getAllTypesAsKeyToObjectMap());
  }
    
  /**
   * @return An instance of this class containing all available days of the week.
   */
  public static DayOfWeekData getAllAsObject() {
    // Adds every day that DayOfWeekType reports, so isFullWeek is true only if that is seven days.
    DayOfWeekData dayOfWeekData = new DayOfWeekData();
    Iterator<DayOfWeekType> allDays = DayOfWeekType.getAllTypesAsKeyToObjectMap().values().iterator();
    DayOfWeekType next = null;
    while (allDays.hasNext()) {
      next = allDays.next();
      dayOfWeekData.add(next);
    }
    return dayOfWeekData;
  }
  
  /**
   * Creates an instance of this class from the specified DB string data.
   * 
   * @param daysAsDbString Enum keys of the days of the week (usually from a db string 
   * retrieved from a persistent object).
   * 
   * @return A fully initialized instance of this class, with all the days mapped as appropriate.
   */
  public static DayOfWeekData buildFrom(String daysAsDbString) {
    DayOfWeekData dayOfWeekData = new DayOfWeekData();
    
    // Null or blank input gives an empty instance, not null.
    if (daysAsDbString == null || daysAsDbString.trim().length() == 0) {
      return dayOfWeekData;
    }
    
    int nextKey = -1;
    // Each character is read as one day key, so keys must be single digits; for example "135"
    // gives three days.
    for (int pos = 0; pos < daysAsDbString.length(); pos++) {
      try {
        // Non-digit characters, spaces included, are logged and skipped, so the parse goes on
        // after a bad character.
        nextKey = Integer.parseInt(String.valueOf(daysAsDbString.charAt(pos)));
        // Depends on find for digits that match no day; a repeated digit adds nothing new.
        dayOfWeekData.add(DayOfWeekType.find(nextKey));
      } catch(NumberFormatException ex) {
        log.error("Error parsing day-of-week data: " + ex.getMessage(), ex);
      }
    }
    return dayOfWeekData;
  }
  
  /**
   * @param dayKeyToDayOfWeekMap Map of day enums keyed by their key values.
   * @return Enum keys of the available days of the week as a String with no delimiters separating
   * the data.
   */
  private static String getAsDbStringFrom(Map<Integer, DayOfWeekType> dayKeyToDayOfWeekMap) {
    StringBuilder content = new StringBuilder();
    Iterator<DayOfWeekType> typesIterator = dayKeyToDayOfWeekMap.values().iterator();
    DayOfWeekType nextType = null;
    while (typesIterator.hasNext()) {
      nextType = typesIterator.next();
      // No delimiter is written, which is why buildFrom reads one character per key.
      content.append(nextType.getKey());
    }
    return content.toString();
  }
  
}
