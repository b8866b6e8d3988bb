package com.valvizo.db.monitor;

import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.ValviZoDataSourceStats;
import com.valvizo.system.SystemProperties;
import com.valvizo.threading.Event;

import java.io.OutputStream;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a simple task that will monitor and dump database stats to the logger category {@link DatabaseMonitor}. This
 * task will only dump the status if a connection in the pool is in use or if the number of available connections
 * differs from the initial connection count.
 *
 */
public class DatabaseMonitor implements Runnable
{
   private static final Logger log = LoggerFactory.getLogger(DatabaseMonitor.class);

   private int delayMS;
   private final PrintWriter out;
   /**
    * The monitor blocks on this event between passes; abort signals it so shutdown does not wait
    * out the full delay.
    */
   private final Event waitOnSleep = new Event(true);
   /**
    * Written by abort on another thread and read by run without synchronization.
    */
   private boolean shutdown = false;

   /**
    * Create an instance for this class that will dump offload messages to the Logger sub category
    * {@link DatabaseMonitor}.
    *
    * @param delayMS
    *           the thread will sleep for this many milliseconds between each database dump
    */
   public DatabaseMonitor(int delayMS)
   {
      this.out = null;
      this.delayMS = delayMS;
   }

   /**
    * Create an instance for this class that will dump offload messages to the supplied stream.
    *
    * @param writeTo
    * @param delayMS
    *           the thread will sleep for this many milliseconds between each database dump
    */
   public DatabaseMonitor(OutputStream writeTo, int delayMS)
   {
      this.out = new PrintWriter(writeTo);
      this.delayMS = delayMS;
   }

   @Override
   public void run()
   {
      do
      {
         // Fetches a fresh stats snapshot on each pass.
         ValviZoDataSourceStats dataSourceStats = ValviZoDataSource.getInstance().getStats();

         // Only print the stats if something is happening...
         if (dataSourceStats.getAcquiredPoolSize() > 0
               || dataSourceStats.getAvailablePoolSize() != dataSourceStats.getInitialPoolSize())
         {
            if (out != null)
            {
               out.println(dataSourceStats.toString());
               out.flush();
            }
            else if (!SystemProperties.getInstance().isCloudPrinting())
            {
               log.info(dataSourceStats.toString());
            }
         }

         // The loop always runs at least once and checks the flag only after sleeping, so one pass
         // happens even if abort was already called.
         waitOnSleep.waitForSingleObject(delayMS);
      }
      while (!shutdown);
   }

   /**
    * Flag the monitor to terminate.
    */
   public void abort()
   {
      shutdown = true;
      waitOnSleep.signal();
   }
}
