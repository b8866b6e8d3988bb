/*
 * Encodes and decodes NetLink frames: STX, a one-character packet type, a four- or six-character
 * terminal ID, a two-character command, a two-character data format, a one-character encryption
 * type, the data and ETX, followed on encoding by a two-byte checksum and a two-byte LRC.
 * decodePacket fills the fields from received bytes and decrypts AES256_1 data. getEncodedPacket
 * writes the fields back out through the fixed-size ByteBuffer, and setData caps the data at 512
 * characters.
 */
package com.valvizo.connector.device.netlink;

import com.valvizo.connector.device.netlink.types.NetLinkCommand;
import com.valvizo.connector.device.netlink.types.NetLinkDataFormat;
import com.valvizo.connector.device.netlink.types.NetLinkDelimiters;
import com.valvizo.connector.device.netlink.types.NetLinkPacketType;
import com.valvizo.security.crypto.AES;
import com.valvizo.types.NetLinkEncryptionType;

import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetLinkPacket {
	private final static Logger log = LoggerFactory.getLogger(NetLinkPacket.class);
	
	private final static Pattern PATTERN_ALPHA = Pattern.compile("[A-Z]");
	
	private final static boolean addCrcLrc = true;
	
	protected NetLinkPacketType packetType = NetLinkPacketType.Unknown;
	protected String terminalId = "0000";
	protected NetLinkCommand command = NetLinkCommand.Unknown;
	protected NetLinkDataFormat dataFormat = NetLinkDataFormat.NoData;
	protected NetLinkEncryptionType encryptionType = NetLinkEncryptionType.None;
	protected String data = NetLinkMessageFactory.getEmptyMessage();
	
	public NetLinkPacket() {
	}
	
	public NetLinkPacket(NetLinkPacketType packetType, String terminalId, NetLinkCommand command, NetLinkDataFormat dataFormat, NetLinkEncryptionType encryptionType) {
		this.packetType = packetType;
		this.terminalId = terminalId;
		this.command = command;
		this.dataFormat = dataFormat;
		this.encryptionType = encryptionType;
	}

	public void decodePacket(byte[] packetBytes) {
		int idLength = 0;
		
		// The ID length is inferred from where a known command sits: bytes 6 and 7 for a
		// four-character ID, bytes 8 and 9 for a six-character one, with an uppercase letter as
		// its second character. If neither fits, idLength stays 0 and decoding continues with an
		// empty terminal ID.
		if (packetBytes.length > 10 && packetBytes[0] == NetLinkDelimiters.STX) {
			if (PATTERN_ALPHA.matcher(new String(packetBytes, 7, 1)).matches() && NetLinkCommand.hasCommand(new String(packetBytes, 6, 2))) {
				idLength = 4;
			} else if (PATTERN_ALPHA.matcher(new String(packetBytes, 9, 1)).matches() && NetLinkCommand.hasCommand(new String(packetBytes, 8, 2))) {
				idLength = 6;
			} else if(log.isDebugEnabled()){
				log.debug("NetLink packet decode packet unknown identifier position: " + new String(packetBytes));
			}
		} else {
			if(log.isDebugEnabled()){
				log.debug("NetLink packet decode packet unknown bytes: " + new String(packetBytes));
			}
		}
		
		int offset = 1; // skip 0x02
		
		packetType = NetLinkPacketType.find(new String(packetBytes, offset, 1));
		offset++;
		
		terminalId = new String(packetBytes, offset, idLength);
		offset += idLength;
		
		command = NetLinkCommand.find(new String(packetBytes, offset, 2));
		offset += 2;
		
		dataFormat = NetLinkDataFormat.find(new String(packetBytes, offset, 2));
		offset += 2;
		
		encryptionType = NetLinkEncryptionType.find(new String(packetBytes, offset, 1));
		offset += 1;
		
		// Data runs up to the first ETX after the header; with no ETX, ETX right after the header,
		// or an encryption type other than the two handled, data keeps its previous value.
		int dataLength = 0;
		
		for (int pos = offset; pos < packetBytes.length; pos++) {
			if (packetBytes[pos] == NetLinkDelimiters.ETX) {
				dataLength = pos - offset;
				break;
			}
		}
		
		if (dataLength > 0) {
			if (encryptionType.equals(NetLinkEncryptionType.None)) {
				setData(new String(packetBytes, offset, dataLength));
				
			} else if (encryptionType.equals(NetLinkEncryptionType.AES256_1)) {
				// AES256_1 data arrives as hex text; it is hex-decoded, decrypted with
				// NETLINK_KEY, and stripped of trailing zero bytes before being stored.
				byte[] hexData = new byte[dataLength];
				System.arraycopy(packetBytes, offset, hexData, 0, dataLength);
				
				byte[] cipherText = Hex.decode(new String(hexData));
				byte[] key = Hex.decode(NetLinkEncryptionType.NETLINK_KEY);
				byte[] plainText = AES.decryptNoChaining(cipherText, key);
				
				// Remove zero padding
				int endLength = plainText.length;
				while (endLength > 0 && plainText[endLength - 1] == 0x00) {
					endLength--;
				}
				
				setData(new String(plainText, 0, endLength));
			}
		}
	}
	
	public byte[] getEncodedPacket() {
		byte[] dataBytes = data.getBytes();
		
		ByteBuffer packet = new ByteBuffer();
		// Fields are written in the order decodePacket reads them; terminalId is written as given,
		// so its length decides where the receiver finds the command.
		packet.add(NetLinkDelimiters.STX);
		packet.add(packetType.getId());
		packet.add(terminalId);
		packet.add(command.getKey());
		packet.add(dataFormat.getKey()); 
		packet.add(encryptionType.getKey());
		packet.add(dataBytes);
		packet.add(NetLinkDelimiters.ETX);
		
		if (addCrcLrc) {
			packet.addCRCLRC();
		}
		
		return packet.toByteArray();
	}

	public NetLinkPacketType getPacketType() {
		return packetType;
	}
	
	public void setPacketType(NetLinkPacketType packetType) {
		this.packetType = packetType;
	}

	public String getTerminalId() {
		return terminalId;
	}
	
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public NetLinkCommand getCommand() {
		return command;
	}
	
	public void setCommand(NetLinkCommand command) {
		this.command = command;
	}

	public NetLinkDataFormat getDataFormat() {
		return dataFormat;
	}
	
	public void setDataFormat(NetLinkDataFormat dataFormat) {
		this.dataFormat = dataFormat;
	}

	public NetLinkEncryptionType getEncryptionType() {
		return encryptionType;
	}
	
	public void setEncryptionType(NetLinkEncryptionType encryptionType) {
		this.encryptionType = encryptionType;
	}

	public String getData() {
		if (data == null) {
			return "Empty";
		}
		return data;
	}
	
	public void setData(String data) {
		if (data == null) {
			data = "";
		}
		
		// Non-empty data on a packet marked NoData switches the format to CommaDelimited.
		if (dataFormat.equals(NetLinkDataFormat.NoData) && data.length() > 0) {
			dataFormat = NetLinkDataFormat.CommaDelimited;
		}
		
		// The value is stored before the length check, so a value over 512 characters stays in the
		// packet when the exception is thrown.
		this.data = data;
		
		if (data.length() > 512) {
			throw new IllegalArgumentException("NetLink data too long for device to handle");
		}	
	}
	
	/**
	 * The array is fixed at 1024 bytes and never grows; writing past it throws
	 * ArrayIndexOutOfBoundsException, so a frame including its four check bytes must fit.
	 */
	private static class ByteBuffer {
		private byte[] buffer = new byte[1024];
		private int index = 0;
		
		public ByteBuffer() {
		}

		public void add(byte b) {
			buffer[index++] = b;
		}
		
		public void add(byte[] b) {
			for (byte aB : b) {
				buffer[index++] = aB;
			}
		}
		
		public void add(int i) {
			buffer[index++] = (byte) (i & 0xFF);
		}
		
		public void add(String s) {
			add(s.getBytes());
		}
		
		public void addCRCLRC() {
			// The checksum is appended first, and the LRC is then computed over the frame
			// including those two checksum bytes, so this order matters to the receiver.
			add(checkSum(buffer, index));
			add(lrc(buffer, index));
		}
		
		private byte[] toByteArray() {
			byte[] byteArray = new byte[index];
			System.arraycopy(buffer, 0, byteArray, 0, index);
			
			return byteArray;
		}
		
		/**
		 * Builds a 256-entry table for a left-shifting CRC with polynomial 0x0220ACDC, runs it
		 * over every byte after STX, and returns the low 14 bits, low byte first.
		 */
		private byte[] lrc(byte[] data, int length) {
			long[] crct = new long[256];
		    long crc = 0;

			for (int i = 0; i < 256; i++) {
				long crcx = ((long)i) << 24;
				for (int j = 0; j < 8; j++) {
					crcx = (crcx << 1) ^ (((crcx & 0x80000000L) != 0) ? 0x0220ACDC : 0);
				}
				crct[i] = crcx;
			}

		    for (int iStart = 1; iStart < length; iStart++) {
		    	crc = crct[(int) (((crc >> 24) ^ data[iStart]) & 0xFF)] ^ (crc << 8);
		    }

		    byte[] returnValue = new byte[2];
		    returnValue[0] = (byte) ((crc & 0x3FFF) & 0xFF);
		    returnValue[1] = (byte) (((crc & 0x3FFF) & 0xFF00) >> 8);

		    return returnValue;
		}
		
		private byte[] checkSum(byte[] data, int length) {
			int cksum = 0;
			
			// Bytes are added as signed values, so bytes of 0x80 and above subtract; the sum skips
			// STX, stays within 16 bits and is returned low byte first. Example: 'A' and 'B'
			// (0x41, 0x42) give 0x0083, returned as {0x83, 0x00}.
			for (int i = 1; i < length; i++) {
				cksum = (cksum + data[i]) & 0xFFFF;
			}
			
			byte[] returnValue = new byte[2];
			returnValue[0] = (byte) (cksum & 0xFF);
			returnValue[1] = (byte) ((cksum & 0xFF00) >> 8);

		    return returnValue;
		}
	}
}
