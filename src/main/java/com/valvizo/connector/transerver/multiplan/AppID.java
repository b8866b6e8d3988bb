package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for AppID.
 *
 */
@XmlType(name = "AppID")
@XmlEnum
public enum AppID {

    /**
     * Enumeration value for <code>netZcom</code>.
     * 
     */
    @XmlEnumValue("netZcom")
    NETZCOM("netZcom"),

    /**
     * Enumeration value for <code>Generic</code>.
     * 
     */
    @XmlEnumValue("Generic")
    GENERIC("Generic"),

    /**
     * Enumeration value for <code>SmartLink</code>.
     * 
     */
    @XmlEnumValue("SmartLink")
    SMART_LINK("SmartLink"),

    /**
     * Enumeration value for <code>PrintManager1</code>.
     * 
     */
    @XmlEnumValue("PrintManager1")
    PRINT_MANAGER_1("PrintManager1"),

    /**
     * Enumeration value for <code>Copier_7010</code>.
     * 
     */
    @XmlEnumValue("Copier_7010")
    COPIER_7010("Copier_7010"),

    /**
     * Enumeration value for <code>Fax</code>.
     * 
     */
    @XmlEnumValue("Fax")
    FAX("Fax"),

    /**
     * Enumeration value for <code>Multiplan</code>.
     * 
     */
    @XmlEnumValue("Multiplan")
    MULTIPLAN("Multiplan"),

    /**
     * Enumeration value for <code>CashCardManager</code>.
     * 
     */
    @XmlEnumValue("CashCardManager")
    CASH_CARD_MANAGER("CashCardManager"),

    /**
     * Enumeration value for <code>Loader_7080</code>.
     * 
     */
    @XmlEnumValue("Loader_7080")
    LOADER_7080("Loader_7080"),

    /**
     * Enumeration value for <code>Vending_7020</code>.
     * 
     */
    @XmlEnumValue("Vending_7020")
    VENDING_7020("Vending_7020"),

    /**
     * Enumeration value for <code>Laundry_7030</code>.
     * 
     */
    @XmlEnumValue("Laundry_7030")
    LAUNDRY_7030("Laundry_7030"),

    /**
     * Enumeration value for <code>FundsTransfer</code>.
     * 
     */
    @XmlEnumValue("FundsTransfer")
    FUNDS_TRANSFER("FundsTransfer"),

    /**
     * Enumeration value for <code>HandScanner_7035</code>.
     * 
     */
    @XmlEnumValue("HandScanner_7035")
    HAND_SCANNER_7035("HandScanner_7035"),

    /**
     * Enumeration value for <code>VerifonePOS</code>.
     * 
     */
    @XmlEnumValue("VerifonePOS")
    VERIFONE_POS("VerifonePOS"),

    /**
     * Enumeration value for <code>CardUpdater</code>.
     * 
     */
    @XmlEnumValue("CardUpdater")
    CARD_UPDATER("CardUpdater"),

    /**
     * Enumeration value for <code>Posera</code>.
     * 
     */
    @XmlEnumValue("Posera")
    POSERA("Posera"),

    /**
     * Enumeration value for <code>PrintManager2</code>.
     * 
     */
    @XmlEnumValue("PrintManager2")
    PRINT_MANAGER_2("PrintManager2"),

    /**
     * Enumeration value for <code>PaperCutMP</code>.
     * 
     */
    @XmlEnumValue("PaperCutMP")
    PAPER_CUT_MP("PaperCutMP"),

    /**
     * Enumeration value for <code>Volante</code>.
     * 
     */
    @XmlEnumValue("Volante")
    VOLANTE("Volante"),

    /**
     * Enumeration value for <code>netZtouch_5800</code>.
     * 
     */
    @XmlEnumValue("netZtouch_5800")
    NETZTOUCH_5800("netZtouch_5800"),

    /**
     * Enumeration value for <code>netZtouch_7800</code>.
     * 
     */
    @XmlEnumValue("netZtouch_7800")
    NETZTOUCH_7800("netZtouch_7800"),

    /**
     * Enumeration value for <code>netZtouch_7880</code>.
     * 
     */
    @XmlEnumValue("netZtouch_7880")
    NETZTOUCH_7880("netZtouch_7880"),

    /**
     * Enumeration value for <code>netZtouch_7800_Attendance</code>.
     * 
     */
    @XmlEnumValue("netZtouch_7800_Attendance")
    NETZTOUCH_7800_ATTENDANCE("netZtouch_7800_Attendance"),

    /**
     * Enumeration value for <code>netZtouch_7835_MiniTill</code>.
     * 
     */
    @XmlEnumValue("netZtouch_7835_MiniTill")
    NETZTOUCH_7835_MINI_TILL("netZtouch_7835_MiniTill"),

    /**
     * Enumeration value for <code>netZtouch_7830_LaundryMaster</code>.
     * 
     */
    @XmlEnumValue("netZtouch_7830_LaundryMaster")
    NETZTOUCH_7830_LAUNDRY_MASTER("netZtouch_7830_LaundryMaster"),

    /**
     * Enumeration value for <code>Apriva_POS</code>.
     * 
     */
    @XmlEnumValue("Apriva_POS")
    APRIVA_POS("Apriva_POS"),

    /**
     * Enumeration value for <code>ValviZo</code>.
     * 
     */
    @XmlEnumValue("ValviZo")
    VALVIZO("ValviZo");
    /**
     * The wire string differs from the constant name, as in SMART_LINK versus "SmartLink", so the
     * wire form must come from value() and not from name().
     */
    private final String value;

    AppID(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown string or null throws
     * IllegalArgumentException, and null fails when equals is called with it.
     */
    public static AppID fromValue(String v) {
        for (AppID c: AppID.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
