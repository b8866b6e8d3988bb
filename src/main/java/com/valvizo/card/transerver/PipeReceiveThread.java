/*
 * Reads bytes from a stream on its own thread, gathers them into lines ending in '\n', and passes
 * each whole line both into an internal pipe, whose reading end getInputStream returns, and to the
 * listener. pushBuffer injects text down the same two paths as if it had been read from the
 * stream. abort and setEnabled both interrupt the thread so that a sleep ends early and the loop
 * rechecks its flags.
 */
package com.valvizo.card.transerver;

import com.valvizo.card.transport.PipedInputStream;
import com.valvizo.card.transport.PipedOutputStream;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 串口数据接收线程
 */
public class PipeReceiveThread extends Thread { 
	private static final Logger log = LoggerFactory.getLogger(PipeReceiveThread.class);
	private final InputStream is;
	private PipedInputStream pis;
	private PipedOutputStream pos;
	private PipeListener listener = null;
	private boolean abortRequest = false;
	private boolean enabled = true;

	public PipeReceiveThread(InputStream is, PipeListener listener) {
		super("PipeReceiveThread");
		this.is = is;
		this.listener = listener;

		try {
			pos = new PipedOutputStream();
			pis = new PipedInputStream(pos);
		} catch (IOException ex) {
			log.error("Error connecting pipe", ex);
		}

	}

	public void run() {
		int readCount;

		byte[] readBuffer = new byte[128];
		StringBuilder sb = new StringBuilder(128);
		// Polls available() instead of blocking in read, so each pass either drains what has
		// arrived or sleeps 250 ms before checking again.
		while (!abortRequest) {
			try {
				if (!isEnabled()) {
					sleep(500);
					continue;
				}
				
				if (is.available() > 0) {
					readCount = is.read(readBuffer);
					for (int i=0; i < readCount; i++) {				
						// Each byte maps to a char from 0 to 255; the input "AB\n" becomes three
						// chars and is emitted at the '\n', which stays part of the line.
						char c = (char)(readBuffer[i] & 0xff);
						sb.append(new Character(c));
						if (c == '\n') {
							
							String sbs = sb.toString();
							
							pos.write(sbs.getBytes());
														
							if (listener != null) {
								
								listener.onDataReceived(sbs);
							}
							sb.delete(0, sb.length());
						}
					} // for read buffer
				} else {
					sleep(250);
				}
			} catch (InterruptedException ie) {
				if (abortRequest) { break; }
			} catch (Exception e) {
				log.error("Receive error", e);
			}
		}
	}
	
	// 提出请求
	public void abort() {
		abortRequest = true;
		this.interrupt();
	}

	//激活
	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.interrupt();
	}

	public synchronized boolean isEnabled() {
		return this.enabled;
	}

	public InputStream getInputStream() {
		return pis;
	}
	
	public void pushBuffer(String data) {
		try {
			pos.write(data.getBytes());
			
			if (listener != null) {
				listener.onDataReceived(data);
			}
		} catch (IOException ex) {
			log.error("I/O error pushing data into buffer", ex);
		}
	}

}
