/*
 * Drives a stored-value card reader that signals with single ASCII codes over a serial transport.
 * onCardReaderReceive handles each incoming byte: it answers handshakes, tracks whether a card is
 * inserted, and collects the screen and numbers blocks that follow 'F' and 'R'. A finished numbers
 * block is parsed into cardValue and signals waitOnCardValue. debit and credit put the target
 * balance in newCardValue, send "G", and wait for the device to request it with 'W' and report the
 * new numbers. readerState and ejectSent are read and written under cardStateCriticalSection.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderListener;
import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.extended.Price;
import com.valvizo.threading.Event;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACDUCRCardReader implements JavaCardReader, CardReaderListener {

	private static final Logger log = LoggerFactory.getLogger(ACDUCRCardReader.class);

	private CardReaderTransport transport;

	/**
	 * Sent in reply to code 'U'; set from the "Handshake" property.
	 */
	private String handshakeCode = "V";

	/**
	 * Last balance parsed from a numbers block, already multiplied by units when useUnits is set.
	 */
	private double cardValue;

	/**
	 * Balance sent to the device on the next 'W' request.
	 */
	private double newCardValue;

	private Event waitOnCardValue = new Event(true);

	private Object cardStateCriticalSection = new Object();

	private ACDUCRState readerState = ACDUCRState.Unknown;

	/**
	 * While set, incoming bytes are appended to screenData instead of being treated as codes.
	 */
	private boolean readScreenData = false;

	private StringBuilder screenData = new StringBuilder(16);

	/**
	 * While set, incoming bytes are appended to numbersData instead of being treated as codes.
	 */
	private boolean readNumbersData = false;

	private StringBuilder numbersData = new StringBuilder(8);

	/**
	 * Stops eject from sending "R" twice for the same card; cleared when a new card is accepted
	 * with 'Y'.
	 */
	private boolean ejectSent = false;

	/**
	 * With useUnits, the device counts in units, not pennies. For example, with units 0.05, a
	 * balance of 2.00 is sent as 40.
	 */
	private double units = 1.0;

	private boolean useUnits = false;

	@Override
	public void open(String drivername, String parameters) {
		transport = new CardReaderTransport();
		Properties props = new Properties();
		try {
			props.load(new java.io.ByteArrayInputStream(parameters.getBytes()));
		} catch (Exception ex) {
			log.warn("Error opening ACDI UCR Properties " + ex.toString());
		}
		String portSettings = props.getProperty("PortSettings", "2400,N,8,1");
		String settings[] = RegExPattern.PATTERN_COMMA.split(portSettings);
		try {
			transport.open(props.getProperty("Port"), settings[0], settings[1], settings[2], settings[3]);
		} catch (Exception ex) {
			log.warn("Error opening ACDI UCR transport " + ex.toString());
		}
		handshakeCode = props.getProperty("Handshake", "V");
		try {
			// A non-numeric Units value falls back to 1.0.
			units = Double.parseDouble(props.getProperty("Units", "1"));
		} catch (NumberFormatException e) {
			units = 1.0;
		}
		// Only the exact value "Y" enables units.
		useUnits = props.getProperty("UseUnits", "N").equals("Y");
		cardValue = newCardValue = 0;
		readerState = ACDUCRState.Unknown;
		transport.addCardReaderListener(this);
	}

	@Override
	public void onCardReaderReceive(byte[] data) {
		transport.consumeInput(data.length);

		for (byte aData : data) {
			if (readScreenData) {
				// screen data ends after 16 characters or at a '~' terminator
				char c = (char) aData;
				screenData.append(c);

				// A block ends at 16 characters or at a '~', whichever comes first.
				if (screenData.length() == 16 || c == '~') {
					// Terminator - we're done copying display data
					readScreenData = false;
					log.debug("ACD Screen Data: " + screenData.toString());
				}
			} else if (readNumbersData) {
				// ends after 8 characters or at a '~' terminator
				char c = (char) aData;
				numbersData.append(c);

				if (numbersData.length() == 8 || c == '~') {
					// Terminator - we're done copying numbers data
					readNumbersData = false;
					log.debug("ACD Numbers Data: " + numbersData.toString());

					try {
						// Drops the first character and, when present, the '~' terminator. For
						// example, "x0125~" parses as 125.0. A parse failure keeps the previous
						// cardValue, but the wait is still signaled.
						cardValue = Double.parseDouble(numbersData.subSequence(1, numbersData.length() - (c == '~' ? 1 : 0)).toString());
						if (useUnits)
							cardValue *= units;
					} catch (Exception ex) {
						log.debug("Failed to parse card value");
					}

					waitOnCardValue.signal();
				}
			} else {
				try {
					switch (aData) {
					case (byte)'!':
						log.debug("ACD: Have a Blank Card");
						// '!' and '#' are answered with "R", the same code eject sends.
						transport.send("R");
						break;
					case (byte)'#':
						log.debug("ACD: Card Accepted - Foreign or Error");
						transport.send("R");
						break;
					case (byte)'$':
						log.debug("ACD: Enable Cash In");
						break;
					case (byte)'%':
						log.debug("ACD: Disable Cash In");
						break;
					case (byte)'?':
						log.debug("ACD: Code Blank Card");
						break;
					case (byte)'E':
						log.debug("ACD: End of Card Reader Service Mode");
						break;
					case (byte)'F':
						log.debug("ACD: Screen Update - Holding Screen");
						screenData.setLength(0);
						readScreenData = true;
						// "N" is sent after collection is armed, so the block's bytes are handled
						// as data.
						transport.send("N");
						break;
					case (byte)'Q':
						log.debug("ACD: Enable Copier");
						break;
					case (byte)'R':
						log.debug("ACD: Numbers Update - Holding Data");
						numbersData.setLength(0);
						// Reset so that a waiting getValue is released only by this block's
						// completion.
						waitOnCardValue.reset();
						readNumbersData = true;
						transport.send("N");
						break;
					case (byte)'S':
						log.debug("ACD: UCR Waiting for Switches");
						break;
					case (byte)'T':
						log.debug("ACD: Transmit Escrow to Add");
						// Answered with three zero bytes.
						transport.send(new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00 });
						break;
					case (byte)'U':
						log.debug("ACD: UCR Handshake");
						transport.send(handshakeCode);
						break;
					case (byte)'W':
						log.debug("ACD: Transmit New Escrow Amount");
						int escrow;
						// The count is either newCardValue in units, rounded, or pennies times 10.
						// For example, 3.25 without units gives 3250, which is sent low byte first
						// as 0xB2, 0x0C, 0x00.
						if (useUnits)
							escrow = (int) Math.round(newCardValue / units);
						else
							escrow = Price.toWholePennies(newCardValue) * 10;
						byte[] b = intToBytes(escrow);
						transport.send(new byte[] { b[0], b[1], b[2] });
						break;
					case (byte)'X':
						log.debug("ACD: Card Ejected");
						// 'X' marks the reader Ready, so isReady, hasValue, debit and credit treat
						// it as having no card.
						synchronized (cardStateCriticalSection) {
							readerState = ACDUCRState.Ready;
						}
						transport.receive();
						break;
					case (byte)'Y':
						log.debug("ACD: Card Accepted - Holding Data");
						synchronized (cardStateCriticalSection) {
							// 'Y' marks a card in, allows one new eject, and is answered with "J".
							readerState = ACDUCRState.CardIn;
							ejectSent = false;
						}
						transport.receive();
						transport.send("J");
						break;
					case (byte)'Z':
						log.debug("ACD: Disable Copier/Escrow Low");
						break;
					case (byte)'t':
						log.debug("ACD: Transmit Page Cost Conversion");
						break;
					default:
						// Logs the code as a signed byte value.
						log.debug("ACD: Unknown Code " + aData);
					}
				} catch (IOException ex) {
					log.warn("I/O exception while processing card reader data", ex);
				}
			}
		}
	}

	@Override
	public void onCardReaderSend(byte[] data) {
		// ignore
	}

	@Override
	public void close() {
		transport.close();
	}

	@Override
	public boolean isEscrowMethod() {
		// With false, CardDriver.main debits the card directly.
		return false;
	}

	@Override
	public boolean isReady() {
		synchronized (cardStateCriticalSection) {
			return readerState == ACDUCRState.CardIn;
		}
	}

	@Override
	public boolean hasValue() {
		// The lock is held while getValue may wait up to 3000 ms, so 'X' and 'Y' handling on the
		// receive side blocks until this returns. The nested isReady call re-enters the same
		// monitor.
		synchronized (cardStateCriticalSection) {
			boolean bCardIn = readerState == ACDUCRState.CardIn;

			if (!bCardIn)
				return false;

			return getValue() > 0;
		}
	}

	/**
	 * Get the current value on the card.
	 */
	@Override
	public double getValue() {
		if (!isReady())
			return 0;

		// Waits only while a numbers block is being collected, for up to 3000 ms; after a timeout
		// it returns whatever cardValue holds.
		if (readNumbersData)
			waitOnCardValue.waitForSingleObject(3000);

		return cardValue;
	}

	/**
	 * Debit an amount from the card.
	 */
	@Override
	public double debit(double value) {
		synchronized (cardStateCriticalSection) {
			boolean bCardIn = readerState == ACDUCRState.CardIn;

			if (!bCardIn)
				return 0;
		}

		// Re-reads the balance and rejects the debit if it is below one penny or below the amount.
		// For example, 5.00 minus 1.25 gives 375 pennies, so newCardValue becomes 3.75.
		double verifyValue = getValue();

		int verifiedPennies = com.valvizo.extended.Price.toWholePennies(verifyValue);
		int valuePennies = com.valvizo.extended.Price.toWholePennies(value);

		if (verifiedPennies < 1) {
			return 0;
		} else if ((verifiedPennies - valuePennies) < 0) {
			return 0;
		}

		newCardValue = com.valvizo.extended.Price.fromPennies(verifiedPennies - valuePennies);

		try {
			// Reset before "G" so the wait ends on the numbers block that follows. The wait result
			// is not checked, so value is returned after a signal or after 6000 ms.
			waitOnCardValue.reset();
			transport.send("G");
			waitOnCardValue.waitForSingleObject(6000);
		} catch (IOException ex) {
			log.warn("I/O exception on ACD code G");
			return 0;
		}

		return value;
	}

	@Override
	public double credit(double value) {
		synchronized (cardStateCriticalSection) {
			boolean bCardIn = readerState == ACDUCRState.CardIn;

			if (!bCardIn)
				return 0;
		}

		// Uses the stored cardValue without re-reading it and applies no limit.
		newCardValue = cardValue + value;

		try {
			waitOnCardValue.reset();
			transport.send("G");
			waitOnCardValue.waitForSingleObject(6000);
		} catch (IOException ex) {
			log.warn("I/O exception on ACD code G");
			return 0;
		}

		return value;
	}

	@Override
	public void eject() {
		try {
			synchronized (cardStateCriticalSection) {
				// "R" is sent at most once per inserted card; cardValue is zeroed whether or not
				// it was sent, and any exception is dropped.
				if (readerState == ACDUCRState.CardIn && !ejectSent) {
					transport.send("R");
					ejectSent = true;
				}
			}

			cardValue = 0;
		} catch (Exception ex) {
			// ignore
		}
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

	private double penniesToDollars(int pennies) {
		// For example, 250 gives 2.5.
		return pennies / 100.0;
	}

	public static final int mask = 0x0100;

	/**
	 * Splits the value into four bytes, least significant first. For example, 3250 gives 0xB2,
	 * 0x0C, 0x00, 0x00.
	 */
	public byte[] intToBytes(int intValue) {
		byte[] byteArray = new byte[4];
		int x = intValue;
		byte y = (byte) 0;
		int temp = 0;

		for (int i = 0; i < 4; i++) {
			y = (byte) (x % 256);
			// When the remainder is 128–255, the byte cast makes it negative; adding 256 recovers
			// the true remainder before it is subtracted.
			if (y < 0) {
				byteArray[i] = (byte) (256 + y);
				temp = x - (256 + y);
			} else {
				byteArray[i] = y;
				temp = x - y;
			}
			x = temp / 256;
		}
		return byteArray;
	}
}
