/*
 * Derives one license status code from a license key and serial number when the object is
 * constructed, then reports it. The constructor builds a key object, which is unregistered for
 * empty or trial input. It checks the key in order for validity, expiry and IP block. Unless the
 * result is OK, it zeroes the key's agent, station and client counters. The status and key can
 * later be replaced through setters, and both message methods dereference the key, so it must be
 * non-null when they run.
 */
package com.valvizo.auth;

import com.valvizo.key.ValviZoKey;
import com.valvizo.key.YMD;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides license status for each ValviZo license. 
 * 
 */
public class LicenseData {
	
	private static final Logger log=LoggerFactory.getLogger(LicenseData.class); 	
	
	public final static int LICENSE_STATUS_OK=0;
	public final static int LICENSE_STATUS_EXPIRED=1;
	public final static int LICENSE_STATUS_INVALID_IP=2;
	public final static int LICENSE_STATUS_INVALID=3;
	public final static int LICENSE_STATUS_UNDETERMINED=4;
	
	/**
	 * Starts as undetermined; every path through the constructor that completes overwrites it with
	 * OK, expired, invalid IP or invalid.
	 */
	private int licenseStatus=LICENSE_STATUS_UNDETERMINED;
	
	private ValviZoKey valvizoKey=null;
	private X509Certificate x509Certificate=null;

	/** 
	 * Constructs a LicenseData object for a supplied license key & serial no.
	 * An empty or trial key/serial no. results in an unregistered key.
	 * Checks license validity criteria: 
	 * <ul><li>key validity</li>
	 * <li>expiration date</li><li>IP block</li></ul>
	 * If the license is not OK, all license counters of the key are cleared.
	 */
	public LicenseData(String licenseKey, String serialNo, Timestamp licensedDate) {
		
		// empty or trial key/serial no. means an unregistered key is used
		boolean trailKey=false;
		// Empty key or serial is checked first, so the prefix tests below run only when neither is
		// empty; a key starting with three asterisks or a serial starting with "Trail" also counts
		// as trial.
		if (StrUtil.isEmpty(licenseKey) || StrUtil.isEmpty(serialNo)) {
			trailKey=true;
		}
		if (!trailKey && (licenseKey.startsWith("***") || serialNo.startsWith("Trail"))) {
			trailKey=true;
		}
		
		// create a REAL key object or create a trail one
		ValviZoKey key;
		if (trailKey) {
			// The unregistered key is built from the serial and licensed date only; the license
			// key text plays no part.
			key=ValviZoKey.getUnregisteredKey(serialNo, licensedDate);
		} else {
			key=ValviZoKey.getKeyFrom(licenseKey, serialNo);
		}
		this.valvizoKey=key;
		if (!key.isValid()) {
			licenseStatus=LicenseData.LICENSE_STATUS_INVALID;
		}
			
		// check expiration date
		if (key.isValid()) {
			YMD keyExpDate=key.getExpirationDate();
			// GregorianCalendar months are zero-based, so a YMD month of 12 becomes 11 (December).
			Calendar keyExpCal=new GregorianCalendar(keyExpDate.year, keyExpDate.month-1, keyExpDate.day);
			int daysDiff=DateUtil.calcDateDifference(java.util.Calendar.DAY_OF_MONTH, new java.util.Date(), keyExpCal.getTime());
			// A negative day difference between now and the expiry date marks the key expired and
			// skips the IP check.
			if (daysDiff < 0) {
				licenseStatus=LicenseData.LICENSE_STATUS_EXPIRED;
			}
			
			// check IPs
			if (licenseStatus!=LicenseData.LICENSE_STATUS_EXPIRED) {
				String 	ip=null;
				try {
			        // Resolves the local host's own address string again through getByName to get
			        // a dotted address whose first two parts are compared below.
			        ip = (InetAddress.getByName(InetAddress.getLocalHost().getHostAddress())).getHostAddress();
			    } catch (UnknownHostException ex) {
			    	log.error("Failed to retrieve IP info during License data update: "+ex.getMessage(), ex);
			    	// The fallback splits into parts 0 and 0, so a key with either IP block
			    	// non-zero fails the check, while a key with both blocks zero passes.
			    	ip="0.0";
			    }
			    int ipblock1=key.getIpBlock1();
			    int ipblock2=key.getIpBlock2();
			    StringTokenizer st=new StringTokenizer(ip, ".");
		        String ipFromLookup1=st.nextToken();
		        String ipFromLookup2=st.nextToken();
			    // A block value of 0 leaves that part unrestricted; for example, blocks 10 and 0
			    // accept any host whose first part is 10, whatever its second part.
			    if ( (ipblock1!=0 && ipblock1!=Integer.parseInt(ipFromLookup1)) ||
						(ipblock2!=0 && ipblock2!=Integer.parseInt(ipFromLookup2)) ) {  
					  licenseStatus=LicenseData.LICENSE_STATUS_INVALID_IP;
				} else {
					licenseStatus=LicenseData.LICENSE_STATUS_OK;
				}
			}
		}
		
		// if license is NOT 'OK', remove all license counters from Key object
		if (licenseStatus!=LicenseData.LICENSE_STATUS_OK) {
			key.setAgentLicenses((short)0);
			key.setStationLicenses((short)0);
			key.setClientLicenses((int)0);
		}
	}
	
	public int getLicenseStatus() {
		return licenseStatus;
	}

	public void setLicenseStatus(int licenseStatus) {
		this.licenseStatus = licenseStatus;
	}

	public ValviZoKey getValviZoKey() {
		return valvizoKey;
	}

	public void setValvizoKey(ValviZoKey valvizoKey) {
		this.valvizoKey = valvizoKey;
	}

	public X509Certificate getX509Certificate() {
		return x509Certificate;
	}

	public void setX509Certificate(X509Certificate x509Certificate) {
		this.x509Certificate = x509Certificate;
	}

	/**
	 * Logs full license status info. 
	 */
	public void logFullLicenseStatusMsg() {		
		log.info(getFullLicenseStatusMessage());
	}

	/**
	 * Returns full license status info. 
	 */
	public String getFullLicenseStatusMessage() {

		String overallKeyStatus;
		// Any code outside the five constants, reachable only through setLicenseStatus, is
		// reported as missing.
		switch (licenseStatus) {
			case LicenseData.LICENSE_STATUS_OK:
				overallKeyStatus="valid";
				break;
			case LicenseData.LICENSE_STATUS_EXPIRED:
				overallKeyStatus="expired";
				break;
			case LicenseData.LICENSE_STATUS_INVALID_IP:
				overallKeyStatus="invalid IP";
				break;
			case LicenseData.LICENSE_STATUS_INVALID:
				overallKeyStatus="invalid";
				break;
			case LicenseData.LICENSE_STATUS_UNDETERMINED:
				overallKeyStatus="undetermined";
				break;
			default:
				overallKeyStatus="missing";
				break;
		}

		StringBuilder licenseMessage=new StringBuilder();
		licenseMessage.append("|License key is ").append(overallKeyStatus).append('.');
		// This requires a non-null valvizoKey.
		licenseMessage.append("|  Print-Servers/Sites: ").append(Short.toString(valvizoKey.getAgentLicenses())).append('.');
		// Cloud printers appear only when positive, while the other three counters are always
		// printed, even at zero.
		if (valvizoKey.getQueueLicenses()>0) {
			licenseMessage.append("| Cloud Printers: ").append(Short.toString(valvizoKey.getQueueLicenses())).append('.');
		}
		licenseMessage.append("|  ReleaseStations: ").append(Short.toString(valvizoKey.getStationLicenses())).append('.');
		licenseMessage.append("|  Maximum number of Users: ").append(Integer.toString(valvizoKey.getClientLicenses())).append(". |");
		
		return licenseMessage.toString();
	}
	
	/**
	 * Returns license status message suitable to display to end user. 
	 */
	public String getUserLicenseStatusMessage() {

		String overallKeyStatus;
		switch (licenseStatus) {
			case LicenseData.LICENSE_STATUS_OK:
				overallKeyStatus="valid";
				break;
			case LicenseData.LICENSE_STATUS_EXPIRED:
				overallKeyStatus="expired";
				break;
			case LicenseData.LICENSE_STATUS_INVALID_IP:
				overallKeyStatus="invalid IP";
				break;
			case LicenseData.LICENSE_STATUS_INVALID:
				overallKeyStatus="invalid";
				break;
			case LicenseData.LICENSE_STATUS_UNDETERMINED:
				overallKeyStatus="undetermined";
				break;
			default:
				overallKeyStatus="missing";
				break;
		}

		short agents=valvizoKey.getAgentLicenses();
		short queues=valvizoKey.getQueueLicenses();
		short stations=valvizoKey.getStationLicenses();
		int clients=valvizoKey.getClientLicenses();
		StringBuilder licenseMessage=new StringBuilder();
		licenseMessage.append("License key is ").append(overallKeyStatus).append('.');
		// Unlike the full message, every counter here is omitted when zero, so after a non-OK
		// construction only the status and possibly cloud printers remain.
		if (agents>0) {
			licenseMessage.append("  Print-Servers/Sites: ").append(Short.toString(agents)).append('.');
		}
		if (queues>0) {
			licenseMessage.append("  Cloud Printers: ").append(Short.toString(queues)).append('.');
		}
		if (stations>0) {
			licenseMessage.append("  ReleaseStations: ").append(Short.toString(stations)).append('.');
		}
		if (clients>0) {
			licenseMessage.append("  Max. Users: ").append(Integer.toString(clients)).append(".");
		}
		return licenseMessage.toString();
	}	
		
}
