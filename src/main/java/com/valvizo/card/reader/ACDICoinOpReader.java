/*
 * Drives a coin-op escrow device over a serial transport, using the framed packets built by
 * ACDICoinOpRequest. open reads the properties, opens the port and registers this object as the
 * transport listener. Replies arrive in onCardReaderReceive, which splits the byte stream into
 * packets, stores escrow amounts and debit results in fields, and signals the Event that getValue
 * or debit is blocked on. Each request waits up to 1000 ms, and a timeout or exception yields 0.
 * startTran clears the stored amount and debit result between transactions.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderListener;
import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.threading.Event;
import com.valvizo.types.RegExPattern;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACDICoinOpReader implements JavaCardReader, CardReaderListener {

	private static final Logger log = LoggerFactory.getLogger(ACDICoinOpReader.class);

	private CardReaderTransport transport;

	/**
	 * Signaled by processCommand when an escrow value packet arrives; getValue waits on it and
	 * then resets it.
	 */
	private Event waitOnValue = new Event(false);

	/**
	 * Signaled once the reply pair for a debit has been seen; debitSuccessful is set just before
	 * the signal.
	 */
	private Event waitOnDebit = new Event(false);

	private double escrowAmount = 0;

	private boolean debitSuccessful = false;

	/**
	 * Bytes at the end of a read that do not yet form a whole packet; they are put in front of the
	 * next read.
	 */
	private byte[] partialPacket = new byte[0];

	@Override
	public void open(String drivername, String parameters) {
		transport = new CardReaderTransport();
		Properties props = new Properties();
		try {
			// Parameters are key=value lines in Properties format; a load failure is only logged.
			props.load(new java.io.ByteArrayInputStream(parameters.getBytes()));
		} catch (Exception ex) {
			log.warn("Error opening Debitek Properties " + ex.toString());
		}

		String portSettings = props.getProperty("PortSettings", "9600,N,8,1");
		// Settings are baud, parity, data bits and stop bits; with fewer than four comma fields,
		// settings[3] throws inside the try below and the failure is only logged.
		String settings[] = RegExPattern.PATTERN_COMMA.split(portSettings);

		try {
			transport.open(props.getProperty("Port"), settings[0], settings[1], settings[2], settings[3]);
		} catch (Exception ex) {
			log.warn("Error opening Debitek transport " + ex.toString());
		}

		// Registered even when opening the port failed.
		transport.addCardReaderListener(this);
	}

	/**
	 * Packet layout: byte 0 start, byte 1 payload length, bytes 2 and 3 zero, byte 4 command, then
	 * payload and a checksum byte. Returns the command code so the caller can match reply pairs;
	 * packets of 5 bytes or fewer yield 0.
	 */
	private byte processCommand(byte[] response) {
		if (response.length <= 5)
			return 0;

		switch (response[4]) {
		case ACDICoinOpRequest.ACKCommand:
			log.debug("ACK");
			return ACDICoinOpRequest.ACKCommand;
		case ACDICoinOpRequest.escrowValueCommand:
			log.debug("Escrow Value");
			if (response.length <= 6)
				return 0;
			// amount in pennies, high byte then low byte, both unsigned
			escrowAmount = ((response[5] & 0xFF) * 256 + (response[6] & 0xFF)) / 100.0;
			waitOnValue.signal();
			return ACDICoinOpRequest.escrowValueCommand;
		case ACDICoinOpRequest.errorCommand:
			// The length check above guarantees index 5 exists; an unlisted sub-code still returns
			// errorCommand.
			switch (response[5]) {
			case 1:
				log.debug("Checksum Error");
				break;
			case 2:
				log.debug("Command Error");
				break;
			case 3:
				log.debug("NACK");
				break;
			}
			return ACDICoinOpRequest.errorCommand;
		}
		return 0;
	}

	@Override
	public void onCardReaderReceive(byte[] data) {
		ArrayList<Byte> commandSequence = new ArrayList<Byte>();
		transport.consumeInput(data.length);
		// A trailing partial packet of the previous read is joined to this one.
		byte[] joined = new byte[partialPacket.length + data.length];
		System.arraycopy(partialPacket, 0, joined, 0, partialPacket.length);
		System.arraycopy(data, 0, joined, partialPacket.length, data.length);
		data = joined;

		int commandStartIndex = 0;
		while (commandStartIndex < data.length) {

			// At least two bytes are needed to read the length byte; otherwise the rest is kept
			// for the next read.
			if (1 + commandStartIndex >= data.length)
				break;

			// Frame size is the length byte plus 5 bytes of header and checksum. For example,
			// length 1 gives 6 bytes: start, length, two zeros, command, checksum.
			int commandPacketLength = (data[1 + commandStartIndex] & 0xFF) + 5;
			if (commandPacketLength > data.length - commandStartIndex)
				break;

			byte[] commandPacket = new byte[commandPacketLength];
			System.arraycopy(data, commandStartIndex, commandPacket, 0, commandPacketLength);
			commandStartIndex += commandPacketLength;

			commandSequence.add(processCommand(commandPacket));
		}
		// Whatever follows the last whole packet, possibly nothing, becomes the new partial
		// packet.
		partialPacket = Arrays.copyOfRange(data, commandStartIndex, data.length);

		// A debit reply is recognized only when its first two packets arrive in the same read: ACK
		// then ACK means success, ACK then error means failure. Any other sequence leaves
		// waitOnDebit unsignaled, so debit times out.
		if (commandSequence.size() > 1 && commandSequence.get(0) == ACDICoinOpRequest.ACKCommand) {
			if (commandSequence.get(1) == ACDICoinOpRequest.ACKCommand) {
				debitSuccessful = true;
				waitOnDebit.signal();
			} else if (commandSequence.get(1) == ACDICoinOpRequest.errorCommand) {
				debitSuccessful = false;
				waitOnDebit.signal();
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
		return true;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean hasValue() {
		// Runs a full escrow query, so it can block for up to 1000 ms.
		return getValue() != 0;
	}

	@Override
	public double getValue() {
		ACDICoinOpRequest req = ACDICoinOpRequest.escrowStatus();

		try {
			transport.send(req.getCommand());
			int waitResult = waitOnValue.waitForSingleObject(1000);
			// Reset so the next query waits for a fresh signal.
			waitOnValue.reset();

			// 1 means the wait timed out
			if (waitResult == 1)
				return 0;

			return escrowAmount;
		} catch (Exception ex) {
			log.warn("Error in ACDI Coin Op getValue " + ex.toString());
			return 0;
		}
	}

	@Override
	public double debit(double value) {
		// A debit is sent as a negative amount, which sets the '-' sign byte.
		ACDICoinOpRequest req = ACDICoinOpRequest.debitCreditRequest(-value);

		try {
			// Reset before sending so that an earlier signal cannot end this wait.
			waitOnDebit.reset();
			transport.send(req.getCommand());
			int waitResult = waitOnDebit.waitForSingleObject(1000);
			waitOnDebit.reset();

			// 1 means the wait timed out
			if (waitResult == 1 || !debitSuccessful)
				value = 0;
		} catch (Exception ex) {
			log.warn("Error in ACDI Coin Op Debit " + ex.toString());
			value = 0;
		}

		// Returns the requested amount on success, otherwise 0.
		return value;
	}

	@Override
	public double credit(double value) {
		// Always returns 0.
		return 0;
	}

	@Override
	public void eject() {
	}

	@Override
	public void displayMessage(String message) {
	}

	@Override
	public void startTran() {
		escrowAmount = 0;
		debitSuccessful = false;
	}

	@Override
	public void endTran() {
		try {
			// Failures are only logged.
			ACDICoinOpRequest req = ACDICoinOpRequest.endDialog();
			transport.send(req.getCommand());
		} catch (Exception ex) {
			log.warn("Error in ACDI Coin Op End Transaction " + ex.toString());
		}
	}
}
