/*
 * Drives a card reader over a serial transport using ITC1015Request frames. open configures the
 * transport from a properties string. isReady polls status and sets isCardValid, which debit,
 * endTran and eject check; getValue reads the balance and records cardType, which debit uses to
 * choose between money and unit encoding. A sale runs getValue or isReady, then debit to send the
 * new balance, then endTran to send the write command, while eject returns the card without
 * writing. Fixed sleeps after mechanical commands give the reader time to finish.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.extended.Price;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ITC1015CardReader implements JavaCardReader {
	private static final Logger log = LoggerFactory.getLogger(ITC1015CardReader.class);

	private CardReaderTransport transport = null;
	private int unitId = 1;
	/**
	 * Card type from the last good balance reply: 0 is a money card, 1 a unit card.
	 */
	private int cardType = 0;
	/**
	 * Money value of one unit on unit cards, settable through the Units property.
	 */
	private double unitValue = 0.10;
	private boolean isCardValid = false;

	/* pause after mechanical card operations */
	private static final int WAIT_BETWEEN_MECHANICAL_COMMANDS_MILLIS = 1000;


	@Override
	public void open(String DriverName, String CardSettings) {
		// Closes any transport left from an earlier open before replacing it.
		close();

		transport = new CardReaderTransport();
		transport.setDefaultWaitTimeout(4000);

		Properties props = new Properties();
		try {
			// Settings are parsed as Java properties text; a parse failure is only logged and the
			// defaults below apply.
			props.load(new ByteArrayInputStream(CardSettings.getBytes()));
		} catch (Exception e) {
			log.warn("Error opening ITC Properties " + e.toString());
		}

		if (props.containsKey("UnitID")) {
			try {
				unitId = Integer.parseInt( props.getProperty("UnitID", "1") );
			} catch (Exception e) {
				log.info("UnitID parameter is not a valid number");
			}
		}
		if (props.containsKey("Units")) {
			try {
				String unitsSetting = props.getProperty("Units", "0.10");
				if( unitsSetting.length() == 0 ) {
                    unitsSetting = "0.10";
                }
				unitValue = Double.parseDouble(unitsSetting);
			} catch (Exception e) {
				log.info("Units parameter is not a valid number");
			}
		}

		// Port settings need four comma-separated fields; fewer make settings[3] throw, which the
		// catch below only logs.
		String portSettings = props.getProperty("PortSettings", "2400,E,7,1");
		String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);

		try {
			transport.open(props.getProperty("Port"), settings[0], settings[1], settings[2], settings[3]);
		} catch (Exception e) {
			log.info("Error opening ITC transport "+e.toString());
		}
		
		isCardValid = false;
	}
	
	private double amountToUnits(double amount) {
		// Both values are rounded to cents and divided as longs, so partial units are dropped:
		// 3.75 with unitValue 0.10 gives 375/10 = 37 units. unitValue must round to at least one
		// cent, or the division throws ArithmeticException.
		long iAmount = Math.round(amount * 100);
		long iUnit = Math.round(unitValue * 100);
		return iAmount / iUnit;
	}
	
	private double unitsToAmount(long units) {
		return unitValue * units;
	}

	@Override
	public void close() {
		if( transport != null ) {
            transport.close();
        }
	}

	@Override
	public boolean isEscrowMethod() {
		return false;
	}

	@Override
	public boolean isReady() {
		// Cleared first so that any failure below leaves the card marked not valid.
		isCardValid = false;
		
		try {
			ITC1015Request itc = ITC1015Request.systemStatus(unitId);
			transport.send(itc.getCommand());
			// Status uses a shorter 1500 ms wait, then switches back with setDefaultWaitTimeout.
			transport.setWaitTimeout(1500);
			byte[] response = transport.doWaitFor(8);
			transport.setDefaultWaitTimeout();
			
			if( response.length > 5 ) {
				// A card counts as valid only when status byte 3 has both the 0x20 and the 0x08
				// bits set.
				if( (response[3] & 0x20) == 0x20 && (response[3] & 0x08) == 0x08 ) {
					isCardValid = true;
				}
			}
		} catch (Exception e) {
			log.warn("Error in ITC1015 isReady " + e.toString());
		}
		
		return isCardValid;
	}

	@Override
	public boolean hasValue() {
		return getValue() > 0;
	}

	@Override
	public double getValue() {
		// isReady also sends a status command, so each value read costs a status round trip and
		// refreshes isCardValid.
		if( !isReady() ) return 0.0;
		double balance = 0.0;
		
		try {
			ITC1015Request itc = ITC1015Request.requestBalance(unitId);
			// Up to two balance requests, 500 ms apart; if both fail the method returns 0.0.
			int retry = 2;
			while( retry > 0 ) {
				transport.send(itc.getCommand());
				byte[] response = transport.doWaitFor(12);
				if( response.length > 11 ) {
					// check for error
					if( response[3] == ITC1015Request.NAK ) {
						// error
					} else if( response[3] == 0 || response[3] == 1 ) {
						// 24-bit value; for money cards it is in thousandths of a dollar
						long binaryValue = 0L;
						// Bytes 8 to 10 hold a big-endian 24-bit value, and the masks stop sign
						// extension of negative bytes. For a money card, 0x00 0x27 0x10 is 10000
						// thousandths, which is 1000 pennies, a balance of 10.00.
						binaryValue |= (((long)response[8] << 16) & 0xff0000L);
						binaryValue |= (((long)response[9] << 8) & 0xff00L);
						binaryValue |= ((long)response[10] & 0xff);
						cardType = response[3];
						
						if( cardType == 0 ) {
							binaryValue /= 10;  // to pennies
							balance = ((double) binaryValue) / 100.0;
						} else if( cardType == 1 ) {
							// unit cards
							balance = unitsToAmount( binaryValue );
						}
						return balance;
					}
				}
				// error
				try {
					Thread.sleep(500);
					--retry;
				} catch(InterruptedException ie) {}
			}
		} catch (Exception e) {
			log.warn("Error in ITC1015 getValue " + e.toString());
		}

		return balance;
	}

	@Override
	public double debit(double amount) {
		if( !isCardValid ) {
            return 0.0;
        }

		// getValue rechecks readiness and refreshes cardType before the new balance is worked out.
		int cardPennies = Price.toWholePennies( getValue() );
		if( cardPennies < 1 ) return 0;
		
		int chargePennies = Price.toWholePennies( amount );
		// Example: a 5.00 balance and a 1.25 charge give 500 - 125 = 375 pennies, which is 3.75. A
		// charge above the balance returns 0.0 without sending anything.
		double newBalance = Price.fromPennies( cardPennies - chargePennies );

		if( newBalance < 0 ) {
            return 0.0;
        }

		if( cardType == 1 ) {
			// Unit cards receive the new balance as a unit count instead of money.
			newBalance = amountToUnits(newBalance);
		}
		
		try {
			ITC1015Request itc = ITC1015Request.setBalance(unitId, cardType, newBalance);
			transport.send(itc.getCommand());
			byte[] response = transport.doWaitFor(8);
			if( response.length > 3 ) {
				try {
					// After the reply arrives, 250 ms more than the mechanical pause pass before
					// the status byte is checked.
					Thread.sleep(WAIT_BETWEEN_MECHANICAL_COMMANDS_MILLIS + 250);
				} catch(InterruptedException ie) {}
				
				if( response[3] == ITC1015Request.NAK ) {
					// error
				} else if( (response[3] == ITC1015Request.ACK || response[3] == 0 || response[3] == 2) ) {
					// Success returns the requested amount, not the amount in units.
					return amount;
				}
			}
		} catch (Exception e) {
			log.warn("Error in ITC1015 setValue " + e.toString());
		}

		return 0.0;
	}

	@Override
	public double credit(double value) {
		// Always throws, so callers must not offer credit on this reader.
		throw new IllegalStateException("ITC1015 credit operation not supported");
	}


	@Override
	public void displayMessage(String message) {}

	@Override
	public void startTran() {}

	@Override
	public void endTran() {
		try {
			if( isCardValid ) {
				ITC1015Request itc = ITC1015Request.writeCurrentValue(unitId);
				transport.send( itc.getCommand() );
				byte[] response = transport.doWaitFor(8);
				
				try {
					Thread.sleep(WAIT_BETWEEN_MECHANICAL_COMMANDS_MILLIS);
				} catch(InterruptedException ie) {}

				if( response.length > 3 ) {
					// ACK, 0 or 2 means the value was written
					if( response[3] != ITC1015Request.ACK && response[3] != 0 && response[3] != 2 ) {
						throw new RuntimeException("Failed to write value to the card!");
					}
				}
				isCardValid = false;
			}
		} catch( RuntimeException ex ) {
			// Rethrown so a failed write reaches the caller instead of being logged, with
			// isCardValid left set; other exceptions are only logged.
			throw ex;
		} catch (Exception e) {
			log.warn("Error in ITC1015 endTran " + e.toString());
		}
	}

	@Override
	public void eject() {
		try {
			if( isCardValid ) {
				ITC1015Request itc = ITC1015Request.returnCardNoWrite(unitId);
				transport.send( itc.getCommand() );
				byte[] response = transport.doWaitFor(8);
				if( response.length > 3 ) {
					if( response[3] == ITC1015Request.NAK ) {
						// error
					} else {
						// response should be ACK
						if( response[3] == ITC1015Request.ACK ) {
							// Only an ACK clears isCardValid; after any other reply the card still
							// counts as valid, so a later endTran or eject acts on it.
							isCardValid = false;
						}
					}
				}
			}
		} catch (Exception e) {
			log.warn("Error in ITC1015 eject " + e.toString());
		}
	}
}
