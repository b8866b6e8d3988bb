/*
 * Drives a coin box over an STX/ETX protocol built by ITCCoinBoxRequest. isReady polls status,
 * getValue reads a six-digit ASCII balance in thousandths, and debit sends the charge for the
 * device to deduct. startTran opens a session that eject can end by asking the box to return cash
 * or card. Every exchange counts as a success only when byte 1 of the reply is ACK.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.extended.Price;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ITCCoinBoxReader implements JavaCardReader {

	private static final Logger log = LoggerFactory.getLogger(ITCCoinBoxReader.class);

	private CardReaderTransport transport = null;
	/**
	 * Set by startTran and cleared by eject. endTran leaves it as is.
	 */
	private boolean beginTransaction = false;
	/**
	 * Last balance parsed from the device. A failed read keeps the previous figure.
	 */
	private double internalBalance = 0;
	private boolean isCardValid = false;

	public ITCCoinBoxReader() {
	}

	public void open(String driverName, String parameters) {

		close();

		transport = new CardReaderTransport();
		transport.setDefaultWaitTimeout(4000);

		// parse parameters
		Properties props = new Properties();
		try {
			props.load(new ByteArrayInputStream(parameters.getBytes()));
		}
		catch(Exception e) {
			log.warn("Error opening ITC Properties " + e.toString());
		}
		
		// Default is 9600 baud, no parity, 8 data bits, 1 stop bit. The field order must match the
		// 2400,E,7,1 defaults used by the other readers.
		String portSettings = props.getProperty("PortSettings", "9600,N,8,1");
		String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);

		try {
			transport.open(
					props.getProperty("Port"),
					settings[0], settings[1], settings[2], settings[3]);
		} catch(Exception e) {
			log.info("Error opening ITC transport " + e.toString(), e);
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
			ITCCoinBoxRequest itc = ITCCoinBoxRequest.systemStatus();
			transport.send(itc.getCommand());

			// wait for reply
			transport.setWaitTimeout(1000);
			byte[] response = transport.doWaitFor(3, 2);
			transport.setDefaultWaitTimeout();

			if((response.length >= 5) && (response[1] == ITCCoinBoxRequest.ACK)) {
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
		
		try {
			// send inquiry request
			ITCCoinBoxRequest itc = ITCCoinBoxRequest.requestBalance();
			transport.send(itc.getCommand());

			// process response
			byte[] response = transport.doWaitFor(3, 2);
			if((response.length>= 5) && (response[1]==ITCCoinBoxRequest.ACK)) {  // ACK
					byte[] byteValue = new byte[6];
					// Copies bytes 3–8 as decimal digits, so a reply shorter than 9 bytes throws
					// and keeps the old balance. Example: "012500" gives 12500 / 1000 = 12.5.
					System.arraycopy(response, 3, byteValue, 0, byteValue.length);
					internalBalance=(double)Long.parseLong(new String(byteValue))/(double)1000;
			}
		}
		catch(Exception e) {
			log.warn("Error in ITC getValue " + e.toString());
		}

		return internalBalance;
	}

	public double debit(double value) {
		
		if(!isCardValid) return 0.0;

		// read current card value
		double cardValue = getValue();
		int cardPennies = Price.toWholePennies(cardValue);

		if(cardPennies < 1) {
			// card has no money
			return 0.0;
		}
		else {
			int chargePennies = Price.toWholePennies(value);
			// The charge is checked against the balance first, so the device is never asked to
			// deduct more than it reports holding.
			if(cardPennies - chargePennies < 0)
				return 0.0;
			
			try {
				
				// send request
				ITCCoinBoxRequest itc = ITCCoinBoxRequest.debit(Price.fromPennies(chargePennies));
				transport.send(itc.getCommand());

				// wait for reply
				byte[] response = transport.doWaitFor(3, 2);
				if((response.length >= 5) && (response[1] == ITCCoinBoxRequest.ACK)) {  // ACK

					return value;
				}
			} catch(Exception e) {
				log.warn("Error in ITC debit " + e.toString());
			}
		}
		
		return 0.0;
	}

	public double credit(double value) {
		throw new IllegalStateException("ITC credit operation not supported");
	}

	public void eject() {
		try {
			// Sends the return command only inside a session, and waits for no reply.
			if(beginTransaction) {
				// send request
				ITCCoinBoxRequest itc = ITCCoinBoxRequest.returnCashOrCard();
				transport.send(itc.getCommand());
				beginTransaction=false;
			}
		} catch(Exception e) {
			log.warn("Error in ITC eject " + e.toString());
		}
	}

	public void displayMessage(String message) {
		// no display
	}

	public void startTran() {
		try {
			// send request
			ITCCoinBoxRequest itc = ITCCoinBoxRequest.beginSession();
			transport.send(itc.getCommand());

			// wait for reply
			byte[] response = transport.doWaitFor(3, 2);
			// A refusal is only recognised in a reply of at least 5 bytes. A shorter reply still
			// marks the session as started, while a refusal leaves the flag false.
			if((response.length >= 5) && (response[1] != ITCCoinBoxRequest.ACK)) {
				throw new Exception("Could not start transaction");
			}
			beginTransaction=true;
		}
		catch(Exception e) {
			log.warn("Error in ITC startTran " + e.toString());
		}
	}

	public void endTran() {
		
	}

}
