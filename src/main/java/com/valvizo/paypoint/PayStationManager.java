package com.valvizo.paypoint;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PayStationBrandingDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PayStationQueuesDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.CardReaderType;
import com.valvizo.types.PageDetectionType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.DateUtil;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PayStation;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.PayStationQueue;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.Purse;
import com.valvizo.value.minimal.BaseBranding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade over the pay station, pay point, queue and branding data beans; most calls build a fresh
 * data bean, and only the save and delete paths share one SqlWorkUnit.
 */
public class PayStationManager {
    private static final Logger log = LoggerFactory.getLogger(PayStationManager.class);
	/** Default PayPoint Name */
	public static final String DEFAULT_PAYPOINT_NAME = "Default"; 
	
    /**
     * Returns the PayStation object of the given account id.
     * @param name PayStation account id
     * @return Returns the PayStation object of the given account id.
     * @throws DataAccessException 
     */
	public PayStation getPayStationByName(String name) throws DataAccessException {
		return new PayStationDataBean().getPayStationByName(name);
	}
	
    /**
     * Create a new PayStation
     * @param name PayStation account ID
     * @return Newly created PayStation
     * @throws DataAccessException 
     */
	public PayStation createPayStation(String name) throws DataAccessException {
    	PayStation payStation = new PayStation();
    	payStation.setAccountID(name);
    	// Every new pay station is tied to a pay point, so this may itself create and persist the
    	// 'Default' pay point first.
    	int payPointKey = getOrCreateDefaultPayPoint();
    	payStation.setPayPointKey(payPointKey);
    	payStation.setUpdateByUserID("SYSTEM");
    	payStation = new PayStationDataBean().persist(payStation);
    	
    	return payStation;
	}
	
	/**
     * Get (or create) the Default PayPoint
     * @throws DataAccessException 
     */
	public int getOrCreateDefaultPayPoint() throws DataAccessException {
        PayPointDataBean paypointData = new PayPointDataBean();
        PayPointPurseDataBean payPointPurseDataBean = new PayPointPurseDataBean();
        List<PayPoint> payPointList = paypointData.getAllPayPoints();
        
    	int payPointKey = -1;
    	
        if(payPointList.size()>0) {
        	// Look for PayPoint with Default Name, otherwise fall back to the first one
        	for(PayPoint paypoint: payPointList) {
        		// Name match ignores case, so "default" or "DEFAULT" also count as the default pay
        		// point.
        		if (paypoint.getName().equalsIgnoreCase(DEFAULT_PAYPOINT_NAME)) {
        			payPointKey = paypoint.getKey();
        			break;
        		}
        	}
        	// -1 marks "no match by name"; the fall back to list entry 0 relies on the list being
        	// non-empty, which the size check above guarantees.
        	if (payPointKey == -1) {
        		PayPoint paypoint = payPointList.get(0);
	        	payPointKey = paypoint.getKey();
        	}
        	// Returning here means an existing pay point never gets the purse auto-attached below.
        	return payPointKey;
        } else {
        	PayPoint paypoint = new PayPoint();
        	paypoint.setName(DEFAULT_PAYPOINT_NAME);
        	
        	paypoint = paypointData.persist(paypoint);
        	payPointKey = paypoint.getKey();
        }

        /*
         * If there is a "real" purse defined (user class 2, value card type), attach
         * this purse to the pay point, making payments from the default user class
         * possible on the pay station...
         */
     	try {
	       	PurseDataBean purseData = new PurseDataBean();
	       	// Looks up the purse for user class 2 paid by value card; if none exists the pay point
	       	// is left with no purse.
	       	Purse purse = purseData.getPurseByClassAndPayMethod(2, PayMethodType.VALUECARD);
	       	if(purse != null) {
	       		PayPointPurse paypointPurse = new PayPointPurse();
	       		paypointPurse.setPayPointKey(payPointKey);
	       		paypointPurse.setPurseKey(purse.getKey());
	       		payPointPurseDataBean.persist(paypointPurse);
	       	}
     	} catch (DataAccessException ex) {
     		log.info("Failed to auto-setup a 'Default' PayPoint with Default User Class - Valud Card purse allowed.");
     	}
        return payPointKey;
	}
		
    /**
     * Enforce that a paystation with the specified name exists.  If not, creates one.
     * @param name PayStation account ID
     * @throws DataAccessException 
     */
	public void enforcePayStationExistence(String name, String osName, String osVersion, String javaVersion) throws DataAccessException {
    	
 			PayStationDataBean paystationData = new PayStationDataBean();
        PayStation payStation = paystationData.getPayStationByName(name);
        
        if (payStation==null) {
        	payStation = createPayStation(name);
        }
        
        //Update payStation OS and Java version.
        payStation.setOsName(osName);
        payStation.setOsVersion(osVersion);
        payStation.setJavaVersion(javaVersion);
        
        paystationData.persist(payStation);
        
	}		
	
    /**
     * Returns the PayStation object of the given key.
     * @param payStationKey PayStation key
     * @return Return the PayStation object of the given key.
     * @throws DataAccessException 
     */
	public PayStation getPayStation(int payStationKey) throws DataAccessException {
		return new PayStationDataBean().getPayStation(payStationKey);
	}    
	
	/**
	 * Each key is built by QueueKeyUtil from print server key and queue number, the same format
	 * savePayStation parses back.
	 */
	public List<String> getPayStationAttachedBWQueueKeys(int payStationKey) throws DataAccessException {
		List<String> attachedQueueList = new ArrayList<String>();
		PayStationQueuesDataBean paystationQueuesData = new PayStationQueuesDataBean();
		List<PayStationQueue> stationQueues = paystationQueuesData.getPayStationBWQueues(payStationKey);
		for(PayStationQueue psq: stationQueues) {
			//Get print queue key (print server key + queue no)
			attachedQueueList.add(QueueKeyUtil.getQueueKey(psq.getPrintServerKey(), psq.getQueueNo()));
		}
		return attachedQueueList;
	}

	public List<String> getPayStationAttachedQueueKeys(int payStationKey) throws DataAccessException {
		List<String> attachedQueueList = new ArrayList<String>();
		PayStationQueuesDataBean paystationQueuesData = new PayStationQueuesDataBean();
		List<PayStationQueue> stationQueues = paystationQueuesData.getPayStationQueues(payStationKey);
		for(PayStationQueue psq: stationQueues) {
			//Get print queue key (print server key + queue no)
			attachedQueueList.add(QueueKeyUtil.getQueueKey(psq.getPrintServerKey(), psq.getQueueNo()));
		}
		return attachedQueueList;
	}

    public List<String> getPayStationAttachedColourQueueKeys(int payStationKey) throws DataAccessException {
        List<String> attachedQueueList = new ArrayList<String>();
        PayStationQueuesDataBean paystationQueuesData = new PayStationQueuesDataBean();
        List<PayStationQueue> stationQueues = paystationQueuesData.getPayStationColourQueues(payStationKey);
        for(PayStationQueue psq: stationQueues) {
            //Get print queue key (print server key + queue no)
            attachedQueueList.add(QueueKeyUtil.getQueueKey(psq.getPrintServerKey(), psq.getQueueNo()));
        }
        return attachedQueueList;
    }
    
    public List<PayStationBranding> getAllPayStationBrandings() throws DataAccessException {
        PayStationBrandingDataBean paystationBrandingData = new PayStationBrandingDataBean();
        return paystationBrandingData.getAllPayStationBrandings();
    }
    
    public List<BaseBranding> getAllPayStationBrandingsMinimal() throws DataAccessException {
        PayStationBrandingDataBean paystationBrandingData = new PayStationBrandingDataBean();
        return paystationBrandingData.getAllBaseBrandings();
    }
    
    public List<PayStationBranding> getActivePayStationBrandings() throws DataAccessException {
        PayStationBrandingDataBean paystationBrandingData = new PayStationBrandingDataBean();
        return paystationBrandingData.getAllActivePayStationBrandings();
    }
    
    public List<BaseBranding> getActivePayStationBrandingsMinimal() throws DataAccessException {
        PayStationBrandingDataBean paystationBrandingData = new PayStationBrandingDataBean();
        return paystationBrandingData.getAllActiveBaseBrandings();
    }
    
    /**
     * Updates (persists) the given PayStation in the system and sets the attached BW and colour print queues as well (add new one and remove existing one)
	 * @param paystation 
	 * @param attachedBWQueueKeys print-queue-keys = (print-server-key+queue-no)
	 * @param user 
	 * @param prevPayPointKey 
	 * @param attachedColourQueueKeys 
     * @throws DataAccessException 
     */
	public PayStation savePayStation(PayStation paystation, List<String> attachedBWQueueKeys, ValviZoUser user, int prevPayPointKey, List<String> attachedColourQueueKeys)
			throws DataAccessException {
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try {
        	sqlWorkUnit.begin();
        	
            PayStationDataBean paystationData = new PayStationDataBean(sqlWorkUnit);
            PayStationQueuesDataBean paystationQueueData = new PayStationQueuesDataBean(sqlWorkUnit);
            
			/*
			 * Update the paystation if modified
			 */
            if(paystation.isModified()) {
            	paystation.setUpdateByUserID(user.getAccountID());
            	paystation.setUpdateDate(DateUtil.getCurrentTimestamp());
            	paystation = paystationData.persist(paystation);
            	
        		/*
    		     * Update the payment override table if the paypoint changed
    		     */
            	if(prevPayPointKey != -1 && prevPayPointKey != paystation.getPayPointKey()) {
		     		PaymentOverrideDataBean poDataBean = new PaymentOverrideDataBean(sqlWorkUnit);
		     		// Moves this station's payment overrides from the old pay point to the new
		     		// one.
		     		poDataBean.updateOverridesPayPoint(prevPayPointKey, paystation.getKey(), paystation.getPayPointKey());
		     	}
            }
            
			/*
			 * Update the associated BW print queue list (PayStationQueue)
			 */
            List<PayStationQueue> dbBWQueues = paystationQueueData.getPayStationBWQueues(paystation.getKey());
            List<String> skipUpdateBWQueueKeys = new ArrayList<String>();
            
            for(PayStationQueue psq: dbBWQueues) {
            	String queueKey = QueueKeyUtil.getQueueKey(psq.getPrintServerKey(), psq.getQueueNo());

            	// A null key list is treated as "attach nothing": every existing black-and-white
            	// queue gets marked deleted.
            	if(attachedBWQueueKeys != null && attachedBWQueueKeys.contains(queueKey)) {
            		// Remembered so the add loop below doesn't persist a second row for a queue
            		// already attached.
            		skipUpdateBWQueueKeys.add(queueKey);
            		continue;
            	}
            	
            	//Remove the queue from the paystation, set deleted
            	psq.setDeleted(true);
            	// Queues are soft-deleted by flag rather than removed, so the row stays in the
            	// table.
            	paystationQueueData.persist(psq);
            }

            if(attachedBWQueueKeys != null) {
	            for(String queueKey: attachedBWQueueKeys) {
	        		// Keys repeated in the input are not de-duplicated unless already in the
	        		// database, so each repeat persists its own new row.
	        		if(skipUpdateBWQueueKeys.contains(queueKey)) {
	        			continue;
	        		}
	        		
	            	//persist new queue for this paystation
	            	PayStationQueue psq = new PayStationQueue();
	            	psq.setPayStationAccountKey(paystation.getKey());
	            	psq.setPrintServerKey(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey));
	            	psq.setQueueNo(QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
	            	// The page detection type is what separates black-and-white rows from colour
	            	// rows for the same station.
	            	psq.setPageDetectionType(PageDetectionType.BlackAndWhite);
	            	paystationQueueData.persist(psq);
	            }
            }


			/*
			 * Update the associated colour print queue list (PayStationQueue)
			 */
            List<PayStationQueue> dbColourQueues = paystationQueueData.getPayStationColourQueues(paystation.getKey());
            List<String> skipUpdateColourQueueKeys = new ArrayList<String>();
            
            // Same reconciliation as the black-and-white queues, run separately so one queue can
            // belong to both lists with different detection types.
            for(PayStationQueue psq: dbColourQueues) {
            	String queueKey = QueueKeyUtil.getQueueKey(psq.getPrintServerKey(), psq.getQueueNo());

            	if(attachedColourQueueKeys != null && attachedColourQueueKeys.contains(queueKey)) {
            		skipUpdateColourQueueKeys.add(queueKey);
            		continue;
            	}
            	
            	//Remove the queue from the paystation, set deleted
            	psq.setDeleted(true);
            	paystationQueueData.persist(psq);
            }

            if(attachedColourQueueKeys != null) {
	            for(String queueKey: attachedColourQueueKeys) {
	        		if(skipUpdateColourQueueKeys.contains(queueKey)) {
	        			continue;
	        		}
	        		
	            	//persist new queue for this paystation
	            	PayStationQueue psq = new PayStationQueue();
	            	psq.setPayStationAccountKey(paystation.getKey());
	            	psq.setPrintServerKey(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey));
	            	psq.setQueueNo(QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
	            	psq.setPageDetectionType(PageDetectionType.Colour);
	            	paystationQueueData.persist(psq);
	            }
            }
        } catch (DataAccessException ex) {
        	sqlWorkUnit.rollbackOnEnd();
        	throw ex;
        }
        finally {
            // Ending the work unit here is on every path, including when a persist throws.
            sqlWorkUnit.end();
        }  		
		
		return paystation;
	}    
	
	/**
	 * Set a payStation to be deleted.
	 * @param payStationKey
	 * @return
	 * @throws DataAccessException 
	 */
	public DeleteResult deletePayStation(int payStationKey) throws DataAccessException {
		
		if (payStationKey == -1) {
			return DeleteResult.getNotDeletedResult("No ReleaseStation specified to be deleted.");
		}
		
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try {
        	sqlWorkUnit.begin();
            //Try to get the pay station from database, if not found return error 
            PayStationDataBean paystationData = new PayStationDataBean(sqlWorkUnit);
            PayStation paystation = paystationData.getPayStation(payStationKey);
            if (paystation==null) {
            	return DeleteResult.getNotDeletedResult("ReleaseStation not found to be deleted.");
            }
            
            //Set deleted flag of pay station
            paystation.setDeleted(true);
        	paystation = paystationData.persist(paystation);
        	
        	return DeleteResult.getYesDeletedResult("ReleaseStation " + payStationKey +" has been successfully deleted.", paystation);
        } catch (DataAccessException ex) {
        	// Only DataAccessException triggers rollback; it is marked before end() so the deleted
        	// flag isn't kept.
        	sqlWorkUnit.rollbackOnEnd();
        	throw ex;
        } finally {
            sqlWorkUnit.end();
        }
	}
    
    public PayStationBranding getBranding(int payStationBrandingKey) throws DataAccessException {
        PayStationBrandingDataBean brandingData = new PayStationBrandingDataBean();
        return brandingData.getPayStationBranding(payStationBrandingKey);
    }

    public PayStationBranding saveBranding(PayStationBranding branding, ValviZoUser user) throws DataAccessException 
    {
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try 
        {
            sqlWorkUnit.begin();

            PayStationBrandingDataBean brandingData = new PayStationBrandingDataBean(sqlWorkUnit);
            
            if(branding.isModified()) 
            {
                branding.setUpdateDate( DateUtil.getCurrentTimestamp() );
                branding = (PayStationBranding) brandingData.persist(branding);
            }
        } 
        finally 
        {
            sqlWorkUnit.end();
        }  		

        return branding;
    }
    
    /**
     * Soft-deletes a branding outside any work unit; the looked-up branding is dereferenced
     * without a null check.
     */
    public BaseBranding deleteBranding(int payStationBrandingKey) throws DataAccessException {
        PayStationBrandingDataBean brandingData = new PayStationBrandingDataBean();
        BaseBranding branding = brandingData.getBaseBranding(payStationBrandingKey);
        branding.setDeleted(true);
        return brandingData.persist(branding);
    }

	/**
     * Prepares and returns the given dialog display settings to be persistable in the database.
	 * @param displaySettings Dialog display settings to be prepared
     * @param cardReaderId Card reader ID. Is used to check validity of display settings.
	 * @return Prepared dialog display settings.
	 * @throws IllegalArgumentException if the given display settings contains invalid elements (name or values)
	 */
	public String getCardReaderSettingsForPersist(String displaySettings, Integer cardReaderId) throws IllegalArgumentException {
		if(StrUtil.isEmpty(displaySettings)) {
			return "";
		}
		
		//Replace all new lines with "\n"
		displaySettings = RegExPattern.PATTERN_RETURN.matcher(displaySettings).replaceAll("\n");
		String[] entries = RegExPattern.PATTERN_LINE.split(displaySettings);
		if(entries == null || entries.length == 0) {
			return "";
		}

        StringBuilder persistSettingsBuffer = new StringBuilder("");
		
        Map<String, String> allowedNameMap = null;
        //If a cardReaderId is specified, restrict the settings to the names allowed for that card reader
		if(cardReaderId != null) {
		    CardReaderType cardReader = CardReaderType.find(cardReaderId);
			if(cardReader == null) {
				throw new IllegalArgumentException("Card reader not found: " + cardReaderId);
			}
            
			allowedNameMap = cardReader.getAllowedPropertiesMap();
		}

		for(String rawEntry: entries) {
			String entry = rawEntry.trim();
			if(StrUtil.isEmpty(entry)) {
				continue;
			}
	        // Split on the first '=' only, so a value may itself contain '='; a line without '='
	        // is kept as a bare name.
	        String[] nameValuePair = RegExPattern.PATTERN_EQUAL.split(entry, 2);
	        if(nameValuePair == null) {
	        	throw new IllegalArgumentException("Illegal name-value pair element: " + entry);
	        }

	        String name = nameValuePair[0].trim();
	        
        	if (allowedNameMap != null) {
        	    //Check if the name is found in the name table. If found, use the name as specified in the table (key), otherwise not valid.
        		name = findSetting(name, allowedNameMap);
        		if (name == null) {
        			throw new IllegalArgumentException("Illegal name \"" + nameValuePair[0] + "\" is not allowed");
        		}
        	}

        	persistSettingsBuffer.append(name);
	        if(nameValuePair.length == 2) {
	        	persistSettingsBuffer.append("=").append(nameValuePair[1].trim());
	        }
	        persistSettingsBuffer.append("\n");
		}

		return persistSettingsBuffer.toString();
	}

	/**
	 * Find and check if the given setting exists in the map, ignoring case. If the setting doesn't exist, null is returned.
	 * @param setting String setting specified by the user.
	 * @param nameMap Map containing a list of settings.
	 * @return null - doesn't found allowed settings, otherwise found allowed settings.
	 * @throws IllegalArgumentException
	 */
	private String findSetting(String setting, Map<String, String> nameMap) throws IllegalArgumentException {
		if (setting == null) {
			throw new IllegalArgumentException("Null setting not allowed");
		}
		if (nameMap == null) {
			throw new IllegalArgumentException("Null map not allowed");
		}
		String newSetting = null;
		if (!nameMap.containsKey(setting)) {
			Iterator iterator = nameMap.keySet().iterator();
			while(iterator.hasNext()) {
				String nextSetting = (String)iterator.next();
				if (nextSetting.equalsIgnoreCase(setting)) {
					newSetting = nextSetting;
					return newSetting;
				}
			}
		} else {
			newSetting = setting;
		}
		return newSetting;
	}

	/**
	 * Check if the logged on user can view/save this ReleaseStation or not.
	 * @param userToken		login to server session
	 * @param payStationKey	ReleaseStationKey
	 * @return	true: allow viewing/saving	,false: not allow
	 * @throws DataAccessException
	 */
	public boolean hasACLPermission(ValviZoUserToken userToken, int payStationKey)  throws DataAccessException {

		PayStationDataBean paystationData = new PayStationDataBean();
		
		Integer payPointKey = paystationData.getPayPointKey(payStationKey);
		//If a ReleaseStation hasn't assigned a PayPoint, allow to view/save
		if ((payPointKey == null) || (payPointKey == -1))  return true;


		ACLPermissionManager aclManager = new ACLPermissionManager();
		//Allow view/save if the logged on user has access permission to this ReleaseStation's PayPoint
		return aclManager.hasAccess(ACLEntityType.PayPoint, payPointKey, userToken);

	}

	public List<PrintQueue> getPayStationAttachedColourQueue(int payStationKey)	throws DataAccessException {
		List<PrintQueue> attachedQueueList = new ArrayList<PrintQueue>();
		PayStationQueuesDataBean paystationQueuesData = new PayStationQueuesDataBean();
		List<PayStationQueue> stationQueues = paystationQueuesData.getPayStationColourQueues(payStationKey);

		PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();

		for(PayStationQueue psq: stationQueues) {
			//Get print queue object
			attachedQueueList.add(printQueueDataBean.getPrintQueue(psq.getPrintServerKey(), psq.getQueueNo() ));
		}
		return attachedQueueList;
	}	
}
