/*
 * Drives a card reader over a serial transport, using commands built by ITC1015Request and a unit
 * id. isReady polls the device status and sets isCardValid. getValue and debit call isReady again
 * before they read or write the balance. The card type from the last balance reply decides whether
 * balances travel as currency or as units of unitValue. debit writes the new balance straight
 * away, endTran asks the unit to commit it, and eject returns the card without writing.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.extended.Price;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ITC2015CardReader implements JavaCardReader {

	private static final Logger log = LoggerFactory.getLogger(ITC2015CardReader.class);

	private CardReaderTransport transport = null;
	private int unitId = 1;
	/**
	 * Copied from byte 3 of a balance reply that passed its checks, so only 0 or 1 is stored.
	 * debit reads it to choose the balance encoding.
	 */
	private int cardType = 0;
	/**
	 * Currency value of one card unit. It is used only for type-1 cards, in both directions.
	 */
	private double unitValue = 0.10;
	/**
	 * Set only by a successful isReady, and cleared by eject on ACK or by endTran. debit, eject
	 * and endTran do nothing while it is false.
	 */
	private boolean isCardValid = false;

	private static final int ACK = 0x16;
	private static final int NAK = 0x17;

	public ITC2015CardReader() {
	}

	public void open(String driverName, String parameters) {

		// Releases any transport from an earlier open before a new one replaces it.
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

		// parse unit id
		if(props.containsKey("UnitID")) {
			try {
				// Replaces unitId only when the key is present and parses, so a bad value keeps
				// the earlier or default id.
				unitId = Integer.parseInt(props.getProperty("UnitID", "1"));
			}
			catch(Exception e) {
				log.info("UnitID parameter is not a valid number");
			}
		}

		// parse unit value
		if (props.containsKey("Units")) {
			try {
				unitValue = Double.parseDouble(props.getProperty("Units", "0.10"));
			} catch(Exception e) {
				log.info("Units parameter is not a valid number");
			}
		}

		String portSettings = props.getProperty("PortSettings", "2400,E,7,1");
		// Four comma-separated fields are needed. With fewer, the index fails inside the try below
		// and is only logged.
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

	/**
	 * Rounds both values to whole cents, then divides with integer division, so any part of a unit
	 * is dropped. Example: 1.25 at a unitValue of 0.10 gives 125 / 10 = 12 units.
	 */
	private double amountToUnits(double amount) {
		long iAmount = Math.round(amount * 100);
		long iUnit  = Math.round(unitValue * 100);
		return (double) (iAmount / iUnit);
	}

	private double unitsToAmount(long units) {
		return units * unitValue;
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
			ITC1015Request itc = ITC1015Request.systemStatus(unitId);
			transport.send(itc.getCommand());

			// wait for reply
			transport.setWaitTimeout(1000);
			byte[] response = transport.doWaitFor(8);
			transport.setDefaultWaitTimeout();

			// The reply must be longer than 5 bytes, and byte 3 must have both bit 0x20 and bit
			// 0x08 set. Example: 0x28 passes, 0x20 fails.
			if((response.length > 5)
					&& ((response[3] & 0x20) == 0x20)
					&& ((response[3] & 0x08) == 0x08)) {

				isCardValid = true;
			}
		}
		catch(Exception e) {
			log.warn("Error in ITC2015 isReady " + e.toString());
		}

		return isCardValid;
	}

	public boolean hasValue() {
		return getValue() > 0.0;
	}

	public double getValue() {

		if(!isReady()) return 0.00;

		double balance = 0.0;

		try {
			// send inquiry request
			ITC1015Request itc = ITC1015Request.requestBalance(unitId);

			// retry flag
			int retry = 2;
			// At most two attempts, with a 500 ms pause after each reply that is rejected. An
			// interrupted sleep skips the decrement, so that pass does not count.
			while(retry>0) {
				transport.send(itc.getCommand());

				// process response
				byte[] response = transport.doWaitFor(12);
				if((response.length > 11)
					&& (response[3] != NAK)
					&& ((response[3] == 0) || (response[3] == 1)))
				{
					long binaryValue = 0;
					// Builds a 24-bit big-endian value from bytes 8–10. The masks undo sign
					// extension of negative bytes. Example: 00 04 D2 gives 1234.
					binaryValue |= (((long) response[8])  << 16) & 0x00FF0000;
					binaryValue |= (((long) response[9])  << 8)  & 0x0000FF00;
					binaryValue |= (((long) response[10]))       & 0x000000FF;

					cardType = response[3];

					if(cardType == 0) {
						// For type 0, 1234 becomes 123 and then 1.23. Type 1 instead multiplies
						// units by unitValue, so 1234 at 0.10 gives 123.4.
						binaryValue = (binaryValue / 10);
						balance = (((double) binaryValue) / 100);
						break;
					}
					else if(cardType == 1) {
						balance = unitsToAmount(binaryValue);
						break;
					}
				}

				// wait before next retry
				try {
					Thread.sleep(500);
					--retry;
				}
				catch(InterruptedException e) {}
			}
		}
		catch(Exception e) {
			log.warn("Error in ITC2015 getValue " + e.toString());
		}
		return balance;
	}

	public double debit(double amount) {

		double amountInCardFormat;

		// Requires an earlier isReady to have succeeded. The getValue below polls status again
		// before reading.
		if(!isCardValid) return 0.0;

		// read current card value
		double cardValue = getValue();
		int cardPennies = Price.toWholePennies(cardValue);

		if(cardPennies < 1) {
			// card has no money
			return 0.0;
		}
		else {
			int chargePennies = Price.toWholePennies(amount);
			// Works in whole pennies to avoid double drift. A negative result means the charge is
			// larger than the balance, and nothing is written.
			double newBalance = Price.fromPennies(cardPennies - chargePennies);
			if( newBalance >= 0)
			{
				if (cardType == 1)
					amountInCardFormat = amountToUnits(newBalance);
				else
					amountInCardFormat = newBalance;

				try {
					// send request
					ITC1015Request itc = ITC1015Request.setBalance(unitId, cardType, amountInCardFormat);

					transport.send(itc.getCommand());

					// wait for reply
					byte[] response = transport.doWaitFor(8);
					if(response.length > 3) {
						// small delay
						try {
							// The pause runs whenever the reply is long enough, even if the status
							// is a failure.
							Thread.sleep(750);
						} catch(InterruptedException e) {}
						// Returns the amount requested, not the new balance.
						if((response[3] == ACK) || (response[3] == 0x00)) {  // ACK or success
							return amount;
						}
					}
				} catch(Exception e) {
					log.warn("Error in ITC2015 setValue " + e.toString());
				}
			}
		}
		return 0.0;
	}

	public double credit(double value) {
		throw new IllegalStateException("ITC2015 credit operation not supported");
	}

	public void eject() {
		try {
			if(isCardValid) {
				// send request
				ITC1015Request itc = ITC1015Request.returnCardNoWrite(unitId);
				transport.send(itc.getCommand());

				// wait for reply
				byte[] response = transport.doWaitFor(8);
				// The card stays valid unless the unit answers with ACK.
				if((response.length > 3) && (response[3] == ACK)) {
					isCardValid = false;
				}
			}
		} catch(Exception e) {
			log.warn("Error in ITC2015 eject " + e.toString());
		}
	}

	public void displayMessage(String message) {
		// no display
	}

	public void startTran() {
	}

	public void endTran() {
		try {
			if(isCardValid) {
				// send request
				ITC1015Request itc = ITC1015Request.writeCurrentValue(unitId);
				transport.send(itc.getCommand());

				// wait for reply
				byte[] response = transport.doWaitFor(8);
				// A NAK or a status of 1 in byte 3 throws. The RuntimeException catch below
				// rethrows it, so it is not swallowed by the generic catch.
				if((response.length > 3)
						&& ((response[3] == NAK)  // NACK
							|| (response[3] == 1)) ) {
					throw new RuntimeException("Failed to write value to the card!");
				}
				isCardValid = false;
			}
		}
		catch(RuntimeException ex) {
			throw ex;
		}
		catch(Exception e) {
			log.warn("Error in ITC2015 endTran " + e.toString());
		}

	}
}
