package com.valvizo.connector.device.netlink;

import com.valvizo.types.RegExPattern;

import java.util.List;

/**
 * A NetLink Message
 *
 */
public class NetLinkMessage extends NetLinkPacket {

	/** 
	 * column names, as extracted from settings for given devices and a particular command usage
	 */
    protected List<String> columnNames = null;
    
    /**
     * data elements values listed when splitting data, retrieve values as needed per requested column
     */
    protected String[] dataElements = null;
	
	/**
	 * all packets that related to an account have an account ID 
	 */
	private String accountId;
	
	/**
	 * all packets that related to an account have a pin enabled status
	 */
	private boolean pinEnabled;
	
	/**
	 * all packets that related to an account have a pin 
	 */
	private String pin;
    
    /**
     * tran no
     */
    private String tranNo;
    
    /**
     * debit amount
     */
    private float debitAmount;
    
    /**
     * credit amount
     */
    private float creditAmount;
	
    /**
     * the tran code
     */
    private String tranCode;
    
    /**
     * create a message from packet data
     * @param packet
     */
	public NetLinkMessage(NetLinkPacket packet) {
		// Copies the header fields from the raw packet, then routes the data through setData so it
		// is split as well.
		super(packet.getPacketType(), packet.getTerminalId(), packet.getCommand(),
				packet.getDataFormat(), packet.getEncryptionType());
		// Calling setData rather than assigning the field keeps dataElements in step with the
		// data.
		setData(packet.getData());
	}
	 
	/**
	 * create an empty packet for building out a request or response
	 */
	public NetLinkMessage() {
		super();
	}
	

    /**
     * Every data change re-splits on commas. A comma inside a quoted value therefore splits that
     * value across two elements.
     */
    @Override
    public void setData(String data) {
        super.setData(data);
        // split data for easy retrieval of values per column
        dataElements = RegExPattern.PATTERN_COMMA.split(this.data);
    }
    
    /**
     * retrieve an array element by index handling quotes as necessary
     * @param position
     * @return
     */
    public String getDataElement(int position) {
        // double quotes are stripped from the value regardless of the data format
        if (dataElements.length > position && dataElements.length > 0 && position != -1) {
            // A position past the end, or -1, yields an empty string instead of throwing.
            return RegExPattern.DOUBLE_QUOTE_CHAR.matcher(dataElements[position]).replaceAll("");
        }
        // value not found at index specified
        return "";
    }
    
    /**
     * retrieve an array element by column name handling quotes as necessary
     * @param columnName
     * @return
     */
    public String getDataElement(String columnName) {
        // column names cannot be resolved until set 
        if (columnNames == null) {
            // Lookups by name fail loudly until setColumnNames is called. A known name with no
            // value only yields an empty string.
            throw new IllegalArgumentException("No column names have been set, cannot retrieve "
                        + columnName + " data");
        }
        // value cannot be translated without a valid column entry
        int position = columnNames.indexOf(columnName);
        // An unknown name throws rather than returning an empty string. Use hasColumn to test
        // optional columns first.
        if (position == -1) {
            throw new IllegalArgumentException("Column " + columnName + " not found");
        }
        return getDataElement(position);
    }
    
    /**
     * checks for existence of a column
     * @param columnName
     * @return
     */
    public boolean hasColumn(String columnName) {
        // Safe to call before columns are set, and returns false in that case.
        return (columnNames != null && columnNames.contains(columnName));
    }
    
    /**
     * retrieves column names listing sets for this message
     * @return
     */
    public List<String> getColumnNames() {
        return this.columnNames;
    }
    
    /**
     * sets the column names for this message
     * @param columnNames
     */
    public void setColumnNames(List<String> columnNames) {
        // The list is kept by reference, not copied, so later changes to it alter name lookups
        // here.
        this.columnNames = columnNames;
    }
	
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public boolean isPinEnabled() {
		return pinEnabled;
	}

	public void setPinEnabled(boolean pinEnabled) {
		this.pinEnabled = pinEnabled;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

    /**
     * Set the TranNo received from the NetLink 
     * @param netLinkTranNo - the TranNo from NetLink as a String
     */
    public void setTranNo(String netLinkTranNo) {
        tranNo = netLinkTranNo;
    }

    /**
     * Get the TranNo received from the NetLink 
     * @return the TranNo from NetLink
     */
    public String getTranNo() {
        return tranNo;
    }

    public float getDebitAmount() {
		return debitAmount;
	}

	public void setDebitAmount(float debitAmount) {
		this.debitAmount = debitAmount;
	}

	public float getCreditAmount() {
		return creditAmount;
	}

	/**
	 * The amount is already scaled from hundredths by the caller. For example, the loader turns
	 * AMOUNT "1250" into 12.5.
	 */
	public void setCreditAmount(float creditAmount) {
		this.creditAmount = creditAmount;
	}

	public void setTranCode(String tranCode) {
		this.tranCode = tranCode;
	}

	public String getTranCode() {
		return tranCode;
	}
}
