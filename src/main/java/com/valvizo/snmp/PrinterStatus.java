/*
 * Serializable holder for printer console text and per-tray names, levels and status, each
 * defaulting to an empty string; SnmpService fills it and writes tray levels and status one line
 * per tray.
 */
package com.valvizo.snmp;

import java.io.Serializable;

public class PrinterStatus implements Serializable {
	private static final long serialVersionUID = 7870465100633901048L;
	/**
	 * Replaced by SnmpService's unknown-status message when the final query fails.
	 */
	private String consoleText = "";
	private String trayNames = "";
	private String trayLevels = "";
	private String trayStatus = "";

	public PrinterStatus() {}

	public String getConsoleText() {
		return consoleText;
	}
	public void setConsoleText(final String consoleText) {
		this.consoleText = consoleText;
	}

	public String getTrayNames() {
		return trayNames;
	}
	public void setTrayNames(final String trayNames) {
		this.trayNames = trayNames;
	}

	public String getTrayLevels() {
		return trayLevels;
	}
	public void setTrayLevels(final String trayLevels) {
		this.trayLevels = trayLevels;
	}

	public String getTrayStatus() {
		return trayStatus;
	}
	public void setTrayStatus(final String trayStatus) {
		this.trayStatus = trayStatus;
	}
}
