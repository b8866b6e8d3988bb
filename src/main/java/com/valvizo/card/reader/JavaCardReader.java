/*
 * Defines the operations each card reader driver here provides: opening from a parameters string,
 * status and balance queries, debit and credit, eject, messages and transaction bracketing.
 */
package com.valvizo.card.reader;

public interface JavaCardReader {
    
    public static final byte SOH = 0x01;
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    void open(String driverName, String parameters);

    void close();

    boolean isEscrowMethod();

    boolean isReady();

    boolean hasValue();

    double getValue();

    double debit(double value);

    double credit(double value);

    void eject();

    void displayMessage(String message);

    void startTran();

    void endTran();
    
}
