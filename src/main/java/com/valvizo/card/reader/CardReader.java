/*
 * Exposes the native card reader driver through JNI methods that match the operations CardDriver
 * forwards on its native path. main opens the loopback driver with semicolon-separated parameters,
 * debits 0.5 from a non-escrow reader that has value, then ejects and closes.
 */
package com.valvizo.card.reader;

import com.valvizo.util.LibraryUtil;

/**
 * Contains JNI methods to access a native card reader driver library. The native library is only loaded on Windows.
 */
public class CardReader {

	static {
		// On other systems the library is not loaded, so calling any native method throws
		// UnsatisfiedLinkError.
		if (System.getProperty("os.name").startsWith("Windows"))
			LibraryUtil.loadLibrary("CardReader");
	}

	public native void open(String driverName, String parameters);

	public native void close();

	public native boolean isEscrowMethod();

	public native boolean isReady();

	public native boolean hasValue();

	public native double getValue();

	public native double debit(double value);

	public native double credit(double value);

	public native void eject();

	public native void displayMessage(String message);

	public native void startTran(int mode);

	public native void endTran(int mode);

	public native static void setWindowFullScreen(String hwnd);

	private String driverName = null;

	private String parameters = null;

	private int objectHandle = 0;

	public static void main(String[] args) throws Exception {
		CardReader card = new CardReader();

		String defaultPort = "COM1";
		if (System.getProperty("os.name").startsWith("Linux"))
			defaultPort = "/dev/ttyS0";

		// Parameters are given as a semicolon-separated list with a trailing ';', the form
		// CardDriver.open builds.
		card.open("com.valvizo.card.reader.LoopbackCardReader",
				"Port=" + defaultPort + ";PortSettings=9600,N,8,1;");

		if (card.hasValue()) {
			if (!card.isEscrowMethod())
				card.debit(.5);

			card.eject();
		}

		card.close();
	}
}
