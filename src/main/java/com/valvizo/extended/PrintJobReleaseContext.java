package com.valvizo.extended;

import com.valvizo.types.PageCounterType;
import com.valvizo.value.PrintJob;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds print jobs grouped by print server key, kept apart for real and non-real queues, together with the sets of
 * print server keys and running job, page and counter totals.
 */
public class PrintJobReleaseContext implements Serializable {

   /**
    * Fixed so serialized contexts stay compatible while the field layout is unchanged.
    */
   private static final long serialVersionUID = 6925749630356706222L;

   /**
    * Real and non-real jobs are kept in separate maps so a server key can hold jobs of both kinds
    * without mixing them.
    */
   private Map<Integer,List<PrintJob>> realPrintServerKeyToJobListMap = new HashMap<Integer,List<PrintJob>>();
   private Map<Integer,List<PrintJob>> nonRealPrintServerKeyToJobListMap = new HashMap<Integer,List<PrintJob>>();
   /**
    * Union of the real and non-real key sets; a key is never removed once added.
    */
   private Set<Integer> allPrintServerKeys = new HashSet<Integer>();
   private Set<Integer> realQueuePrintServerKeys = new HashSet<Integer>();
   private Set<Integer> nonRealQueuePrintServerKeys = new HashSet<Integer>();
   private QRuleData allQRuleData = new QRuleData();
   private int totalJobs = 0;
   private int totalPages = 0;
   private PageCountersData realQueuePageCounters = new PageCountersData();
   private PageCountersData nonRealQueuePageCounters = new PageCountersData();

   /**
    * Add a new PrintJob to the context and increment any applicable counters and data.
    * This method assumes the print server key is set before adding to the list.
    * @param printJob The print job to add to the list.
    */
   public void addRealQueuePrintJob(PrintJob printJob) {
      // A null job is silently ignored and leaves every counter unchanged.
      if (printJob != null) {
         allPrintServerKeys.add(printJob.getPrintServerKey());
         realQueuePrintServerKeys.add(printJob.getPrintServerKey());
         List<PrintJob> jobList = realPrintServerKeyToJobListMap.get(printJob.getPrintServerKey());
         if (jobList == null) {
            // The new list is only stored in the map by the put further down, so that put must
            // stay even when the list already existed.
            jobList = new ArrayList<PrintJob>();
         }
         jobList.add(printJob);
         totalJobs++;
         // Pages count once per copy: 3 pages with 2 copies adds 6. The product is plain int
         // arithmetic and can overflow.
         totalPages += printJob.getPages() * printJob.getCopies();
         allQRuleData.add(printJob.getQRuleData());
         realPrintServerKeyToJobListMap.put(printJob.getPrintServerKey(), jobList);
         // Each job adds one entry to the counter type matched from its protocol.
         realQueuePageCounters.add(PageCounterType.findBySimilarity(printJob.getProtocol()));
      }
   }

   /**
    * Add a new PrintJob to the context and increment any applicable counters and data.
    * This method assumes the print server key is set before adding to the list.
    * @param printJob The print job to add to the list.
    */
   public void addNonRealQueuePrintJob(PrintJob printJob) {
      // Mirrors addRealQueuePrintJob, but feeds the non-real map, key set and page counters; the
      // job and page totals are shared by both kinds.
      if (printJob != null) {
         allPrintServerKeys.add(printJob.getPrintServerKey());
         nonRealQueuePrintServerKeys.add(printJob.getPrintServerKey());
         List<PrintJob> jobList = nonRealPrintServerKeyToJobListMap.get(printJob.getPrintServerKey());
         if (jobList == null) {
            jobList = new ArrayList<PrintJob>();
         }
         jobList.add(printJob);
         totalJobs++;
         totalPages += printJob.getPages() * printJob.getCopies();
         allQRuleData.add(printJob.getQRuleData());
         nonRealPrintServerKeyToJobListMap.put(printJob.getPrintServerKey(), jobList);
         nonRealQueuePageCounters.add(PageCounterType.findBySimilarity(printJob.getProtocol()));
      }
   }

   /**
    * The returned view reflects later additions, but callers cannot modify it.
    */
   public Set<Integer> getAllQueuesPrintServerKeys() {
      return Collections.unmodifiableSet(allPrintServerKeys);
   }

   public Set<Integer> getRealQueuesPrintServerKeys() {
      return Collections.unmodifiableSet(realQueuePrintServerKeys);
   }

   public Set<Integer> getNonRealQueuesPrintServerKeys() {
      return Collections.unmodifiableSet(nonRealQueuePrintServerKeys);
   }

   public QRuleData getAllQRuleData() {
      // Returns a copy, so changes by the caller do not reach the running total.
      return new QRuleData(allQRuleData);
   }

   public int getTotalJobs() {
      return totalJobs;
   }

   public int getTotalpages() {
      return totalPages;
   }

   public PageCountersData getRealQueuePageCounters() {
      // Returns a copy, so the caller cannot change the internal counters.
      return new PageCountersData(realQueuePageCounters);
   }

   public PageCountersData getNonRealQueuePageCounters() {
      return new PageCountersData(nonRealQueuePageCounters);
   }

   public PageCountersData getAllQueuePageCounters() {
      // Built fresh on each call as the sum of the real and non-real counters.
      PageCountersData pageCountersData = new PageCountersData();
      pageCountersData.add(realQueuePageCounters);
      pageCountersData.add(nonRealQueuePageCounters);
      return pageCountersData;
   }

   public boolean hasRealQueueJobs(int printServerKey) {
      // Boxed explicitly so the map lookup uses an Integer key.
      Integer serverKey = printServerKey;
      List<PrintJob> jobList = realPrintServerKeyToJobListMap.get(serverKey);
      // An empty list counts the same as no entry.
      return jobList != null && jobList.size() > 0;
   }

   public boolean hasNonRealQueueJobs(int printServerKey) {
      Integer serverKey = printServerKey;
      List<PrintJob> jobList = nonRealPrintServerKeyToJobListMap.get(serverKey);
      return jobList != null && jobList.size() > 0;
   }

   /**
    * Returns the real queue jobs for the given print server key
    *
    * @param printServerKey the printServerKey to the id for the job(s)
    * @return The jobs for the print server key passed in.
    */
   public List<PrintJob> getRealQueueJobs(int printServerKey) {
      List<PrintJob> jobList = realPrintServerKeyToJobListMap.get(printServerKey);
      // A missing key yields an empty list, never null.
      jobList = jobList != null ? jobList : new ArrayList<PrintJob>(0);
      // Read-only view over the stored list, so later additions show through.
      return Collections.unmodifiableList(jobList);
   }

   /**
    * Returns the non-real (virtual) queue jobs for the given print server key
    *
    * @param printServerKey the printServerKey to the id for the job(s)
    * @return The jobs for the print server key passed in.
    */
   public List<PrintJob> getNonRealQueueJobs(int printServerKey) {
      List<PrintJob> jobList = nonRealPrintServerKeyToJobListMap.get(printServerKey);
      jobList = jobList != null ? jobList : new ArrayList<PrintJob>(0);
      return Collections.unmodifiableList(jobList);
   }

   /**
    * Returns a map that represents all virtual queue jobs for the parent queue
    *
    * @param printServerKey The printserverkey to the jobs for the parent queue
    */
   public Map<Integer,List<PrintJob>> getVirtualQueueJobs(int printServerKey) {
      // Groups this server's non-real jobs by queue number; every list in the result is non-empty
      // and in insertion order.
      Map<Integer,List<PrintJob>> virtualQueueJobs = new HashMap<Integer,List<PrintJob>>();
      List<PrintJob> jobList = getNonRealQueueJobs(printServerKey);
      for (PrintJob job : jobList) {
         if (!virtualQueueJobs.containsKey(job.getQueueNo())) {
            virtualQueueJobs.put(job.getQueueNo(), new ArrayList<PrintJob>());
         }
         virtualQueueJobs.get(job.getQueueNo()).add(job);
      }
      return virtualQueueJobs;
   }

}
