package com.valvizo.connector.transerver.cardsmith.types;

import com.valvizo.extended.Price;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Data types of the DTI data elements, and how a value of each type is written into a message:
 * numbers and amounts zero-filled on the left, alphanumerics space-filled on the right, dates in
 * the element's date layout, variable-length text as it is (cut to the element's maximum).
 */
public enum DTIDataType {
    ALPHA(0, null),
    AMOUNT(12, null),
    DATE10(10, "MMddHHmmss"),
    DATE4(4, "MMdd"),
    DATE_EXP(4, "yyMM"),
    LLVAR(2, null),
    LLLVAR(3, null),
    NUMERIC(0, null),
    TIME(6, "HHmmss");

    /** fixed length of the type; for LLVAR/LLLVAR the digits of the length prefix; 0 when the element sets it */
    private final int length;
    private final String datePattern;

    private DTIDataType(int length, String datePattern) {
        this.length = length;
        this.datePattern = datePattern;
    }

    public int getLength() {
        return length;
    }

    /**
     * A null value becomes an empty string for every type. Date types ignore maxLen and require a
     * Date. AMOUNT requires a Price.
     */
    public String format(Object value, int maxLen) {
        if (value == null) {
            return "";
        }
        if (datePattern != null) {
            return new SimpleDateFormat(datePattern).format((Date) value);
        }
        String text;
        switch (this) {
            case AMOUNT:
                // The amount is zero-filled to maxLen digits, e.g. 1.50 with maxLen 12 gives
                // "000000000150".
                return String.format("%0" + maxLen + "d", ((Price) value).toWholePennies());
            case NUMERIC:
                // A MessageType is written as its numeric id. The text is zero-filled on the left,
                // e.g. "42" with maxLen 4 gives "0042". Longer text is not cut.
                text = (value instanceof MessageType) ? Integer.toString(((MessageType) value).getId()) : value.toString();
                StringBuilder sb = new StringBuilder();
                for (int i = text.length(); i < maxLen; i++) {
                    sb.append('0');
                }
                return sb.append(text).toString();
            case ALPHA:
                text = value.toString();
                // The text is space-filled on the right, e.g. "AB" with maxLen 4 gives "AB  ".
                // Longer text is cut to maxLen.
                return text.length() >= maxLen ? text.substring(0, maxLen) : String.format("%-" + maxLen + "s", text);
            default:
                text = value.toString();
                // LLVAR and LLLVAR text is sent unpadded and only cut when longer than maxLen.
                return text.length() > maxLen ? text.substring(0, maxLen) : text;
        }
    }
}
