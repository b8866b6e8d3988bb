/*
 * Defines a fixed table of message data elements, each holding a numeric element id, a wire data
 * type, a maximum length and a description, and indexes them in a static map by id. Each constant
 * registers itself while the class initializes, in declaration order, so any declared id can be
 * resolved through findElement once the class is loaded. Lookups hand back the shared constant
 * instance rather than a copy, so a setter called on a found element changes what every later
 * caller sees. Ids that no constant declares resolve to null.
 */
package com.valvizo.connector.transerver.cardsmith.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Definition of data elements as described in the Dynamic Value Host DTI Guide
 *
 */
public class DTIDataElement {

    /**
     * Element ids are the data element numbers used as keys in the registry.
     */
    private int elementId;
    /**
     * Wire format of the element; several constants share a type, e.g. AMOUNT_TRANSACTION,
     * REMAINING_BALANCE and AMOUNT_CARDHOLDER_BILLING are all AMOUNT with length 12.
     */
    private DTIDataType dataType;
    /**
     * For fixed formats this equals the digit count of the format, e.g. 10 for MMDDhhmmss and 4
     * for MMDD; in this table LLVAR entries go up to 99 and LLLVAR entries up to 999.
     */
    private int maxLen;
    /**
     * Free text copied from the specification, kept only for reference and not parsed.
     */
    private String elementDesc;
    /**
     * The constructor does not set this, so it starts null on every constant.
     */
    private String elementValue;
    /**
     * Declared before the element constants so each constructor can register into it. Elements are
     * keyed by id, and a later element with the same id replaces the earlier one in findElement.
     */
    private static final Map<Integer, DTIDataElement> all = new HashMap<Integer, DTIDataElement>();

    /**
     * Id 0 is the message type, kept as four numeric digits.
     */
    public static DTIDataElement MTI =
        new DTIDataElement(0, DTIDataType.NUMERIC, 4, "Message Type Indicator");
    /**
     * Variable length with at most 19 characters, unlike the fixed-width numeric fields above it.
     */
    public static DTIDataElement PAN =
        new DTIDataElement(2, DTIDataType.LLVAR, 19, "The Primary Account Number (PAN) shall contain the account number used to identify a customer account or relationship and shall remain unchanged for the life of a transaction.\n"
                                                     + "If this field is not present and the message contains field 35, the system will derive the primary account by parsing the track-two data contained there.\n"
                                                     + "The bin range for identifying the CardSmith card is 603950 through 603950. The CardSmith card length is 16 digits long.");
    /**
     * Six digits made of three two-digit parts: digits 1-2 give the transaction type, 3-4 the
     * search path, 5-6 are reserved.
     */
    public static DTIDataElement PCODE =
        new DTIDataElement(3, DTIDataType.NUMERIC, 6, "The processing code (also called the pcode in this documentation) is a constructed data element composed of three subfields: A two-digit transaction type, A two-digit search path code, A two-digit reserved for future use");
    /**
     * AMOUNT values are whole minor units with an implied decimal point. For example, 000000000450
     * is 4.50.
     */
    public static DTIDataElement AMOUNT_TRANSACTION =
        new DTIDataElement(4, DTIDataType.AMOUNT, 12, "Transaction amount in the currency defined in DE 049 The Amount Transaction is represented with an implied decimal for both the request and the response. Example: Example $4.50 is represented as 000000000450");
    /**
     * Uses the same AMOUNT type and 12-digit width as the transaction amount, so the same
     * implied-decimal reading applies.
     */
    public static DTIDataElement REMAINING_BALANCE =
        new DTIDataElement(5, DTIDataType.AMOUNT, 12, "Remaining balance of last account used to complete the transaction.");
    public static DTIDataElement AMOUNT_CARDHOLDER_BILLING =
        new DTIDataElement(6, DTIDataType.AMOUNT, 12, "Actual final amount posted to cardholder account. ");
    /**
     * DATE10 is MMDDhhmmss with no year. For example, 0315142530 is March 15, 14:25:30.
     */
    public static DTIDataElement TRANS_DATETIME =
        new DTIDataElement(7, DTIDataType.DATE10, 10, "The Transmission date and time is the date and time for which the transaction was sent.Format for Transmission date and time is MMDDhhmmss");
    /**
     * Six numeric digits, so the sequence runs from 000001 to 999999 within this field width.
     */
    public static DTIDataElement STAN =
        new DTIDataElement(11, DTIDataType.NUMERIC, 6, "The transaction sequence number is incremented before sending a transaction and thus identifies every new transaction in a batch. The Transaction Sequence Number needs to change to 000001 after a batch closure in the POS device");
    /**
     * TIME is hhmmss, six digits, e.g. 142530 for 14:25:30.
     */
    public static DTIDataElement TRANS_TIME =
        new DTIDataElement(12, DTIDataType.TIME, 6, "The Transaction Time is used in Store & Forward and Completion transactions to differentiate the transaction time from the transaction submitted time. For Completions, the Transaction Time should be parsed from the Authorization Response message in DE 7. The format for Transaction time is hhmmss.");
    /**
     * DATE4 is MMDD with no year, e.g. 0315 for March 15.
     */
    public static DTIDataElement TRANS_DATE =
        new DTIDataElement(13, DTIDataType.DATE4, 4, "The Transaction Date is used in Store & Forward and Completion transactions to differentiate the transaction date from the transaction submitted date. . For Completions, the Transaction Date should be parsed from the Authorization Response message in DE 7.\n"
                                                     + "The format for Transaction date is MMDD.");
    /**
     * The expiry date uses YYMM order, unlike the MMDD order of the DATE4 fields.
     */
    public static DTIDataElement EXPIRE_DATE =
        new DTIDataElement(14, DTIDataType.DATE_EXP, 4, "This 4-digit field contains the card expiration date of the cardholder in the YYMM format");
    /**
     * Shares the DATE4 type with TRANS_DATE, so both take the same MMDD layout.
     */
    public static DTIDataElement CAPTURE_DATE =
        new DTIDataElement(17, DTIDataType.DATE4, 4, "Dynamic Value Host format is MMDD");
    public static DTIDataElement POS_ENTRY_MODE =
        new DTIDataElement(22, DTIDataType.NUMERIC, 3, "Indicates the method used to capture the PAN as well as the terminal's PIN entry capabilities");
    public static DTIDataElement POS_CONDITION_CODE =
        new DTIDataElement(25, DTIDataType.NUMERIC, 2, "Contains a code identifying transaction conditions at the point of service. For messages that follow an original request (i.e.: advices) this code identifies the type of processing being done.");
    /**
     * Track two data allows up to 37 characters, field separators included.
     */
    public static DTIDataElement TRACK2DATA =
        new DTIDataElement(35, DTIDataType.LLVAR, 37, "The information encoded on the Track 2 of the magnetic stripe 1  including field separators and excluding the begin sentinel, end sentinel and longitudinal redundancy check (LRC) characters.");
    public static DTIDataElement RETRIEVAL_REFERENCE_NO =
        new DTIDataElement(37, DTIDataType.ALPHA, 12, "Alphanumeric code is assigned by Dynamic Value Host in order to uniquely identify a transaction. This code remains unchanged throughout the life of the transaction.  This field is required when performing voids or post-auth adjustments.");
    public static DTIDataElement APPROVAL_CODE =
        new DTIDataElement(38, DTIDataType.ALPHA, 6, "Approval Code assigned by Dynamic Value Host when the transaction is approved ");
    public static DTIDataElement RESULT_CODE =
        new DTIDataElement(39, DTIDataType.ALPHA, 2, "Result Code returned by Dynamic Value Host to indicate whether the transaction is approved or declined.\n"
                                                     + "The 00 Result Code is the only code that represents an approval. All other result codes are declines. ");
    public static DTIDataElement TID =
        new DTIDataElement(41, DTIDataType.ALPHA, 8, "Card Acceptor Terminal ID. This data element along is used to uniquely identify the terminal originating a transaction. CardSmith assigns the TID");
    public static DTIDataElement MID =
        new DTIDataElement(42, DTIDataType.ALPHA, 15, "Card Acceptor Identification Code (Merchant ID). Uniquely identify the card acceptor by an assigned number by CardSmith (i.e. 544068076280000).");
    public static DTIDataElement TRACK1DATA =
        new DTIDataElement(45, DTIDataType.LLVAR, 76, "This field contains the information encoded in a valid track-1 read.");

    /**
     * Constructed field that carries batch number, invoice number and original message type inside
     * one LLLVAR value.
     */
    public static DTIDataElement ADDITIONAL_DATA =
        new DTIDataElement(48, DTIDataType.LLLVAR, 999, "This is a private-use Dynamic Value Host -specific constructed field composed of the following subfields: Terminal batch number, Terminal invoice number, Original MTI ");

    public static DTIDataElement CURRENCY_CODE =
        new DTIDataElement(49, DTIDataType.NUMERIC, 3, "Currency Code (ISO-4217) associated with DE-004 (Amount, Transaction). If not provided, Dynamic Value Host uses the default currency (either Points or Units) as defined in the terminal's profile. If provided, this field has to be \"000\" or \"840\" (US dollars, for legacy purposes).");
    public static DTIDataElement SECURITY_CONTROL =
        new DTIDataElement(53, DTIDataType.NUMERIC, 16, "This field contains the card's security code as printed on the back or front of the card (zero-padded, right-justified).  Referred to as CVV2 or CID for bankcard transactions. CardSmith does not currently support CVV2 validation.");
    public static DTIDataElement SECURITY_CODE =
        new DTIDataElement(55, DTIDataType.NUMERIC, 3, "For all manual entry transactions (to include reversals) the security code printed on the back of the card must be sent in DE55.");
    public static DTIDataElement ORIG_MTI =
        new DTIDataElement(56, DTIDataType.NUMERIC, 3, "Original Message Type Identifier");
    /**
     * Length 26 is the six-digit certification code plus up to 20 characters of software version.
     */
    public static DTIDataElement TERM_SOFTWARE_VERS =
        new DTIDataElement(60, DTIDataType.LLLVAR, 26, "Six digit Certification Code assigned by CardSmith at Certification Time.  AND Software Version variable length (up to 20 chars) defined by the vendor ");

    public static DTIDataElement DISCRETIONARY_DATA =
        new DTIDataElement(61, DTIDataType.LLLVAR, 999, "Discretionary Data");

    /**
     * Balances arrive as one text value; point accounts carry a decimal point while unit accounts
     * do not.
     */
    public static DTIDataElement BAL_INFO =
        new DTIDataElement(62, DTIDataType.LLLVAR, 999, "Balance Information. Colon-separated list of account: balance pairs. Point-based accounts will be represented with two decimal places (indicated with a decimal point) whereas unit-based accounts will have no decimal indicator.");

    public static DTIDataElement SETTLEMENT_DATA =
        new DTIDataElement(63, DTIDataType.LLLVAR, 999, "Display/Print/Settlement dataHuman readable information is to be displayed and/or printed by the terminal providing information about a transaction.");

    /**
     * Id 103 lies well past the others; ids between declared ones, such as 1 or 100, have no
     * element and look up as null.
     */
    public static DTIDataElement DESTINATION_CARD =
        new DTIDataElement(103, DTIDataType.LLVAR, 99, "Destination card used to reference a destination account in add value transactions.");

    /**
     * The constructor registers the element as a side effect. Only the constants below create
     * instances.
     */
    private DTIDataElement(int elementId, DTIDataType type, int maxLen, String elementDesc) {
        // Each constant's fields are assigned before it is published in the map below.
        this.elementId = elementId;
        this.maxLen = maxLen;
        this.dataType = type;
        this.elementDesc = elementDesc;

        // All ids in the table are distinct, so each id maps to exactly the constant that declared
        // it; a repeated id would leave only the later constant reachable.
        all.put(elementId, this);
    }

    /**
     * Boxes the id so lookup goes through the Integer overload.
     */
    public static DTIDataElement findElement(int fieldId) {
        // Without the explicit box, calling findElement with an int would pick this same overload
        // again and recurse without end.
        return DTIDataElement.findElement(Integer.valueOf(fieldId));
    }

    /**
     * Returns null for an unregistered id instead of throwing. Callers that need a defined element
     * must check the result.
     */
    public static DTIDataElement findElement(Integer fieldId) {
        // Values stored are never null, so a true containsKey means get returns a constant; a null
        // fieldId finds no key and falls through to null. Example: 39 yields RESULT_CODE, while 1
        // yields null.
        if (all.containsKey(fieldId)) {
            return all.get(fieldId);
        }

        return null;
    }

    /**
     * Returns the id set at construction unless setElementId has changed it.
     */
    public int getElementId() {
        return elementId;
    }

    /**
     * The map key is not updated, so after this call findElement still finds the element under its
     * old id and not under the new one.
     */
    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public String getElementDesc() {
        return elementDesc;
    }

    /**
     * Alters the description on the shared constant, visible to every holder of this element.
     */
    public void setElementDesc(String elementDesc) {
        this.elementDesc = elementDesc;
    }

    public DTIDataType getDTIDataType() {
        return dataType;
    }

    /**
     * Changing the type on a constant affects every lookup of that id, since findElement returns
     * this same instance.
     */
    public void setDTIDataType(DTIDataType dataType) {
        this.dataType = dataType;
    }

    /**
     * For variable-length types this is the upper bound of the value, not a fixed width.
     */
    public int getMaxLen() {
        return maxLen;
    }

    /**
     * Changes the length used by format for every value that shares this element instance.
     */
    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }
}
