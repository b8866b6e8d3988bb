/*
 * Lists the fixed statuses an external system check can report, each a display name plus a longer
 * description, kept in declaration order in a shared list. There is no key lookup; callers take
 * the whole list or use the constants directly, and identity is decided by the name.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExternalSystemStatusType implements Serializable
{

  private static final long serialVersionUID = -4927628952320953643L;
  /**
   * Constructors append here, so the list order is the declaration order, AccountValid first and
   * OfflineDebitOkay last.
   */
  private static final List<ExternalSystemStatusType> orderedList = new ArrayList<ExternalSystemStatusType>();
  private String name;
  private String description;
  
  public static final ExternalSystemStatusType AccountValid = new ExternalSystemStatusType("Account Valid", "External system is online and account is valid");
  public static final ExternalSystemStatusType AccountInvalid = new ExternalSystemStatusType("Account Invalid", "External system is online but account is invalid");
  public static final ExternalSystemStatusType SystemOffline = new ExternalSystemStatusType("System Offline", "External system is offline");
  public static final ExternalSystemStatusType None = new ExternalSystemStatusType("None", "External system status undetermined or unknown");
  public static final ExternalSystemStatusType PurseConfiguration = new ExternalSystemStatusType("Purse Configuration", "Purse was not configured");
  public static final ExternalSystemStatusType InsufficientFund = new ExternalSystemStatusType("Insufficient Fund", "Insufficient Fund");
  public static final ExternalSystemStatusType OfflineDebitOkay = new ExternalSystemStatusType("Offline Debit Okay", "Offline Debit Okay");
  
  private ExternalSystemStatusType(String name, String description)
  {
    this.name = name;
    this.description = description;
    orderedList.add(this);
  }
  
  public static List<ExternalSystemStatusType> getTypeList() {
    // Returns a read-only copy, so callers cannot reorder or extend the shared list.
    return Collections.unmodifiableList(new ArrayList<ExternalSystemStatusType>(orderedList));
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  @Override
  public int hashCode()
  {
    // Hashing uses the name alone, so the description has no part in hashCode or equals.
    return name.hashCode();
  }

  @Override
  public boolean equals(Object that)
  {
    if (this == that)
    {
      return true;
    }
    if (that instanceof ExternalSystemStatusType)
    {
      return hashCode() == that.hashCode();
    }
    return false;
  }

  @Override
  public String toString()
  {
    // Yields the description, not the name, e.g. "External system is offline" for SystemOffline.
    return this.description;
  }
}
