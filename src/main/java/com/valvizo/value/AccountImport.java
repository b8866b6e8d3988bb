package com.valvizo.value;

import com.valvizo.types.PayMethodType;

import java.io.Serializable;

public class AccountImport extends  DataTransferObject implements Serializable {
    
	/**
	 * Kept fixed so serialized import definitions stay readable.
	 */
	private static final long serialVersionUID = -72010361654425980L;
	/** Our static String for importFileTypes */
	private static final String IMPORT_TYPE_UPDATE = "importUpdate";
	/** Our static String for fields not assigned to a col index. */
	private static final String NO_FIELD_INDEX = "noField";
	/** Our static String for scheduled quotas. */
	private static final String RUN_SCHEDULE_QUOTAS = "runScheduleQuotas";
	
	/**
	 * The unique name for the Import
	 */
	private String importName = "";
	/**
	 * the directory to place import files
	 */
	private String importDirName = "";
    /**
     * Type of file to import
     */
	private String importType = IMPORT_TYPE_UPDATE;
	/**
	 * the switch to notify us to watch for updated files
	 */
	private boolean watchFile = false;
	/**
	 * The ColIndex values for the Account fields
	 */
	// Default every db field to a String noField
	private String accountID = NO_FIELD_INDEX;
	/**
	 * Each column field holds a column index as text; "noField" marks a field that is not mapped
	 * to any column in the import file.
	 */
	private String firstName = NO_FIELD_INDEX;
	private String lastName = NO_FIELD_INDEX;
	private String email = NO_FIELD_INDEX;
	private String cardNo = NO_FIELD_INDEX;
	private String pin = NO_FIELD_INDEX;
	private String refNo = NO_FIELD_INDEX;
	private String className = NO_FIELD_INDEX;
	private String balance = NO_FIELD_INDEX;
	private String password = NO_FIELD_INDEX;
	private String defaultPassword = NO_FIELD_INDEX;
	private String site = NO_FIELD_INDEX;
	private String group = NO_FIELD_INDEX;
	private String region = NO_FIELD_INDEX;
	private String customer = NO_FIELD_INDEX;
	private String reseller = NO_FIELD_INDEX;
	private String vendor = NO_FIELD_INDEX;
	private String access = NO_FIELD_INDEX;
	
	/**
	 * Unlike the column fields, the default PIN and reference number are literal values and start
	 * empty.
	 */
	private String defaultPIN = "";
	private String defaultRefNo = "";
	/**
	 * -1 means no default class key has been chosen.
	 */
	private int defaultClassKey = -1;

	/**
	 * The scheduled time to run Quotas.
	 */
	private String scheduledQuotas = RUN_SCHEDULE_QUOTAS;  

	/**
	 * The payMethod used for giving balance to imported Accounts
	 */
	private int balancePayMethod = PayMethodType.QUOTA.getMethodID();
					
	
	/** Class constructor */
	public AccountImport() {
	}
	
	/**
     * @return the importName
     */
    public String getImportName() {
        // A unique name for the import, empty until set.
        return importName;
    }

    /**
     * @param importName the importName to set
     */
    public void setImportName(String importName) {
        setModified(this.importName, importName);
        this.importName = importName;
    }
    
    /**
     * @return the importDirName
     */
    public String getImportDirName() {
        return importDirName;
    }

    /**
     * @param importDirName the importDirName to set
     */
    public void setImportDirName(String importDirName) {
        setModified(this.importDirName, importDirName);
        this.importDirName = importDirName;
    }

    /**
     * @return the importType
     */
    public String getImportType() {
        // Starts as "importUpdate".
        return importType;
    }

    /**
     * @param importType the importType to set
     */
    public void setImportType(String importType) {
        setModified(this.importType, importType);
        this.importType = importType;
    }

    /**
     * @return the watchFile
     */
    public boolean getWatchFile() {
        // When true, the import directory is watched for updated files.
        return watchFile;
    }

    /**
     * @param watchFile the watchFile to set
     */
    public void setWatchFile(boolean watchFile) {
        setModified(this.watchFile, watchFile);
        this.watchFile = watchFile;
    }

	/**
	 * @return the accountID
	 */
	public String getAccountID() {
		return accountID;
	}
	
	/**
	 * @param accountID the accountID to set
	 */
	public void setAccountID(String accountID) {
		// Any value may be stored; code reading this must treat "noField" as unmapped rather than
		// as a column.
		setModified(this.accountID, accountID);
		this.accountID = accountID;
	}
	
	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}
	
	/**
	 * @param firstName the firstName to set
	 */
	public void setFirstName(String firstName) {
		setModified(this.firstName, firstName);
		this.firstName = firstName;
	}
	
	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}
	
	/**
	 * @param lastName the lastName to set
	 */
	public void setLastName(String lastName) {
		setModified(this.lastName, lastName);
		this.lastName = lastName;
	}
	
	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		setModified(this.email, email);
		this.email = email;
	}
	
	/**
	 * @return the cardNo
	 */
	public String getCardNo() {
		return cardNo;
	}
	
	/**
	 * @param cardNo the cardNo to set
	 */
	public void setCardNo(String cardNo) {
		setModified(this.cardNo, cardNo);
		this.cardNo = cardNo;
	}
	
	/**
	 * @return the pin
	 */
	public String getPIN() {
		// Returns the column index for the PIN, not a PIN value; getDefaultPIN holds the literal
		// default.
		return pin;
	}
	
	/**
	 * @param pin the PIN to set
	 */
	public void setPIN(String pin) {
		setModified(this.pin, pin);
		this.pin = pin;
	}
	
	/**
	 * @return the refNo
	 */
	public String getRefNo() {
		return refNo;
	}
	
	/**
	 * @param refNo the refNo to set
	 */
	public void setRefNo(String refNo) {
		setModified(this.refNo, refNo);
		this.refNo = refNo;
	}
	
	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}
	
	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		setModified(this.className, className);
		this.className = className;
	}

	/**
     * @return the balance
     */
    public String getBalance() {
        // Holds the column index text for the balance, not an amount.
        return balance;
    }

    /**
     * @param balance the balance to set
     */
    public void setBalance(String balance) {
        setModified(this.balance, balance);
        this.balance = balance;
    }
    
    /**
     * @return the defaultPIN
     */
    public String getDefaultPIN() {
        return defaultPIN;
    }
    
    /**
     * @param defaultPIN the defaultPIN to set
     */
    public void setDefaultPIN(String defaultPIN) {
        setModified(this.defaultPIN, defaultPIN);
        this.defaultPIN = defaultPIN;
    }
    
    /**
     * @return the defaultRefNo
     */
    public String getDefaultRefNo() {
        return defaultRefNo;
    }
    
    /**
     * @param defaultRefNo the defaultRefNo to set
     */
    public void setDefaultRefNo(String defaultRefNo) {
        setModified(this.defaultRefNo, defaultRefNo);
        this.defaultRefNo = defaultRefNo;
    }
    
    /**
     * @return the defaultClassKey
     */
    public int getDefaultClassKey() {
        // Returns -1 unless a class key was set.
        return defaultClassKey;
    }
    
    /**
     * @param defaultClassKey the defaultClassKey to set
     */
    public void setDefaultClassKey(int defaultClassKey) {
        setModified(this.defaultClassKey, defaultClassKey);
        this.defaultClassKey = defaultClassKey;
    }

	/**
	 * @return the scheduledQuotas
	 */
	public String getScheduledQuotas() {
		// Starts as the placeholder "runScheduleQuotas" until a schedule is stored.
		return scheduledQuotas;
	}

	/**
	 * @param scheduledQuotas the scheduledQuotas to set
	 */
	public void setScheduledQuotas(String scheduledQuotas) {
		setModified(this.scheduledQuotas, scheduledQuotas);
		this.scheduledQuotas = scheduledQuotas;
	}

	/**
	 * @return the balancePayMethod
	 */
	public int getBalancePayMethod() {
		// Defaults to the QUOTA pay method's ID, so imported balances count as quota unless
		// changed.
		return balancePayMethod;
	}

	/**
	 * @param balancePayMethod the balancePayMethod to set
	 */
	public void setBalancePayMethod(int balancePayMethod) {
		setModified(this.balancePayMethod, balancePayMethod);
		this.balancePayMethod = balancePayMethod;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		// Returns the column index for the password; getDefaultPassword is separate and also
		// starts as "noField".
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		setModified(this.password, password);
		this.password = password;
	}
	
	/**
	 * @return the defaultPassword
	 */
	public String getDefaultPassword() {
		return defaultPassword;
	}

	/**
	 * @param defaultPassword the defaultPassword to set
	 */
	public void setDefaultPassword(String defaultPassword) {
		setModified(this.defaultPassword, defaultPassword);
		this.defaultPassword = defaultPassword;
	}

	/**
	 * @return the site
	 */
	public String getSite() {
		return site;
	}

	/**
	 * @param site the site to set
	 */
	public void setSite(String site) {
		setModified(this.site, site);
		this.site = site;
	}

	/**
	 * @return the group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @param group the group to set
	 */
	public void setGroup(String  group) {
		setModified(this.group, group);
		this.group = group;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		setModified(this.region, region);
		this.region = region;
	}

	/**
	 * @return the customer
	 */
	public String getCustomer() {
		return customer;
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(String customer) {
		setModified(this.customer, customer);
		this.customer = customer;
	}

	/**
	 * @return the reseller
	 */
	public String getReseller() {
		return reseller;
	}

	/**
	 * @param reseller the reseller to set
	 */
	public void setReseller(String reseller) {
		setModified(this.reseller, reseller);
		this.reseller = reseller;
	}

	/**
	 * @return the vendor
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * @param vendor the vendor to set
	 */
	public void setVendor(String vendor) {
		setModified(this.vendor, vendor);
		this.vendor = vendor;
	}

	/**
	 * @return the access
	 */
	public String getAccess() {
		return access;
	}

	/**
	 * @param access the access to set
	 */
	public void setAccess(String access) {
		// Like the other column fields, this keeps "noField" until a column is mapped.
		setModified(this.access, access);
		this.access = access;
	}
}
