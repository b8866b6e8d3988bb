/*
 * Serializable bundle of the address, SNMP port and community name needed to query one printer,
 * filled directly or copied from a PrintQueue.
 */
package com.valvizo.snmp;

import com.valvizo.value.PrintQueue;

import java.io.Serializable;

public class SnmpData implements Serializable {
	private static final long serialVersionUID = 3398772626558748679L;
	private String printerIpAddress;
	/**
	 * Zero unless set; the default of 161 that SnmpGateway's shorter constructors apply is not
	 * used here.
	 */
	private int printerSnmpPort;
	private String communityName;

	public SnmpData() {}
	public SnmpData(final String printerIpAddress, final int printerSnmpPort, final String communityName) {
		this.printerIpAddress = printerIpAddress;
		this.printerSnmpPort = printerSnmpPort;
		this.communityName = communityName;
	}
	public SnmpData(final PrintQueue printQueue) {
		// A null queue leaves the address and community null and the port 0.
		if (printQueue != null) {
			printerIpAddress = printQueue.getPrinterIpAddress();
			printerSnmpPort = printQueue.getPrinterSNMPPort();
			communityName = printQueue.getPrinterSNMPCommunityName();
		}
	}

	public String getPrinterIpAddress() {
		return printerIpAddress;
	}
	public void setPrinterIpAddress(final String printerIpAddress) {
		this.printerIpAddress = printerIpAddress;
	}

	public int getPrinterSnmpPort() {
		return printerSnmpPort;
	}
	public void setPrinterSnmpPort(final int printerSnmpPort) {
		this.printerSnmpPort = printerSnmpPort;
	}

	public String getCommunityName() {
		return communityName;
	}
	public void setCommunityName(final String communityName) {
		this.communityName = communityName;
	}
}
