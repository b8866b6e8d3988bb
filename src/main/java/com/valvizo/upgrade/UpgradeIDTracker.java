package com.valvizo.upgrade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the generated GS4 keys to their GS3 identifiers.  This is required to
 * produce proper relationships when moving from GS3 to GS4.
 */
public class UpgradeIDTracker 
{
  
  /** Maps the GS3 CostCenter Ids to a Map of GS3 Purse Ids to GS4 Classes*/
  private Map<Integer,Map<Integer,Integer>> costCenterToClassesMap;
  
    /** GS3 QRuleID to GS4 QRuleKey */
  private Map<Integer, Integer> gs3QRuleIDToGS4QRuleKey;
  
  /** GS3 PriceSheetID to GS4 PriceSheetKey */
  private Map<Integer, Integer> gs3PriceSheetIDToGS4PriceSheetKey;
  
  /** GS3 PrintServerID to GS4 PrintServerKey */
  private Map<Integer, Integer> gs3PrintServerIDtoGS4PrintServerKey;
  
  /* GS3 PrintQueueID (psId + "-" + pqId) to GS4 PrintQueueKey */
  private Map<String, List<Object>> gs3PrintQueueIDtoGS4PrintQueueKey;
  
  /* GS3 BlackBoardID to the GS4 BlackBoard key */
  private Map<Integer, Integer> gs3BlackboardIDtoGS4BlackboardKey;
  
  /* GS3 CBord Id to the GS4 CBord key */
  private Map<Integer, Integer> gs3CBordIDtoGS4CBordKey;
  
  /* GS3 NuVision Id to the GS4 NuVision key */
  private Map<Integer, Integer> gs3NuVisionIDtoGS4NuVisionKey;
  
  /* GS3 PayStation Id to the GS4 Paystation key */
  private Map<Integer, Integer> gs3PayStationIDtoGS4PaystationKey;
  
  /* GS3 QuotaUser Id to GS4 UserKey */
  private Map<Integer,Integer> gs3QuotaUserIdtoGS4UserKey;
  
  /** GS3 PayPoint Id (an artificial ID) to the GS4 PointKey */
  private Map<String, Integer> gs3PayPointIdtoGS4PayPointKey;
  
  /**
   * Creates a new instance of the UpgradeIDTracker
   */
  public UpgradeIDTracker()
  {
    // Every map starts empty, so any lookup made before its matching map call reaches the
    // not-found branch of its getter.
    costCenterToClassesMap = new HashMap<Integer,Map<Integer,Integer>>();
    gs3QRuleIDToGS4QRuleKey = new HashMap<Integer, Integer>();
    gs3PriceSheetIDToGS4PriceSheetKey = new HashMap<Integer, Integer>();
    gs3PrintServerIDtoGS4PrintServerKey = new HashMap<Integer, Integer>();
    gs3PrintQueueIDtoGS4PrintQueueKey = new HashMap<String, List<Object>>();
    gs3BlackboardIDtoGS4BlackboardKey = new HashMap<Integer, Integer>();
    gs3CBordIDtoGS4CBordKey = new HashMap<Integer, Integer>();
    gs3NuVisionIDtoGS4NuVisionKey = new HashMap<Integer, Integer>();
    gs3PayStationIDtoGS4PaystationKey = new HashMap<Integer, Integer>();
    gs3QuotaUserIdtoGS4UserKey = new HashMap<Integer,Integer>();
    gs3PayPointIdtoGS4PayPointKey = new HashMap<String, Integer>();
  }

  /**
   * Maps a GS3 CostCenter and Purse description to a GS4 Class Key
   * 
   * @param costCenterId the CostCenter key
   * @param gs3PurseId the Purse Key
   * @param gs4Class the generated GS4 Class key
   */
  public void mapCostCenterAndPurse(int costCenterId, int gs3PurseId, int gs4Class)
  {
    // Purse mappings are nested per CostCenter, so the same GS3 Purse id can map to a different
    // GS4 Class under each CostCenter.
    Map<Integer,Integer> gs3PurseIdToGS4Class = costCenterToClassesMap.get(costCenterId);
    if(gs3PurseIdToGS4Class == null)
    {
      // The inner map is created lazily on the first Purse seen for a CostCenter and stored, so
      // later calls for that CostCenter add to the same map.
      gs3PurseIdToGS4Class = new HashMap<Integer,Integer>();
      costCenterToClassesMap.put(costCenterId, gs3PurseIdToGS4Class);
    }
    // Mapping the same CostCenter and Purse pair again replaces the earlier GS4 Class key; the
    // last call wins.
    gs3PurseIdToGS4Class.put(gs3PurseId, gs4Class);
  }
  
  /**
   * Retrieves the GS4 Class Key for a given GS3 CostCenter Key and
   * GS3 Purse Key combination.
   * 
   * @param costCenterId the GS3 CostCenter Key.
   * @param puresId the GS3 Purse Key.
   * @return the Class key associated with these keys.
   * @throws RuntimeException if the description is not found
   */
  public int getGS4ClassKeyFromGS3CostCenterAndGS3Purse(int costCenterId, int puresId)
  {
    // The two exception messages tell apart a CostCenter that was never mapped from a known
    // CostCenter that lacks this Purse.
    Map<Integer,Integer> gs3PurseIdToGS4Class = costCenterToClassesMap.get(costCenterId);
    if(gs3PurseIdToGS4Class != null)
    {
      Integer gs4ClassKey = gs3PurseIdToGS4Class.get(puresId);
      if(gs4ClassKey != null)
      {
        return gs4ClassKey;
      }
      else
      {
        throw new RuntimeException("Unable to find GS4 Classes the GS3 CostCenter (" + costCenterId + ") x GS3 Purse (" + puresId + ')');
      }
    }
    else
    {
      throw new RuntimeException("Unable to find GS4 Classes for CostCenter of id " + costCenterId);
    }
  }
  
  /**
   * Saves the mapping of the GS3 QRule ID to the GS4 QRuleKey.
   * 
   * @param gs3QRuleId the GS3 QRule Id
   * @param gs4QRuleKey the GS4 QRuleKey
   */
  public void mapQRule(int gs3QRuleId, int gs4QRuleKey)
  {
    // A repeated GS3 id overwrites the earlier GS4 key, as in every single-key map of this class.
    gs3QRuleIDToGS4QRuleKey.put(gs3QRuleId, gs4QRuleKey);
  }
  
  /**
   * Retrieves the GS4 QRuleKey for a given GS3 QRuleID.
   * 
   * @param gs3QRuleId the GS3 QRuleId
   * @throws RuntimeException if the QRuleKey is not found.
   */
  public int getGS4QRuleKey(int gs3QRuleId)
  {
    // A missing mapping throws rather than returning a default, so callers never receive a
    // placeholder key.
    Integer qRuleKey = gs3QRuleIDToGS4QRuleKey.get(gs3QRuleId);
    if(qRuleKey != null)
    {
      return qRuleKey;
    }
    else
    {
      throw new RuntimeException("Unable to find a GS4 QRule for the GS3 QRule of id " + gs3QRuleId);
    }
  }
  
  /**
   * Saves the mapping of the GS3 PriceSheet ID to the GS4 PriceSheetKey.
   * 
   * @param gs3PriceSheetId the GS3 PriceSheet Id
   * @param gs4PriceSheetKey the GS4 PriceSheetKey
   */
  public void mapPriceSheet(int gs3PriceSheetId, int gs4PriceSheetKey)
  {
    gs3PriceSheetIDToGS4PriceSheetKey.put(gs3PriceSheetId, gs4PriceSheetKey);
  }
  
  /**
   * Retrieves the GS4 PriceSheetKey for a given GS3 PriceSheetID.
   * 
   * @param gs3PriceSheetId the GS3 PriceSheetId
   * @throws RuntimeException if the PriceSheetKey is not found.
   */
  public int getGS4PriceSheetKey(int gs3PriceSheetId)
  {
    Integer printSheetKey = gs3PriceSheetIDToGS4PriceSheetKey.get(gs3PriceSheetId);
    if(printSheetKey != null)
    {
      return printSheetKey;
    }
    else
    {
      throw new RuntimeException("Unable to find a GS4 PriceSheet for the GS3 PriceSheet of id " + gs3PriceSheetId);
    }
  }

  /**
   * Saves the mapping of the GS3 PrintServer ID to the GS4 PrintServerKey.
   * 
   * @param gs3PrintServerId the GS3 PrintServer ID
   * @param gs4PrintServerKey the GS4 PrintServerKey
   */
  public void mapPrintServer(int gs3PrintServerId, int gs4PrintServerKey)
  {
    gs3PrintServerIDtoGS4PrintServerKey.put(gs3PrintServerId, gs4PrintServerKey);
  }
  
  /**
   * Retrieves the GS4 PrintServerKey for a given GS3 PrintServerID.
   * 
   * @param gs3PrintServerId the GS3 PrintServerId
   * @throws RuntimeException if the PrintServerKey is not found.
   */
  public int getGS4PrintServer(int gs3PrintServerId)
  {
    Integer printServerKey = gs3PrintServerIDtoGS4PrintServerKey.get(gs3PrintServerId);
    if(printServerKey != null)
    {
      return printServerKey;
    }
    else
    {
      throw new RuntimeException("Unable to find a GS4 PrintServer for the GS3 PrintServer of id " + gs3PrintServerId);
    }
  }

  /**
   * Saves the mapping of the GS3 PrintServerId and GS3 PrintQueueId to the 
   * associated GS4 PrintServerKey and GS4 PrintQueueKey keys.
   * 
   * @param gs3PrintServerId the GS3 PrintServerId
   * @param gs3PrintQueueId the GS3 PrintQueueId
   * @param gs4PrintQueueKeys the associated GS4 keys
   */
  public void mapPrintQueue(int gs3PrintServerId, int gs3PrintQueueId, 
                            List<Object> gs4PrintQueueKeys)
  {
    // The key joins both ids with a dash, e.g. server 3 and queue 12 give "3-12"; the dash keeps
    // server 31 queue 2 ("31-2") apart from server 3 queue 12.
    gs3PrintQueueIDtoGS4PrintQueueKey.put(gs3PrintServerId + "-" + gs3PrintQueueId, 
                                          gs4PrintQueueKeys);
  }
  
  /**
   * Retrieves the GS4 PrintServerKey and GS4 PrintQueueKey needed to
   * retrieve a PrintServer and PrintQueue entity.
   * 
   * @param gs3PrintServerId the GS3 PrintServerId.
   * @param gs3PrintQueueId the GS3 PrintQueueId
   * @return a List containing the associated GS4 PrintQueueKey keys, or null.
   */
  public List<Object> getGS4PrintQueueKeys(int gs3PrintServerId, int gs3PrintQueueId)
  {
    // The key must be built exactly as in mapPrintQueue, or lookups will miss.
    List<Object> printQueueKeys = 
      gs3PrintQueueIDtoGS4PrintQueueKey.get(gs3PrintServerId + "-" + gs3PrintQueueId);
    // Unlike the other getters this one never throws, so callers must handle null for an unmapped
    // queue.
    if(printQueueKeys != null)
    {
      return printQueueKeys;
    }
    else
    {
      // no mapping for this queue, null is returned rather than an error
      return null;
    }
  }
  
  /**
   * Saves the mapping of the GS3 Blackboard ID to the GS4 BlackboardKey.
   * 
   * @param gs3BlackboardId the GS3 Blackboard ID
   * @param gs4BlackboardKey the GS4 BlackboardKey
   */
  public void mapBlackboard(int gs3BlackboardId, int gs4BlackboardKey)
  {
    gs3BlackboardIDtoGS4BlackboardKey.put(gs3BlackboardId, gs4BlackboardKey);
  }
  
  /**
   * Retrieves the GS4 BlackboardKey for a given GS3 BlackboardId.
   * 
   * @param gs3BlackboardId the GS3 BlackboardId
   * @throws RuntimeException if the BlackboardKey is not found.
   */
  public int getGS4BlackboardKey(int gs3BlackboardId)
  {
    Integer blackboardKey = gs3BlackboardIDtoGS4BlackboardKey.get(gs3BlackboardId);
    if(blackboardKey != null)
    {
      return blackboardKey;
    }
    else
    {
      throw new RuntimeException("Unable to find a GS4 Blackboard for the GS3 Blackboard of id " + gs3BlackboardId);
    }
  }
  
  /**
   * Saves the mapping of the GS3 CBord ID to the GS4 CBordKey.
   * 
   * @param gs3CBordId the GS3 CBord ID
   * @param gs4CBordKey the GS4 CBordKey
   */
  public void mapCBord(int gs3CBordId, int gs4CBordKey)
  {
    gs3CBordIDtoGS4CBordKey.put(gs3CBordId, gs4CBordKey);
  }
  
  /**
   * Retrieves the GS4 CBordKey for a given GS3 CBordId.
   * 
   * @param gs3CBordId the GS3 CBordId
   * @throws RuntimeException if the CBordKey is not found.
   */
  public int getGS4CBordKey(int gs3CBordId)
  {
    Integer cbordKey = gs3CBordIDtoGS4CBordKey.get(gs3CBordId);
    if(cbordKey != null)
    {
      return cbordKey;
    }
    else
    {
      throw new RuntimeException("Unable to find a GS4 CBord for the GS3 CBord of id " + gs3CBordId);
    }
  }
  
  /**
   * Saves the mapping of the GS3 NuVision ID to the GS4 NuVisionKey.
   * 
   * @param gs3NuVisionId the GS3 NuVision ID
   * @param gs4NuVisionKey the GS4 NuVisionKey
   */
  public void mapNuVision(int gs3NuVisionId, int gs4NuVisionKey)
  {
    gs3NuVisionIDtoGS4NuVisionKey.put(gs3NuVisionId, gs4NuVisionKey);
  }
  
  /**
   * Retrieves the GS4 NuVisionKey for a given GS3 NuVisionId.
   * 
   * @param gs3NuVisionId the GS3 NuVisionId
   * @throws RuntimeException if the NuVisionKey is not found.
   */
  public int getGS4NuVisionKey(int gs3NuVisionId)
  {
    Integer NuVisionKey = gs3NuVisionIDtoGS4NuVisionKey.get(gs3NuVisionId);
    if(NuVisionKey != null)
    {
      return NuVisionKey;
    }
    else
    {
      throw new RuntimeException("Unable to find a GS4 NuVision for the GS3 NuVision of id " + gs3NuVisionId);
    }
  }
  
  /**
   * Saves the mapping of the GS3 PayStation ID to the GS4 PayStationKey.
   * 
   * @param gs3PayStationId the GS3 PayStation ID
   * @param gs4PayStationKey the GS4 PayStationKey
   */
  public void mapPayStation(int gs3PayStationId, int gs4PayStationKey)
  {
    gs3PayStationIDtoGS4PaystationKey.put(gs3PayStationId, gs4PayStationKey);
  }
  
  /**
   * Retrieves the GS4 PayStationKey for a given GS3 PayStationId.
   * 
   * @param gs3PaystationId the GS3 PayStationId
   * @throws RuntimeException if the PayStationKey is not found.
   */
  public int getGS4PayStationKey(int gs3PaystationId)
  {
    Integer PayStationKey = gs3PayStationIDtoGS4PaystationKey.get(gs3PaystationId);
    if(PayStationKey != null)
    {
      return PayStationKey;
    }
    else
    {
      throw new RuntimeException("Unable to find a GS4 PayStation for the GS3 PayStation of id " + gs3PaystationId);
    }
  }

  /**
   * Saves the mapping of the GS3 QuotaUser ID to the GS4 UserKey.
   * 
   * @param gs3QuotaUserId the GS3 QuotaUser ID
   * @param gs4AccountKey the GS4 UserKey
   */
  public void mapQuotaUser(int gs3QuotaUserId, int gs4AccountKey)
  {
    gs3QuotaUserIdtoGS4UserKey.put(gs3QuotaUserId, gs4AccountKey);
  }

  /**
   * Retrieves the GS4 AccountKey for a given GS3 QuotaUserId.
   * 
   * @param gs3QuotaUserId the GS3 QuotaUserId
   * @throws RuntimeException if the AccountKey is not found.
   */
  public int getGS4AccountKey(int gs3QuotaUserId)
  {
    // The map is filled by mapQuotaUser, so the result is the value passed there as gs4AccountKey.
    Integer PayStationKey = gs3QuotaUserIdtoGS4UserKey.get(gs3QuotaUserId);
    if(PayStationKey != null)
    {
      return PayStationKey;
    }
    else
    {
      throw new RuntimeException("Unable to find a GS4 Account for the GS3 Quota User of id " + gs3QuotaUserId);
    }
  }
  
  /**
   * Generates a mapping id of the PayPoint key
   * @param gs3PurseKey the GS3 purse key
   * @param gs3BlackboardKey the GS3 Blackboard key or null
   * @param gs3CBordKey the GS3 CBord key or null
   * @param gs3NuVisionKey the GS3 NuVision key or null
   * @return the dash separated mapping id
   */
  private String generateGS3PayPointId(int gs3PurseKey, Integer gs3BlackboardKey,
                                            Integer gs3CBordKey, Integer gs3NuVisionKey)
  {
    // An absent key is written as the text "null", so purse 5 with only CBord 7 gives
    // "5-null-7-null"; this keeps position meaningful and makes null differ from any number.
    StringBuilder payPointId = new StringBuilder();
    payPointId.append(gs3PurseKey)
              .append('-')
              .append((gs3BlackboardKey != null)?gs3BlackboardKey.toString():"null")
              .append('-')
              .append((gs3CBordKey != null)?gs3CBordKey.toString():"null")
              .append('-')
              .append((gs3NuVisionKey != null)?gs3NuVisionKey.toString():"null");
    return payPointId.toString();
  }
  
  /**
   * Looks up the generated GS4 PayPoint key.
   * @param gs3PurseKey the GS3 purse key
   * @param gs3BlackboardKey the GS3 Blackboard key or null
   * @param gs3CBordKey the GS3 CBord key or null
   * @param gs3NuVisionKey the GS3 NuVision key or null
   * @return the generated GS4 PayPoint key, or null if not mapped
   */
  public Integer getPayPoint(int gs3PurseKey, Integer gs3BlackboardKey,
                             Integer gs3CBordKey, Integer gs3NuVisionKey)
  {
    // The lookup key is built by the same method used in mapPayPoint, so the same four arguments,
    // nulls included, find the same entry; an unmapped combination returns null rather than
    // throwing.
    return gs3PayPointIdtoGS4PayPointKey.get(generateGS3PayPointId(gs3PurseKey, 
                        gs3BlackboardKey, gs3CBordKey, gs3NuVisionKey));
  }
  
  /**
   * Adds the PayPoint key to the mapping table.
   * @param gs3PurseKey the GS3 purse key
   * @param gs3BlackboardKey the GS3 Blackboard key or null
   * @param gs3CBordKey the GS3 CBord key or null
   * @param gs3NuVisionKey the GS3 NuVision key or null
   * @param gs4PayPointKey the generated GS4 PayPoint key
   */
  public void mapPayPoint(int gs3PurseKey, Integer gs3BlackboardKey,
                          Integer gs3CBordKey, Integer gs3NuVisionKey, 
                          int gs4PayPointKey)
  {
    // The purse and all three optional keys together identify one PayPoint; mapping the same
    // combination again replaces the earlier key.
    String gs3PayPointId = generateGS3PayPointId(gs3PurseKey, 
        gs3BlackboardKey, gs3CBordKey, gs3NuVisionKey);
    gs3PayPointIdtoGS4PayPointKey.put(gs3PayPointId, gs4PayPointKey);
  }
}
