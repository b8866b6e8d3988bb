/*
 * Reads values from one SNMP v2c agent over UDP. The constructor only stores the target, and open
 * must run before requestData. requestData walks every object under a given OID with repeated
 * GETNEXT requests and returns the printable strings and integers found, one per line, in a
 * PduData. Failures are reported through PduData flags rather than thrown. close releases the
 * transport and session and can be called even if open never ran.
 */
package com.valvizo.snmp;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpGateway {
	private final static Logger log = LoggerFactory.getLogger(SnmpGateway.class);
	public static final String COMMUNITY_PUBLIC = "public";
	public static final String COMMUNITY_PRIVATE = "private";
	public static final int DEFAULT_SNMP_PORT = 161;
	public static final String MIB2 = "1.3.6.1.2.1";
	private final String ipAddress;
	private final int port;
	private final String communityName;
	private TransportMapping transportMapping = null;
	private Snmp snmp = null;
	private CommunityTarget communityTarget = null;

	public SnmpGateway(final String ipAddress, final int port, final String communityName) {
		this.ipAddress = ipAddress;
		this.port = port;
		// A null, empty or blank community falls back to public.
		if ((communityName == null) || (communityName.trim().length() == 0))
			this.communityName = COMMUNITY_PUBLIC;
		else
			this.communityName = communityName;
	}
	public SnmpGateway(final String ipAddress) {
		this(ipAddress, DEFAULT_SNMP_PORT, COMMUNITY_PUBLIC);
	}
	public SnmpGateway(final String ipAddress, final int port) {
		this(ipAddress, port, COMMUNITY_PUBLIC);
	}

	public void open() throws IOException {
		communityTarget = new CommunityTarget();
		communityTarget.setVersion(SnmpConstants.version2c);
		communityTarget.setAddress(new UdpAddress(ipAddress + '/' + port));
		communityTarget.setCommunity(new OctetString(communityName));

		transportMapping = new DefaultUdpTransportMapping();
		snmp = new Snmp(transportMapping);

		// Responses are received only once the transport is listening.
		transportMapping.listen();
	}

	public PduData requestData(final String queryOidString) {
		final PduData pduData = new PduData();

		// Either field still null means open has not run.
		if ((transportMapping == null) || (snmp == null)) {
			pduData.setErrorOccurred(true);
			final String errorMessage = "Cannot retrieve PDU data because the SNMP Gateway was not opened";
			pduData.setErrorMessage(errorMessage);
			log.info(errorMessage);
		} else if (queryOidString == null) {
			pduData.setErrorOccurred(true);
			final String errorMessage = "Cannot retrieve PDU data because no object ID was specified";
			pduData.setErrorMessage(errorMessage);
			log.info(errorMessage);
		} else {
			try {
				final PDU requestPdu = new PDU();

				final OID queryOid = new OID(queryOidString);
				final StringBuilder objectValue = new StringBuilder();
				// The request carries one binding that serves as a cursor through the subtree.
				requestPdu.add(new VariableBinding(queryOid));

				int lineCount = 0;
				while (true) {
					final ResponseEvent responseEvent = snmp.getNext(requestPdu, communityTarget);

					final PDU responsePdu = responseEvent.getResponse();
					if (responsePdu == null) {
						pduData.setErrorOccurred(true);
						final String errorMessage = "SNMP Gateway timed out during communication (to " +
							communityTarget.getAddress() + ')';
						pduData.setErrorMessage(errorMessage);
						if (log.isDebugEnabled())
							log.debug(errorMessage);
						break;
					}

					if (responsePdu.getErrorStatus() != PDU.noError) {
						pduData.setErrorOccurred(true);
						final String errorMessage = "SNMP Gateway errored out during communication (to " +
							communityTarget.getAddress() + ')';
						pduData.setErrorMessage(errorMessage);
						if (log.isDebugEnabled())
							log.debug(errorMessage);
						break;
					}

					final OID responseOid = responsePdu.get(0).getOid();
					// Stops once GETNEXT leaves the subtree: querying 1.3.6.1.2.1.43.8.2.1.13
					// continues on a reply at 1.3.6.1.2.1.43.8.2.1.13.1.1 but stops at
					// 1.3.6.1.2.1.43.8.2.1.14.1.1.
					if (responseOid.startsWith(queryOid)) {
						// Moving the cursor to the returned OID makes the next getNext fetch the
						// following object.
						requestPdu.set(0, new VariableBinding(responseOid));

						// Only printable OctetString and Integer32 values are kept; other types
						// are skipped without touching the line count.
						for (int i = 0; i < responsePdu.getVariableBindings().size(); i++) {
							final Variable snmpVariable = responsePdu.get(i).getVariable();
							if (snmpVariable instanceof OctetString) {
								final OctetString octetString = (OctetString)snmpVariable;
								if (octetString.isPrintable()) {
									// The count puts newlines only between values, so integers 5
									// and 7 come out on two lines with no trailing newline.
									if (lineCount > 0)
										objectValue.append('\n');
									objectValue.append(new String(octetString.getValue()));
									lineCount++;
								}
							} else if (snmpVariable instanceof Integer32) {
								final Integer32 integer = (Integer32)snmpVariable;
								if (lineCount > 0)
									objectValue.append('\n');
								objectValue.append(integer.toString());
								lineCount++;
							}
						}
					} else
						break;
				}

				// Also reached after a timeout or error status, so the value holds whatever was
				// gathered before the break, next to the error flag.
				pduData.setObjectID(queryOidString);
				pduData.setObjectValue(objectValue.toString());
			} catch (final IOException ex) {
				pduData.setErrorOccurred(true);
				final String errorMessage = "Error occurred while trying to send SNMP data: ";
				pduData.setErrorMessage(errorMessage + ex.getMessage());
				log.warn(errorMessage, ex);
			}
		}

		return pduData;
	}

	public void close() {
		// Both closes are tried even if the first fails; IOExceptions are swallowed and reported
		// by a single info log.
		boolean error = false;

		try {
			if (transportMapping != null)
				transportMapping.close();
		} catch (final IOException ex) {
			error = true;
		}

		try {
			if (snmp != null)
				snmp.close();
		} catch (final IOException ex) {
			error = true;
		}

		if (error)
			log.info("Error occurred while closing SnmpGateway");
	}
}
