/*
 * Converts between strings and dates using three shared patterns: date "MM/dd/yyyy", date-time
 * "MM/dd/yyyy hh:mm a" and time "hh:mm a". Methods that touch a shared format are synchronized on
 * the class, and the unsynchronized ones reach the formats only through those methods. Parsers
 * throw ParseException, comparison and validation methods turn parse failures into false, and
 * formatters return a fixed message for null input.
 */
package com.valvizo.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The shared SimpleDateFormat instances are not thread-safe, so every method that uses them
 * directly is synchronized on the class.
 */
public class CalendarUtil {

   /**
    * These formats are lenient by default, so parseDateToCalendar turns "02/30/2021" into 2 March
    * 2021 instead of failing.
    */
   private static final DateFormat DateFormat = new SimpleDateFormat("MM/dd/yyyy");
   private static final DateFormat DateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
   private static final DateFormat TimeFormat = new SimpleDateFormat("hh:mm a");

   public static synchronized Calendar parseDateToCalendar(String dateString) throws ParseException{
      Calendar calendar = new GregorianCalendar();
      Date date = DateFormat.parse(dateString);
      calendar.setTime(date);
      return calendar;
   }

   /**
    * Returns false when either string fails to parse or when both dates are equal.
    */
   public static synchronized boolean isDateAfter(String startDateString, String endDateString){
      Date startDate = null;
      Date endDate = null;
      try{
         startDate = DateFormat.parse(startDateString);
         endDate = DateFormat.parse(endDateString);
      }catch (ParseException ex){
         return false;
      }
      return startDate.after(endDate);
   }

   public static boolean isDateTimeAfter(String startDateTimeString, String endDateTimeString){
      Date startDate = null;
      Date endDate = null;
      try{
         startDate = parseDateTime(startDateTimeString);
         endDate = parseDateTime(endDateTimeString);
      }catch (ParseException ex){
         return false;
      }
      return startDate.after(endDate);
   }

   public static synchronized Date parseDateTime(String dateTimeString) throws ParseException{
      return DateTimeFormat.parse(dateTimeString);
   }

   public static Calendar parseDateTimeToCalendar(String dateTimeString) throws ParseException{
      Calendar calendar = new GregorianCalendar();
      Date date = parseDateTime(dateTimeString);
      calendar.setTime(date);
      return calendar;
   }

   public static synchronized Calendar parseTimeToCalendar(String timeString) throws ParseException{
      Calendar calendar = new GregorianCalendar();
      // Only a time of day is parsed, so the calendar's date part is 1 January 1970 in the default
      // time zone.
      Date date = TimeFormat.parse(timeString);
      calendar.setTime(date);
      return calendar;
   }

   public static synchronized boolean isValidDate(String dateString){
      // The cast names the java.text.DateFormat type while DateFormat.clone() reads the static
      // field; cloning lets strict parsing reject "02/30/2021" without changing the shared lenient
      // instance.
      DateFormat format = (DateFormat) DateFormat.clone();
      format.setLenient(false);
      try{
         format.parse(dateString);
      }catch (ParseException e){
         return false;
      }
      return true;
   }

   /**
    * Uses the shared lenient date-time format, unlike isValidDate, so out-of-range fields roll
    * over and still count as valid.
    */
   public static boolean isValidDateTime(String dateTimeString){
      try{
         parseDateTime(dateTimeString);
      }catch (ParseException e){
         return false;
      }
      return true;
   }

   public static synchronized String getDateString(Date date){
      if(date == null)
         return "No date specified";

      return DateFormat.format(date);
   }

   public static synchronized String getDateString(Calendar calendar){
      if(calendar == null)
         return "No date specified";

      return DateFormat.format(calendar.getTime());
   }

   public static synchronized String getDateTimeString(Date date){
      if(date == null)
         return "No date specified";

      return DateTimeFormat.format(date);
   }

   public static synchronized String getDateTimeString(Calendar calendar){
      if (calendar == null)
         return "No date specified";

      return DateTimeFormat.format(calendar.getTime());
   }

   public static synchronized String getTimeString(Calendar calendar) {
      if (calendar == null)
         return "No time specified";

      return TimeFormat.format(calendar.getTime());
   }

   public static String getDateRangeString(int week, int year){
      Calendar calendarStart = new GregorianCalendar();
      calendarStart.set(Calendar.WEEK_OF_YEAR,week);
      calendarStart.set(Calendar.YEAR,year);
      // Set to the first day of the week
      calendarStart.set(Calendar.DAY_OF_WEEK,1);

      Calendar calendarEnd = new GregorianCalendar();
      calendarEnd.set(Calendar.WEEK_OF_YEAR,week);
      calendarEnd.set(Calendar.YEAR,year);
      // Set to the last day of the week
      calendarEnd.set(Calendar.DAY_OF_WEEK,7);
      return getDateString(calendarStart) + " - " + getDateString(calendarEnd);
   }

   public static String getDateString(int day, int month, int year){
      Calendar calendar = new GregorianCalendar();
      calendar.set(Calendar.DATE, day);
      // month is 1-based here while Calendar months are 0-based; with leniency, (31, 4, 2023)
      // rolls over to "05/01/2023".
      calendar.set(Calendar.MONTH, month-1);
      calendar.set(Calendar.YEAR, year);
      return getDateString(calendar);
   }

   public static String getMonthYearString(int month, int year){
      StringBuilder display = new StringBuilder();
      if(month >= 1 && month <= 12){
         // Month names come from the default locale, so (2, 2024) gives "February, 2024" in
         // English; values outside 1 to 12 give "Unknown month, 2024".
         display.append(new DateFormatSymbols().getMonths()[month-1]);
      }else{
         display.append("Unknown month");
      }
      display.append(", ").append(year);
      return display.toString();
   }

   /**
    * Sets the 12-hour HOUR field to 0 with AM_PM at AM, giving midnight; the passed calendar is
    * changed and returned.
    */
   public static Calendar clearTime(Calendar calendar) {
      calendar.set(Calendar.HOUR, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.set(Calendar.AM_PM, Calendar.AM);
      return calendar;
   }
}
