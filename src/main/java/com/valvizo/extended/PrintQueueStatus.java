package com.valvizo.extended;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Queue status and the functions for translating the status information for display.
 */
public class PrintQueueStatus implements Serializable {

   private static final long serialVersionUID = 2322074767607398878L;

   private int printServerKey;
   private int queueNo;
   private Date busyUntilTime;
   private int pagesSinceStartup;

   public PrintQueueStatus(int printServerKey, int queueNo) {
      // Starts idle: busy until now, with no pages counted.
      busyUntilTime = new Date();
      pagesSinceStartup = 0;
      this.printServerKey = printServerKey;
      this.queueNo = queueNo;
   }

   /**
    * Server key and queue number keep their default of 0 here.
    */
   public PrintQueueStatus() {
      busyUntilTime = new Date();
      pagesSinceStartup = 0;
   }

   public Date getBusyUntilTime() {
      return busyUntilTime;
   }

   public void setBusyUntilTime(Date busyUntilTime) {
      this.busyUntilTime = busyUntilTime;
   }

   /**
    * The wait time formatted for display in [m'm ]s's format where the minutes section is optional.
    * @return The wait time string formatted for display.
    */
   public String getWaitTimeForDisplay() {
      Date currentTime = new Date();
      // A busy time in the past shows as "0m", not a seconds value.
      if (currentTime.after(busyUntilTime)) {
         return "0m";
      }
      // Whole seconds, truncated. Example: 125 seconds gives "2m 5s", and 45 gives "45s".
      long secondWaitTime = (busyUntilTime.getTime() - currentTime.getTime()) / 1000;
      StringBuilder waitTime = new StringBuilder();
      if (secondWaitTime >= 60) {
         waitTime.append(secondWaitTime / 60 ); // Minutes
         waitTime.append("m ");
      }
      waitTime.append(secondWaitTime % 60); // Seconds
      waitTime.append('s');
      return waitTime.toString();
   }

   /**
    * Add the given amount of pages for the given amount of pages per minute (PPM) to the pages since startup total and
    * set the time to idle based on that PPM value.
    * @param pages The number of pages to add to the quantity count.
    * @param pagesPerMinute How quickly to process the pages. The pages per minute (PPM).
    * @return The updated pages since startup.
    */
   public int addPages(int pages, int pagesPerMinute) {
      // The new busy time starts from the later of now and the current busy time, so pages queue
      // behind work still pending.
      busyUntilTime = calcTimeToIdle(new Date(), pages, pagesPerMinute, 0);
      // The count is added after the busy time is recalculated; it does not affect that
      // calculation.
      pagesSinceStartup += pages;
      return pagesSinceStartup;
   }

   /**
    * Calculate a time to idle given the current idle time, the number of pages to process, and the rate at which they
    * are processed (these final two parameters are similar to the addPages parameters but this date does not affect the
    * object itself).
    * @param basis The basis time to calculate the time to idle off of. This time is only used if it happens after the
    *              current busyUntilTime.
    * @param pages The total number of pages to add at the given pages per minute rate (PPM).
    * @param pagesPerMinute How quickly to process the pages. The pages per minute (PPM).
    * @param ppmAdjustment An adjustment added to the pagesPerMinute value before the calculation. Pass '0' for no
    * 						adjustment.
    * @return The time for when the queue would be expected to finish processing the pages that we added to it given when
    * we added them.
    */
   public Date calcTimeToIdle(Date basis, int pages, int pagesPerMinute, int ppmAdjustment) {
      // Reads the current busy time but never changes it; only addPages stores the result.
      Date busyUntilTime = this.busyUntilTime;
      Calendar cal = new GregorianCalendar();
      cal.setTime(basis);
      if (busyUntilTime.after(cal.getTime())) {
         cal.setTime(busyUntilTime); // Use the later of the two dates.
      }
      //
      // If the pagesPerMinute plus the pagesPerMinute adjustment is <= 0 the time to idle is pushed a day later.
      //
      if (pagesPerMinute + ppmAdjustment <= 0) {
         // A non-positive rate cannot give a duration, so the job is pushed one day plus the size
         // of the rate (at least one second) past the start time.
         int offset = Math.abs(pagesPerMinute + ppmAdjustment);

         // Arbitrary offset to put jobs with 0 PPM later in the queue.
         if (offset == 0) {
            offset = 1;
         }

         int secsInADay = 24 * 60 * 60;
         cal.add(Calendar.SECOND, offset + secsInADay);
      }
      //
      // If the pagesPerMinute plus the pagesPerMinute adjustment is > 0 this amounts to divide number of pages by pages per
      // minute to find out number of minutes it will take...
      //
      else {
         // Integer seconds, truncated: 10 pages at 20 PPM adds 10*60/20 = 30 seconds. The product
         // pages*60 can overflow for very large page counts.
         cal.add(Calendar.SECOND, pages * 60 / (pagesPerMinute + ppmAdjustment));
      }
      return cal.getTime();
   }

   public void resetPages() {
      pagesSinceStartup = 0;
      // Also resets the busy time to now, so the queue shows as idle.
      busyUntilTime = new Date();
   }

   public void setPagesSinceStartup(int pages) {
      pagesSinceStartup = pages; 
   }
   
   public int getPagesSinceStartup() {
      return pagesSinceStartup;
   }

   public int getPrintServerKey() {
      return printServerKey;
   }

   public int getQueueNo() {
      return queueNo;
   }

}
