/*
 * Defines a fixed set of account-data-source values, each a one-character code plus a description,
 * built once as static constants. Each constructor call registers the new instance both in a
 * code-keyed map and in a list kept in declaration order, and the static lookups read only those
 * two registries. The constructor is private, so the constants are the whole set.
 */
package com.valvizo.connector.transerver.cardsmith.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDataSource {

    /**
     * Both registries must be declared above the constants, because static fields initialize top
     * to bottom and the constructor would otherwise write into a null map or list.
     */
    private static final Map<String, AccountDataSource> keyToTypeMap = new HashMap<String, AccountDataSource>();
    private static final List<AccountDataSource> orderedList = new ArrayList<AccountDataSource>();
    private String code;
    private String name;

    public static final AccountDataSource BarCodeRead = new AccountDataSource("A", "Bar code read");
    public static final AccountDataSource OCRRead = new AccountDataSource("B", "OCR read");
    public static final AccountDataSource FullMagTrack2Read = new AccountDataSource("D", "Full magnetic-stripe read and transmit Track 2");
    public static final AccountDataSource FullMagTrack1Read = new AccountDataSource("H", "Full magnetic-stripe read and transmit Track 1");
    public static final AccountDataSource MOTO = new AccountDataSource("M", "MOTO Transaction received via Internet");
    public static final AccountDataSource ManualAtBarCodeCapable = new AccountDataSource("Q", "Manually keyed, bar code capable terminal");
    public static final AccountDataSource ManualAtOCRCapable = new AccountDataSource("R", "Manually keyed, OCR capable terminal");
    public static final AccountDataSource ManualAtTrack2Capable = new AccountDataSource("T", "Manually keyed, Track 2 capable device");
    public static final AccountDataSource ManualAtTrack1Capable = new AccountDataSource("X", "Manually keyed, Track 2 capable device");
    public static final AccountDataSource SecureWithCertificates = new AccountDataSource("5", "Secure Electronic Transaction with Certificates");
    public static final AccountDataSource SecureWithoutCertificates = new AccountDataSource("6", "Secure Electronic Transaction without Certificates");
    public static final AccountDataSource ChannelEncrypted = new AccountDataSource("7", "Channel Encrypted Electronic Commerce Transaction");
    public static final AccountDataSource NonSecure = new AccountDataSource("8", "Non Secure Electronic Commerce Transaction");
    public static final AccountDataSource ChannelEncryptedSETCapable = new AccountDataSource("9", "Channel Encrypted SET capable");
    public static final AccountDataSource Manual = new AccountDataSource("@", "Manually keyed, terminal has no card reading capability");

    /**
     * Its code is a single space character, so findByCode(" ") returns this constant.
     */
    public static final AccountDataSource Unknown = new AccountDataSource(" ", "Unknown");

    private AccountDataSource(String code, String name) {
        this.code = code;
        this.name = name;

        // Codes are distinct across the constants; a repeated code would replace the earlier map
        // entry while both instances stayed in the list.
        keyToTypeMap.put(code, this);
        orderedList.add(this);
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Copies the list before wrapping it, so callers get a read-only snapshot in declaration
     * order, from BarCodeRead to Unknown.
     */
    public static List<AccountDataSource> asList() {
        return Collections.unmodifiableList(new ArrayList<AccountDataSource>(orderedList));
    }

    /**
     * Direct map lookup, so an unregistered code such as "Z", or null, yields null rather than
     * Unknown.
     */
    public static AccountDataSource findByCode(String code) {
        return keyToTypeMap.get(code);
    }
}
