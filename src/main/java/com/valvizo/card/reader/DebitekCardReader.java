/*
 * Drives a card reader/writer over a serial transport using DebitekRequest commands and reads
 * balances from fixed byte positions in the replies. open closes any earlier transport, reads
 * key=value parameters, opens the port and sends the configured options. isReady and hasValue poll
 * system status with a shortened wait of 750 and restore the default afterwards. Only hasValue
 * sets the isCardValid flag that getValue, debit and eject require. Smart-card mode changes both
 * the request encoding and where the balance digits sit in replies; transport errors are logged
 * and reported as false or 0.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card reader plugin for Debitek card reader/writer devices.
 */
public class DebitekCardReader implements JavaCardReader {
    private static final Logger log = LoggerFactory.getLogger(DebitekCardReader.class);

    private CardReaderTransport transport = null;

    /**
     * Set when SmartCard=Y; it selects the reply layout parsed in getValue and credit and is
     * passed to the deduct and add requests.
     */
    private boolean isSmartCard = false;
    /**
     * Set true only by hasValue; isReady and hasValue clear it at the start of each poll.
     */
    private boolean isCardValid = false;
    /**
     * Both option strings default to "1" and are sent to the reader by setOptions during open.
     */
    private String returnValue = "1";
    private String displayValue = "1";

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#open(java.lang.String, java.lang.String)
     */
    @Override
    public void open(String driverName, String parameters) {
        // Closing first means a repeated open does not leave an earlier port open; on the first
        // call transport is null and close does nothing.
        close();
        transport = new CardReaderTransport();
        // This default is restored after each status poll, since isReady and hasValue lower the
        // wait temporarily.
        transport.setDefaultWaitTimeout(4000);
        Properties props = new Properties();
        try {
            props.load(new ByteArrayInputStream(parameters.getBytes()));
        }
        catch(Exception e) {
            log.warn("Error opening Debitek Properties " + e.toString());
        }
        // Only the exact value "Y" enables smart-card mode.
        isSmartCard = props.getProperty("SmartCard", "N").equals("Y");
        returnValue = props.getProperty("Display", "1");
        displayValue = props.getProperty("Return", "1");
        String portSettings = props.getProperty("PortSettings", "9600,N,8,1");
        String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);
        try {
            transport.open(props.getProperty("Port"), settings[0], settings[1], settings[2], settings[3]);
            // Options are sent only if the port opened; an exception from open skips them and is
            // logged with its stack trace.
            setOptions();
        }
        catch(Exception e) {
            log.warn("Error opening Debitek transport " + e.toString(), e);
        }
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#close()
     */
    @Override
    public void close() {
        if (transport != null) {
            transport.close();
        }
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#isEscrowMethod()
     */
    @Override
    public boolean isEscrowMethod() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#isReady()
     */
    @Override
    public boolean isReady() {
        // Clears isCardValid, so hasValue must confirm a card again before getValue or debit act.
        isCardValid = false;
        DebitekRequest dc = DebitekRequest.systemStatus();
        // Status polls use a shorter wait than the default of 4000, and every return path below
        // restores the default.
        transport.setWaitTimeout(750);
        try {
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(15);
            if (response.length > 4) {
                // Status byte 4 of '0' or '3' counts as ready; any other byte in a reply longer
                // than four bytes, or a shorter reply, gives false.
                if (response[4] == '0' || response[4] == '3') {
                    transport.setDefaultWaitTimeout();
                    return true;
                }
                transport.setDefaultWaitTimeout();
                return false;
            }
        }
        catch(Exception e) {
            log.warn("Error in Debitek isReady " + e.toString());
        }
        transport.setDefaultWaitTimeout();
        return false;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#hasValue()
     */
    @Override
    public boolean hasValue() {
        isCardValid = false;
        DebitekRequest dc = DebitekRequest.systemStatus();
        transport.setWaitTimeout(750);
        try {
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(15);
            if (response.length > 9) {
                // A card is accepted only when status byte 4 is '3' and byte 9 is '0'; if byte 4
                // is '3' but byte 9 differs, the card is ejected at once and false is returned.
                if (response[4] == '3') {
                    if (response[9] == '0') {
                        isCardValid = true;
                        transport.setDefaultWaitTimeout();
                        return true;
                    }
                    ejectUnchecked();
                }
            }
        }
        catch(Exception e) {
            log.warn("Error in Debitek hasValue " + e.toString());
        }
        transport.setDefaultWaitTimeout();
        return false;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#getValue()
     */
    @Override
    public double getValue() {
        // Depends on hasValue having accepted a card since the last isReady.
        if (!isCardValid) {
            return 0;
        }
        DebitekRequest dc = DebitekRequest.readValue();
        try {
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(48);
            // Bytes 4 and 5 must both be '0' and the reply at least 15 bytes long before digits
            // are taken.
            if (response.length < 15 || response[4] != '0' || response[5] != '0') {
                return 0;
            }
            if (isSmartCard) {
                // Smart-card replies carry four integer and two fraction digits at positions 7 to
                // 12, so "0012" and "50" give 12.5; other cards use three integer and three
                // fraction digits at positions 10 to 15.
                return Double.parseDouble(new String(new byte[] { response[7], response[8], response[9], response[10], '.', response[11], response[12] }));
            }
            return Double.parseDouble(new String(new byte[] { response[10], response[11], response[12], '.', response[13], response[14], response[15] }));
        }
        catch(Exception e) {
            log.warn("Error in Debitek getValue " + e.toString());
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#debit(double)
     */
    @Override
    public double debit(double value) {
        if (!isCardValid) {
            return 0;
        }
        // The balance is read again from the card and checked to be at least one unit after
        // Price.toTenthPennies conversion; the requested amount is not compared against it here.
        int verifiedTenthPennies = com.valvizo.extended.Price.toTenthPennies(getValue());
        int valueTenthPennies = com.valvizo.extended.Price.toTenthPennies(value);

        if (verifiedTenthPennies < 1) {
            return 0;
        }

        // The amount is converted with Price.toTenthPennies and back before it is sent, with 0 as
        // the second argument; the full requested value is returned once bytes 4 and 5 of the
        // reply are '0'.
        DebitekRequest dc = DebitekRequest.deductValue(com.valvizo.extended.Price.fromTenthPennies(valueTenthPennies), 0, isSmartCard);
        try {
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(7);
            if (response.length < 7 || response[4] != '0' || response[5] != '0') {
                return 0;
            }
            return value;
        }
        catch(Exception e) {
            log.warn("Error in Debitek debit " + e.toString());
        }
        return 0;
    }

    /**
     * Sets the card reader options as configured.
     */
    public void setOptions() {
        // Sends the two option strings read in open; the reply is read and ignored.
        DebitekRequest dc = DebitekRequest.setOptions(returnValue, displayValue);
        try {
            transport.send(dc.getCommand());
            transport.doWaitFor(9);
        }
        catch(Exception e) {
            log.warn("Error in Debitek setOptions " + e.toString());
        }
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#credit(double)
     */
    @Override
    public double credit(double value) {
        // Returns the balance parsed from the reply rather than the amount added, using the same
        // smart-card or standard layout as getValue.
        DebitekRequest dc = DebitekRequest.addValue(value, isSmartCard);
        try {
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(11);
            if (response.length < 15 || response[4] != '0' || response[5] != '0') {
                return 0;
            }
            if (isSmartCard) {
                return Double.parseDouble(new String(new byte[] { response[7], response[8], response[9], response[10], '.', response[11], response[12] }));
            }
            return Double.parseDouble(new String(new byte[] { response[10], response[11], response[12], '.', response[13], response[14], response[15] }));
        }
        catch(Exception e) {
            log.warn("Error in Debitek credit " + e.toString());
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#eject()
     */
    @Override
    public void eject() {
        // eject acts only on a card accepted by hasValue, while hasValue itself calls
        // ejectUnchecked to return a rejected card.
        if (!isCardValid) {
            return; 
        }
        ejectUnchecked();
    }

    /**
     * Sends the eject command without checking whether a valid card is present.
     */
    public void ejectUnchecked() {
        DebitekRequest dc = DebitekRequest.returnCard();
        try {
            transport.send(dc.getCommand());
            // The reply is read and discarded, and failures are logged at info level only.
            transport.doWaitFor(9);
        }
        catch(Exception e) {
            log.info("******* eject error", e);
        }
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#displayMessage(java.lang.String)
     */
    @Override
    public void displayMessage(String message) {
        DebitekRequest dc = DebitekRequest.displayMessage(message);
        try {
            transport.send(dc.getCommand());
            transport.doWaitFor(9);
        }
        catch(Exception e) {
            log.warn("Error in Debitek displayMessage " + e.toString());
        }
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#startTran()
     */
    @Override
    public void startTran()
    {
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#endTran()
     */
    @Override
    public void endTran()
    {
        // Notify user to remove card
        displayMessage(" *TAKE*  *CARD* ");
    }
}
