package com.valvizo.value;

import com.valvizo.types.EntityType;

import java.sql.Timestamp;

/**
 * The Account Domain Object class.
 * 
 */
public class Account extends DataTransferObject {
    /** This number is special. A < 0 value indicates that the account has not been assigned to anyone. */
    public static int NO_ACCOUNT_KEY = -1;
    /** The SYSTEM account key. This value is special and MUST NOT be changed */
    public static int DEFAULT_SYSTEM_ACCOUNT_KEY = 0;
    /** The ADMIN account key. This value is special and MUST NOT be changed */
    public static int DEFAULT_ADMIN_ACCOUNT_KEY = 1;
    /** The DELETEDUSER account key. This value is special and MUST NOT be changed */
    public static int DEFAULT_DELETED_USER_ACCOUNT_KEY = 2;
    /** The super-admin account key. This value is special and MUST NOT be changed */
    public static int DEFAULT_SUPER_ADMIN_ACCOUNT_KEY = 3;
    /** The default system guest user account key. This value is special and MUST NOT be changed */
    public static int DEFAULT_SYSTEM_GUEST_USER_ACCOUNT_KEY = 5;
    /** The default Cash Over account key. This value is special and MUST NOT be changed */
    public static int DEFAULT_CASH_OVER_ACCOUNT_KEY = 7;
    /** The default Opening Balance account key. This value is special and MUST NOT be changed */
    public static int DEFAULT_UPGRADE_OPENING_BALANCE_KEY = 8;
    /** The default Import User Opening Balance account key. This value is special and MUST NOT be changed */
    public static int DEFAULT_IMPORT_USER_OPENING_BALANCE_KEY = 9;
    /** The DELETEDDEVICE account key. This value is special and MUST NOT be changed */
    public static int DEFAULT_DELETED_DEVICE_ACCOUNT_KEY = 10;
    
    /** The SYSTEM AccountID. This indicates actions performed by the system */
    public static final String SYSTEM_ACCOUNT_ID = "SYSTEM";
    /** The AccountID displayed when external authentication is used. */
    public static final String EXTERNAL_ACCOUNT_ID = "EXTERNAL AUTHENTICATION";
    /** The AccountID displayed when nds authentication is used. */
    public static final String NDS_ACCOUNT_ID = "NDS Authentication";
    /** The  AccountID for Guest user. This indicates actions performed by GUEST user */
    public static final String GUEST_ACCOUNT_ID = "GUEST";
    /** The AccountID for WebClient-card users */
    public static final String WEBCLIENT_CARD = "WebClient Card";
    /** The AccountID for Samsung-card users */
    public static final String SAMSUNG_CARD = "Samsung Cardde";
    /** The AccountID displayed when accounts are auto-created by the gs3 upgrade process. */
    public static final String UPGRADE_ACCOUNT_ID = "GS3 Upgrade";
    /** The AccountID displayed when accounts are auto-created by the gs3 User Import process. */
    public static final String IMPORTED_ACCOUNT_ID = "User Import";

	/**
	 * Kept fixed so serialized accounts and the subclasses that extend this class stay readable.
	 */
	private static final long serialVersionUID = -1217956480939098145L;

    /** The account ID */
    private String accountID;
    /** The reference number associated with the account ID (e.g. Employee ID). */
    private String refNo;
    /** The time the account was updated in the database.  UpdateByUserID is the AccountID of the user making the change
     * (e.g. jdoe edited ID 1's card number on 11/3/11 at 4:32 pm */
    private Timestamp updateDate;
    /** the AccountID of the user making the change (e.g. jdoe edited ID 1's card number on 11/3/11 at 4:32 pm */
    private String updateByUserID;
    /** A link to the additional data of this account */
    private EntityType entityType;
    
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
        // The old value must reach setModified before the field is overwritten, or no change can
        // be detected; every setter in these classes follows this order.
        setModified(this.accountID, accountID);
        this.accountID = accountID;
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
     * @return the updateDate
     */
    @Override
    public Timestamp getUpdateDate() {
        // Overrides the inherited accessor so this class's own field is used.
        return updateDate;
    }

    /**
     * @param updateDate the updateDate to set
     */
    @Override
    public void setUpdateDate(Timestamp updateDate) {
        // Replaces the inherited setter and keeps the same change tracking against this class's
        // field.
        setModified(this.updateDate, updateDate);
        this.updateDate = updateDate;
    }

    /**
     * @return the updateByUserID
     */
    public String getUpdateByUserID() {
        return updateByUserID;
    }
    
    /**
     * @param updateByUserID the updateByUserID to set
     */
    public void setUpdateByUserID(String updateByUserID) {
        setModified(this.updateByUserID, updateByUserID);
        this.updateByUserID = updateByUserID;
    }

    /**
     * @return the entityType
     */
    public EntityType getEntityType() {
        // The entity type is the link to the additional data, so subclasses fix it in their
        // constructors.
        return entityType;
    }

    /**
     * @param entityType the entityType to set
     */
    public void setEntityType(EntityType entityType) {
        // Subclasses call this from their constructors to mark which kind of extra data they
        // carry.
        setModified(this.entityType, entityType);
        this.entityType = entityType;
    }
}
