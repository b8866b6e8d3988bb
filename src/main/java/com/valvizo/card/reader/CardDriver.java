/*
 * Front end that picks a card reader implementation from a CardReaderType. Driver classes whose
 * name starts with "com.valvizo.card." are loaded reflectively as JavaCardReader; any other driver
 * goes through the native CardReader, and only on Windows. Every public method is synchronized and
 * forwards to whichever reader open chose, according to isJava. Before open, isJava is false and
 * cppCardReader is null, so forwarding calls throw NullPointerException.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.types.CardReaderType;
import com.valvizo.types.RegExPattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardDriver {

	static final Logger log = LoggerFactory.getLogger(com.valvizo.card.transport.CardReaderTransport.class);

	/**
	 * Demo: opens the Loopback type on a default port, debits 0.50 when the reader is not an
	 * escrow device, then ejects and closes.
	 */
	public static void main(String[] args) throws Exception {
		CardDriver card = new CardDriver();

		String defaultPort = "COM1";
		if (System.getProperty("os.name").startsWith("Linux"))
			defaultPort = "/dev/ttyS0";

		card.open(CardReaderType.Loopback, "Port=" + defaultPort + "\nPortSettings=9600,N,8,1");

		if (card.hasValue()) {
			if (!card.isEscrowMethod())
				card.debit(.5);

			card.eject();
		}

		card.close();
	}

	private boolean isJava = false;

	private CardReader cppCardReader = null;

	private JavaCardReader javaCardReader = null;

	public synchronized void open(CardReaderType readerType, String parameters) {
		if (readerType.getDriverClass().startsWith("com.valvizo.card.")) {
			isJava = true;
			try {
				// Uses the thread's context class loader and needs a public no-argument
				// constructor; any Throwable is rethrown wrapped in a RuntimeException.
				javaCardReader = (JavaCardReader) Class
						.forName(readerType.getDriverClass(), true, Thread.currentThread().getContextClassLoader())
						.newInstance();
				javaCardReader.open(readerType.getDriverClass(), parameters);
			} catch (Throwable t) {
				throw new RuntimeException(
						"Failed to instantiate driver " + readerType.getDriverClass() + ": " + t.toString(), t);
			}
		} else if (System.getProperty("os.name").startsWith("Windows")) {
			isJava = false;
			cppCardReader = new CardReader();
			// Each PATTERN_LINE match is replaced with ';' and a trailing ';' is ensured, giving
			// the semicolon-separated form that CardReader.main also passes.
			parameters = com.valvizo.types.RegExPattern.PATTERN_LINE.matcher(parameters).replaceAll(";");
			if (!parameters.endsWith(";")) {
				parameters += ";";
			}
			cppCardReader.open(readerType.getDriverClass(), parameters);
		} else {
			throw new RuntimeException("Card reader driver " + readerType.getDriverClass()
					+ " not found or is not supported on this platform.");
		}

		if (log.isDebugEnabled()) {
			log.debug("Successfully accessed card driver " + readerType.getMake() + ' ' + readerType.getModel() + " ["
					+ readerType.getDriverClass() + ']');
		}
	}

	public synchronized void close() {
		if (isJava) {
			javaCardReader.close();
		} else {
			cppCardReader.close();
		}
	}

	public synchronized boolean isEscrowMethod() {
		if (isJava) {
			return javaCardReader.isEscrowMethod();
		} else {
			return cppCardReader.isEscrowMethod();
		}
	}

	public synchronized boolean isReady() {
		if(isJava) {
			return javaCardReader.isReady();
		} else {
			return cppCardReader.isReady();
		}	
	
	}

	public synchronized boolean hasValue() {
		if (isJava) {
			return javaCardReader.hasValue();
		} else {
			return cppCardReader.hasValue();
		}
	}

	public synchronized double getValue() {
		if (isJava) {
			return javaCardReader.getValue();
		} else {
			return cppCardReader.getValue();
		}
	}

	public synchronized double debit(double value) {
		if (isJava) {
			return javaCardReader.debit(value);
		} else {
			return cppCardReader.debit(value);
		}
	}

	public synchronized double credit(double value) {
		if (isJava) {
			return javaCardReader.credit(value);
		} else {
			return cppCardReader.credit(value);
		}
	}

	public synchronized void eject() {
		if (isJava) {
			javaCardReader.eject();
		} else {
			cppCardReader.eject();
		}
	}

	public synchronized void displayMessage(String message) {
		if (isJava) {
			javaCardReader.displayMessage(message);
		} else {
			cppCardReader.displayMessage(message);
		}
	}

	public synchronized void startTran() {
		if (isJava) {
			javaCardReader.startTran();
		} else {
			// The native reader takes a mode argument, always 0 here.
			cppCardReader.startTran(0);
		}
	}

	public synchronized void endTran() {
		if (isJava) {
			javaCardReader.endTran();
		} else {
			cppCardReader.endTran(0);
		}
	}

	public synchronized JavaCardReader getJavaCardReader() {
		return javaCardReader;
	}

	/**
	 * isJava is not changed, so the new reader is used only if open chose the Java path.
	 */
	public synchronized void setJavaCardReader(JavaCardReader javaCardReader) {
		this.javaCardReader = javaCardReader;
	}
}
