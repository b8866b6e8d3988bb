/*
 * Drives a Vendapin card reader through CardReaderTransport, using XCPRequest frames. isReady
 * reads the escrow status and sets isCardValid. getValue, debit and eject all check that flag, so
 * isReady must run before them. Each exchange sends one frame and accepts the reply only when byte
 * 2 equals ACK. Failures are logged and reported as false or 0.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.extended.Price;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VendapinCardReader implements JavaCardReader {

    private static final Logger log = LoggerFactory.getLogger(VendapinCardReader.class);
    private static final int ACK = 6;
    private static final int NAK = 21;
    private static final int INCOMPLETE_COMMAND_PACKET = 253;
    private static final int UNRECOGNIZED_COMMAND_PACKET = 254;
    private static final int CHECKSUM_ERROR = 255;
    private CardReaderTransport transport = null;
    /**
     * Set only by isReady; cleared at the start of every isReady call and by eject.
     */
    private boolean isCardValid = false;;

    @Override
    public void open(String driverName, String parameters) {
        // Closes any earlier transport so that reopening does not leave a port open; close checks
        // for null on the first open.
        this.close();
        transport = new CardReaderTransport();
        transport.setDefaultWaitTimeout(8000);
        Properties props = new Properties();
        try {
            props.load(new ByteArrayInputStream(parameters.getBytes()));

        } catch (Exception e) {
            log.warn("Error opening VENDAPIN Properties " + e.toString());
        }
        String portSettings = props.getProperty("PortSettings", "19200,N,8,1");
        String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);

        try {
            transport.open(props.getProperty("Port"), settings[0], settings[1], settings[2], settings[3]);

        } catch (Exception e) {

            log.warn("Error opening VENDAPIN transport " + e.toString(), e);
        }
    }

    @Override
    public void close() {
        if (transport != null) {
            transport.close();
        }
    }

    @Override
    public boolean isEscrowMethod() {
        return false;
    }

    @Override
    public boolean isReady() {
        isCardValid = false;
        try {
            // An IOException here is ignored so that the status request is still sent.
            transport.receive();
        } catch (IOException e) {
           
        }
        XCPRequest dc;

        dc = XCPRequest.readEscrowStatus();
        // The 2000 wait applies to this exchange only; the finally block restores the default on
        // every path, including early returns.
        transport.setWaitTimeout(2000);
        try {
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(7);
            // A reply of exactly four bytes passes this check, but reading index 4 then throws;
            // the catch logs it and returns false.
            if (response.length <= 3) {
                return false;
            }

            if (response[2] != ACK) {
                return false;
            }

            // '1' or '5' marks the card valid and '0' invalid; any other code leaves it invalid.
            // In each case an ACK makes the reader count as ready.
            switch (response[4]) {

                case '0':
                    isCardValid = false;
                    break;
                case '1':
                    isCardValid = true;
                    break;
                case '5':
                    isCardValid = true;
                    break;
                default:
                    break;
            }

            return true;
        } catch (Exception e) {
            log.warn("Error in VENDAPIN isReady " + e.toString());
            return false;
        } finally {
            transport.setDefaultWaitTimeout();
        }
    }

    @Override
    public boolean hasValue() {
        return (getValue() > 0);
    }

    @Override
    public double getValue() {
        if (!isCardValid) {
            return 0F;
        }
        XCPRequest dc;

        dc = XCPRequest.readUnits();
        try {

            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(4, 3);
            if (response.length <= 3) {
                return 0F;
            }
            if (response[2] != ACK) {
                return 0F;
            }
            // Byte 3 gives the number of ASCII digits that start at byte 4, read as whole pennies.
            // For example, 3 followed by '2','5','0' gives 250, which is passed to
            // Price.fromPennies.
            int numBytes = response[3];
            StringBuilder data = new StringBuilder(numBytes);

            for (int i = 0; i < numBytes; i++) {
                data.append((char) response[i + 4]);
            }
            if (data.length() <= 0) {
                return 0F;
            } else {

                return Price.fromPennies(Integer.parseInt(data.toString()));
            }
        } catch (Exception e) {
            log.warn("Error in VENDAPIN getValue " + e.toString());
            return 0F;
        }
    }

    @Override
    public double debit(double value) {
        if (!isCardValid) {
            return 0;
        }
        // Reads the balance again first, and refuses only a balance below one penny. Whether a
        // larger amount is accepted depends on the reader's reply.
        int verifiedPennies = Price.toWholePennies(getValue());
        int valuePennies = Price.toWholePennies(value);
        if (verifiedPennies < 1) {
            return 0F;
        }

        XCPRequest dc = XCPRequest.debitUnits(valuePennies);

        try {
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(6);
            if (response.length <= 3) {
                return 0F;
            }

            // On ACK, the requested value is returned as given.
            if (response[2] == ACK) {
                return value;
            } else {
                return 0F;
            }
        } catch (Exception e) {
            log.warn("Error in VENDAPIN debit " + e.toString());
            return 0F;
        }

    }

    @Override
    public double credit(double value) {
        // Unlike debit, credit does not check isCardValid.
        XCPRequest dc = XCPRequest.creditUnits(Price.toWholePennies(value));

        try {
            transport.send(dc.getCommand());
            byte[] response = transport.doWaitFor(6);
            if (response.length <= 3) {
                return 0F;
            }
            if (response[2] == ACK) {
                return value;
            } else {
                return 0F;
            }
        } catch (Exception e) {
            log.warn("Error in VENDAPIN credit " + e.toString());
            return 0F;
        }

    }

    @Override
    public void eject() {
        // No frame is sent; ejecting only clears the flag, so getValue and debit return 0 until
        // the next isReady.
        if (!isCardValid) {
            return;
        }
        
     
        isCardValid = false;
    }

    @Override
    public void displayMessage(String message) {

    }

    @Override
    public void startTran() {

    }

    @Override
    public void endTran() {

    }

}
