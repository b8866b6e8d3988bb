/*
 * Talks to a card reader/writer over a serial transport using framed DanylRequest commands and
 * tracks whether a card with a read balance is present. Three fields are shared across calls.
 * isReady polls status and resets them unless a value is already held, getValue reads and caches
 * the balance and enters the Value state, debit writes the reduced balance back, and eject or
 * endTran return to Ready. Most exchanges read the reply and then send an ACK, and failures are
 * logged and turned into false or 0.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card reader plugin for Danyl card reader/writer devices.
 */
public class DanylCardReader implements JavaCardReader {
    private static final Logger log = LoggerFactory.getLogger(DanylCardReader.class);

    private CardReaderTransport transport;

    /**
     * Value means a balance has been read and cached; in that state isReady answers true without
     * querying the device until eject resets it to Ready.
     */
    private DanylReaderState readerState;
    /**
     * Cached balance in currency units, for example 12.5; debit subtracts from it only after the
     * card confirms the store.
     */
    private double cardValue;
    private boolean isCardValid;

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#open(java.lang.String, java.lang.String)
     */
    @Override
    public void open(String driverName, String parameters) {
        transport = new CardReaderTransport();
        Properties props = new Properties();
        try {
            props.load(new ByteArrayInputStream(parameters.getBytes()));
        }
        catch(Exception e) {
            log.warn("Error opening Danyl Properties " + e.toString());
        }
        String portSettings = props.getProperty("PortSettings", "2400,E,7,1");
        String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);
        try {
            transport.open(props.getProperty("Port"), settings[0], settings[1], settings[2], settings[3]);
        }
        catch(Exception e) {
            log.warn("Error opening Danyl transport " + e.toString());
        }

        // Starts with no card and no cached balance, so the first isReady call queries the device.
        readerState = DanylReaderState.Ready;
        cardValue = 0;
        isCardValid = false;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#close()
     */
    @Override
    public void close() {
        transport.close();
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
        // Short-circuit once a value is held, which keeps getValue from re-polling status and
        // discarding the cached balance.
        if (readerState == DanylReaderState.Value) {
            return true;
        }
        // Clear the cache before polling so a failed or unrecognised reply reports no card.
        isCardValid = false;
        cardValue = 0;

        try {
            DanylRequest dc = DanylRequest.queryStatus();
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(6);
            // Needs at least four bytes: reply[0] must be ACK, reply[2] must be 'Q' and reply[3]
            // holds the status code.
            if (response.length > 3) {
                if (response[0] == DanylRequest.ACK && response[2] == 'Q') {
                    // Status 0x0C marks a valid card and 0x02 resets to Ready; 0x00 and any other
                    // code leave isCardValid false, and other codes are also logged as a jam or
                    // malfunction.
                    if (response[3] == 0x0C) {
                        isCardValid = true;
                    }
                    else if (response[3] == 0x02) {
                        isCardValid = false;
                        readerState = DanylReaderState.Ready;
                    }
                    else if (response[3] != 0x00) {
                        log.info("Danyl reader jam or malfunction detected - error code " + Integer.toHexString(response[3] & 0xFF));
                    }
                }
            }
            // The ACK follows every status exchange whatever the reply, unless the transport threw
            // first.
            dc = DanylRequest.sendACK();
            transport.send(dc.getCommand());
        }
        catch(Exception e) {
            log.warn("Error in Danyl isReady " + e.toString());
        }
        return isCardValid;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#hasValue()
     */
    @Override
    public boolean hasValue() {
        return (getValue() > 0);
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#getValue()
     */
    @Override
    public double getValue() {
        // isReady refreshes isCardValid, so the cached value below is returned only after a
        // successful readiness check.
        if (!isReady()) {
            return 0;
        }
        if (cardValue > 0 && isCardValid == true) {
            return cardValue;
        }
        try {
            DanylRequest dc = DanylRequest.readValue();
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(10);
            // The reply must hold at least eight bytes so that the five digits at positions 3 to 7
            // exist.
            if (response.length > 7) {
                int parsePos = -1;
                if (response[0] == DanylRequest.ACK && (response[2] == 'R' || response[2] == 'V')) {
                    parsePos = 3;
                }
                if (parsePos > 0)
                {
                    isCardValid = true;
                    // Builds a decimal string from three integer digits and two fraction digits:
                    // bytes '0','1','2','5','0' become "012.50", parsed to 12.5. A non-digit byte
                    // throws NumberFormatException, which is logged below, and the ACK is then not
                    // sent.
                    cardValue = Double.parseDouble(new String(new byte[] { response[parsePos], response[parsePos + 1], response[parsePos + 2], 
                            '.', response[parsePos + 3], response[parsePos + 4] }));
                    // Entering Value makes later isReady calls answer true from the cache.
                    readerState = DanylReaderState.Value;
                }
            }
            dc = DanylRequest.sendACK();
            transport.send(dc.getCommand());
        }
        catch(Exception e) {
            log.warn("Error in Danyl getValue " + e.toString());
        }
        return cardValue;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#debit(double)
     */
    @Override
    public double debit(double value) {
        // Needs isCardValid from an earlier isReady or getValue; otherwise nothing is written.
        if (!isCardValid) {
            return 0;
        }
        // Balance and amount are both converted with Price.toWholePennies so that they are
        // compared and subtracted as integers.
        int verifiedPennies = com.valvizo.extended.Price.toWholePennies(getValue());
        int valuePennies = com.valvizo.extended.Price.toWholePennies(value);

        // Refuses if the card holds less than one penny or less than the requested amount, so no
        // partial debit is ever made.
        if (verifiedPennies < 1) {
            return 0;
        }
        if ((verifiedPennies - valuePennies) < 0) {
            return 0;
        }

        double debitedAmount = 0;
        try {
            // The card is sent the remaining balance, not the amount to deduct; storeValue formats
            // it as three integer and two fraction digits without a decimal point.
            DanylRequest dc = DanylRequest.storeValue(com.valvizo.extended.Price.fromPennies(verifiedPennies - valuePennies));
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(5);
            if (response.length > 2) {
                // Only an ACK first with 'U' at position 2 confirms the write; only then does the
                // cache shrink and the full amount count as debited.
                if (response[0] == DanylRequest.ACK && response[2] == 'U') {
                    debitedAmount = value;
                    cardValue -= value;
                }
            }
            dc = DanylRequest.sendACK();
            transport.send(dc.getCommand());
        }
        catch(Exception e) {
            log.warn("Error in Danyl debit " + e.toString());
        }
        return debitedAmount;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#credit(double)
     */
    @Override
    public double credit(double value) {
        // Callers must not invoke credit on this reader, because it always throws.
        throw new IllegalStateException("Danyl credit operation not supported");
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#eject()
     */
    @Override
    public void eject() {
        try {
            // A return command is sent only when the state is not Ready; in Ready the call just
            // clears the fields.
            if (readerState != DanylReaderState.Ready) {
                DanylRequest dc = DanylRequest.returnCard();
                transport.send(dc.getCommand());
                byte[] response = transport.doWaitFor(1);
                if (response.length > 0) {
                    if (response[0] != DanylRequest.ACK) {
                        dc = DanylRequest.sendACK();
                    }
                }
            }
            // The reset happens whatever the reply, but an exception from the transport skips it.
            readerState = DanylReaderState.Ready;
            isCardValid = false;
            cardValue = 0;
        }
        catch(Exception e) {
            log.warn("exception in eject", e);
        }
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#displayMessage(java.lang.String)
     */
    @Override
    public void displayMessage(String message) {
        try {
            // DanylRequest cuts or pads the message to exactly eight characters, and null becomes
            // blanks.
            DanylRequest dc = DanylRequest.displayMessage(message);
            transport.send(dc.getCommand());
            // The reply is read and discarded, then acknowledged.
            transport.doWaitFor(5);
            dc = DanylRequest.sendACK();
            transport.send(dc.getCommand());
        }
        catch(Exception e) {
            log.warn("Error in Danyl displayMessage " + e.toString());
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
        // A card is returned at the end of a transaction only if its value was read.
        if (readerState == DanylReaderState.Value) {
            eject();
        }
    }
}
