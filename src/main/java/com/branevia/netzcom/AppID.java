/*
 * Maps each application identifier string in the XML schema to a Java constant and back. JAXB uses
 * the @XmlEnumValue strings when reading and writing, while value() and fromValue() give the same
 * mapping to hand-written code.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AppID")
@XmlEnum
public enum AppID {

    @XmlEnumValue("netZcom")
    NETZCOM("netZcom"),
    @XmlEnumValue("Generic")
    GENERIC("Generic"),
    @XmlEnumValue("SmartLink")
    SMART_LINK("SmartLink"),
    @XmlEnumValue("PrintManager1")
    PRINT_MANAGER_1("PrintManager1"),
    @XmlEnumValue("Copier_7010")
    COPIER_7010("Copier_7010"),
    @XmlEnumValue("Fax")
    FAX("Fax"),
    @XmlEnumValue("Multiplan")
    MULTIPLAN("Multiplan"),
    @XmlEnumValue("CashCardManager")
    CASH_CARD_MANAGER("CashCardManager"),
    @XmlEnumValue("Loader_7080")
    LOADER_7080("Loader_7080"),
    @XmlEnumValue("Vending_7020")
    VENDING_7020("Vending_7020"),
    @XmlEnumValue("Laundry_7030")
    LAUNDRY_7030("Laundry_7030"),
    @XmlEnumValue("FundsTransfer")
    FUNDS_TRANSFER("FundsTransfer"),
    @XmlEnumValue("HandScanner_7035")
    HAND_SCANNER_7035("HandScanner_7035"),
    @XmlEnumValue("VerifonePOS")
    VERIFONE_POS("VerifonePOS"),
    @XmlEnumValue("CardUpdater")
    CARD_UPDATER("CardUpdater"),
    @XmlEnumValue("Posera")
    POSERA("Posera"),
    @XmlEnumValue("PrintManager2")
    PRINT_MANAGER_2("PrintManager2"),
    @XmlEnumValue("PaperCutMP")
    PAPER_CUT_MP("PaperCutMP"),
    @XmlEnumValue("Volante")
    VOLANTE("Volante"),
    @XmlEnumValue("netZtouch_5800")
    NETZTOUCH_5800("netZtouch_5800"),
    @XmlEnumValue("netZtouch_7800")
    NETZTOUCH_7800("netZtouch_7800"),
    @XmlEnumValue("netZtouch_7880")
    NETZTOUCH_7880("netZtouch_7880"),
    @XmlEnumValue("netZtouch_7800_Attendance")
    NETZTOUCH_7800_ATTENDANCE("netZtouch_7800_Attendance"),
    @XmlEnumValue("netZtouch_7835_MiniTill")
    NETZTOUCH_7835_MINI_TILL("netZtouch_7835_MiniTill"),
    @XmlEnumValue("netZtouch_7830_LaundryMaster")
    NETZTOUCH_7830_LAUNDRY_MASTER("netZtouch_7830_LaundryMaster"),
    @XmlEnumValue("Apriva_POS")
    APRIVA_POS("Apriva_POS"),
    @XmlEnumValue("ValviZo")
    VALVIZO("ValviZo");
    private final String value;

    AppID(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Finds a constant by scanning values() and comparing with case-sensitive equals. For example,
     * fromValue("Fax") returns FAX, but "fax" or a null argument matches nothing and ends in the
     * exception below.
     */
    public static AppID fromValue(String v) {
        for (AppID c : AppID.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached only when no constant's string equals v. The exception message is the rejected
        // input itself.
        throw new IllegalArgumentException(v);
    }

}
