/*
 * Holds the settings of one print queue as a transfer object whose identity is the pair of print
 * server key and queue number; getKeys, equals and hashCode use only those two fields. Nearly
 * every setter passes the old and new value to the inherited setModified before storing the new
 * one. Defaults come from the field initializers and then from the instance initializer block,
 * which runs after them because it appears later in the class. A separate synchronized counter
 * hands out job positions, and getAttachedPrinters parses the stored printer list string into
 * queue names.
 */
package com.valvizo.value;

import com.valvizo.extended.PageCountersData;
import com.valvizo.types.BannerPositionType;
import com.valvizo.types.LoadBalanceGroupType;
import com.valvizo.types.PageCounterType;
import com.valvizo.types.PageDetectionType;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.QueueType;
import com.valvizo.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrintQueue extends CompositeKeyDataTransferObject
{
	/**
	 * The value the job position counter starts from and returns to on reset; with 0, the first
	 * call to getNextAvailableJobPosition returns 0.
	 */
	public static final int INITIAL_JOB_POSITION = 0;

    private static final long serialVersionUID = -4799871702615150853L;

    /**
     * Both key parts start at -1 until set; equals and hashCode still compare them at -1, so two
     * queues that were never keyed count as equal.
     */
    private int printServerKey = -1;
    private int queueNo = -1;
    private String queueName;
    private String serverName;

    /**
     * Set to INACTIVE here and again in the initializer block below; the block runs after this
     * line, so its value wins if the two ever differ.
     */
    private PrintQueueState printQueueState = PrintQueueState.INACTIVE;
    private String driverName;
    private Integer priceSheetID;
    private Integer autoDeleteQRuleKey;
    /**
     * All five flags start false except reverseDNS, which starts true.
     */
    private boolean
            showAutoDiscarded = false, freeSkipStation = false,
            reverseDNS = true, useSpoolUserName = false, autoDuplexJobs = false;
    private int jobExpiry = 0, partialPaidExpiry = 0, unclaimedExpiry = 0;
    /**
     * The field initializer runs for each new object, so every queue gets its own PageCountersData
     * covering these four page description types.
     */
    private PageCountersData pageCounters = new PageCountersData(new PageCounterType[]{
            PageCounterType.PCL345,
            PageCounterType.PCL6,
            PageCounterType.POSTSCRIPT,
            PageCounterType.TEXT});
    private int textLPP = 60;
    private float operatingPageCost = 0;
    private String userIdAdjRegEx;
    private String notifyAdmin;
    private String lastStatus;
    private int pagePerMinute = 30;            // page per minute counter
    private boolean detectAdobeBinary = false;
    /**
     * Also set to RealPrinter in the initializer block, which runs later, so a new default has to
     * be changed in both places.
     */
    private QueueType queueType = QueueType.RealPrinter;
    private int jobHistoryLifeSpan = 0;

    private BannerPositionType bannerPosition;
    private String pclBannerContent = null;
    private String psBannerContent = null;

    /* SNMP stuff */
    private String printerIpAddress;			//IP address for the printer
    private int printerSNMPPort;				//SNMP port number for the printer
    private String printerSNMPCommunityName; 	//This is String for Community name
    private String snmpTrayNames;
    private String snmpTrayLevels;
    private String snmpTrayStatus;

    /**
     * No field initializer; the initializer block gives it availabilityType, so a new queue never
     * starts with null here.
     */
    private LoadBalanceGroupType loadBalanceGroupType;

    //hidden queue
    private boolean hidden;
    
    //Track next available job positions
    
    private transient int nextAvailableJobPosition;

    //notification key for owner notification
    private boolean useNotifyName;
    private boolean useWindowsDocumentName;
    //Use windows machine name in notification
    private boolean useMachineName;

    //Konica Minolta Secure Print
    private boolean kmSecurePrint;
    private boolean kmAutoRelease;

    /**
     * No field initializer; the initializer block sets BlackAndWhite.
     */
    private PageDetectionType pageDetectionType;
    
    // Release station
    private int releaseStationAccKey;

    // Attach Printer list
    private String printerList;
    
    // secure printing vendor
    private int securePrintVendor;

    {
        //setup initial state
        printQueueState = PrintQueueState.INACTIVE;
        // Because the counter is transient, Java serialization does not carry it. Apart from this
        // assignment, it is read and written only inside synchronized methods.
        nextAvailableJobPosition = INITIAL_JOB_POSITION;
        pageDetectionType = PageDetectionType.BlackAndWhite;
        bannerPosition = BannerPositionType.NoBanner;
        queueType = QueueType.RealPrinter;
        printerSNMPPort = 161;						//Default SNMP port is 161
		printerSNMPCommunityName = "public"; 		//This is default String for Community name
        loadBalanceGroupType = LoadBalanceGroupType.availabilityType;
        hidden = false;
        useNotifyName = false;
        useWindowsDocumentName = false;
        useMachineName = false;
        kmSecurePrint = false;
        kmAutoRelease = false;
    }

    /**
     * Builds a new list on each call with the two key parts in a fixed order, server key first and
     * then queue number, both boxed as Integer.
     */
    public List<Object> getKeys()
    {
        List<Object> keyList = new ArrayList<Object>();
        keyList.add(printServerKey);
        keyList.add(queueNo);
        return keyList;
    }

    public int getPrintServerKey()
    {
        return printServerKey;
    }

    public void setPrintServerKey(int printServerKey)
    {
        // The old value goes to setModified before the field is overwritten. Swapping these two
        // lines would pass the new value twice. The other tracked setters keep the same order.
        setModified(this.printServerKey, printServerKey);
        this.printServerKey = printServerKey;
    }

    public int getQueueNo()
    {
        return queueNo;
    }

    public void setQueueNo(int queueNo)
    {
        setModified(this.queueNo, queueNo);
        this.queueNo = queueNo;
    }

    public String getQueueName()
    {
        return queueName;
    }
    
    /**
     * Returns the queue name alone, so the result is null while no name has been set.
     */
    public String toString() {
    	return queueName;
    }

    public void setQueueName(String queueName)
    {
        setModified(this.queueName, queueName);
        this.queueName = queueName;
    }

    public PrintQueueState getPrintQueueState()
    {
        return printQueueState;
    }

    public void setPrintQueueState(PrintQueueState printQueueState)
    {
        setModified(this.printQueueState, printQueueState);
        this.printQueueState = printQueueState;
    }

    public String getDriverName()
    {
        return driverName;
    }

    public void setDriverName(String driverName)
    {
        setModified(this.driverName, driverName);
        this.driverName = driverName;
    }

    public Integer getPriceSheetID()
    {
        return priceSheetID;
    }

    public void setPriceSheetID(Integer priceSheetID)
    {
        setModified(this.priceSheetID, priceSheetID);
        this.priceSheetID = priceSheetID;
    }

    public Integer getAutoDeleteQRuleKey()
    {
        return autoDeleteQRuleKey;
    }

    public void setAutoDeleteQRuleKey(Integer autoDeleteQRuleKey)
    {
        setModified(this.autoDeleteQRuleKey, autoDeleteQRuleKey);
        this.autoDeleteQRuleKey = autoDeleteQRuleKey;
    }

    public boolean isShowAutoDiscarded()
    {
        return showAutoDiscarded;
    }

    public void setShowAutoDiscarded(boolean showAutoDiscarded)
    {
        setModified(this.showAutoDiscarded, showAutoDiscarded);
        this.showAutoDiscarded = showAutoDiscarded;
    }

    public boolean isFreeSkipStation()
    {
        return freeSkipStation;
    }

    public void setFreeSkipStation(boolean freeSkipStation)
    {
        setModified(this.freeSkipStation, freeSkipStation);
        this.freeSkipStation = freeSkipStation;
    }

    public boolean isReverseDNS()
    {
        return reverseDNS;
    }

    public void setReverseDNS(boolean reverseDNS)
    {
        setModified(this.reverseDNS, reverseDNS);
        this.reverseDNS = reverseDNS;
    }

    public boolean isUseSpoolUserName()
    {
        return useSpoolUserName;
    }

    public void setUseSpoolUserName(boolean useSpoolUserName)
    {
        setModified(this.useSpoolUserName, useSpoolUserName);
        this.useSpoolUserName = useSpoolUserName;
    }

    public boolean isAutoDuplexJobs()
    {
        return autoDuplexJobs;
    }

    public void setAutoDuplexJobs(boolean autoDuplexJobs)
    {
        setModified(this.autoDuplexJobs, autoDuplexJobs);
        this.autoDuplexJobs = autoDuplexJobs;
    }

    public int getJobExpiry()
    {
        return jobExpiry;
    }

    public void setJobExpiry(int jobExpiry)
    {
        setModified(this.jobExpiry, jobExpiry);
        this.jobExpiry = jobExpiry;
    }

    public int getPartialPaidExpiry()
    {
        return partialPaidExpiry;
    }

    public void setPartialPaidExpiry(int partialPaidExpiry)
    {
        setModified(this.partialPaidExpiry, partialPaidExpiry);
        this.partialPaidExpiry = partialPaidExpiry;
    }

    public int getUnclaimedExpiry()
    {
        return unclaimedExpiry;
    }

    public void setUnclaimedExpiry(int unclaimedExpiry)
    {
        setModified(this.unclaimedExpiry, unclaimedExpiry);
        this.unclaimedExpiry = unclaimedExpiry;
    }

    public PageCountersData getPageCounters()
    {
        // Returns the held object itself, so changes made through it do not pass through
        // setPageCounters or setModified.
        return pageCounters;
    }

    public void setPageCounters(PageCountersData pageCounters)
    {
        setModified(this.pageCounters, pageCounters);
        this.pageCounters = pageCounters;
    }

    public int getTextLPP()
    {
        return textLPP;
    }

    public void setTextLPP(int textLPP)
    {
        setModified(this.textLPP, textLPP);
        this.textLPP = textLPP;
    }

    public float getOperatingPageCost()
    {
        return operatingPageCost;
    }

    public void setOperatingPageCost(float operatingPageCost)
    {
        setModified(this.operatingPageCost, operatingPageCost);
        this.operatingPageCost = operatingPageCost;
    }

    public String getUserIdAdjRegEx()
    {
        return userIdAdjRegEx;
    }

    public void setUserIdAdjRegEx(String userIdAdjRegEx)
    {
        setModified(this.userIdAdjRegEx, userIdAdjRegEx);
        this.userIdAdjRegEx = userIdAdjRegEx;
    }

    public String getNotifyAdmin()
    {
        return notifyAdmin;
    }

    public void setNotifyAdmin(String notifyAdmin)
    {
        setModified(this.notifyAdmin, notifyAdmin);
        this.notifyAdmin = notifyAdmin;
    }

    public String getLastStatus()
    {
        return lastStatus;
    }

    public void setLastStatus(String lastStatus)
    {
        setModified(this.lastStatus, lastStatus);
        this.lastStatus = lastStatus;
    }

    public int getPagePerMinute()
    {
        return pagePerMinute;
    }

    public void setPagePerMinute(int pagePerMinute)
    {
        setModified(this.pagePerMinute, pagePerMinute);
		this.pagePerMinute = pagePerMinute;
	}

    public boolean isDetectAdobeBinary()
    {
        return detectAdobeBinary;
    }

    public void setDetectAdobeBinary(boolean detectAdobeBinary)
    {
        setModified(this.detectAdobeBinary, detectAdobeBinary);
        this.detectAdobeBinary = detectAdobeBinary;
    }

	public QueueType getQueueType()
    {
		return queueType;
	}

    public void setQueueType(QueueType queueType)
    {
        setModified(this.queueType, queueType);
        this.queueType = queueType;
    }

    public int getJobHistoryLifeSpan()
    {
        return jobHistoryLifeSpan;
    }

    public void setJobHistoryLifeSpan(int jobHistoryLifeSpan)
    {
        setModified(this.jobHistoryLifeSpan, jobHistoryLifeSpan);
        this.jobHistoryLifeSpan = jobHistoryLifeSpan;
    }

	public BannerPositionType getBannerPosition()
    {
		return bannerPosition;
	}

    public void setBannerPosition(BannerPositionType bannerPosition)
    {
        setModified(this.bannerPosition, bannerPosition);
        this.bannerPosition = bannerPosition;
    }

   public String getPclBannerContent() {
		return pclBannerContent;
	}

	public void setPclBannerContent(String pclBannerContent) {
		setModified(this.pclBannerContent, pclBannerContent);
		this.pclBannerContent = pclBannerContent;
	}

	public String getPsBannerContent() {
		return psBannerContent;
	}

	public void setPsBannerContent(String psBannerContent) {
		setModified(this.psBannerContent, psBannerContent);
		this.psBannerContent = psBannerContent;
	}

	public String getPrinterIpAddress() {
		return printerIpAddress;
	}

	public void setPrinterIpAddress(String printerIpAddress) {
		setModified(this.printerIpAddress, printerIpAddress);
		this.printerIpAddress = printerIpAddress;
	}

	public int getPrinterSNMPPort() {
		return printerSNMPPort;
	}

	public void setPrinterSNMPPort(int printerSNMPPort) {
		setModified(this.printerSNMPPort, printerSNMPPort);
		this.printerSNMPPort = printerSNMPPort;
	}

	public String getPrinterSNMPCommunityName() {
		return printerSNMPCommunityName;
	}
		
	public void setPrinterSNMPCommunityName(String printerSNMPCommunityName) {
		setModified(this.printerSNMPCommunityName, printerSNMPCommunityName);
		this.printerSNMPCommunityName = printerSNMPCommunityName;
	}	
	
	public String getSnmpTrayNames() {
		return snmpTrayNames;
	}

	public void setSnmpTrayNames(String snmpTrayNames) {
		setModified(this.snmpTrayNames, snmpTrayNames);
		this.snmpTrayNames = snmpTrayNames;
	}

	public String getSnmpTrayLevels() {
		return snmpTrayLevels;
	}

	public void setSnmpTrayLevels(String snmpTrayLevels) {
		setModified(this.snmpTrayLevels, snmpTrayLevels);
		this.snmpTrayLevels = snmpTrayLevels;
	}

	public String getSnmpTrayStatus() {
		return snmpTrayStatus;
	}

	public void setSnmpTrayStatus(String snmpTrayStatus) {
		setModified(this.snmpTrayStatus, snmpTrayStatus);
		this.snmpTrayStatus = snmpTrayStatus;
	}

	public boolean isHidden()
    {
		return hidden;
	}

    public void setHidden(boolean hidden)
    {
        setModified(this.hidden, hidden);
        this.hidden = hidden;
    }

    // returns the current job position and advances the counter
    public synchronized int getNextAvailableJobPosition()
    {        
        // Post-increment returns the old value. Starting from 0, three calls return 0, 1 and 2 and
        // leave the field at 3. Synchronization keeps two threads from getting the same position.
        return nextAvailableJobPosition++;
    }

    public synchronized void resetNextAvailableJobPosition()
    {
        // Makes the next getNextAvailableJobPosition call return INITIAL_JOB_POSITION again.
        nextAvailableJobPosition = INITIAL_JOB_POSITION;
    }

    public synchronized int getCurrentJobPosition()
    {
        // Returns the position that the next getNextAvailableJobPosition call would hand out,
        // without advancing it.
        return nextAvailableJobPosition;
    }

    public synchronized void setCurrentJobPosition(int nextAvailableJobPosition) {
		// Sets the next position to hand out; unlike the field setters, it does not call
		// setModified.
		this.nextAvailableJobPosition = nextAvailableJobPosition;
	}

    public boolean hasPrinterStatus()
    {
        // Returns false for null, empty or whitespace-only text; for example, "  " trims to length
        // 0.
        return (lastStatus != null && lastStatus.trim().length() != 0);
    }

    public LoadBalanceGroupType getLoadBalanceGroupType()
    {
        return loadBalanceGroupType;
    }

    public void setLoadBalanceGroupType(LoadBalanceGroupType loadBalanceGroupType)
    {
        setModified(this.loadBalanceGroupType, loadBalanceGroupType);
        this.loadBalanceGroupType = loadBalanceGroupType;
    }
    
    public int hashCode(){   	
    	// Joins the decimal strings of both keys. For example, 12 and 3 give "123", and so do 1
    	// and 23; they share a hash, which is allowed because equals still tells them apart.
    	String keyQueueString =  String.valueOf(printServerKey) + String.valueOf(queueNo);
    	return keyQueueString.hashCode();
    }
    
    public boolean equals(Object that) {
    	if(this == that) return true;
    	if(that instanceof PrintQueue) {
    		PrintQueue other = (PrintQueue) that;
    		// Compares only the two key fields, in line with hashCode, so queues with equal keys
    		// but different settings are equal. Instances of subclasses also pass the instanceof
    		// test.
    		return printServerKey == other.printServerKey && queueNo == other.queueNo;
    	} else return false;
    	
    }

	public boolean isUseNotifyName() {
		return useNotifyName;
	}

	public void setUseNotifyName(boolean useNotifyName) {
        setModified(this.useNotifyName, useNotifyName);
        this.useNotifyName = useNotifyName;
	}

    public boolean isUseWindowsDocumentName()
    {
        return useWindowsDocumentName;
    }

    public void setUseWindowsDocumentName(boolean useWindowsDocumentName)
    {
        setModified(this.useWindowsDocumentName, useWindowsDocumentName);
        this.useWindowsDocumentName = useWindowsDocumentName;
    }

    public boolean isUseMachineName()
    {
        return useMachineName;
    }

    public void setUseMachineName(boolean useMachineName)
    {
        setModified(this.useMachineName, useMachineName);
        this.useMachineName = useMachineName;
    }

    public boolean isKmSecurePrint() {
		return kmSecurePrint;
	}

	public void setKmSecurePrint(boolean kmSecurePrint) {
		setModified(this.kmSecurePrint,kmSecurePrint);
		this.kmSecurePrint = kmSecurePrint;
	}

	public boolean isKmAutoRelease() {
		return kmAutoRelease;
	}

	public void setKmAutoRelease(boolean kmAutoRelease) {
		setModified(this.kmAutoRelease,kmAutoRelease);
		this.kmAutoRelease = kmAutoRelease;
	}

	public PageDetectionType getPageDetectionType() {
		return pageDetectionType;
	}

	public void setPageDetectionType(PageDetectionType pageDetectionType) {
		setModified(this.pageDetectionType,pageDetectionType);
		this.pageDetectionType = pageDetectionType;
}

	public int getReleaseStationAccKey() {
		return releaseStationAccKey;
	}

	public void setReleaseStationAccKey(int releaseStationAccKey) {
		setModified(this.releaseStationAccKey,releaseStationAccKey);
		this.releaseStationAccKey = releaseStationAccKey;
	}
	
	public String getPrinterList() {
		return printerList;
	}

	public void setPrinterList(String printerList) {
		setModified(this.printerList,printerList);
		this.printerList = printerList;
	}
	
	public int getSecurePrintVendor() {
		return securePrintVendor;
	}

	public void setSecurePrintVendor(int securePrintVendor) {
		setModified(this.securePrintVendor,securePrintVendor);
		this.securePrintVendor = securePrintVendor;
	}
	
	/*
	 * return the queue names from the attached printer list
	 */	
	public List<String> getAttachedPrinters() {
			
		// The empty case returns this modifiable ArrayList, while the parsed case returns the
		// fixed-size list from Arrays.asList, so callers must not add to or remove from the
		// result.
		List<String> attachedQueueList = new ArrayList<String>();
		String queueListStr = getPrinterList();
		if(!StrUtil.isEmpty(queueListStr)) {
			
			 // Removes the brackets and every space. For example, "[Q1, Q2]" becomes "Q1,Q2" and
			 // splits into Q1 and Q2. Spaces inside a name are removed too.
			 queueListStr = queueListStr.replace("[", "").replaceAll("]", "").replaceAll(" ", "");
			 // split drops trailing empty strings, so "Q1," gives only Q1, but "[]" reduces to ""
			 // and yields a single empty name.
			 String[] str = queueListStr.split(",");
			 attachedQueueList =  Arrays.asList(str);
		}
		
		return attachedQueueList;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		// Stores the value without calling setModified, unlike the other field setters.
		this.serverName = serverName;
	}
}
