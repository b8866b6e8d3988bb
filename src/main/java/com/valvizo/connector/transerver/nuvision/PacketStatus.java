/*
 * Fixed set of packet status codes, each one registered in a shared list when it is built so that
 * find can map a received character back to its instance.
 */
package com.valvizo.connector.transerver.nuvision;

import java.util.ArrayList;
import java.util.List;

/**
 * Typesafe packet status code
 */
public class PacketStatus
{
   private final char code;
   private final String description;

   private PacketStatus(char code, String description)
   {
      this.code = code;
      this.description = description;
      all.add(this);
   }

   public char getCode()
   {
      return code;
   }

   public String getDescription()
   {
      return description;
   }

   /**
    * This list must be declared above the constants, because static fields initialise in textual
    * order and the constructor adds to it; moved below, it would still be null and the constructor
    * would throw.
    */
   private static final List<PacketStatus> all = new ArrayList<>();

   /**
    * A linear scan that returns null for an unregistered code; if two entries shared a code, the
    * first one built would win.
    */
   public static final PacketStatus find(char code)
   {
      for (PacketStatus ps : all)
         if (ps.code == code)
            return ps;
      return null;
   }

   public static final PacketStatus RegularTransaction = new PacketStatus('0', "Regular Transaction");
   public static final PacketStatus StoredTransaction  = new PacketStatus('S', "Stored Transaction");
}
