package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.extended.Price;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supports the Jamex card reader devices using the Jamex protocol.
 */
public class JamexCardReader implements JavaCardReader {

	// Logging
	private final static Logger log = LoggerFactory.getLogger(JamexCardReader.class);
	
	// The card reader data transport
	private CardReaderTransport transport = null;
	
	// Reader properties
	private String returnValue = "1";
	private String displayValue = "1";

	// Coin return enabled flag
	private boolean coinReturnEnabled = true;
	
	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#open(java.lang.String, java.lang.String)
	 */
	public void open(String driverName, String parameters) {
		
		// Close any previous transport (which could be the same reference)
		close();
		
		// Open the card reader transport
		transport = new CardReaderTransport();
		// This default wait applies wherever a method does not set its own timeout.
		transport.setDefaultWaitTimeout(4000);

		// Extract and check the parameters for the open
		Properties props = new Properties();
		try {
			props.load(new ByteArrayInputStream(parameters.getBytes()));
		} catch (Exception e) {
			log.warn("Error opening Jamex Properties "+e.toString());
		}
		// Display is read into returnValue and Return into displayValue; both are passed to
		// setOptions in that order.
		returnValue = props.getProperty("Display", "1");
		displayValue = props.getProperty("Return", "1");
		
		// Load the required port settings
		String portSettings = props.getProperty("PortSettings", "9600,N,8,1");
		// Four comma-separated fields are needed, otherwise the index exception is caught and
		// logged below and setOptions is not called.
		String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);

		
		try {
			transport.open(props.getProperty("Port"), settings[0], settings[1], settings[2], settings[3]);
			setOptions();
		} catch (Exception e) {
			log.warn("Error opening Jamex transport " +e.toString(), e);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#close()
	 */
	public void close() {
		
		// Ensure the transport reference is valid
		if (transport != null) transport.close();
	
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#isEscrowMethod()
	 */
	public boolean isEscrowMethod() {
		
		// This device is a dispense before pay model of operation
		return false;
		
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#isReady()
	 */
	public boolean isReady() {

		// Assume the card reader is not ready
		boolean cardReady = false;

		// Build a system status command
		JamexRequest request = JamexRequest.systemStatus();
		
		// The timeout is restored after the try, so it is reset even when the send fails.
		transport.setWaitTimeout(500);
		try {
			
			transport.send(request.getCommand());
			byte[] reply = transport.doWaitFor(5);
			if (reply.length > 4) {
				
				// Check we have the permitted card reader states and update card ready state
				if (reply[4] == (byte)'0' || reply[4] == (byte)'3' || reply[4] == (byte)'4') {
					cardReady = true;
				}

			}
			
		} catch (Exception e) {
			log.warn("Error in Jamex isReady "+e.toString());
		}

		transport.setDefaultWaitTimeout();
		return cardReady;

	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#hasValue()
	 */
	public boolean hasValue() {

		// Build a system status command
		JamexRequest request = JamexRequest.systemStatus();
		transport.setWaitTimeout(750);
		try {
			
			transport.send(request.getCommand());
			byte[] reply = transport.doWaitFor(15);
			// Byte 9 is read with only a length check above 4, so a reply of 5 to 9 bytes throws,
			// is caught and gives false.
			if (reply.length > 4 && (reply[4] == (byte)'3' || reply[4] == (byte)'4') && reply[9] == (byte)'0') {
				
				// Check the reply card status has a claimed value
				transport.setDefaultWaitTimeout();
				return true;
				
			}
			
		} catch (Exception e) {
			log.warn("Error in Jamex hasValue "+e.toString());
		}
		// Every false result also re-enables coin return, which ends a transaction started by
		// startTran.
		setCoinReturnEnabled(true);
		transport.setDefaultWaitTimeout();
		return false;

	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#getValue()
	 */
	public double getValue() {
		
		// Build a card value command
		JamexRequest request = JamexRequest.readValue();
		try {
			
			transport.send(request.getCommand());
			byte[] reply = transport.doWaitFor(48);

			// Success is byte 4 and 5 both '0', or byte 5 '1' alone; byte 15 is read, so a 15-byte
			// reply throws and gives zero.
			if (reply.length >= 15 && (reply[4] == (byte)'0' && reply[5] == (byte)'0'
					|| reply[5] == (byte)'1')) {

				// Check the reply card status has a claimed value before reading the card value
				return Double.parseDouble(new String(new byte[] { 
						reply[10],reply[11],reply[12],(byte)'.',
						reply[13],reply[14],reply[15] }));

			}
			
		} catch (Exception e) {
			log.warn("Error in Jamex getValue "+e.toString());
		}
		setCoinReturnEnabled(true);
		return 0.00;

	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#debit(double)
	 */
	public double debit(double value) {
		
		// Verify the card has the required value we need to debit
		int verifiedTenthPennies = Price.toTenthPennies(getValue());
		int valueTenthPennies = Price.toTenthPennies(value);
		if (verifiedTenthPennies < valueTenthPennies) {
			return 0.00;
		}

		// Build a card debit value command
		JamexRequest request = JamexRequest.deductValue(Price.fromTenthPennies(valueTenthPennies), 0.00);
		log.debug("Sending debit command for " +valueTenthPennies);
		try {
			
			transport.send(request.getCommand());
			byte[] reply = transport.doWaitFor(7);
			// A reply of at least 7 bytes is needed, with the same status rule as getValue.
			if (reply.length >= 7 && (reply[4] == (byte)'0' && reply[5] == (byte)'0' ||
					reply[5] == (byte)'1')) {
				return value;
				
			}
			
		} catch (Exception e) {
			log.warn("Error in Jamex debit "+e.toString());
		}
		
		return 0.00;
		
	}

	/**
	 * Set the card reader options
	 */
	public void setOptions() {
		 
		// Build a display options message command
		JamexRequest request = JamexRequest.setOptions(returnValue, displayValue);
		try {
			
			transport.send(request.getCommand());
			transport.doWaitFor(9);
			
		} catch (Exception e) {
			log.warn("Error in Jamex setOptions "+e.toString());
		}
		
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#credit(double)
	 */
	public double credit(double value) {

		// Build a card credit value command
		JamexRequest request = JamexRequest.addValue(value);
		try {
			
			transport.send(request.getCommand());
			byte[] reply = transport.doWaitFor(11);
			// Credit accepts a reply longer than 6 bytes, a looser length rule than debit.
			if (reply.length > 6 && (reply[4] == (byte)'0' && reply[5] == (byte)'0' ||
					reply[5] == (byte)'1')) {
				return value;
				
			}
			
		} catch (Exception e) {
			log.warn("Error in Jamex credit "+e.toString());
		}
		
		return 0.00;
		
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#eject()
	 */
	public void eject() {

		// Only return the card while the coin return is enabled
		if (coinReturnEnabled) {
			// Skipped during a transaction, since startTran disables coin return and this flag
			// goes with it.
			ejectUnchecked();
		}
	}
	/**
	 * Sends the return command whatever the coin return flag says.
	 */
	public void ejectUnchecked() {
		// Build a card return value command
		JamexRequest request = JamexRequest.returnCard();
		try {

			transport.send(request.getCommand());
			transport.doWaitFor(9);

		} catch (Exception e) {
			log.info("******* eject error", e);
		}
	}
	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#displayMessage(java.lang.String)
	 */
	public void displayMessage(String message) {
		
		// Build a display message command
		JamexRequest request = JamexRequest.displayMessage(message);
		try {

			transport.send(request.getCommand());
			byte[] reply = transport.doWaitFor(9);
			// A short reply only ends early, so the display result is never reported to the
			// caller.
			if(reply.length<9)
				return;
			
		} catch (Exception e) {
			log.warn("Error in Jamex displayMessage "+e.toString());
		}

		
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#startTran()
	 */
	public void startTran() {
		setCoinReturnEnabled(false);
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#endTran()
	 */
	public void endTran() {
		setCoinReturnEnabled(true);
	}

	/**
	 * Updates the use of the coin return function.
	 * 
	 * @param enabled If true, the coin return button will return the card
	 */
	private void setCoinReturnEnabled(boolean enabled) {

		// Build a coin return option command
		JamexRequest request = JamexRequest.setCoinReturn(enabled);
		try {
			
			log.debug("Setting the coin return option to "+(enabled ? "enabled" : "disabled"));
			transport.send(request.getCommand());
			transport.doWaitFor(9);
			// The flag changes only after send and wait succeed, so a failed send keeps the old
			// state.
			coinReturnEnabled = enabled;
			
		} catch (IOException e) {
			log.warn("Unable to "+(enabled ? "enable" : "disable")+" the coin return");
		}
		
	}

	/**
	 * @return True if the coin return has been previously enabled.
	 */
	private boolean isCoinReturnEnabled() {
		return coinReturnEnabled;
	}

}
