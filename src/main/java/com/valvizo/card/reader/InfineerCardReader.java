package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.extended.Price;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.text.NumberFormat;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supports card readers using the Infineer protocol.
 */
public class InfineerCardReader implements JavaCardReader {

	// Logging
	private final static Logger log = LoggerFactory.getLogger(InfineerCardReader.class);
	
	// The card reader data transport
	private CardReaderTransport transport = null;

	/**
	 * Test harness. Run the transport to confirm wiring debug is connected and working.
	 */
	public static void main(String[] args) {

		// Configure logging
		BasicConfigurator.configure();
		
		// Initialise the test harness and open a stream to the relevant port.
		InfineerCardReader cardReader = new InfineerCardReader();
		// Currency formatting follows the default locale, so the logged symbol is whatever the
		// host is configured for, not necessarily pounds.
		NumberFormat formatter = NumberFormat.getCurrencyInstance();

		// Parameters use Properties syntax, one key=value per line; PortSettings is baud, parity,
		// data bits, stop bits.
		cardReader.open("INFINEER", "Port=COM1\nPortSettings=9600,N,8,2");
		log.info("Successfully opened device");

		boolean isReady = cardReader.isReady();
		log.info("Reader has a card: "+isReady);
		
		// The value, credit and debit steps run only when a valid card was reported, so a run with
		// no card just opens and closes.
		if (isReady) {

			// Test to see if the card has a value
			boolean hasValue = cardReader.hasValue();
			if (hasValue) {
				log.info("The card has a value!");

				// Get the value of the card
				double value = cardReader.getValue();
				log.info("The card value is "+formatter.format(value));
				
				// Test credit the card by £0.05
				double amountCredited = cardReader.credit(0.05);
				log.info("The amount credited was "+amountCredited);
				value = cardReader.getValue();
				log.info("The card value is "+formatter.format(value));

				// Test debit the card by £0.05
				double amountDebited = cardReader.debit(0.05);
				log.info("The amount debited was "+amountDebited);
				value = cardReader.getValue();
				log.info("The card value is "+formatter.format(value));
			} else {
				log.info("The card has no value!");
			}

		}

		// Test close the transport
		cardReader.close();
		log.info("Successfully closed device");
		// An explicit exit ends the harness even if the transport left non-daemon threads running.
		System.exit(0);

	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#open(java.lang.String, java.lang.String)
	 */
	public void open(String driverName, String parameters) {

		// Close any previous transport (which could be the same reference)
		close();

		// Open the card reader transport
		transport = new CardReaderTransport();

		// Extract and check the parameters for the open
		Properties props = new Properties();
		try {
			// A failed load is only logged, so later lookups fall back to defaults and Port may be
			// null.
			props.load(new ByteArrayInputStream(parameters.getBytes()));
		} catch (Exception e) {
			log.warn("Error opening Infineer Properties "+e.toString());
		}
		// PortSettings must split into at least four comma-separated fields; fewer raises an index
		// exception before the transport is opened, and that is caught and logged below.
		String portSettings = props.getProperty("PortSettings", "9600,N,8,2");
		String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);

		// Load the required port settings
		try {
			// Open failures are swallowed, so a caller learns of a bad port only when later sends
			// fail.
			transport.open(props.getProperty("Port"), 
					settings[0], settings[1], settings[2], settings[3]);
		} catch (Exception e) {
			log.warn("Error opening Infineer transport", e);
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
		
		// We are already connected to the reader, check if this card is ready
		InfineerRequest request = InfineerRequest.getStatusInfoRequest();

		// Give the reader enough time to respond
		pauseForNextMessage();
		
		// The reader must answer with exactly one byte equal to the valid-card status; any other
		// length or byte, or an exception, reports not ready.
		try {

			// Send ENQ command
			transport.send(request.getCommand());
			
			// Wait for ACK response setting a small time out
			transport.setWaitTimeout(250);
			byte[] reply = transport.doWaitFor(1);
			// Restoring the default timeout is skipped when send or wait throws, leaving the 250
			// ms timeout in force for later calls.
			transport.setDefaultWaitTimeout();
			
			// Evaluate the response
			if (reply.length == 1 && reply[0] == InfineerRequest.STATUS_FOUND_VALID_CARD) {
				return true;
			}
			
		} catch (Exception e) {
			log.warn("Error in Infineer isReady", e);
		}
		
		return false;
		
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#hasValue()
	 */
	public boolean hasValue() {

		try {
			
			// Check we have any value
			int value = getPenniesValue();
			// A zero balance and any read failure both give false, so the two cannot be told apart
			// here.
			if (value > 0) return true;
		
		} catch (Exception e) {
			log.warn("Error in Infineer hasValue", e);
		}
		
		return false;
		
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#getValue()
	 */
	public double getValue() {
		
		// Failures come back as zero pennies, so callers see zero rather than an error.
		int penniesValue = getPenniesValue();
		
		// Convert pennies to pounds and return
		return ((double)penniesValue)/100.0;
		
	}

	/**
	 * Get the pennies value of the card
	 * Returns zero if there is no card in the reader
	 * 
	 * @return The pennies value of the card
	 */
	private int getPenniesValue() {
		
		// Every value read begins with a status poll, which costs at least one pause plus the poll
		// timeout.
		if (!isReady()) return 0;
		
		// We have a card in the reader, read the user credit info
		InfineerRequest request = InfineerRequest.getCreditInfoRequest();

		// Give the reader enough time to respond
		pauseForNextMessage();
		
		try {

			// Send a command to read the credit info
			transport.send(request.getCommand());
			
			// We should get a 43 byte response. If we don't or the CRC is incorrect, send a NACK and return zero value
			byte[] reply = transport.doWaitFor(InfineerRequest.DATA_BUFFER_LIMIT);
			// The frame must be exactly DATA_BUFFER_LIMIT bytes with a CRC over bytes 0 to 39
			// matching bytes 40 and 41; otherwise the reader is NACKed and zero is returned.
			if (reply.length != InfineerRequest.DATA_BUFFER_LIMIT || !isCrcValid(reply)) {

				// Give the reader enough time to respond and send a nack
				pauseForNextMessage();
				sendAckNo();
				return 0;
				
			}
			
			// Give the reader enough time to respond and send an ack
			pauseForNextMessage();
			// The ACK is sent before parsing, so a frame with a bad amount field is acknowledged
			// yet still yields zero through the catch.
			sendAckYes();

			// Convert the card value to pennies
			byte[] amountInBytes = new byte[] { 
					reply[11], reply[12], reply[13], 
					reply[14], reply[15], reply[16] };
			return Integer.parseInt(new String(amountInBytes));

		} catch (Exception e) {
			log.warn("Error in Infineer getValue", e);
		}

		return 0;

	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#debit(double)
	 */
	public double debit(double amountToDebit) {
		
		// The debit only proceeds with a card present; a zero return means nothing was taken from
		// the card.
		if (!isReady()) return 0.0;
		
		// We have a card in the reader, read the user credit info
		InfineerRequest request = InfineerRequest.getCreditInfoRequest();

		// Give the reader enough time to respond
		pauseForNextMessage();
		
		try {

			// Send a command to read the credit info
			transport.send(request.getCommand());
			
			// Wait until we get a 43 byte response
			byte[] reply = transport.doWaitFor(InfineerRequest.DATA_BUFFER_LIMIT);
			if (reply.length != InfineerRequest.DATA_BUFFER_LIMIT || !isCrcValid(reply)) {

				// Give the reader enough time to respond and send a nack
				pauseForNextMessage();
				sendAckNo();
				return 0.0;
			}
			
			// Give the reader enough time to respond and send an ack
			pauseForNextMessage();
			sendAckYes();

			// Convert the card value to pennies
			byte[] amountInBytes = new byte[] { 
					reply[11], reply[12], reply[13], 
					reply[14], reply[15], reply[16] };
			int penniesOnCard = Integer.parseInt(new String(amountInBytes));
			// The amount is converted to whole pennies before comparing and writing, so the
			// written deduction is the rounded value while the return is the requested double.
			int penniesToDebit = Price.toWholePennies(amountToDebit);
			// An insufficient balance returns zero without touching the card.
			if (penniesOnCard < penniesToDebit) return 0.00;

			// Give the reader enough time to respond
			if (!isReady()) return 0.0;

			// Deduct the value and update the card
			pauseForNextMessage();
			// The update resends the frame just read with the new balance and CRC, so it must be
			// the unmodified, CRC-checked reply.
			request = InfineerRequest.getCreditUpdateRequest(reply, penniesToDebit);
			transport.send(request.getCommand());
			
			// Wait for the response to the update request (ACK assumed here!!!)
			reply = transport.doWaitFor(1);
			// Two single bytes must follow: an ACK for the command, then CREDIT_UPDATED for the
			// write; anything else returns zero.
			if (reply.length != 1 || reply[0] != InfineerRequest.ACK_YES) return 0.0;
			
			// Check that the card is updated OK... we should see EOT
			reply = transport.doWaitFor(1);
			if (reply.length != 1 || reply[0] != InfineerRequest.CREDIT_UPDATED) return 0.0;
			
			// Success returns the caller's amount, not the rounded pennies actually deducted.
			return amountToDebit;
			
		} catch (Exception e) {
			log.warn("Error in Infineer debit", e);
		}

		return 0.0;
		
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#credit(double)
	 */
	public double credit(double amountToCredit) {

		if (!isReady()) return 0.0;
		
		// We have a card in the reader, read the user credit info from the card
		InfineerRequest request = InfineerRequest.getCreditInfoRequest();

		// Give the reader enough time to respond
		pauseForNextMessage();
		
		try {

			// Send a command to read the credit info
			transport.send(request.getCommand());
			
			// Wait until we get a 43 byte response
			byte[] reply = transport.doWaitFor(InfineerRequest.DATA_BUFFER_LIMIT);
			if (reply.length != InfineerRequest.DATA_BUFFER_LIMIT || !isCrcValid(reply)) {

				// Give the reader enough time to respond and send a nack
				pauseForNextMessage();
				sendAckNo();
				return 0.0;
			}
			
			// Give the reader enough time to respond and send an ack
			pauseForNextMessage();
			sendAckYes();
			
			// Give the reader enough time to respond
			if (!isReady()) return 0.0;

			// Add the value (as a negative deduction) and update the card
			pauseForNextMessage();
			// A credit is sent as a negative deduction; e.g. 0.05 becomes -5 pennies, so the
			// balance rises by 5.
			int amountToDebit = -1 * (int)Math.round(amountToCredit*100.00);
			// No upper bound is checked, so a balance that outgrows six digits cannot be written
			// back in full.
			request = InfineerRequest.getCreditUpdateRequest(reply, amountToDebit);
			transport.send(request.getCommand());
			
			// Wait for the response to the update request (ACK assumed here!!!)
			reply = transport.doWaitFor(1);
			if (reply.length != 1 || reply[0] != InfineerRequest.ACK_YES) return 0.0;
			
			// Check that the card is updated OK... we should see EOT
			reply = transport.doWaitFor(1);
			if (reply.length != 1 || reply[0] != InfineerRequest.CREDIT_UPDATED) return 0.0;
			
			// Success returns the caller's amount even though the card was changed by the rounded
			// pennies.
			return amountToCredit;
			
		} catch (Exception e) {
			log.warn("Error in Infineer credit", e);
		}

		return 0.0;

	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#eject()
	 */
	public void eject() {

		// Give the reader enough time to respond
		pauseForNextMessage(1500);

		if (!isReady()) return;
		
		// Read the current card data
		pauseForNextMessage();
		InfineerRequest request = InfineerRequest.getCreditInfoRequest();

		try {

			// Send a command to read the credit info
			transport.send(request.getCommand());
			
			// Wait until we get a 43 byte response
			byte[] reply = transport.doWaitFor(InfineerRequest.DATA_BUFFER_LIMIT);
			// The credit frame is read but neither ACKed nor NACKed here, and no eject command is
			// sent.
			if (reply.length == InfineerRequest.DATA_BUFFER_LIMIT && isCrcValid(reply)) {

				// Give the reader enough time to respond
				pauseForNextMessage();
				
			}
			
		} catch (Exception e) {
			log.warn("Error in Infineer eject", e);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#displayMessage(java.lang.String)
	 */
	public void displayMessage(String message) {
		// TODO option for displaying a message on the card reader
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#startTran()
	 */
	public void startTran() {
		// TODO option for disabling the card reader while the transaction is in progress
	}

	/* (non-Javadoc)
	 * @see com.valvizo.card.reader.JavaCardReader#endTran()
	 */
	public void endTran() {
		// TODO option for re-enabling the card reader
	}

	/**
	 * Send the ACK response
	 */
	private void sendAckYes() {

		// Send ACK response
		InfineerRequest request = InfineerRequest.getAckYesRequest();
		try {
			
			transport.send(request.getCommand());
			
		} catch (Exception e) {
			log.warn("Error in Infineer ACK YES", e);
		}

	}

	/**
	 * Send the NACK response
	 */
	private void sendAckNo() {

		// Send NACK response
		InfineerRequest request = InfineerRequest.getAckNoRequest();
		try {
			
			transport.send(request.getCommand());
			
		} catch (Exception e) {
			log.warn("Error in Infineer ACK NO", e);
		}

	}

	/**
	 * Generic pause routine 
	 */
	private void pauseForNextMessage() {
		try
		{
			// An interrupt cuts the pause short and the interrupt flag is not restored.
			Thread.sleep(InfineerRequest.PAUSE_MILLIS);
		}
		catch (InterruptedException ie)
		{
			// Do nothing on exception
		}
	}

	/**
	 * Pause for a "custom" amount of time
	 */
	private void pauseForNextMessage(int millis) {
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException ie)
		{
			// Do nothing on exception
		}
	}

	/**
	 * Confirms that the 2 byte CRC value from the card reader is correct
	 * 
	 * @param response
	 * @return True if the result is a match
	 */
	private boolean isCrcValid(byte[] response) {

		// Calculate the CRC
		byte[] crc = InfineerRequest.calculateCrc(response);
		// The CRC is two ASCII hex characters, compared with bytes 40 and 41; a frame shorter than
		// 40 gives a null CRC and fails.
		if (crc != null && crc.length == 2 && crc[0] == response[40] && crc[1] == response[41]) {
			return true;
		} 
		return false;
		
	}

}
