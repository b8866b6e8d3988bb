/*
 * Registers the fixed set of entity types, each a numeric key plus a display description, several
 * of which are taken from CreditCardGatewayType long names. Each constructor call adds the
 * instance to a shared key map, and findByKey and getAll read only from that map. A lookup by an
 * unregistered key falls back to UserEntity rather than returning null. Equality and hashing use
 * the key alone.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes the type of units in the system.
 */
public class EntityType implements Serializable
{
  // ///////////////////////////////////////////////////////////////////////
  // Class Members
  // ///////////////////////////////////////////////////////////////////////

  private static final long serialVersionUID = 195283762237474853L;
  /**
   * Declared ahead of the constants so it already exists when their constructors run; declared
   * after them, it would still be null when the constructors call put.
   */
  private static final Map<Integer,EntityType> keyToTypeMap = new HashMap<Integer,EntityType>();

  // ///////////////////////////////////////////////////////////////////////
  // Instance Members
  // ///////////////////////////////////////////////////////////////////////

  private int key;
  /**
   * Holds either a literal or a gateway long name; getDescription returns it unchanged.
   */
  private String desc;

  //
  // Static Members
  //

  private static final int USER_ENTITY_KEY = 1;
  private static final int BLACKBOARD_ENTITY_KEY = 2;
  private static final int ODYSSEYPCS_ENTITY_KEY = 3;
  private static final int WEB_CLIENT_ENTITY_KEY = 4;
  private static final int DEPOSIT_STATION_ENTITY_KEY = 5;
  private static final int CSGOLD_ENTITY_KEY = 6;
  private static final int NETLINK_ENTITY_KEY = 7;
  private static final int NUVISION_ENTITY_KEY = 8;
  private static final int PAYSTATION_ENTITY_KEY = 9;
  private static final int QUIKPAY_ENTITY_KEY = 10;
  private static final int PAYPAL_ENTITY_KEY = 11;
  private static final int PAYPAL_WS_ENTITY_KEY = 12;
  private static final int AUTH_NET_ENTITY_KEY = 13;
  private static final int CARDSMITH_ENTITY_KEY = 14;
  private static final int CSXML_ENTITY_KEY = 15;
  private static final int PELMELIN_ENTITY_KEY = 16;
  private static final int OBVAREN_ENTITY_KEY = 17;
  private static final int CASHNET_ENTITY_KEY = 18;
  private static final int HEARTLAND_ENTITY_KEY = 19;
  private static final int PAYFLOWPRO_ENTITY_KEY = 20;
  private static final int PAYFLOWLINK_ENTITY_KEY = 21;
  private static final int MOBILE_SERVICE_ENTITY_KEY = 22;
  private static final int OFFICIALPAYMENTS_ENTITY_KEY = 23;
  private static final int CPAD_ENTITY_KEY = 24;
  
  /**
   * Key 25 has no constant, so findByKey(25) resolves to the default UserEntity.
   */
  private static final int NETZCOM_ENTITY_KEY = 26;
  private static final int MULTIPLAN_ENTITY_KEY = 27;
  private static final int PELMELIN_ONECARD_ENTITY_KEY = 28;
  
  // Cloud Entities

  private static final int NETZCOREPAY_CUSTOMER_ENTITY_KEY = 29;
  /**
   * These cloud keys run 29 to 36, and the constants below are declared in a different order than
   * their keys; lookups go through the map by key, so declaration order does not affect them.
   */
  private static final int NETZCOREPAY_GROUP_ENTITY_KEY = 30;
  private static final int NETZCOREPAY_REGION_ENTITY_KEY = 31;
  private static final int NETZCOREPAY_RESELLER_ENTITY_KEY = 32;
  private static final int NETZCOREPAY_SITE_ENTITY_KEY = 33;
  private static final int NETZCOREPAY_VENDOR_ENTITY_KEY = 34;
  private static final int NETZCOREPAY_DEVICE_ENTITY_KEY = 35;
  private static final int NETZCOREPAY_MODEL_ENTITY_KEY = 36;
  
  
  
  /**
   * UserEntity is also the fallback that findByKey returns for any unmatched key.
   */
  public static final EntityType UserEntity = new EntityType(USER_ENTITY_KEY, "ValviZo User");
  public static final EntityType BlackboardEntity = new EntityType(BLACKBOARD_ENTITY_KEY, "Blackboard");
  public static final EntityType CBORDOdysseyPCSEntity = new EntityType(ODYSSEYPCS_ENTITY_KEY, "CBORD Odyssey PCS");
  public static final EntityType WebClientEntity = new EntityType(WEB_CLIENT_ENTITY_KEY, "Web Client");
  public static final EntityType DepositStationEntity = new EntityType(DEPOSIT_STATION_ENTITY_KEY, "Deposit Station");
  public static final EntityType CBORDCSGoldEntity = new EntityType(CSGOLD_ENTITY_KEY, "CBORD CS Gold ETI");
  public static final EntityType NetlinkEntity = new EntityType(NETLINK_ENTITY_KEY, "ITC NetLink");
  public static final EntityType NuvisionEntity = new EntityType(NUVISION_ENTITY_KEY, "NuVision");
  public static final EntityType PayStationEntity = new EntityType(PAYSTATION_ENTITY_KEY, "PayStation");
  /**
   * The description is copied once from the gateway constant's long name when this class
   * initializes; as a String reference it does not follow any later change to that value.
   */
  public static final EntityType QuikPAYEntity = new EntityType(QUIKPAY_ENTITY_KEY, CreditCardGatewayType.QuikPAYGateway.getLongName());
  public static final EntityType PayPalProEntity = new EntityType(PAYPAL_ENTITY_KEY, CreditCardGatewayType.PayPalProGateway.getLongName());
  public static final EntityType PayPalStandardEntity = new EntityType(PAYPAL_WS_ENTITY_KEY, CreditCardGatewayType.PayPalStandardGateway.getLongName());
  public static final EntityType AuthNetEntity = new EntityType(AUTH_NET_ENTITY_KEY, CreditCardGatewayType.AuthNetSIMGateway.getLongName());
  public static final EntityType CardSmithEntity = new EntityType(CARDSMITH_ENTITY_KEY, "CardSmith");
  public static final EntityType CBORDCSXMLEntity = new EntityType(CSXML_ENTITY_KEY, "CBORD CS Gold XML");
  public static final EntityType PelmeLinEntity = new EntityType(PELMELIN_ENTITY_KEY, CreditCardGatewayType.PelmeLinGateway.getLongName());
  public static final EntityType ObvarenEntity = new EntityType(OBVAREN_ENTITY_KEY, "Obvaren Copicode-IP");
  public static final EntityType CashNetEntity = new EntityType(CASHNET_ENTITY_KEY, "CashNet");
  public static final EntityType HeartlandEntity = new EntityType(HEARTLAND_ENTITY_KEY, "Heartland");
  public static final EntityType PayflowProEntity = new EntityType(PAYFLOWPRO_ENTITY_KEY, CreditCardGatewayType.PayflowProGateway.getLongName());
  public static final EntityType PayflowLinkEntity = new EntityType(PAYFLOWLINK_ENTITY_KEY, CreditCardGatewayType.PayflowLinkGateway.getLongName());
  public static final EntityType MobileServiceEntity = new EntityType(MOBILE_SERVICE_ENTITY_KEY, "Mobile Service Connector Account");
  public static final EntityType OfficialPaymentsEntity = new EntityType(OFFICIALPAYMENTS_ENTITY_KEY, CreditCardGatewayType.OfficialPaymentsGateway.getLongName());
  public static final EntityType CPadTouchscreenEntity = new EntityType(CPAD_ENTITY_KEY, "Obvaren cPad Touchscreen");
  
  public static final EntityType NetZcomEntity = new EntityType(NETZCOM_ENTITY_KEY, "ITC netZcom Terminal");
  public static final EntityType MultiplanEntity = new EntityType(MULTIPLAN_ENTITY_KEY, "ITC Multiplan");
  public static final EntityType PelmeLinOneCardEntity = new EntityType(PELMELIN_ONECARD_ENTITY_KEY, "PelmeLin OneCard");
  
  // Cloud Account entity types
  public static final EntityType NetZCorePayCustomerEntity = new EntityType(NETZCOREPAY_CUSTOMER_ENTITY_KEY, "ValviZo Cloud Customer");
  public static final EntityType NetZCorePayDeviceEntity = new EntityType(NETZCOREPAY_DEVICE_ENTITY_KEY, "ValviZo Cloud Device");
  public static final EntityType NetZCorePayGroupEntity = new EntityType(NETZCOREPAY_GROUP_ENTITY_KEY, "ValviZo Cloud Group");
  public static final EntityType NetZCorePayRegionEntity = new EntityType(NETZCOREPAY_REGION_ENTITY_KEY, "ValviZo Cloud Region");
  public static final EntityType NetZCorePayResellerEntity = new EntityType(NETZCOREPAY_RESELLER_ENTITY_KEY, "ValviZo Cloud Reseller");
  public static final EntityType NetZCorePaySiteEntity = new EntityType(NETZCOREPAY_SITE_ENTITY_KEY, "ValviZo Cloud Site");
  public static final EntityType NetZCorePayVendorEntity = new EntityType(NETZCOREPAY_VENDOR_ENTITY_KEY, "ValviZo Cloud Vendor");
  public static final EntityType NetZCorePayModelEntity = new EntityType(NETZCOREPAY_MODEL_ENTITY_KEY, "ValviZo Cloud Model");
  
  
  

  // ///////////////////////////////////////////////////////////////////////
  // Construction
  // ///////////////////////////////////////////////////////////////////////

  private EntityType(int key, String desc)
  {
    this.key = key;
    this.desc = desc;

    // A repeated key would overwrite the earlier entry, leaving the earlier constant unreachable
    // through findByKey and getAll.
    keyToTypeMap.put(key, this);
  }

  // ///////////////////////////////////////////////////////////////////////
  // Accessors
  // ///////////////////////////////////////////////////////////////////////

  /**
   * Get all of the Entity types.
   * 
   * @return List
   */
  public static List<EntityType> getAll()
  {
    // Copies the map's values into a new list and wraps it read-only, so callers get a snapshot in
    // HashMap iteration order, not key or declaration order.
    return Collections.unmodifiableList(new ArrayList<EntityType>(keyToTypeMap.values()));
  }

  // ///////////////////////////////////////////////////////////////////////
  // Static Methods
  // ///////////////////////////////////////////////////////////////////////

  private static final EntityType DEFAULT_TYPE = UserEntity;

  /**
   * Get the Entity type based on the key.
   * 
   * @param key
   * @return EntityType
   */
  public static EntityType findByKey(int key)
  {
    // Boxes the primitive and delegates, so both overloads share the same fallback behavior.
    return findByKey(new Integer(key));
  }

  /**
   * Get the Entity type based on the key, or the default type if no type matches.
   * 
   * @param key
   * @return EntityType
   */
  public static EntityType findByKey(Integer key)
  {
    // HashMap allows a null key lookup and returns null for it, so a null argument also ends in
    // the default type.
    EntityType foundType = keyToTypeMap.get(key);

    if (foundType == null)
    {
      // For example findByKey(99) or findByKey(25) finds nothing and returns UserEntity with key
      // 1, so a miss cannot be told apart from a real user entity by the result alone.
      // DEFAULT_TYPE is assigned after UserEntity in static order, so it is not null here.
      foundType = DEFAULT_TYPE;
    }

    return foundType;
  }

  // ///////////////////////////////////////////////////////////////////////
  // Public Methods
  // ///////////////////////////////////////////////////////////////////////

  /**
   * Get the key for this Entity type.
   * 
   * @return int
   */
  public int getKey()
  {
    return key;
  }

  /**
   * Get the description for this Entity type.
   * 
   * @return String
   */
  public String getDescription()
  {
    return desc;
  }

  // ///////////////////////////////////////////////////////////////////////
  // Interface
  // ///////////////////////////////////////////////////////////////////////

  @Override
  public int hashCode()
  {
    // The key doubles as the hash, so distinct keys give distinct hashes.
    return key;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof EntityType)
    {
      // Since hashCode is the key, this is a key comparison: two instances are equal exactly when
      // their keys match, which also lets a deserialized copy equal the constant with the same
      // key.
      return obj.hashCode() == this.hashCode();
    }
    return false;
  }
}
