/*
 * Drives a pulse-based card reader over a serial transport. open turns key=value parameters into a
 * unit value and port settings, then opens the transport. hasValue, which isReady also uses, polls
 * the reader with a "Q" command. debit sends one "B" command per unit until the requested amount
 * is covered or the reader stops confirming. Both exchanges send one command and wait for a
 * one-byte reply, and exceptions are logged rather than thrown, so callers see false or a smaller
 * debited amount instead of an error.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card reader plugin for Commander devices, debiting the value in pulses of a fixed unit.
 */
public class CommanderCardReader implements JavaCardReader {
    private static final Logger log = LoggerFactory.getLogger(CommanderCardReader.class);

    private CardReaderTransport transport;
    /**
     * Money value of one pulse, used as the divisor in debit, so a zero value makes that division
     * throw. It changes only when the parameters hold a parsable Units key.
     */
    private double unitValue = 0.1;

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#open(java.lang.String, java.lang.String)
     */
    @Override
    public void open(String driverName, String parameters) {
        transport = new CardReaderTransport();
        Properties props = new Properties();
        try {
            // Parameters are read in java.util.Properties format, for example "Port=COM1" and
            // "Units=0.25" on separate lines; a null or unreadable string is logged and leaves
            // props empty, so the defaults below apply.
            props.load(new ByteArrayInputStream(parameters.getBytes()));
        }
        catch(Exception e) {
            log.warn("Error opening Commander Properties " + e.toString());
        }
        if(props.containsKey("Units")) {
            try {
                // Runs only when Units is present, so an unparsable value is logged and unitValue
                // keeps its previous setting.
                unitValue = Double.parseDouble(props.getProperty("Units", "0.10"));
            }
            catch (Exception e) {
                log.info("Units parameter is not a valid number");
            }
        }
        String portSettings = props.getProperty("PortSettings", "2400,E,7,1");
        // The four comma-separated fields are passed in order to transport.open; with fewer than
        // four, the indexing below throws inside the try, and the catch logs it, leaving the
        // transport unopened.
        String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);
        try {
            transport.open(props.getProperty("Port"), settings[0], settings[1], settings[2], settings[3]);
        }
        catch(Exception e) {
            log.warn("Error opening Commander transport " + e.toString());
        }
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#close()
     */
    @Override
    public void close() {
        // Needs a prior open, because transport is null until then.
        transport.close();
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#isEscrowMethod()
     */
    @Override
    public boolean isEscrowMethod() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#isReady()
     */
    @Override
    public boolean isReady() {
        // Readiness means the same as having value, at the cost of one Q exchange per call.
        return hasValue();
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#hasValue()
     */
    @Override
    public boolean hasValue() {
        try {
            transport.send("Q");
            // Waits for a single reply byte; an empty array means no reply arrived and counts as
            // no value.
            byte[] response = transport.doWaitFor(1);
            boolean hasValue = false;
            if (response.length != 0)
            {
                // Only a first reply byte of 0x45 reports a value; any other byte gives false.
                hasValue = (response[0] == 0x45);
            }
            return hasValue;
        }
        catch(Exception ex) {
            log.error("Error in Commander hasValue", ex);
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#getValue()
     */
    @Override
    public double getValue() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#debit(double)
     */
    @Override
    public double debit(double value) {
        // Rounds up so the pulses cover at least the requested amount: 0.25 at a unit of 0.1 gives
        // 2.5, rounded up to 3 pulses, debiting 0.3. BigDecimal.valueOf uses the double's shortest
        // decimal string, so 0.3 divided by 0.1 gives exactly 3 and not a value just above 3 that
        // would round up to 4.
        int numOfPulses = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(unitValue), 0, RoundingMode.CEILING).intValue();

        double debitedAmount = 0;
        try {
            boolean pulseSuccessful = true;
            // Stops at the first unconfirmed pulse, so the return counts only acknowledged pulses;
            // zero or negative amounts give no pulses and return 0.
            for(int pulse = 0; (( pulse < numOfPulses) && pulseSuccessful); pulse++)
            {
                transport.send("B");
                // Reset before each wait so a missing reply counts as a failed pulse.
                pulseSuccessful = false;
                byte[] response = transport.doWaitFor(1);
                if (response.length != 0)
                {
                    // A reply byte of 0x59 confirms the pulse.
                    pulseSuccessful = (response[0] == 0x59);
                }
                if(pulseSuccessful)
                    debitedAmount += unitValue;
            }
        }
        catch(Exception ex) {
            // An exception mid-loop keeps the amount already accumulated, so a partial debit is
            // still reported to the caller.
            log.error("Error in Commander debit.", ex);
        }
        return debitedAmount;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#credit(double)
     */
    @Override
    public double credit(double value) {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#eject()
     */
    @Override
    public void eject() {
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#displayMessage(java.lang.String)
     */
    @Override
    public void displayMessage(String message) {
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#startTran()
     */
    @Override
    public void startTran() {
    }

    /* (non-Javadoc)
     * @see com.valvizo.card.reader.JavaCardReader#endTran()
     */
    @Override
    public void endTran() {
    }
}
