/*
 * Collects the characters typed by a keyboard-wedge card reader and hands them out as card data
 * once a line terminator arrives. It is both a key listener and an ICardDataProvider. open only
 * turns buffering on and ignores its port arguments, close turns it off, and keystrokes that
 * arrive while buffering is off are dropped.
 */
package com.valvizo.card.transerver;

import com.valvizo.card.transport.ICardDataProvider;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardWedgeHandler extends KeyAdapter implements ICardDataProvider {

	private static final Logger log = LoggerFactory.getLogger(KeyboardWedgeHandler.class);

	private final StringBuilder buffer = new StringBuilder(20);

	private boolean buffering = false;

	@Override
	public void keyTyped(KeyEvent keyEvent) {
		if (buffering) {
			buffer.append(keyEvent.getKeyChar());
		}
	}

	public boolean isBuffering() {
		return buffering;
	}

	public void startBuffering() {
		this.buffering = true;
	}

	public void stopBuffering() {
		this.buffering = false;
	}

	public void clearBufferData() {
		buffer.delete(0, buffer.length());
	}

	public String getBufferData() {
		return this.buffer.toString();
	}

	public String takeBufferData() {
		String data = getBufferData();
		clearBufferData();
		return data;
	}

	/**
	 * Implementation of ICardDataProvider
	 */

	@Override
	public void open(String port, String bitRate, String parity, String dataBits, String stopBits) throws IOException {
		startBuffering();
	}

	@Override
	public void close() {
		stopBuffering();
	}

	@Override
	public void clearCardDataBuffer() {
		clearBufferData();
	}

	@Override
	public String getCardData() {
		String cardData = "";

		// TODO: add support for alternate terminator settings
		if ((buffer.indexOf("\n") != -1) || (buffer.indexOf("\r") != -1)) {
			//Found terminator
			cardData = buffer.toString();

			//check the most likely first
			int newLine = cardData.indexOf('\n');
			// Cuts at the first newline and then at the first carriage return, so 1234 followed by
			// CR LF yields 1234.
			if (newLine != -1) {
				cardData = cardData.substring(0, newLine);
			}

             newLine = cardData.indexOf('\r');
			if (newLine != -1) {
				cardData = cardData.substring(0, newLine);
			}

			// The whole buffer is cleared, so characters typed after the terminator are lost. With
			// no terminator the buffer is kept and an empty string is returned.
			clearCardDataBuffer();

			if (cardData.length() > 0) {
				if (log.isDebugEnabled())
					log.debug("Detected possible card swipe '" + cardData + "'");
			}
		}

		return cardData;
	}

}
