package com.valvizo.db;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains all the information about the state of a datasource.
 *
 */
public class ValviZoDataSourceStats
{

   /**
    * Sentinel shared by all four pool counts; the summary prints "Unknown" for it, so a real pool
    * size of -1 cannot be told apart from an unset value.
    */
   private static final int POOL_SIZE_UNKNOWN = -1;

   private boolean open = false;
   private int availablePoolSize = POOL_SIZE_UNKNOWN;
   private int acquiredPoolSize = POOL_SIZE_UNKNOWN;
   private int initialPoolSize = POOL_SIZE_UNKNOWN;
   private int maxPoolSize = POOL_SIZE_UNKNOWN;

   /**
    * Starts empty rather than null, but the setter accepts null, so the summary checks for null
    * before reading it.
    */
   private List<String> activeConnectionTraces = new ArrayList<String>();

   /**
    * Indicates if the database is open or not.
    *
    * @return the open
    */
   public boolean isOpen()
   {
      return open;
   }

   /**
    * The open state of the database.
    *
    * @param open
    *           the open to set
    */
   public void setOpen(boolean open)
   {
      this.open = open;
   }

   /**
    * Gets the availablePoolSize.
    *
    * @return the availablePoolSize
    */
   public int getAvailablePoolSize()
   {
      return availablePoolSize;
   }

   /**
    * Number of connections that are available.
    *
    * @param availablePoolSize
    *           the availablePoolSize to set
    */
   public void setAvailablePoolSize(int availablePoolSize)
   {
      this.availablePoolSize = availablePoolSize;
   }

   /**
    * Gets the acquiredPoolSize.
    *
    * @return the acquiredPoolSize
    */
   public int getAcquiredPoolSize()
   {
      return acquiredPoolSize;
   }

   /**
    * The number of connections that are in use.
    *
    * @param acquiredPoolSize
    *           the acquiredPoolSize to set
    */
   public void setAcquiredPoolSize(int acquiredPoolSize)
   {
      this.acquiredPoolSize = acquiredPoolSize;
   }

   /**
    * Gets the initialPoolSize.
    *
    * @return the initialPoolSize
    */
   public int getInitialPoolSize()
   {
      return initialPoolSize;
   }

   /**
    * The number of connections that are initially part of the pool.
    *
    * @param initialPoolSize
    *           the initialPoolSize to set
    */
   public void setInitialPoolSize(int initialPoolSize)
   {
      this.initialPoolSize = initialPoolSize;
   }

   /**
    * Gets the maxPoolSize.
    *
    * @return the maxPoolSize
    */
   public int getMaxPoolSize()
   {
      return maxPoolSize;
   }

   /**
    * The maximum number of connections in the pool.
    *
    * @param maxPoolSize
    *           the maxPoolSize to set
    */
   public void setMaxPoolSize(int maxPoolSize)
   {
      this.maxPoolSize = maxPoolSize;
   }

   /**
    * Gets the activeConnectionTraces.
    *
    * @return the activeConnectionTraces
    */
   public List<String> getActiveConnectionTraces()
   {
      // Returns the live list, so changes a caller makes to it show up in later summaries.
      return activeConnectionTraces;
   }

   /**
    * The stack trace for each user using a connection.
    *
    * @param activeConnectionTraces
    *           the activeConnectionTraces to set
    */
   public void setActiveConnectionTraces(List<String> activeConnectionTraces)
   {
      // The list is stored as given, not copied; null is allowed and gives a summary with no trace
      // lines.
      this.activeConnectionTraces = activeConnectionTraces;
   }

   /**
    * Returns a human readable summary of the stats in this class.
    *
    * @return database stats as a string
    */
   public String getSummaryString()
   {
      // Example with initial 5, max 10, acquired 2, available 3 and open: "Database => Open; Pool:
      // 5/10   Active: 2   Available: 3", followed by one line per trace.
      StringBuilder stats = new StringBuilder();

      stats.append("Database => ");
      stats.append(open ? "Open" : "Closed");

      stats.append("; Pool: ");
      stats.append(initialPoolSize == POOL_SIZE_UNKNOWN ? "Unknown" : String.valueOf(initialPoolSize));
      stats.append('/');
      stats.append(maxPoolSize == POOL_SIZE_UNKNOWN ? "Unknown" : String.valueOf(maxPoolSize));
      stats.append("   ");
      stats.append("Active: ");
      stats.append(acquiredPoolSize == POOL_SIZE_UNKNOWN ? "Unknown" : String.valueOf(acquiredPoolSize));
      stats.append("   ");
      stats.append("Available: ");
      stats.append(availablePoolSize == POOL_SIZE_UNKNOWN ? "Unknown" : String.valueOf(availablePoolSize));

      // Each trace goes on its own line using the platform line separator, so the first line stays
      // a single-line summary.
      if (activeConnectionTraces != null && activeConnectionTraces.size() > 0)
      {
         for (String line : activeConnectionTraces)
         {
            stats.append(System.getProperty("line.separator")).append(line);
         }
      }

      return stats.toString();
   }

   /**
    * Returns the {@link #getSummaryString()}.
    *
    */
   @Override
   public String toString()
   {
      return getSummaryString();
   }
}
