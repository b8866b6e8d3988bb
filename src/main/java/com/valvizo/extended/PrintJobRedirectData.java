/*
 * Carries a source and a destination triple of print server, queue and job keys as one
 * serializable value. The constructor sets all six keys and no method changes them afterwards.
 */
package com.valvizo.extended;

import java.io.Serializable;

public class PrintJobRedirectData implements Serializable {

   private static final long serialVersionUID = -1302742770179658323L;

   /**
    * The zero initialisers are always overwritten by the only constructor, so every instance holds
    * the values passed in.
    */
   private int sourcePrintServerKey = 0;
   private int sourceQueueKey = 0;
   private int sourceJobKey = 0;
   private int destPrintServerKey = 0;
   private int destQueueKey = 0;
   private int destJobKey = 0;

   /**
    * Argument order matters: the three source keys come first, then the three destination keys.
    * All six are plain ints, so a swapped pair still compiles.
    */
   public PrintJobRedirectData(int sourcePrintServerKey, int sourceQueueKey, int sourceJobKey,
                               int destPrintServerKey, int destQueueKey, int destJobKey) {
      this.sourcePrintServerKey = sourcePrintServerKey;
      this.sourceQueueKey = sourceQueueKey;
      this.sourceJobKey = sourceJobKey;
      this.destPrintServerKey = destPrintServerKey;
      this.destQueueKey = destQueueKey;
      this.destJobKey = destJobKey;
   }

   public int getSourcePrintServerKey() {
      return sourcePrintServerKey;
   }

   public int getSourceQueueKey() {
      return sourceQueueKey;
   }

   public int getSourceJobKey() {
      return sourceJobKey;
   }

   public int getDestPrintServerKey() {
      return destPrintServerKey;
   }

   public int getDestQueueKey() {
      return destQueueKey;
   }

   public int getDestJobKey() {
      return destJobKey;
   }

}
