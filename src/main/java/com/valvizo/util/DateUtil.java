package com.valvizo.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.XMLGregorianCalendar;

public class  DateUtil
{

  private static final String YEARDATEFORMAT = "yyyy";
  private static final String MONTHDATEFORMAT = "MM";
  private static final String DAYDATEFORMAT = "dd";
  private static final String SHORTDATEFORMAT = "yyyy-MM-dd";
  private static final String LONGDATEFORMAT = "yyyy-MM-dd HH:mm:ss";
  private static final String LONGDATEFORMATFORFILE = "yyyy.MM.dd.HH.mm.ss";
  private static final String TIMEFORMAT = "HH:mm:ss";
  private static final String POPUPDATETIMEFORMAT = "MM/dd hh:mma";

  /**
   * SimpleDateFormat keeps mutable state while formatting, so the format methods below lock on
   * each shared instance before use.
   */
  public static final SimpleDateFormat yearDateFormat = new SimpleDateFormat(YEARDATEFORMAT);
  public static final SimpleDateFormat monthDateFormat = new SimpleDateFormat(MONTHDATEFORMAT);
  public static final SimpleDateFormat dayDateFormat = new SimpleDateFormat(DAYDATEFORMAT);
  public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat(SHORTDATEFORMAT);
  public static final SimpleDateFormat longDateFormat = new SimpleDateFormat(LONGDATEFORMAT);
  public static final SimpleDateFormat longDateFormatForFile = new SimpleDateFormat(LONGDATEFORMATFORFILE);
  public static final SimpleDateFormat timeFormat = new SimpleDateFormat(TIMEFORMAT);
  public static final SimpleDateFormat popupTimeFormat = new SimpleDateFormat(POPUPDATETIMEFORMAT);

  public static final int DAYS_IN_WEEK = 7;
  public static final int HOURS_IN_DAY = 24;
  public static final int MINUTES_IN_HOUR = 60;
  public static final int SECONDS_IN_MINUTE = 60;
  public static final int MILLIS_IN_SECOND = 1000;


    // pre-calculated constants that are often useful
    public static final int MILLIS_IN_MINUTE = MILLIS_IN_SECOND * SECONDS_IN_MINUTE;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int.
     */
    public static final int MILLIS_IN_DAY = MILLIS_IN_SECOND * SECONDS_IN_MINUTE * MINUTES_IN_HOUR * HOURS_IN_DAY;

    public static final int SECONDS_IN_HOUR = MINUTES_IN_HOUR * SECONDS_IN_MINUTE;
    public static final int SECONDS_IN_DAY = HOURS_IN_DAY * SECONDS_IN_HOUR;

  /**
   * Construct.
   */

  public DateUtil()
  {
  }

  /**
   * Get current timestamp.
   *
   * @return current Timestamp
   */

  public static Timestamp getCurrentTimestamp()
  {
    return new Timestamp(System.currentTimeMillis());
  }

  /**
   * @return current date
   */

  public static Date getCurrentDate()
  {
    return new Date();
  }


  /**
   * Format date.
   *
   * @param date a Date object
   * @return format as yyyy-MM-dd date
   */
  public static String formatDate(Date date)
  {
    if (date == null) {
      return ("");
    }

    String s;
    // Lock on the shared formatter because concurrent format calls on one SimpleDateFormat can
    // corrupt its output.
    synchronized (shortDateFormat) {
        s = shortDateFormat.format(date);
    }
    
    return (s);
  }


  /**
   * Format Calendar.
   *
   * @param cal a Calendar object
   * @return date format as yyyy-MM-dd
   */
  public static String formatDate(Calendar cal)
  {

    // A null calendar becomes a null timestamp, which formatDate turns into "".
    return (formatDate(cal2Timestamp(cal)));
  }



  /**
   * Format date time.
   *
   * @param date a Date object
   * @return date format as yyyy-MM-dd HH:mm:ss
   */
  public static String formatDateTime(Date date)
  {
    if (date == null) {
      return ("");
    }

    String s;
    synchronized (longDateFormat) {
        s = longDateFormat.format(date);
    }

    return (s);
  }

  /**
   * Format time.
   *
   * @param timestamp a Timestamp object
   * @return time format as HH:mm:ss
   */
  public static String formatTime(Date timestamp)
  {
    if (timestamp == null) {
      return ("");
    }

    String s;
    synchronized (timeFormat) {
        s = timeFormat.format(timestamp);
    }

    return (s);
  }

    /**
     * Format popup time.
     *
     * @param timestamp a Timestamp object
     * @return time format as MM/dd hh:mma
     */
    public static String formatPopupTime(Date timestamp)
    {
      if (timestamp == null) {
        return ("");
      }

      String s;
      synchronized (popupTimeFormat) {
          s = popupTimeFormat.format(timestamp);
      }

      return (s);
    }


    /**
   * Convert Date to Calendar.
   *
   * @param date a Date object
   * @return Calendar version of the date
   */

  public static Calendar date2Cal(Date date)
  {
    if (date == null) {
      return null;
    }
    try {
      Calendar cal = new GregorianCalendar();
      cal.setTime(date);
      return (cal);
    } catch (Exception e) {
      return (null);
    }
  }


  /**
   * Convert Calendar to TimeStamp.
   *
   * @param cal a Calendar object.
   * @return a TimeStamp version of cal
   */

  public static Timestamp cal2Timestamp(Calendar cal)
  {
    if (cal == null) {
      return (null);
    }

    return (new Timestamp(cal.getTimeInMillis()));
  }




  /**
   * Calculates difference between two dates.
   *
   * @param calendarType type of date to calc with
   * @param d1           first date
   * @param d2           second date
   * @return number of days/hours/minutes between two dates
   */

  public static int calcDateDifference(int calendarType, Date d1, Date d2)
  {
    // Values 5, 11 and 12 are the Calendar.DATE, HOUR_OF_DAY and MINUTE field constants. The
    // result is the difference truncated toward zero and is negative when d2 is before d1, for
    // example 90 minutes with 11 gives 1.
    int x = 1000;

    if ((calendarType == 5)) { // Days
      x *= 86400;
    } else if ((calendarType == 11)) { // Hours
      x *= 3600;
    } else if ((calendarType == 12)) { // Minutes
      x *= 60;
    } else {
      // Any other field returns 1, not an error.
      return 1; // Unsupported calendar field
    }

    return ((int) ((d2.getTime() - d1.getTime()) / x));
  }

  /**
   * Returns the given <code>Calendar</code> object's date in days before
   * today's date.
   *
   * @return The date as a number of days before today's date.
   */
  public static int getAsDaysSinceToday(Calendar pastDate) {
    Calendar dateToday = new GregorianCalendar();

    // Integer division truncates, so 47 hours ago counts as 1 day; a future date gives a negative
    // or zero count.
    long daysSinceToday =
        (dateToday.getTimeInMillis() - pastDate.getTimeInMillis()) / MILLIS_IN_DAY;

    return (int) daysSinceToday;
  }

    /**
     * Creates an encoded string of a time span.
     *
     * @param minutes              The duration in minutes.
     * @param limitToHoursBreakdown True if the duration is to be divided into hours (and minutes);
     *                             false means the duration is to be divided into weeks, days, hours,
     *                             and minutes.
     * @return The encoded string.
     */
    public static String encodeMinutes(int minutes, boolean limitToHoursBreakdown)
    {
      // Builds parts from smallest to largest, inserting each larger unit at the front. For
      // example 10,000 minutes gives "6d22h40m", or "166h40m" when limited to hours.
      StringBuilder sb = new StringBuilder();

      // Do minutes first
      if ((minutes % MINUTES_IN_HOUR) != 0) {
        sb.append(minutes % MINUTES_IN_HOUR).append('m');
      }

      // Do hours
      int hours = minutes / MINUTES_IN_HOUR;
      if (hours > 0) {

        if (limitToHoursBreakdown) {
          sb.insert(0, hours + "h");

        } else {

          // Do hours
          if ((hours % HOURS_IN_DAY) != 0) {
            sb.insert(0, hours % HOURS_IN_DAY + "h");
          }

          // Do days
          int days = hours / HOURS_IN_DAY;
          if (days > 0) {
            // Remove the number once we fill up the days
            if ((days % DAYS_IN_WEEK) != 0) {
              sb.insert(0, days % DAYS_IN_WEEK + "d");
            }

            int weeks = days / DAYS_IN_WEEK;
            if (weeks > 0) {
              sb.insert(0, weeks + "w");
            }
          }
        }
      }

      // If the time period is zero, make sure we print something meaningful
      if (minutes == 0) {
        sb.append("0m");
      }

      return sb.toString();
    }


  /**
   * Convert TimeStamp to Calendar.
   *
   * @param timestamp sql Timestamp to convert.
   * @return a Calendar from Timestamp.
   */
  public static Calendar timestamp2Cal(Timestamp timestamp) {


    // A null timestamp yields a calendar set to the current time, not null.
    Calendar cal = new GregorianCalendar();
    if (timestamp != null) {
        cal.setTimeInMillis(timestamp.getTime());
    }
    return (cal);
  }


    public static Timestamp convert(XMLGregorianCalendar xmlDate) {        
    	// Falls back to the current time when the conversion fails, including when xmlDate is
    	// null.
    	Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    try {
    	timestamp = new Timestamp(xmlDate.toGregorianCalendar().getTimeInMillis());        
    }
    catch (Exception ex) {
    	timestamp = new Timestamp(System.currentTimeMillis());
    }
    
    return timestamp;
    }

}
