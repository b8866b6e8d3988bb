/*
 * Groups a printer catalogue entry with its location and its server queue so they can be passed
 * around together. Each field starts null and is set on its own, so callers must check each one
 * for null. Unlike the neighbouring classes, it does not implement Serializable.
 */
package com.valvizo.extended;

import com.valvizo.value.Location;
import com.valvizo.value.PrinterCatalog;

public class PrinterCatalogData {

   private PrinterCatalog printerCatalog = null;
   private Location location = null;
   private ServerQueue serverQueue = null;

   public PrinterCatalog getPrinterCatalog() {
      return printerCatalog;
   }

   public void setPrinterCatalog(PrinterCatalog printerCatalog) {
      this.printerCatalog = printerCatalog;
   }

   public Location getLocation() {
      return location;
   }

   public void setLocation(Location location) {
      this.location = location;
   }

   public ServerQueue getServerQueue() {
      return serverQueue;
   }

   public void setServerQueue(ServerQueue serverQueue) {
      this.serverQueue = serverQueue;
   }

}
