/*
 * Joins a print server key and a queue number with a separator into one string, and splits such
 * strings back into their two numbers. Parsing splits at the first separator and reports any
 * malformed key as IllegalArgumentException. The object overloads read the two numbers from a
 * queue, a server queue or a print job.
 */
package com.valvizo.util;

import com.valvizo.extended.ServerQueue;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for building and parsing QueueKey strings of the form "printServerKey-queueNo".
 */
public class QueueKeyUtil{

   private static final String SEPERATOR = "-";

   /**
    * Construct a QueueKey from PrintServerKey and QueueNo values.
    */
   public static final String getQueueKey(int printServerKey, int queueNo){
      return printServerKey + SEPERATOR + queueNo;
   }

   /**
    * Extract the printServerKey from a QueueKey
    *
    * @throws IllegalArgumentException if the key is malformed
    */
   public static int getPrintServerKeyFromQueueKey(String queueKey) throws IllegalArgumentException{
      // A null key throws NullPointerException here, before the try; "12-3" yields 12, and
      // "12-3-4" also yields 12.
      int seperatorIndex = queueKey.indexOf(SEPERATOR);
      if (seperatorIndex == -1){
         throw new IllegalArgumentException("Invalid QueueKey: " + queueKey);
      }
      try{
         return Integer.parseInt(queueKey.substring(0, seperatorIndex));
      }catch (Exception ex){
         throw new IllegalArgumentException("Invalid QueueKey: " + queueKey);
      }
   }

   /**
    * Extract the queueNo from a QueueKey
    *
    * @throws IllegalArgumentException if the key is malformed
    */
   public static int getQueueNoFromQueueKey(String queueKey) throws IllegalArgumentException{
      int seperatorIndex = queueKey.indexOf(SEPERATOR);
      if (seperatorIndex == -1){
         throw new IllegalArgumentException("Invalid QueueKey: " + queueKey);
      }
      try{
         // Takes everything after the first separator, so "12-3" yields 3, while "12-3-4" leaves
         // "3-4" and throws IllegalArgumentException.
         return Integer.parseInt(queueKey.substring(seperatorIndex + 1, queueKey.length()));
      }catch (Exception ex){
         throw new IllegalArgumentException("Invalid QueueKey: " + queueKey);
      }
   }

   /**
    * Returns distinct server keys in first-seen order, so ["3-1", "5-2", "3-4"] gives [3, 5]; null
    * or empty input gives an empty list, and any malformed key throws and discards the rest.
    */
   public static List<Integer> getPrintServerKeys(String[] queueKeys) throws IllegalArgumentException{
      List<Integer> printServerKeyList = new ArrayList<Integer>();
      if (queueKeys == null || queueKeys.length == 0){
         return printServerKeyList;
      }
      for (String queueKey : queueKeys){
         int printServerKey = QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey);
         Integer printServerKeyInteger = printServerKey;
         if (!printServerKeyList.contains(printServerKeyInteger)){
            printServerKeyList.add(printServerKeyInteger);
         }
      }
      return printServerKeyList;
   }
   
   /**
    * Each object overload builds the same key its two fields would; a null argument throws
    * NullPointerException.
    */
   public static final String getQueueKey(PrintQueue queue){
      return getQueueKey(queue.getPrintServerKey(), queue.getQueueNo());
   }
   
   public static final String getQueueKey(ServerQueue serverQueue){
      return getQueueKey(serverQueue.getPrintServerKey(), serverQueue.getQueueNo());
   }
   
   public static final String getQueueKey(PrintJob printJob){
      return getQueueKey(printJob.getPrintServerKey(), printJob.getQueueNo());
   }
}
