package com.valvizo.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This class describes the archiving capabilities in the system. It can
 * be used as a criteria field denoting what actions need to be
 * performed to a set of jobs during the archiving process.
 */
public class JobArchiveType implements Serializable
{

  private static final long serialVersionUID = -5115557120912562202L;

  /**
   * The handle to all of the instances of inner types.
   */
  private static final Map<Integer,JobArchiveType> keyToTypeMap = new HashMap<Integer,JobArchiveType>();

  /*
   * Attributes, with matching getters/setters.
   */
  private int key;
  private String desc;

  /*
   * Instances of the inner type.
   */
  private static final int NEW_TYPE_KEY = 0;
  private static final int REQUEUE_TYPE_KEY = 1;
  private static final int DISCARD_TYPE_KEY = 2;
  private static final int PURGE_TYPE_KEY = 3;

  public static final JobArchiveType New = new JobArchiveType(NEW_TYPE_KEY, "New");
  public static final JobArchiveType Requeue = new JobArchiveType(REQUEUE_TYPE_KEY, "Requeue");
  public static final JobArchiveType Discard = new JobArchiveType(DISCARD_TYPE_KEY, "Discard");
  public static final JobArchiveType Purge = new JobArchiveType(PURGE_TYPE_KEY, "Purge");

  /**
   * Return the JobArchiveType based on the passed in key.
   * @param key
   * @return JobArchiveType
   */
  public static JobArchiveType findByKey(int key)
  {
    // Boxes the value and defers to the Integer overload; it can return null.
    return findByKey(new Integer(key));
  }
  
  /**
   * Return the JobArchiveType based on the passed in key.
   * @param key
   * @return JobArchiveType
   */
  public static JobArchiveType findByKey(Integer key)
  {
      return keyToTypeMap.get(key);
  }

  /**
   * Create a JobArchiveType instance using the passed in key and desc.
   * @param key
   * @param desc
   */
  private JobArchiveType(int key, String desc)
  {
    this.key = key;
    this.desc = desc;
    
    keyToTypeMap.put(key, this);
  }

  /**
   * @return the key
   */
  public int getKey()
  {
    return key;
  }

  /**
   * @param key
   *          the key to set
   */
  public void setKey(int key)
  {
    // The map still holds the instance under its old key, so after this call findByKey no longer
    // agrees with getKey, and equals changes too.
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
   * @param desc
   *          the desc to set
   */
  public void setDesc(String desc)
  {
    this.desc = desc;
  }

  @Override
  public String toString()
  {
    return desc;
  }

  @Override
  public int hashCode()
  {
    return this.key;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof JobArchiveType)
    {
      // hashCode is the key, so this is key equality.
      return this.hashCode() == obj.hashCode();
    }

    return false;
  }
}
