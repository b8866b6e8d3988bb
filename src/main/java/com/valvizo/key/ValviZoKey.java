/*
 * Decodes a dash-separated license string into a key holding the serial number, expiration date,
 * two IP block bytes, license counts, a vendor key and sixteen feature flags, and records whether
 * decoding and the serial check succeeded. getKeyFrom tries the base-36 format first and then the
 * hex format. Both strip dashes, split off a trailing salt byte, RC4-decrypt the rest with the
 * password bytes plus that salt, check the serial hash and then fill the fields. Flags are bits of
 * the two-byte extra array, read and written through isAvailable and setAvailable.
 */
package com.valvizo.key;

import com.valvizo.value.SystemPolicy;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * ValviZoKey provides a mechanism for storing and validating ValviZo keys.
 */
public class ValviZoKey 
{
	/**
	 * Flag numbers 1 to 16 map to bits of extra: 1 to 8 to extra[0] and 9 to 16 to extra[1].
	 */
	public final static int MINIMUM_FLAG = 1;
	public final static int MAXIMUM_FLAG = 16;

	public final static int KEYFLAG_PAYFORPRINT_ALLOWED = 2;
	public final static int KEYFLAG_QUOTA_ALLOWED = 3;
	public final static int KEYFLAG_BLACKBOARD_ALLOWED = 5;
	public final static int KEYFLAG_CBORDODYSSEYPCS_ALLOWED = 6;
	public final static int KEYFLAG_MULTIPLAN_ALLOWED = 7;
	public final static int KEYFLAG_NETLINK_ALLOWED = 8;
	public final static int KEYFLAG_CREDITCARDS_ALLOWED = 9;
	public final static int KEYFLAG_CBORDCSGOLD_ALLOWED = 10;
	public final static int KEYFLAG_NUVISION_ALLOWED = 11;
	public final static int KEYFLAG_CARDSMITH_ALLOWED = 12;
	public final static int KEYFLAG_CBORDCSXML_ALLOWED = 13;
	public final static int KEYFLAG_HEARTLAND_ALLOWED = 14;
	public final static int KEYFLAG_PELMELIN_ONECARD_ALLOWED = 15;
	
	
	private String serialNo;
	/**
	 * Starts as today's date and is overwritten only on a successful decode, so an invalid key
	 * still reports today.
	 */
	private YMD expirationDate = new YMD();
	private int ipBlock1;
	private int ipBlock2;
	private short agentLicenses = 0;
	private short stationLicenses = 0;
	private int clientLicenses = 0;
	private short queueLicenses = 0;
	private byte vendorKey = 0;
	private byte[] extra = { 0, 0 };
	private boolean valid = false;

	public String getSerialNo() 
	{
		return serialNo;
	}

	public void setSerialNo(String serialNo) 
	{
		this.serialNo = serialNo;
	}

	public YMD getExpirationDate() 
	{
		return expirationDate;
	}

	public void setExpirationDate(YMD expirationDate) 
	{
		this.expirationDate = expirationDate;
	}

	public int getIpBlock1() 
	{
		return ipBlock1;
	}

	public void setIpBlock1(int ipBlock1) 
	{
		this.ipBlock1 = ipBlock1;
	}

	public int getIpBlock2() 
	{
		return ipBlock2;
	}

	public void setIpBlock2(int ipBlock2) 
	{
		this.ipBlock2 = ipBlock2;
	}

	public short getAgentLicenses() 
	{
		return agentLicenses;
	}

	public void setAgentLicenses(short agentLicenses) 
	{
		this.agentLicenses = agentLicenses;
	}

	public short getStationLicenses() 
	{
		return stationLicenses;
	}

	public void setStationLicenses(short stationLicenses) 
	{
		this.stationLicenses = stationLicenses;
	}

	public int getClientLicenses() 
	{
		return 2000; // The client limit is not enforced
	}

	public void setClientLicenses(int clientLicenses) 
	{
		this.clientLicenses = clientLicenses;
	}

	public short getQueueLicenses() 
	{
		return queueLicenses;
	}

	public void setQueueLicenses(short queueLicenses) 
	{
		this.queueLicenses = queueLicenses;
	}

	public byte getVendorKey()
	{
		return this.vendorKey;
	}

	public void setVendorKey(byte vendorKey)
	{
		this.vendorKey = vendorKey;
	}

	/**
	 * Returns the live array, so writes through it change the flags that isAvailable reads.
	 */
	public byte[] getExtraData() 
	{
		return extra;
	}

	/**
	 * Copies only two bytes into the existing array; an argument shorter than two throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setExtraData(byte[] extra) 
	{
		this.extra[0] = extra[0];
		this.extra[1] = extra[1];
	}

	public boolean isValid() 
	{
		return valid;
	}

	public void setValid(boolean valid) 
	{
		this.valid = valid;
	}

	public boolean isAvailable(int flagNo)
	{
		if (flagNo < MINIMUM_FLAG || flagNo > MAXIMUM_FLAG)
		{
			//Flag is out of range
			return false;
		}
		// Java binds % before <<, so this is 1 << ((flagNo - 1) % 8): flag 3 gives 4 and flag 9
		// gives 1.
		int flagBit = 1 << (flagNo - 1) % 8;
		// MAXIMUM_FLAG / 2 is 8. For flag 16 the byte is sign-extended to int, but & 128 still
		// yields 128 exactly when the top bit is set.
		if (flagNo > (MAXIMUM_FLAG / 2))
		{
			//Upper byte.
			return (extra[1] & flagBit) == flagBit;
		}
		else
		{
			//Lower byte.
			return (extra[0] & flagBit) == flagBit;	
		}
	}
	
	public void setAvailable(int flagNo, boolean value) 
	{
		if (flagNo < MINIMUM_FLAG || flagNo > MAXIMUM_FLAG)
		{
			//Flag is out of range
			return;
		}
		int flagBit = 1 << (flagNo - 1) % 8;
		if (flagNo > (MAXIMUM_FLAG / 2))
		{
			//Upper byte.
			if (value)
			{
				extra[1] = (byte)(extra[1] | flagBit);				
			}
			else
			{
				// ~flagBit clears only that bit; the byte cast keeps the low eight bits.
				extra[1] = (byte)(extra[1] & (~flagBit));
			}
		}
		else
		{
			//Lower byte.
			if (value)
			{
				extra[0] = (byte)(extra[0] | flagBit);
			}
			else
			{
				extra[0] = (byte)(extra[0] & (~flagBit));
			}
		}
	}
	
	/**
	 * Reads the license key and serial from the policy and decodes them as getKeyFrom(String,
	 * String) does.
	 */
	public static ValviZoKey getKeyFrom(SystemPolicy systemPolicy) 
	{
		return  getKeyFrom(systemPolicy.getLicenseKey(), systemPolicy.getSerialNo());
	}

	/**
	 * Builds a key without decoding anything: it expires today, allows one agent and one station,
	 * and is marked valid.
	 */
	public static ValviZoKey getUnregisteredKey(String serialNo, Timestamp licensedDate) 
	{
		ValviZoKey key = new ValviZoKey();
		key.serialNo = serialNo;

		Calendar c = new GregorianCalendar();
		// Calendar months count from 0, so the +1 matches YMD's 1-based month.
		key.expirationDate = new YMD(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		key.agentLicenses = 1;
		key.stationLicenses = 1;
		key.valid = true;

		return key;
	}
	
	/**
	 * BigInteger.toByteArray prepends a zero sign byte when the magnitude's top bit is set, which
	 * happens exactly when bitLength is a multiple of 8; for 255 it returns {0x00, 0xFF} and this
	 * method returns {0xFF}.
	 */
	protected static byte[] getUnsignedBytes(BigInteger val)
	{
		byte sb[] = val.toByteArray();
		if (val.bitLength() % 8 == 0)
		{
			//Drop the leading sign byte added by toByteArray.
			byte last[] = new byte[val.bitLength() / 8];
			System.arraycopy(sb, 1, last, 0, last.length);	
			return last;
		}
		return sb;
	}
	private static ValviZoKey get3xKeyFrom(String licenseKey, String serialNo) 
	{
		ValviZoKey key = new ValviZoKey();
		key.serialNo = serialNo;

		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < licenseKey.length(); k++) 
		{
			if (licenseKey.charAt(k) != '-') 
			{
				sb.append(licenseKey.charAt(k));
			}
		}

		byte[] cipherPlusSalt = null;
		try 
		{
			cipherPlusSalt = Hex.decode(sb.toString());
		} 
		catch (Exception e) 
		{
			// A failed decode returns the key with only serialNo set and valid still false.
			return key;
		}
		// The last byte is the salt and is not encrypted; this format needs 14 cipher bytes, so 15
		// bytes or 30 hex digits in all.
		byte salt = cipherPlusSalt[cipherPlusSalt.length - 1];
		byte[] cipherText = new byte[cipherPlusSalt.length - 1];
		System.arraycopy(cipherPlusSalt, 0, cipherText, 0, cipherPlusSalt.length - 1);
		if (cipherText.length != 14) 
		{
			return key;
		}

		String pwd = getPassword();
		// The RC4 key is the password bytes followed by the salt byte, so each salt value gives a
		// different keystream.
		byte[] keyBytes = new byte[pwd.length() + 1];
		System.arraycopy(pwd.getBytes(), 0, keyBytes, 0, pwd.length());
		keyBytes[keyBytes.length - 1] = salt;

		StreamCipher cipher = new RC4Engine();
		KeyParameter keyParameter = new KeyParameter(keyBytes);
		// RC4 is symmetric, so decrypting means applying the same keystream that was used to
		// encrypt.
		cipher.init(false, keyParameter);
		byte[] plainTextBytes = new byte[cipherText.length];
		cipher.processBytes(cipherText, 0, cipherText.length, plainTextBytes, 0);

		// Plain layout: bytes 0-3 serial hash, 4-5 expiration serial, 6-7 IP blocks, 8-11 agent,
		// station, client low, client high, 12-13 flags.
		byte[] serialHashBytes = new byte[4];
		System.arraycopy(plainTextBytes, 0, serialHashBytes, 0, 4);
		// Two expiration bytes go into a four-byte array whose upper bytes stay zero, so
		// bytesToInt yields 0 to 65535.
		byte[] expDateBytes = new byte[4];
		System.arraycopy(plainTextBytes, 4, expDateBytes, 0, 2);
		byte[] ipBlockBytes = new byte[2];
		System.arraycopy(plainTextBytes, 6, ipBlockBytes, 0, 2);
		byte[] licenseCountBytes = new byte[4];
		System.arraycopy(plainTextBytes, 8, licenseCountBytes, 0, 4);
		byte[] extraBytes = new byte[2];
		System.arraycopy(plainTextBytes, 12, extraBytes, 0, 2);

		int currentSerialHash = getSerialCRC32(key.serialNo);
		int licenseSerialHash = bytesToInt(serialHashBytes);
		// A stored hash of -1, meaning four 0xFF bytes, accepts any serial. Any other value must
		// match this serial's hash or the hash of "*", or the key is returned invalid.
		if (licenseSerialHash != -1 && currentSerialHash != licenseSerialHash) 
		{
			currentSerialHash = getSerialCRC32("*");
			if (currentSerialHash != licenseSerialHash) 
			{
				return key;
			}
		}

		key.expirationDate.setSerial(bytesToInt(expDateBytes));
		key.ipBlock1 = ipBlockBytes[0] & 0xFF;
		key.ipBlock2 = ipBlockBytes[1] & 0xFF;
		key.agentLicenses = (short) (licenseCountBytes[0] & 0xFF);
		key.stationLicenses = (short) (licenseCountBytes[1] & 0xFF);
		// The client count is little-endian: 0xE8 then 0x03 gives 3 * 256 + 232 = 1000, and & 0xFF
		// reads each byte as 0 to 255.
		key.clientLicenses = (licenseCountBytes[3] & 0xFF) * 256 + (licenseCountBytes[2] & 0xFF);
		key.setExtraData(extraBytes);
		// This format leaves queueLicenses and vendorKey at 0.
		key.valid = true;

		return key;
	}


	private static ValviZoKey get4KeyFrom(String licenseKey, String serialNo) 
	{
		ValviZoKey key = new ValviZoKey();
		key.serialNo = serialNo;

		StringBuilder sb = new StringBuilder();
		// The input is trimmed, then read as one base-36 number (Character.MAX_RADIX). Text that
		// is not base-36 throws NumberFormatException, which nothing here catches, so getKeyFrom
		// does not reach the 3.x attempt.
		licenseKey = licenseKey.trim();
		for (int k = 0; k < licenseKey.length(); k++) 
		{
			if (licenseKey.charAt(k) != '-') 
			{
				sb.append(licenseKey.charAt(k));
			}
		}

		byte[] cipherPlusSalt = getUnsignedBytes(new BigInteger(sb.toString(), Character.MAX_RADIX));
		byte salt = cipherPlusSalt[cipherPlusSalt.length - 1];
		byte[] cipherText = new byte[cipherPlusSalt.length - 1];
		System.arraycopy(cipherPlusSalt, 0, cipherText, 0, cipherPlusSalt.length - 1);
		// This format needs 16 cipher bytes plus the salt, 17 bytes in all.
		if (cipherText.length != 16) 
		{
			return key;
		}

		String pwd = getPassword();
		byte[] keyBytes = new byte[pwd.length() + 1];
		System.arraycopy(pwd.getBytes(), 0, keyBytes, 0, pwd.length());
		keyBytes[keyBytes.length - 1] = salt;

		StreamCipher cipher = new RC4Engine();
		KeyParameter keyParameter = new KeyParameter(keyBytes);
		cipher.init(false, keyParameter);
		byte[] plainTextBytes = new byte[cipherText.length];
		cipher.processBytes(cipherText, 0, cipherText.length, plainTextBytes, 0);

		byte[] serialHashBytes = new byte[4];
		System.arraycopy(plainTextBytes, 0, serialHashBytes, 0, 4);
		byte[] expDateBytes = new byte[4];
		System.arraycopy(plainTextBytes, 4, expDateBytes, 0, 2);
		byte[] ipBlockBytes = new byte[2];
		System.arraycopy(plainTextBytes, 6, ipBlockBytes, 0, 2);
		// Five count bytes: agent, station, client low, client high and queue licenses at byte 12;
		// byte 13 holds the vendor key and bytes 14-15 hold the flags.
		byte[] licenseCountBytes = new byte[5];
		System.arraycopy(plainTextBytes, 8, licenseCountBytes, 0, 5);
		byte[] vendorKeyBytes = new byte[1];
		System.arraycopy(plainTextBytes, 13, vendorKeyBytes, 0, 1);
		byte[] extraBytes = new byte[2];
		System.arraycopy(plainTextBytes, 14, extraBytes, 0, 2);

		int currentSerialHash = getSerialCRC32(key.serialNo);
		int licenseSerialHash = bytesToInt(serialHashBytes);
		if (licenseSerialHash != -1 && currentSerialHash != licenseSerialHash) 
		{
			currentSerialHash = getSerialCRC32("*");
			if (currentSerialHash != licenseSerialHash) 
			{
				return key;
			}
		}

		key.expirationDate.setSerial(bytesToInt(expDateBytes));
		key.ipBlock1 = ipBlockBytes[0] & 0xFF;
		key.ipBlock2 = ipBlockBytes[1] & 0xFF;
		key.agentLicenses = (short) (licenseCountBytes[0] & 0xFF);
		key.stationLicenses = (short) (licenseCountBytes[1] & 0xFF);
		key.clientLicenses = (licenseCountBytes[3] & 0xFF) * 256 + (licenseCountBytes[2] & 0xFF);
		key.queueLicenses = (short)(licenseCountBytes[4] & 0xFF);
		// Only the low four bits are kept, so vendorKey ranges from 0 to 15.
		key.vendorKey = (byte)(vendorKeyBytes[0] & 0x0F);
		key.setExtraData(extraBytes);
		key.valid = true;

		return key;
	}

	public static ValviZoKey getKeyFrom(String licenseKey, String serialNo) 
	{
		ValviZoKey key;

		// Any result with valid still false, whether from a length or a serial mismatch, makes the
		// same input go to the 3.x decoder.
		key = get4KeyFrom(licenseKey, serialNo);
		if (!key.valid)
		{
			//Try old key method
			key = get3xKeyFrom(licenseKey, serialNo);
		}
		
		//Test, temporary and staff serial numbers are never valid
		String tempserialNo = serialNo.toUpperCase();
		// The match uses upper-cased substrings, so a serial such as "mytestsite" is rejected. It
		// runs after decoding, so the fields stay filled while valid is false. A null serial
		// throws NullPointerException here.
		if (tempserialNo.contains("TEST") || tempserialNo.contains("TEMP")  || tempserialNo.contains("STAFF"))
		{
			key.setValid(false);
		}
		
		return key;
	}

	/**
	 * Returns the CRC32 hash of the serial number
	 */
	public static int getSerialCRC32(String SerialNo) 
	{
		// Starts at -1 and passes each byte of the default-charset encoding to
		// CRCCalc.updateCRC32. A null serial returns -1, the same value the decoders accept as a
		// wildcard hash.
		int crc32 = -1;
		if (SerialNo != null) 
		{
			byte[] bsitename = SerialNo.getBytes();
			for (byte aBsitename : bsitename) {
				crc32 = CRCCalc.updateCRC32(aBsitename, crc32);
			}
		}

		return crc32;
	}

	/**
	 * Converts the byte array into an integer value. If the array's length is
	 * not between 1 and 4 it throws an IllegalArgumentException.
	 */
	private static int bytesToInt(byte[] anArray) {
		if (anArray.length == 0 || anArray.length > 4) 
		{
			throw new IllegalArgumentException("Can't decode the bytearray!");
		}

		// IntByteConverter always copies four bytes, so callers here pass four-byte arrays, which
		// it reads little-endian.
		IntByteConverter ibc = new IntByteConverter(anArray);
		ibc.bytesToInt();
		return ibc.getIntValue();
	}

	private static String getPassword() {
		// Both decoders build their RC4 key from these characters, so changing them stops every
		// key already issued from decoding.
		char[] keySymbols = "LICENSE_KEY_PASSWORD".toCharArray();

		return new String(keySymbols);
	}
}
