package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DequeueActionType implements Serializable
{
  private static final long serialVersionUID = 7605763950221314505L;
  
  /**
   * Holds every instance in declaration order; find scans it, so lookup order follows the
   * declarations below.
   */
  private static final List<DequeueActionType> orderedList = new ArrayList<DequeueActionType>();
  
  /** The key identifying the Dequeue action. */
  private String key = null;
  /** A description of the Dequeue action. */
  private String desc = null;
  
  
  // static instances
  public static final DequeueActionType Discard = new DequeueActionType("DISCARD", "Discard by user");
  /**
   * None must exist before any lookup; find falls back to it for a null or unmatched key.
   */
  public static final DequeueActionType None = new DequeueActionType("NONE", "None");
  public static final DequeueActionType Dequeued = new DequeueActionType("DEQUEUED", "Dequeued");
  public static final DequeueActionType Expired = new DequeueActionType("EXPIRED", "Expired by system");
  public static final DequeueActionType Print = new DequeueActionType("PRINT", "Printed");
  public static final DequeueActionType Bypass = new DequeueActionType("BYPASS", "Admin bypass/cancel");
  public static final DequeueActionType Failure = new DequeueActionType("FAILURE", "System failure");
  public static final DequeueActionType REDIRECT = new DequeueActionType("REDIRECT", "Redirected");
  public static final DequeueActionType Downloaded = new DequeueActionType("DOWNLOADED", "Downloaded");

  /**
   * Get a list of all of the valid types for this type.
   * @return list of all of the valid types for this type
   */
  public static List<DequeueActionType> getAllDequeueTypes()
  {
    // Returns a copy wrapped as unmodifiable, so callers cannot change the registry.
    return Collections.unmodifiableList(new ArrayList<DequeueActionType>(orderedList));
  }

  /**
   * Find a DequeueActionType by a key.
   * 
   * @param key
   * @return found DequeueActionType, or None if no type matches
   */
  public static DequeueActionType find(String key)
  {
    // Defaults to None, so this method never returns null: find("X") and find(null) both give
    // None.
    DequeueActionType soughtAction = None;
    if (key == null)
    {
      return soughtAction;
    }
    for (DequeueActionType nextType : orderedList)
    {
      // Matching is exact and case-sensitive: "print" does not match "PRINT".
      if (nextType.key.equals(key))
      {
        soughtAction = nextType;
        break;
      }
    }

    return soughtAction;
  }
  
  private DequeueActionType(String key, String desc)
  {
    this.key = key;
    this.desc = desc;
    orderedList.add(this);
  }

  /**
   * @return the key
   */
  public String getKey()
  {
    return key;
  }

  /**
   * @param key the key to set
   */
  public void setKey(String key)
  {
    // Changing the key also changes hashCode, equals and what find matches, and it affects the
    // shared static instance.
    this.key = key;
  }

  /**
   * @return the desc
   */
  public String getDesc()
  {
    return desc;
  }

  /**
   * @param desc the desc to set
   */
  public void setDesc(String desc)
  {
    this.desc = desc;
  }

  @Override
  public int hashCode()
  {
    return this.key.hashCode();
  }
  
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    if (object instanceof DequeueActionType)
    {
      DequeueActionType objectDequeueActionType = (DequeueActionType)object;
      // Equality compares String hash codes, so two different keys with colliding hashes would
      // count as equal.
      return objectDequeueActionType.hashCode() == this.hashCode();
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    return this.key;
  }
}
