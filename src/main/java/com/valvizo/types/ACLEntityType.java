package com.valvizo.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The kinds of entity an ACL permission entry can guard; the key is stored in the EntityType
 * column of ACLPermission.
 */
public class ACLEntityType implements Serializable
{
  private static final long serialVersionUID = 3046617236718294611L;

  /**
   * Declared before the constants, since each constructor call registers itself here.
   */
  private static final Map<Integer, ACLEntityType> keyToTypeMap = new HashMap<Integer, ACLEntityType>();

  /**
   * The keys stay within the EntityType key range, so deleting a class's permissions, which
   * drops the cached lists for every EntityType key, also drops these.
   */
  public static final ACLEntityType PrintServer = new ACLEntityType(1, "Print Server");
  public static final ACLEntityType PayPoint = new ACLEntityType(2, "PayPoint");

  private int key;
  private String desc;

  /**
   * Private, so PrintServer and PayPoint are the only instances. A second constant with a key
   * already in use would replace the earlier one in findByKey.
   */
  private ACLEntityType(int key, String desc)
  {
    this.key = key;
    this.desc = desc;
    keyToTypeMap.put(key, this);
  }

  /**
   * Returns null for a key that names no type.
   */
  public static ACLEntityType findByKey(int key)
  {
    return keyToTypeMap.get(key);
  }

  public int getKey()
  {
    return key;
  }

  @Override
  public String toString()
  {
    return desc;
  }

  @Override
  public int hashCode()
  {
    return key;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof ACLEntityType)
    {
      // The key is the hash, so two types are equal exactly when their keys match. The description
      // is never compared.
      return obj.hashCode() == this.hashCode();
    }
    return false;
  }
}
