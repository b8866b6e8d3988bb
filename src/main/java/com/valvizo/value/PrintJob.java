/*
 * Holds one print job as a mutable bean whose setters pass the old and new value of a field to the
 * inherited setModified before storing it, so changes since loading can be tracked. Every String
 * setter first turns null into "" and cuts the value to a fixed length, so the tracked and stored
 * value is the normalised one. Totals, amount owed, display name and the auto-discard verdict are
 * worked out on each call from the stored fields rather than kept. Payment state builds up through
 * setTotalCost and addToAmountPaid and is read back through getAmountOwed. Only
 * setRedirectDestination and setColorPages assign without calling setModified.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.extended.QRuleData;
import com.valvizo.extended.ServerQueue;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.util.StrUtil;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * bean to represent a print job, tracking modifications to its fields.
 */
public class PrintJob extends DataTransferObject implements Serializable {

    /**
     * Serialized instances stay readable across builds only while this value is unchanged.
     */
    private final static long serialVersionUID = 560078706381402951L;
    private int printServerKey;
    private int queueNo;
    private int originalQueueNo;
    private int jobNo;
    /** the time the job was submitted */
    private Timestamp submitted = new Timestamp(System.currentTimeMillis());
    /** indicates what end result occurred with the job */
    private DequeueActionType dequeAction = DequeueActionType.None;
    /** the time the job was finished processing in print server */
    private Timestamp dequeDate;
    /** the amount charged for this job (if any) */
    private Price totalCost = new Price();
    /** the amount paid so far for this job. */
    private Price amountPaid = new Price();
    
    /**
     * Count for a single copy; getTotalPages multiplies it by copies, and isAutoDiscarded treats
     * zero as a discarded job.
     */
    private int pages;
    /**
     * Matched only by case-insensitive prefix in isProtocolPcl and isProtocolPostScript; stays
     * null until setProtocol is first called.
     */
    private String protocol;
    private int copies;
    private String machineName;
    private String machineIP;
    private String userName;
    private String documentTitle;
    private String notifyName;
    private String valviZoUsername;
    private long byteSize;
    private boolean duplex;
    private char orientation;
    /**
     * Boxed so it can hold null; setPaperLength and setPaperWidth pass null through unchanged.
     */
    private Integer paperLength;
    private Integer paperWidth;
    private char printQuality;
    private boolean color;
    private boolean collated;
    /**
     *  a non-null value means that this job was discarded by a rule, rather than being
     *  printed.
     */
    private Integer dequeByRule;

    private int pointOfSaleAccountKey;
    /** the key of the collection transaction (may not be equal to paymentTranKeyRef) */
    private int collectTranKeyRef;
    /** the "original" payment key reference */
    private int paymentTranKeyRef;
    private int dequeuedAccountKey;
    private String passwd;
    /**
     * Starts as NotClaimed rather than null, so getClaimedByUser returns a value before any setter
     * runs.
     */
    private ClaimedByUserType claimedByUserType = ClaimedByUserType.NotClaimed;
    /**
     * Created eagerly so getQRuleData returns an object on a fresh job; setQRuleData may still
     * replace it with null.
     */
    private QRuleData qRuleData = new QRuleData();

    /** indicates this job had an exception in the print server processor.  Contains the exception message. */
    private String printProcessorException;
    /** a reference number for the job's submitted document. */
    private String refNo;
    /** stores calculated information about a redirect to another queue; not tracked as modified. */
    private ServerQueue redirectDestination = null;
    /**
     * Zero is the starting value until setMobileUserLinkKey stores another key.
     */
    private int mobileUserLinkKey = 0;

    /**
     * indicates that a color discount was applied to each of the color pages.
     */
    private boolean discountApplied = false;
	/**
	 * Starts as null, but setDepartmentCode never stores null, so null here means the setter was
	 * never called.
	 */
	private String departmentCode = null;
	private int colorPages = 0;
	private String siteCode;
	private String pageRange;
    
	
	public int getPrintServerKey() {
		return printServerKey;
	}

	public void setPrintServerKey(int printServerKey) {
        // setModified receives the current field value before the assignment; swapping the two
        // lines would hand it the new value twice and the change would not be seen. Every tracked
        // setter below keeps this order.
        setModified(this.printServerKey, printServerKey);
		this.printServerKey = printServerKey;
	}

	public int getQueueNo() {
		return queueNo;
	}

	public void setQueueNo(int queueNo) {
        setModified(this.queueNo, queueNo);
		this.queueNo = queueNo;
	}

	public int getOriginalQueueNo() {
		return originalQueueNo;
	}

	public void setOriginalQueueNo(int originalQueueNo) {
        setModified(this.originalQueueNo, originalQueueNo);
		this.originalQueueNo = originalQueueNo;
	}

	public int getJobNo() {
		return jobNo;
	}

    @Override
    public String toString() {
    	// Only the job number is shown, so job 42 prints as "job #42" whatever its queue or
    	// server.
    	return "job #" + Integer.toString(jobNo);
    }
    
	public void setJobNo(int jobNo) {
        setModified(this.jobNo, jobNo);
		this.jobNo = jobNo;
	}

	public Timestamp getSubmitted() {
		return submitted;
	}

	public void setSubmitted(Timestamp submitted) {
        setModified(this.submitted, submitted);
		this.submitted = submitted;
	}

	public DequeueActionType getDequeAction() {
		return dequeAction;
	}

	public void setDequeAction(DequeueActionType dequeAction) {
        setModified(this.dequeAction, dequeAction);
		this.dequeAction = dequeAction;
	}

	public Timestamp getDequeDate() {
		return dequeDate;
	}

	public void setDequeDate(Timestamp dequeDate) {
        setModified(this.dequeDate, dequeDate);
		this.dequeDate = dequeDate;
	}
	
	public Price getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(Price totalCost) {
        setModified(this.totalCost, totalCost);
		// The field gets a new Price built from the argument, while setModified is given the
		// argument itself to compare with the old value.
		this.totalCost = new Price(totalCost);
	}

    public Price getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(Price amountPaid) {
        setModified(this.amountPaid, amountPaid);
        this.amountPaid = new Price(amountPaid);
    }
    
    public void addToAmountPaid(final Price amountPaidToAdd) {
        // The result of add goes through setAmountPaid rather than being assigned, so the payment
        // is reported to setModified and stored as a new Price like any other set.
        setAmountPaid(amountPaid.add(amountPaidToAdd));
    }
    public Price getAmountOwed() {
        // Neither field is reassigned; the result of remove is built on each call, so it follows
        // any later change to totalCost or amountPaid.
        return totalCost.remove(amountPaid);
    }    
    
    /**
     * @return the # of pages that the server thinks the job contains.
     */
	public int getPages() {
		return pages;
	}

	public void setPages(int pagesProcessed) {
        setModified(this.pages, pagesProcessed);
		this.pages = pagesProcessed;
	}
	
	public int getTotalPages() {
		// Total sheets-worth of output, e.g. 5 pages with 3 copies gives 15; zero copies gives
		// zero however many pages there are.
		return pages * copies;
	}

    public boolean isProtocolPcl() {
        // Upper-casing first makes the test case-insensitive, so "pcl xl" matches; a null
        // protocol, possible only before setProtocol runs, returns false.
        if(protocol != null && protocol.toUpperCase().startsWith("PCL"))
            return true;
        else
            return false;
    }

    public boolean isProtocolPostScript() {
        // Same rule as the PCL test: "PostScript Level 2" matches, while a value that merely
        // contains the word later on does not.
        if(protocol != null && protocol.toUpperCase().startsWith("POSTSCRIPT"))
            return true;
        else
            return false;
    }

    public String getProtocol() {
		return protocol;
	}
    
	public void setProtocol(String protocol) {
        // Limit of 18 characters, e.g. a 25-character name keeps its first 18; the cut happens
        // before setModified so the truncated text is what gets compared.
        if(protocol == null)
            protocol = "";
        else if(!StrUtil.isEmpty(protocol) && protocol.length() > 18)
            protocol = protocol.substring(0, 18);

        setModified(this.protocol, protocol);
		this.protocol = protocol;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
        setModified(this.copies, copies);
		this.copies = copies;
	}


	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
        // Null becomes "" and names over 63 characters keep their first 63.
        if(machineName == null)
            machineName = "";
        else if(!StrUtil.isEmpty(machineName) && machineName.length() > 63)
            machineName = machineName.substring(0, 63);

        setModified(this.machineName, machineName);
		this.machineName = machineName;
	}

	public String getMachineIP() {
		return machineIP;
	}

	public void setMachineIP(String machineIP) {
        // Null becomes "" and values over 37 characters keep their first 37.
        if(machineIP == null)
            machineIP = "";
        else if(!StrUtil.isEmpty(machineIP) && machineIP.length() > 37)
            machineIP = machineIP.substring(0, 37);

        setModified(this.machineIP, machineIP);
		this.machineIP = machineIP;
	}


    /**
     * @return the ValviZo username if set, otherwise the job's user name
     */
    public String getDisplayUserName() {
        // An empty or null ValviZo username falls back to the job's own user name, which may
        // itself be null if it was never set.
        return !StrUtil.isEmpty(valviZoUsername) ? valviZoUsername : userName;
    }
    
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
        // Null becomes "" and names over 63 characters keep their first 63; getDisplayUserName may
        // fall back to this value.
        if(userName == null)
            userName = "";
        else if(!StrUtil.isEmpty(userName) && userName.length() > 63)
            userName = userName.substring(0, 63);

        setModified(this.userName, userName);
		this.userName = userName;
	}

	public String getDocumentTitle() {
		return documentTitle;
	}

	public String getShortDocumentTitle() {
		// Returns a 40-character prefix for display without changing the stored title; a
		// 50-character title yields its first 40, and a null title is returned as null.
		if(documentTitle != null && documentTitle.length() > 40)
			return documentTitle.substring(0, 40);
		else
			return documentTitle;
	}

	public void setDocumentTitle(String documentTitle) {
        // Stored titles are capped at 253 characters, well above the 40 used by
        // getShortDocumentTitle.
        if(documentTitle == null)
        	documentTitle = "";
        else if(!StrUtil.isEmpty(documentTitle) && documentTitle.length() > 253)
        	documentTitle = documentTitle.substring(0, 253);

        setModified(this.documentTitle, documentTitle);
		this.documentTitle = documentTitle;
	}

	public String getNotifyName() {
		return notifyName;
	}

	public void setNotifyName(final String notifyName) {
		// The parameter is final, so the normalised value is built in this local; null becomes ""
		// and names over 30 characters keep their first 30.
		String abridgedNotifyName = notifyName;
        if(notifyName == null)
        	abridgedNotifyName = "";
        else if(!StrUtil.isEmpty(abridgedNotifyName) && abridgedNotifyName.length() > 30)
        	abridgedNotifyName = abridgedNotifyName.substring(0, 30);

        setModified(this.notifyName, abridgedNotifyName);
        this.notifyName = abridgedNotifyName;
	}

	public long getByteSize() {
		return byteSize;
	}

	public void setByteSize(long byteSize) {
        setModified(this.byteSize, byteSize);
		this.byteSize = byteSize;
	}

	/**
	 * Returns the same field as isDuplex; the two differ only in accessor naming.
	 */
	public boolean getDuplex() {
		return duplex;
	}

	public void setDuplex(boolean duplex) {
        setModified(this.duplex, duplex);
		this.duplex = duplex;
	}

    public boolean isDuplex() {
        return duplex;
    }

	public char getOrientation() {
		return orientation;
	}

	public void setOrientation(char orientation) {
        setModified(this.orientation, orientation);
		this.orientation = orientation;
	}

	public Integer getPaperLength() {
		return paperLength;
	}

	public void setPaperLength(Integer paperLength) {
        setModified(this.paperLength, paperLength);
		this.paperLength = paperLength;
	}

	public Integer getPaperWidth() {
		return paperWidth;
	}

	public void setPaperWidth(Integer paperWidth) {
        setModified(this.paperWidth, paperWidth);
		this.paperWidth = paperWidth;
	}

	public char getPrintQuality() {
		return printQuality;
	}

	public void setPrintQuality(char printQuality) {
        setModified(this.printQuality, printQuality);
		this.printQuality = printQuality;
	}

	public boolean isColor() {
		return color;
	}

	public void setColor(boolean color) {
        setModified(this.color, color);
		this.color = color;
	}

	public boolean isCollated() {
		return collated;
	}

	public void setCollated(boolean collated) {
        setModified(this.collated, collated);
		this.collated = collated;
	}

	public Integer getDequeByRule() {
		return dequeByRule;
	}

	public void setDequeByRule(Integer dequeByRule) {
        setModified(this.dequeByRule, dequeByRule);
		this.dequeByRule = dequeByRule;
	}

	/**
	 * returns whether this job was likely auto discarded.  This assumes that it was,
	 * if the dequeByRule field was set or the original job did not submit any pages.
	 */
	public boolean isAutoDiscarded() {
	    //Was there something about this job that suggested it was discarded?
	    boolean isDiscarded = true;
		// Starts true and is cleared only when no rule discarded the job; the page check below can
		// set it back. Trace: dequeByRule null and pages 3 gives false, dequeByRule null and pages
		// 0 gives true, dequeByRule 7 gives true whatever the page count.
		if(dequeByRule == null)
			isDiscarded = false;

		//Did the job originally have no pages?
		if(this.pages == 0)
		    isDiscarded = true;

		return isDiscarded;
	}

	public int getPointOfSaleAccountKey() {
		return pointOfSaleAccountKey;
	}

	public void setPointOfSaleAccountKey(int pointOfSaleAccountKey) {
        setModified(this.pointOfSaleAccountKey, pointOfSaleAccountKey);
		this.pointOfSaleAccountKey = pointOfSaleAccountKey;
	}


    public int getCollectTranKeyRef() {
		return collectTranKeyRef;
	}

	public void setCollectTranKeyRef(int collectTranKeyRef) {
        setModified(this.collectTranKeyRef, collectTranKeyRef);
		this.collectTranKeyRef = collectTranKeyRef;
	}

    public int getPaymentTranKeyRef() {
        return paymentTranKeyRef;
    }

    public void setPaymentTranKeyRef(int paymentTranKeyRef) {
        setModified(this.paymentTranKeyRef, paymentTranKeyRef);
        this.paymentTranKeyRef = paymentTranKeyRef;
    }

	public int getDequeuedAccountKey() {
		return dequeuedAccountKey;
	}

	public void setDequeuedAccountKey(int dequeuedAccountKey) {
        setModified(this.dequeuedAccountKey, dequeuedAccountKey);
		this.dequeuedAccountKey = dequeuedAccountKey;
	}

    public String getPasswd() {
        return passwd;
    }

	public void setPasswd(String passwd) {
        // Null becomes "" and values over 48 characters keep their first 48.
        if(passwd == null)
            passwd = "";
        else if(!StrUtil.isEmpty(passwd) && passwd.length() > 48)
            passwd = passwd.substring(0, 48);
        setModified(this.passwd, passwd);
		this.passwd = passwd;
	}

	public ClaimedByUserType getClaimedByUser() {
		return claimedByUserType;
	}

	public void setClaimedByUser(ClaimedByUserType claimedByUserType) {
        setModified(this.claimedByUserType, claimedByUserType);
		this.claimedByUserType = claimedByUserType;
	}

	public String getValviZoUsername() {
		return valviZoUsername;
	}

	public void setValviZoUsername(String valviZoUsername) {
        // Null becomes "" and names over 63 characters keep their first 63; an empty result makes
        // getDisplayUserName use userName instead.
        if(valviZoUsername == null)
        	valviZoUsername = "";
        else if(!StrUtil.isEmpty(valviZoUsername) && valviZoUsername.length() > 63)
        	valviZoUsername = valviZoUsername.substring(0, 63);
        setModified(this.valviZoUsername, valviZoUsername);
		this.valviZoUsername = valviZoUsername;
	}

	public QRuleData getQRuleData() {
		return qRuleData;
	}

	public void setQRuleData(QRuleData qRuleData) {
        setModified(this.qRuleData, qRuleData);
		this.qRuleData = qRuleData;
	}

    public String getPrintProcessorException() {
        return printProcessorException;
    }

	public void setPrintProcessorException(String printProcessorException) {
        // Exception messages over 253 characters keep their first 253, and null becomes "".
        if(printProcessorException == null)
        	printProcessorException = "";
        else if(!StrUtil.isEmpty(printProcessorException) && printProcessorException.length() > 253)
        	printProcessorException = printProcessorException.substring(0, 253);

        setModified(this.printProcessorException, printProcessorException);
		this.printProcessorException = printProcessorException;
	}

    public boolean isPrintProcessorException() {
		// Because the setter turns null into "", a job whose message was set to null reads as
		// false here, the same as a job never given one.
		if( this.printProcessorException == null || this.printProcessorException.length() == 0 )
			return false;
		else
			return true;
	}


    public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		// Null becomes "" and values over 63 characters keep their first 63.
		if(refNo == null)
        	refNo = "";
        else if(!StrUtil.isEmpty(refNo) && refNo.length() > 63)
        	refNo = refNo.substring(0, 63);
        setModified(this.refNo, refNo);
		this.refNo = refNo;
	}

	public ServerQueue getRedirectDestination() {
		return redirectDestination;
	}

	public void setRedirectDestination(ServerQueue redirectDestination) {
		this.redirectDestination = redirectDestination;
	}

	public int getMobileUserLinkKey() {
		return mobileUserLinkKey;
	}

	public void setMobileUserLinkKey(int mobileUserLinkKey) {
        setModified(this.mobileUserLinkKey, mobileUserLinkKey);
		this.mobileUserLinkKey = mobileUserLinkKey;
	}


	/**
	 * Returns the same field as isDiscountApplied; either accessor may be used.
	 */
	public boolean getDiscountApplied() {
		return discountApplied;
	}

	public void setDiscountApplied(boolean discountApplied) {
        setModified(this.discountApplied, discountApplied);
		this.discountApplied = discountApplied;
	}


	public boolean isDiscountApplied() {
		return discountApplied;
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
        // Null becomes "" and codes over 63 characters keep their first 63.
        if(departmentCode == null)
        	departmentCode = "";
        else if(!StrUtil.isEmpty(departmentCode) && departmentCode.length() > 63)
        	departmentCode = departmentCode.substring(0, 63);
        setModified(this.departmentCode, departmentCode);
		this.departmentCode = departmentCode;
	}

	public int getColorPages() {
		return colorPages;
	}

	public void setColorPages(int colorPages) {
		this.colorPages = colorPages;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
        // Null becomes "" and codes over 18 characters keep their first 18.
        if(siteCode == null)
            siteCode = "";
        else if(!StrUtil.isEmpty(siteCode) && siteCode.length() > 18)
            siteCode = siteCode.substring(0, 18);

        setModified(this.siteCode, siteCode);
		this.siteCode = siteCode;
	}

	public String getPageRange() {
		return pageRange;
	}

	public void setPageRange(String pageRange) {
		  // Null becomes "" and values over 30 characters keep their first 30; the text is stored
		  // as given and not parsed here.
		  if(pageRange == null)
	            pageRange = "";
	        else if(!StrUtil.isEmpty(pageRange) && pageRange.length() > 30)
	            pageRange = pageRange.substring(0, 30);

	        setModified(this.pageRange, pageRange);
		this.pageRange = pageRange;
	}

	public final static String clearTitle = "[No Title]";
}
