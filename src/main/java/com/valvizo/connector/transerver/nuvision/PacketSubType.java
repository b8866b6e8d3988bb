/*
 * Fixed set of packet subtype codes, each one registered in a shared list when it is built so that
 * find can turn a received character into an instance that the connector compares by identity.
 */
package com.valvizo.connector.transerver.nuvision;

import java.util.ArrayList;
import java.util.List;

/**
 * Typesafe packet subtype code
 */
public class PacketSubType
{
   private final char code;
   private final String description;

   private PacketSubType(char code, String description)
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
    * order and the constructor adds to it, so it has to exist first.
    */
   private static final List<PacketSubType> all = new ArrayList<>();

   /**
    * Returns null for an unregistered code, so callers comparing the result with equals must not
    * call equals on that result.
    */
   public static final PacketSubType find(char code)
   {
      for (PacketSubType pst : all)
         if (pst.code == code)
            return pst;
      return null;
   }

   public static final PacketSubType Transaction       = new PacketSubType('T', "Transaction");
   /**
    * The space character is the code the connector checks to decide that a debit failed.
    */
   public static final PacketSubType FailWithMessage   = new PacketSubType(' ', "Fail");
   public static final PacketSubType PassWithMessage   = new PacketSubType('!', "Pass");
}
