/*
 * Lists the message type indicator values as constants, each a numeric id with a display name,
 * appended to one registry list as they are built. findById walks that list in declaration order,
 * and a string overload parses the text to an int first. asList returns a read-only copy, so
 * callers cannot change the registry.
 */
package com.valvizo.connector.transerver.cardsmith.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DE#0 Message Type Indicator
 *
 */
public class MessageType {

    private int id;
    private String name;
    /**
     * Declared before the constants; static fields initialize in textual order, so a later
     * declaration would leave it null when the first constructor adds to it.
     */
    private static final List<MessageType> all = new ArrayList<MessageType>();

    public static final MessageType Authorization = new MessageType(100, "Authorization");
    public static final MessageType AuthorizationResponse = new MessageType(110, "Authorization Response");
    public static final MessageType AuthorizationPlus = new MessageType(101, "Authorization");
    public static final MessageType AuthorizationAdvice = new MessageType(120, "Authorization Advice");
    public static final MessageType AuthorizationAdviceResponse = new MessageType(130, "Authorization Advice Response");
    public static final MessageType Financial = new MessageType(200, "Financial");
    public static final MessageType FinancialResponse = new MessageType(210, "Financial Response");
    public static final MessageType FinancialRepeat = new MessageType(201, "Financial (repeat/resend)");
    public static final MessageType FinancialRepeatResponse = new MessageType(211, "Financial Response (repeat/resend)");
    public static final MessageType FinancialAdvice = new MessageType(220, "Financial Advice");
    public static final MessageType FinancialAdviceResponse = new MessageType(230, "Financial Advice Response");
    public static final MessageType Reversal = new MessageType(400, "Reversal");
    public static final MessageType ReversalResponse = new MessageType(410, "Reversal Response");
    public static final MessageType ReversalAdvice = new MessageType(420, "Reversal Advice");
    public static final MessageType ReversalAdviceResponse = new MessageType(430, "Reversal Advice Response");
    public static final MessageType Reconciliation = new MessageType(500, "Reconciliation");
    public static final MessageType ReconciliationResponse = new MessageType(510, "Reconciliation Response");
    public static final MessageType ReconciliationAdvice = new MessageType(520, "Reconciliation Advice");
    public static final MessageType ReconciliationAdviceResponse = new MessageType(530, "Reconciliation Advice Response");

    private MessageType(int id, String name) {
        this.id = id;
        this.name = name;

        all.add(this);
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public static List<MessageType> asList() {
        return Collections.unmodifiableList(new ArrayList<MessageType>(all));
    }

    /**
     * Returns the first constant whose id matches, so 410 gives ReversalResponse; an id with no
     * constant, such as 300, returns null.
     */
    public static MessageType findById(int id) {
        for (MessageType v : all) {
            if (v.id == id) {
                return v;
            }
        }

        return null;
    }

    /**
     * Integer.parseInt drops leading zeros, so "0100" finds Authorization; null or non-numeric
     * text throws NumberFormatException.
     */
    public static MessageType findById(String id) {
        return MessageType.findById(Integer.parseInt(id));
    }
}
