/*
 * Drives a combined card and coin unit through ITCRequest frames. isReady polls status. The first
 * getValue in a transaction sends a begin command. debit does not talk to the device; it only
 * records the reduced balance in internalBalance. Later getValue calls return that stored figure,
 * and endTran sends setBalance, clears both transaction flags, and throws if the write is refused.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.extended.Price;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ITC5020CardCoinReader implements JavaCardReader {

	private static final Logger log = LoggerFactory.getLogger(ITC5020CardCoinReader.class);

	private CardReaderTransport transport = null;
	/**
	 * Set from byte 4 of a balance reply: true for 0x00, false for 0x01 and 0x02.
	 */
	boolean bCoinBox = false;
	/**
	 * Becomes true when the begin reply carries ACK in byte 4. From then on, balance requests and
	 * debit bookkeeping are allowed until endTran.
	 */
	boolean bBeginTransaction = false;
	/**
	 * While true, getValue returns internalBalance without asking the device. Only debit sets it,
	 * and endTran clears it.
	 */
	boolean bUseInternalBalance = false;
	double internalBalance = 0;
	int unitId = 1;
	boolean isCardValid = false;

	public ITC5020CardCoinReader() {
	}

	public void open(String driverName, String parameters) {

		close();

		transport = new CardReaderTransport();

		// parse parameters
		Properties props = new Properties();
		try {
			props.load(new ByteArrayInputStream(parameters.getBytes()));
		}
		catch(Exception e) {
			log.warn("Error opening ITC Properties " + e.toString());
		}

		// parse unit id
		try {
			// Parsed even when the key is absent, in which case the default of 1 applies. A bad
			// value keeps the previous id.
			unitId = Integer.parseInt(props.getProperty("UnitID", "1"));
		}
		catch(Exception e) {
			log.info("UnitID parameter is not a valid number");
		}

		String portSettings = props.getProperty("PortSettings", "2400,E,7,1");
		String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);

		try {
			transport.open(
					props.getProperty("Port"),
					settings[0], settings[1], settings[2], settings[3]);
		} catch(Exception e) {
			log.info("Error opening ITC transport " + e.toString());
		}

		isCardValid = false;
	}

	public void close() {
		if(transport != null) {
			transport.close();
		}
	}

	public boolean isEscrowMethod() {
		return false;
	}

	public boolean isReady() {
		isCardValid = false;
		try {
			// send request
			ITCRequest itc = ITCRequest.systemStatus(unitId);
			transport.send(itc.getCommand());

			// wait for reply
			byte[] response = transport.doWaitFor(9);
			// Ready needs a reply longer than 5 bytes with bit 0 of byte 4 clear.
			if((response.length > 5) && (((response[4] & 0x01) == 0))) {
				isCardValid = true;
			}
		}
		catch(Exception e) {
			log.warn("Error in ITC isReady " + e.toString());
		}
		return isCardValid;
	}

	public boolean hasValue() {
		return getValue() > 0.0;
	}

	public double getValue() {

		if(!isReady()) return 0.00;
		
		if(bUseInternalBalance) return internalBalance;
		
		try {
			//begin transaction
			if(!bBeginTransaction) {
				ITCRequest itc = ITCRequest.beginTransaction(unitId);
				transport.send(itc.getCommand());

				// process response
				byte[] response = transport.doWaitFor(9);
				if(response.length > 8) {
					if(response[4]==ITCRequest.ACK) //ack 0x16
						bBeginTransaction=true;
				}
			}
		
			if(bBeginTransaction) {
					
				// send inquiry request
				ITCRequest itc = ITCRequest.requestBalance(unitId);
				transport.send(itc.getCommand());

				// process response
				byte[] response = transport.doWaitFor(9);
				if(response.length > 8) {
					if(response[4]!=ITCRequest.NAK) { //not nack
						if(response[4]==0x00) //Cash box
							bCoinBox = true;
						else if (response[4]==0x01) //Dispenser Box Canette
							bCoinBox = false;
						else if (response[4]==0x02) //Dispenser Box pieces
							bCoinBox = false;
					}

					// After the balance reply is read, the throw lands in the catch below. The
					// method then returns internalBalance, which only debit assigns.
					throw new RuntimeException("Transaction failed");
				} 
			}
		}
		catch(Exception e) {
			log.warn("Error in ITC getValue " + e.toString());
		}
		return internalBalance;
	}

	public double debit(double value) {
		
		if(!isCardValid) return 0.0;

		double newBalance = 0;

		// read current card value
		double cardValue = getValue();
		int cardPennies = Price.toWholePennies(cardValue);

		if(cardPennies < 1) {// card has no money
			return 0.0;
		} else {
			//Check balance
			int chargePennies = Price.toWholePennies(value);
			// Holds whole pennies even though it is a double.
			newBalance = (cardPennies - chargePennies);
			
			if(newBalance < 0)
				return 0.0;

			// Example: a value of 5.00 and a charge of 1.25 give 375 pennies, stored as 3.75.
			// Without a begun transaction, nothing is recorded, yet the charge is still reported.
			if(bBeginTransaction) {
				internalBalance=Price.fromPennies(cardPennies - chargePennies);
				bUseInternalBalance=true;
			}
		}

		return value;
	}

	public double credit(double value) {
		throw new IllegalStateException("ITC credit operation not supported");
	}

	public void eject() {
	}

	public void displayMessage(String message) {
		// no display
	}

	public void startTran() {
	}

	public void endTran() {
		try {
			if(bBeginTransaction) {				
				// send request
				ITCRequest itc = ITCRequest.setBalance(unitId, internalBalance);
				transport.send(itc.getCommand());
				// wait for reply
				byte[] response = transport.doWaitFor(9);
				boolean written = (response.length > 8) && (response[4] != ITCRequest.NAK);
				
				// Both flags are cleared before the failure check, so the next transaction starts
				// fresh even when the write failed.
				bBeginTransaction = false;
				bUseInternalBalance = false;
				if(!written) {
					throw new RuntimeException("Failed to write value to the card!");
				}
			}
		}
		catch(RuntimeException ex) {
			// Rethrown so a failed write reaches the caller instead of being only logged.
			throw ex;
		}
		catch(Exception e) {
			log.warn("Error in ITC endTran " + e.toString());
		}

	}

}
