package com.valvizo.connector.transerver.heartland;

import com.valvizo.extended.Price;

/**
 * Body between STX and ETX split on 0x1c: field 0 is the code, 1 the status, 2 the message and,
 * when present, 3 the balance in pennies.
 */
public class HeartlandResponse {

    /**
     * These simple characters are held in the 0th element of responses from
     * heartland. On success, the element will hold "T", not "true".
     */
    public static final String HEARTLAND_TRAN_SUCCESSFUL = "T";
    public static final String HEARTLAND_TRAN_FAIL = "F";

    /**
     * Holds the fields in the Heartland response.
     */
    private String[] fields;

    /**
     * Constructs a HeartlandResponse from a byte array and parses out its
     * component fields.
     */
    public HeartlandResponse(byte[] responseData) {
        this(new String(responseData));
    }

    /**
     * Constructs a HeartlandResponse from a string, parsing out the fields.
     */
    public HeartlandResponse(String responseData) {
        // A negative split limit keeps trailing empty fields; a reply with fewer than three fields
        // still makes the code, status and message getters throw.
        fields = responseData.split(Character.toString(HeartlandRequest.
                                                       FieldSeparator), -1);
    }

    /**
     * @return HEARTLAND_TRAN_FAIL if the message contains "BAD"; otherwise
     *  the response code held in the first field.
     */
    public String getResponseCode() {
        // A message containing "BAD" forces the fail code even if field 0 says T.
        String message = fields[2];
        if (message != null && message.contains("BAD")) {
            return HEARTLAND_TRAN_FAIL;
        }
        return fields[0];
    }

    public String getStatus() {
        return fields[1];
    }

    public String getMessage() {
        return fields[2];
    }

    /**
     * @return the balance if {@code fields.length > 3}; {@link Price}.Zero otherwise.
     */
    public Price getBalance() {
        if(fields.length > 3) {
            // Field 3 must be a plain integer of pennies; "525" gives $5.25, and any other text
            // throws NumberFormatException.
            return new Price(Price.fromPennies(Integer.parseInt(fields[3])));
        }
        return Price.Zero;
    }
}
