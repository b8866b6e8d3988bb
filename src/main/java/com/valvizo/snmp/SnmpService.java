/*
 * Builds a PrinterStatus for a printer by querying Printer MIB tables through SnmpGateway.
 * Gateways are opened on first use and kept in a map keyed by address, port and community until
 * shutdown closes them all. Console text is fetched first. The tray name, level and status queries
 * run only if it succeeds, and the levels and status are rewritten from numeric codes into labels.
 */
package com.valvizo.snmp;

import com.valvizo.types.RegExPattern;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnmpService {
	private static final Logger log = LoggerFactory.getLogger(SnmpService.class);
	public static final String STATUS_UNKNOWN = "ERROR: Unable to get Printer Status";
	public static final String PRINTERMIB = "1.3.6.1.2.1.43";
	public static final String PRINTMIB_ConsoleDisplayBufferText = PRINTERMIB + ".16.5.1.2";
	public static final String PRINTMIB_InputCurrentLevel = PRINTERMIB + ".8.2.1.10";
	public static final String PRINTMIB_InputStatus = PRINTERMIB + ".8.2.1.11";
	public static final String PRINTMIB_InputName = PRINTERMIB + ".8.2.1.13";
	public static final String TRAYLEVEL_EMPTY = "EMPTY/FEED";
	public static final String TRAYLEVEL_UNLIMITED = "UNLIMITED";
	public static final String TRAYLEVEL_UNKNOWN = "UNKNOWN";
	public static final String TRAYLEVEL_READY = "READY";
	public static final String TRAYSTATUS_AVAILABLE = "AVAILABLE";
	public static final String TRAYSTATUS_UNAVAILABLE = "UNAVAILABLE";
	private final Map<String, SnmpGateway> gatewayMap = new HashMap<>();

	public PrinterStatus getPrinterStatus(final String ipAddress, final int port, final String communityName) {
		final PrinterStatus printerStatus = new PrinterStatus();

		// A null or empty address returns a status with every field empty.
		if ((ipAddress != null) && (ipAddress.length() != 0)) {
			final String gatewayCacheKey = ipAddress + ':' + port + '/' + communityName;
			SnmpGateway snmpGateway = gatewayMap.get(gatewayCacheKey);
			PduData pduData = null;
			try {
				// A gateway is cached only after open succeeds, so a failed open is retried on the
				// next call.
				if (snmpGateway == null) {
					snmpGateway = new SnmpGateway(ipAddress, port, communityName);
					snmpGateway.open();
					gatewayMap.put(gatewayCacheKey, snmpGateway);
				}

				pduData = snmpGateway.requestData(PRINTMIB_ConsoleDisplayBufferText);
				if ((pduData != null) && !pduData.isErrorOccurred()) {
					printerStatus.setConsoleText((pduData.getObjectValue() == null) ? ""
						: pduData.getObjectValue().trim());

					pduData = snmpGateway.requestData(PRINTMIB_InputName);
					if ((pduData != null) && !pduData.isErrorOccurred()) {
						printerStatus.setTrayNames((pduData.getObjectValue() == null) ? ""
							: pduData.getObjectValue().trim());
					}

					pduData = snmpGateway.requestData(PRINTMIB_InputCurrentLevel);
					if ((pduData != null) && !pduData.isErrorOccurred()) {
						printerStatus.setTrayLevels((pduData.getObjectValue() == null) ? ""
							: pduData.getObjectValue().trim());

						// Codes 0, -1, -2 and -3 become labels and other values stay as numbers;
						// pieces 0, 500 and -3 become EMPTY/FEED, 500 and READY, each followed by
						// a newline.
						String[] trays = RegExPattern.PATTERN_LINE.split(printerStatus.getTrayLevels());
						for (int i = 0; i < trays.length; i++) {
							switch (trays[i]) {
								case "0":
									trays[i] = TRAYLEVEL_EMPTY;
									break;
								case "-1":
									trays[i] = TRAYLEVEL_UNLIMITED;
									break;
								case "-2":
									trays[i] = TRAYLEVEL_UNKNOWN;
									break;
								case "-3":
									trays[i] = TRAYLEVEL_READY;
									break;
							}
						}

						if (trays.length > 0) {
							final StringBuilder sb = new StringBuilder();
							for (final String tray : trays) {
								sb.append(tray);
								sb.append('\n');
							}

							printerStatus.setTrayLevels(sb.toString());
						}
					}

					pduData = snmpGateway.requestData(PRINTMIB_InputStatus);
					if ((pduData != null) && !pduData.isErrorOccurred()) {
						printerStatus.setTrayStatus((pduData.getObjectValue() == null) ? ""
							: pduData.getObjectValue().trim());

						final String[] trays = RegExPattern.PATTERN_LINE.split(printerStatus.getTrayStatus());
						for (int i = 0; i < trays.length; i++) {
							int status = 0;
							try {
								// Unparseable entries keep status 0 and so become AVAILABLE.
								status = Integer.parseInt(trays[i]);
							} catch (final NumberFormatException ex) {}

							// Only the 0x1 and 0x8 bits decide: 8 masks to 8, which is even, so
							// AVAILABLE; 1 or 9 mask to an odd value, so UNAVAILABLE; 4 masks to 0
							// but is non-zero, so it stays 4.
							if ((status & 0x9) > 0) {
								if (((status & 0x9) % 2) == 0)
									trays[i] = TRAYSTATUS_AVAILABLE;
								else
									trays[i] = TRAYSTATUS_UNAVAILABLE;
							} else if (status == 0)
								trays[i] = TRAYSTATUS_AVAILABLE;
						}

						if (trays.length > 0) {
							final StringBuilder sb = new StringBuilder();
							for (final String tray : trays) {
								sb.append(tray);
								sb.append('\n');
							}

							printerStatus.setTrayStatus(sb.toString());
						}
					}
				}
			} catch (final Exception ex) {
				// Any exception, including a failed open, is logged and leaves the fields already
				// set.
				log.error("Error getting printer status", ex);
			}

			// pduData holds only the latest request's result. A failed open, a failed console
			// query or a failed final tray status query replaces the console text with
			// STATUS_UNKNOWN; failed name or level queries alone do not.
			if ((pduData == null) || pduData.isErrorOccurred())
				printerStatus.setConsoleText(STATUS_UNKNOWN);
		}

		return printerStatus;
	}

	public void shutdown() {
		// Closes every cached gateway and empties the cache, so later getPrinterStatus calls open
		// fresh gateways.
		for (final Map.Entry<String, SnmpGateway> stringSnmpGatewayEntry : gatewayMap.entrySet()) {
			final SnmpGateway snmpGateway = stringSnmpGatewayEntry.getValue();
			if (snmpGateway != null)
				snmpGateway.close();
		}
		gatewayMap.clear();
	}
}
