/*
 * Drives an SEM coin-op card reader through CardReaderTransport, using frames built by
 * SEMCoinOpRequest. Each operation sends one frame and waits for a reply of fixed length. It then
 * checks the reply length and the status byte at index 2. getValue records whether the card is a
 * cash card, and debit uses that flag to choose units, so a balance read must come before debit.
 * Failures are logged and reported as false or 0.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.extended.Price;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SEMCoinOpReader implements JavaCardReader {

    private static final Logger log = LoggerFactory.getLogger(SEMCoinOpReader.class);
    private CardReaderTransport transport;
    /**
     * Set by getValue from bit 0x04 of the reply status byte; it decides whether debit sends
     * tenth-penny or whole-penny units.
     */
    private boolean isCashCard = false;

    @Override
    public void open(String driverName, String parameters) {
       
        transport = new CardReaderTransport();
        transport.setDefaultWaitTimeout(5000);
        Properties props = new Properties();
        try {
            props.load(new ByteArrayInputStream(parameters.getBytes()));
          
        } catch (Exception e) {
            log.warn("Error opening SEM Properties " + e.toString());
        }
        // The four comma-separated fields go to transport.open in order. Fewer than four fields
        // throws inside the try, so the error is only logged.
        String portSettings = props.getProperty("PortSettings", "2400,E,7,1");
        String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);

        try {
            transport.open(props.getProperty("Port"), settings[0], settings[1], settings[2], settings[3]);
           
        } catch (Exception e) {
            log.warn("Error opening SEM transport " + e.toString());
        }
    }

    @Override
    public void close() {
      
        // open must have run first, or transport is null.
        transport.close();
    }

    @Override
    public boolean isEscrowMethod() {
        return false;
    }

    @Override
    public boolean isReady() {
       
        try {
            SEMCoinOpRequest sem = SEMCoinOpRequest.getStatus();
            transport.send(sem.getCommand());
            // Status uses a shorter 1000 wait, and the default is restored after the reply.
            transport.setWaitTimeout(1000);
            byte[] response = transport.doWaitFor(6);
            transport.setDefaultWaitTimeout();
            // A reply of five bytes or fewer counts as not ready. The reader is ready when bit 0
            // of the status byte is clear, so 0x02 means ready and 0x03 does not.
            if (response.length <= 5) {
             
                return false;
            }
            byte responseByte = response[2];
          
            if ((responseByte & 0x01) != 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            log.warn("Error in SEMCoinOp isReady " + e.toString());
            return false;
        }
    }

    @Override
    public boolean hasValue() {
       
        // Each call sends a balance request and refreshes isCashCard.
        return (getValue() != 0);
    }

    @Override
    public double getValue() {
        long binaryValue;
        try {
            SEMCoinOpRequest sem = SEMCoinOpRequest.getRequestBalance();
            transport.send(sem.getCommand());
            byte[] response = transport.doWaitFor(12);
           
            if (response.length <= 11) {
                return 0;
            }
            if ((response[2] & 0x04) == 0x04) {
                isCashCard = true;
            } else {
                isCashCard = false;
            }
            binaryValue = 0;
        
            // The balance is three big-endian bytes at indexes 3 to 5. The masks remove sign
            // extension from the byte-to-long promotion. For example, 00 04 D2 gives 1234, which
            // returns 1.234 for a cash card and 12.34 otherwise.
            binaryValue |= ((long) response[3] << 16) & 0xFF0000;
       
            binaryValue |= ((long) response[4] << 8) & 0x00FF00;
      
            binaryValue |= response[5] & 0x0000FF;
         
            if (isCashCard) {
                return (double) binaryValue / 1000.00;
            }
        } catch (Exception e) {
            log.warn("Error in SEMCoinOp getValue " + e.toString());
            return 0;
        }
        return (double) binaryValue / 100.00;
    }

    @Override
    public double debit(double value) {
        try {
            int amountToDebit;
            if (isCashCard) {
              
                // For cash cards, the Price.toBigPennies result is divided by 10. If that quotient
                // is not a multiple of ten it is raised by one, so 123 becomes 124 while 120 stays
                // 120.
                long bigPennies = Price.toBigPennies(value);
                amountToDebit = (int) (bigPennies / 10);
                if ((amountToDebit % 10) != 0) {
                    amountToDebit++;
                }
            } else {
                amountToDebit = Price.toWholePennies(value);
            }
           
            // Success means ACK in the status byte. The requested value is then returned as given,
            // not the converted unit count.
            SEMCoinOpRequest sem = SEMCoinOpRequest.getDebitOperationAndHoldSale(amountToDebit);
            transport.send(sem.getCommand());
            byte[] response = transport.doWaitFor(6);
          
            if (response.length <= 5) {
                return 0;
            }
            if (response[2] == SEMCoinOpRequest.ACK) {
                return value;
            } else {
                return 0;
            }
        } catch (Exception e) {
            log.warn("Error in SEMCoinOp debit " + e.toString());
            return 0;
        }
    }

    @Override
    public double credit(double value) {
       
        // Crediting is not supported; no frame is sent and 0.0 is always returned.
        return 0.0;
    }

    @Override
    public void eject() {
        
    }

    @Override
    public void displayMessage(String message) {
        
    }

    @Override
    public void startTran() {
      
        try {
            // The reply is read but does not change any state; only exceptions are logged.
            SEMCoinOpRequest sem = SEMCoinOpRequest.getEnterOnlineTransactionMode();
            transport.send(sem.getCommand());
            byte[] response = transport.doWaitFor(6);
          
            if (response.length <= 5) {
                return;
            }
            if (response[2] == SEMCoinOpRequest.ACK) {
               
            } else {
               
            }
        } catch (Exception e) {
            log.warn("Error in SEMCoinOp startTran " + e.toString());
        }

    }

    @Override
    public void endTran() {
        
         try {
            // Sends the end-of-sale frame; as in startTran, an ACK or any other reply leaves state
            // unchanged.
            SEMCoinOpRequest sem = SEMCoinOpRequest.getEndOfSale();
            transport.send(sem.getCommand());
            byte[] response = transport.doWaitFor(6);
           
            if (response.length <= 5) {
                return;
            }
            if (response[2] == SEMCoinOpRequest.ACK) {
             
            } else {
              
            }
        } catch (Exception e) {
            log.warn("Error in SEMCoinOp endTran " + e.toString());
        }
    }

}
