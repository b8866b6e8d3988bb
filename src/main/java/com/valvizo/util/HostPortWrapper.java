/*
 * Parses a "host:port" string into a host and a port, falling back to a default port when the port
 * is absent or not a number.
 */
package com.valvizo.util;

public class HostPortWrapper {
   private String host;
   private int port;

   public HostPortWrapper(String hostPortString, int defaultPort) {
      port = defaultPort;

      parseInput(hostPortString);
   }

   /**
    * "db:5432" gives host "db" and port 5432. "db" alone is trimmed, and the default port is kept.
    * ":abc" leaves host null and the default port. Null input also leaves host null.
    */
   private void parseInput(String hostPortString) {
      if (hostPortString != null) {
         int colon = hostPortString.indexOf(':');
         if (colon == -1) {
            host = hostPortString.trim();
         }
         else {
            host = hostPortString.substring(0, colon);
            try {
               port = Integer.parseInt(hostPortString.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
               // keep default port
            }
            if (host.trim().length() == 0) {
               host = null;
            }
         }
      }
   }


   public boolean hasHost() {
      return host != null;
   }

   public String getHost() {
      return host;
   }

   public int getPort() {
      return port;
   }

   @Override
   public String toString() {
      return host + ':' + port;
   }

}
