/*
 * Holds page totals (submitted, printed, deleted) with a server name, a queue name and a dequeue
 * timestamp, as a serializable transfer object. Every setter passes the current and the new value
 * to the inherited setModified before assigning, so that call sees the field's old value.
 */
package com.valvizo.extended;

import com.valvizo.value.DataTransferObject;

import java.io.Serializable;
import java.sql.Timestamp;

public class PrintJobStats extends DataTransferObject implements Serializable {

   public static final String clearTitle = "[No Title]";

   private static final long serialVersionUID = -494880687954861853L;

   private String printServerName;
   private String printQueueName;
   /**
    * java.sql.Timestamp keeps nanosecond precision on top of the millisecond time of
    * java.util.Date.
    */
   private Timestamp dequeDate;
   private int totalPagesSubmitted;
   private int totalPagesPrinted;
   /**
    * The totals are plain ints that default to 0, and the setters accept any value, including
    * negatives. Nothing here ties the printed and deleted counts to the submitted count.
    */
   private int totalPagesDeleted;

   public String getPrintServerName() {
      return printServerName;
   }

   public void setPrintServerName(String printServerName) {
      setModified(this.printServerName, printServerName);
      this.printServerName = printServerName;
   }

   public String getPrintQueueName() {
      return printQueueName;
   }

   public void setPrintQueueName(String printQueueName) {
      setModified(this.printQueueName, printQueueName);
      this.printQueueName = printQueueName;
   }

   public Timestamp getDequeDate() {
      return dequeDate;
   }

   /**
    * The caller's Timestamp reference is stored as given, so later changes to that object show
    * through getDequeDate.
    */
   public void setDequeDate(Timestamp dequeDate) {
      setModified(this.dequeDate, dequeDate);
      this.dequeDate = dequeDate;
   }

   public int getTotalPagesSubmitted() {
      return totalPagesSubmitted;
   }

   public void setTotalPagesSubmitted(int totalPagesSubmitted) {
      // Like the other setters, this one calls setModified before the assignment.
      setModified(this.totalPagesSubmitted, totalPagesSubmitted);
      this.totalPagesSubmitted= totalPagesSubmitted;
   }

   public int getTotalPagesPrinted() {
      return totalPagesPrinted;
   }

   public void setTotalPagesPrinted(int totalPagesPrinted) {
      setModified(this.totalPagesPrinted, totalPagesPrinted);
      this.totalPagesPrinted = totalPagesPrinted;
   }

   public int getTotalPagesDeleted() {
      return totalPagesDeleted;
   }

   public void setTotalPagesDeleted(int totalPagesDeleted) {
      setModified(this.totalPagesDeleted, totalPagesDeleted);
      this.totalPagesDeleted = totalPagesDeleted;
   }

}
