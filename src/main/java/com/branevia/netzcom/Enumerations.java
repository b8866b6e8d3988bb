/*
 * Collects the integer codes used in netZcom messages: encryption modes, which info fields to
 * return, and the error and status codes a call can report. The class holds only static constants
 * and cannot be instantiated.
 */
package com.branevia.netzcom;

public final class Enumerations {
    
    private Enumerations() {        
    }
    
    /**
     * Encryption selectors, running from 0 to 2 with no gaps.
     */
    public static final int CRYPT_NONE = 0; 
    public static final int CRYPT_AES_1 = 1; 
    public static final int CRYPT_AES_2 = 2;
    
    
    /**
     * Selectors for which info fields are returned; 0 requests none.
     */
    public static final int INFO_FIELDS_NONE = 0; 
    public static final int INFO_FIELDS_ALL = 1; 
    public static final int INFO_FIELDS_LIMITED = 2;


    /**
     * Error codes sit in numeric blocks (card 11 to 15, meals 21 to 36, register 41 and 42,
     * accounts 51 and 52) with gaps between them, so compare against these constants rather than
     * assume a dense range. 0 means no error.
     */
    public static final int ERR_NO_ERROR = 0;
    public static final int ERR_SOFTWARE_FAIL = 1;
    public static final int ERR_NO_CONNECTION = 2;
    public static final int ERR_VALUE_NULL = 3;
    public static final int ERR_CARD_NOT_FOUND = 11;
    public static final int ERR_CARD_SUSPENDED = 12;
    public static final int ERR_CARD_EXPIRED = 13;
    public static final int ERR_INVALID_PIN = 14;
    public static final int ERR_ACCOUNTS_LOCKED = 15;
    public static final int ERR_MEALS_NO_PLAN = 21;
    public static final int ERR_MEALS_NO_START_DATE = 22;
    public static final int ERR_MEALS_NO_EXPIRY_DATE = 23;
    public static final int ERR_MEALS_NOT_REGISTERED = 24;
    public static final int ERR_MEALS_NOT_STARTED = 25;
    public static final int ERR_MEALS_EXPIRED = 26;
    public static final int ERR_MEALS_NO_PLAN_REGISTER = 27;
    public static final int ERR_MEALS_INVALID_TIME = 28;
    public static final int ERR_MEALS_NOT_SELECTED = 29;
    public static final int ERR_MEALS_MULTIPLE = 30;
    public static final int ERR_MEALS_PER_PLAN_EXCEEDED = 31;
    public static final int ERR_MEALS_AMOUNT_PER_PLAN_EXCEEDED = 32;
    public static final int ERR_MEALS_PER_WEEK_EXCEEDED = 33;
    public static final int ERR_MEALS_AMOUNT_PER_MEAL_EXCEEDED = 34;
    public static final int ERR_MEALS_PER_PLAN_SPECIFIC_EXCEEDED = 35;
    public static final int ERR_MEALS_AMOUNT_PER_PLAN_SPECIFIC_EXCEEDED = 36;
    public static final int ERR_REGISTER_NOT_VALID = 41;
    public static final int ERR_REGISTER_NO_ACCOUNTS = 42;
    public static final int ERR_ACCOUNTS_NO_CREDIT = 51;
    public static final int ERR_ACCOUNTS_DAILY_LIMIT = 52;
    /**
     * Duplicates have two codes: 61 here and 89 for the skip variant, so code that detects
     * duplicates may need to test both.
     */
    public static final int ERR_TRN_DUPLICATED = 61;
    public static final int ERR_PARAMS_NOT_FOUND = 71;
    public static final int ERR_PARAMS_INVALID_TYPE = 72;
    public static final int ERR_CLIENT_NOT_FOUND = 80;
    public static final int ERR_ACC_CODE_NOT_FOUND = 81;
    public static final int ERR_DEVICE_ACC_CODES_DISABLED = 82;
    public static final int ERR_DEVICE_DISABLED = 83;
    public static final int ERR_REFUND_ERROR = 84;
    public static final int ERR_MEAL_PASSBACK = 85;
    public static final int ERR_ACC_MISMATCH = 86;
    public static final int ERR_MEAL_EXTENDEDPASSBACK = 87;
    public static final int ERR_DAYS_PER_WEEK_EXCEEDED = 88;
    public static final int ERR_TRN_DUPLICATED_SKIP = 89;
    public static final int ERR_TRN_CARD_USED = 90;
    public static final int ERR_MEAL_DEVICEGROUPLIMIT = 91;

    /**
     * ERR_TRANSACTION_REJECT (92) and ERR_TRANSACTION_REJECTED (103) are different values, so a
     * check against one does not match the other.
     */
    public static final int ERR_TRANSACTION_REJECT = 92;
    public static final int ERR_ACCOUNT_TRANSACTION_REJECT = 93;
    public static final int ERR_SUPPORT_NETZCOM_DB = 94;
    public static final int ERR_VOIDED = 95;                            
    public static final int ERR_REFUNDED = 96;
    public static final int ERR_REFERENCE_TRANSACTION_NOT_FOUND = 97;
    public static final int ERR_REFUND_NO_CREDIT = 98;
    public static final int ERR_INSERT_NETZCOM_FAILED = 99;

    public static final int ERR_COPIESPRLINE_MISSING = 100;
    public static final int ERR_INSERT_COPY_FAILED = 101;
    public static final int ERR_INVALID_APPID = 102;
    public static final int ERR_TRANSACTION_REJECTED = 103;
    public static final int ERR_AMOUNT_EXCEEDED = 104;

    public static final int ERR_NO_MORE_RECORDS = 105;            //no transaction history
    public static final int ERR_PRIMARYCREDENTIALONLY = 106;      //credentials other than PRIMARY is not allowed

    /**
     * Codes from 300 lie well above the error blocks, and 301 names a device state rather than an
     * error, yet a check such as code != ERR_NO_ERROR also matches it.
     */
    public static final int ERR_CONNECTOR_OFFLINE = 300;
    public static final int DEVICE_STATUS_HOLD = 301;               // Device in Hold

    
}
