/*
 * Simulates a card reader without hardware. No card is present until hasValue has been called five
 * times. The card then holds the balance given by the "Value" parameter, and debit and credit
 * change that balance. eject restores the starting balance, removes the card and restarts the
 * count, so the next card appears after five more hasValue calls.
 */
package com.valvizo.card.reader;

import com.valvizo.extended.Price;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoopbackCardReader implements JavaCardReader {

    private static final Logger log = LoggerFactory.getLogger(LoopbackCardReader.class);
    private boolean isCardIn = false;
    private int hasValueCount = 0;
    /**
     * The starting balance; eject copies it back into cardValue.
     */
    private double resetCardValue = 1.0;
    private double cardValue;

    @Override
    public void open(String driverName, String parameters) {
     
        Properties props = new Properties();

        // parameters must not be null. A blank string gets a default Port and PortSettings, but
        // only the "Value" key is read afterwards.
        if (parameters.trim().length() == 0) {
            String defaultPort = "COM1";
            if (System.getProperty("os.name").startsWith("Linux")) {
                defaultPort = "/dev/ttyS0";
            }
            parameters = "Port=" + defaultPort + "\nPortSettings=9600,N,8,1";
        }
        try {
            props.load(new ByteArrayInputStream(parameters.getBytes()));
          
        } catch (Exception e) {
            log.warn("Error opening Loopback Properties " + e.toString());
        }
        try {
            // If Value is not a number, the exception is logged and both fields keep their earlier
            // values, so cardValue is 0.0 after a first open.
            resetCardValue = Double.parseDouble(props.getProperty("Value",
                    "1.0"));
            cardValue = resetCardValue;
        } catch (Exception e) {
            log.info("Value parameter is not a valid number");
        }
    }

    @Override
    public void close() {
      
    }

    @Override
    public boolean isEscrowMethod() {
        return false;
    }

    @Override
    public boolean isReady() {
      
        return true;
    }

    @Override
    public boolean hasValue() {
      
        // The card appears on the fifth call, when the count reaches 5, and stays in until eject
        // resets the count.
        hasValueCount++;
        if (hasValueCount > 4) {
        
            isCardIn = true;
        }
        return (isCardIn && cardValue > 0);
    }

    @Override
    public double getValue() {
      
        if (!isCardIn) {
          
            return 0.0;
        }
      
        return cardValue;
    }

    @Override
    public double debit(double value) {
       
        if (!isCardIn) {
         
            return 0.0;
        }

        int pennies = Price.toWholePennies(value);
        int cardPennies = Price.toWholePennies(cardValue);
        double chargedValue;  
       
        // Amounts are compared in whole pennies. For example, with a balance of 1.00, a debit of
        // 0.30 leaves 0.70 and returns 0.30. A debit of 1.50 returns 1.00 and leaves 0.
        if (cardPennies <= 0) {
            chargedValue = 0.0;
        } else if (pennies > cardPennies) {
            chargedValue = cardValue;
            cardValue = 0.0;
        } else {
            cardValue = Price.fromPennies(cardPennies - pennies);
            chargedValue = Price.fromPennies(pennies);
        }
        log.debug("Charged " + chargedValue + " to loopback card reader.");
      
        return chargedValue;
    }

    @Override
    public double credit(double value) {
       
        // Works even with no card inserted, and returns the new balance rather than the amount
        // credited.
        cardValue += value;
      
        return cardValue;
    }

    @Override
    public void eject() {
     
        cardValue = resetCardValue;
        isCardIn = false;
        hasValueCount = 0;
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
