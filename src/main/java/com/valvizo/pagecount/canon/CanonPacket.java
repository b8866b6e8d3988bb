/*
 * Parses the fixed header of a Canon print-stream packet and holds its payload. The constructor
 * checks the magic word at offset 0, then reads unsigned words at even offsets 2 through 18 into
 * fields. If that check fails, the packet is invalid and its header is null. When the packet type
 * position holds a space, the header has its spaces turned into zero bytes, and so does any
 * payload later passed to setPayload. getHeaderDump renders the parsed fields for logging.
 */
package com.valvizo.pagecount.canon;

import com.valvizo.util.HexDumper;

public class CanonPacket
{
	/**
	 * False when the header was null, shorter than two bytes or lacked the magic word; the other
	 * fields then keep their defaults and packetType stays null.
	 */
	private boolean 		valid					= false;
	/**
	 * Set once in the constructor; it makes setPayload apply the same space-to-zero rewrite to the
	 * payload.
	 */
	private boolean			fixupHex20				= false;
	
	private final byte[] 	header;
	private byte[] 			payload					= null;
	
	private int				packetVersion;
	private CanonPacketType	packetType;
	private int				unknown2;
	private int				payloadLength;
	private int				unknown3;
	private int				unknown4;
	private int				unknown5;
	private int				unknown6;
	private int				unknown7;
	
	public CanonPacket(byte[] headerBytes)
	{
		if ((headerBytes == null) || (headerBytes.length < 2) || (CanonIRProcessor.getUnsignedWord(headerBytes, 0) != CanonConstants.PACKET_IDENTIFIER))
		{
			this.valid = false;
			this.header = null;
		}
		else
		{
			this.valid = true;
			// The caller's array is kept by reference, so the in-place rewrite below also changes
			// the caller's bytes.
			this.header = headerBytes;
			
			// Header layout: magic word, version, packet type, unknown word, payload length, then five unknown words
			this.packetVersion = CanonIRProcessor.getUnsignedWord(headerBytes, 2);
			
			// A space (0x20) at the packet type offset marks a header padded with spaces
			if(headerBytes[4] == 0x20)
			{
				// Set the fixup flag for the packet and change the 0x20 char to 0x00
				fixupHex20 = true;
				// Every 0x20 from offset 4 to the end becomes 0x00, not only the one at offset 4,
				// and all later fields are read after this rewrite.
				for(int i=4; i < headerBytes.length; i++)
				{
					if(headerBytes[i] == 0x20)
						headerBytes[i] = 0x00;
				}
			}
				
			// An unmatched key yields a new type with the unknown description rather than null.
			this.packetType = CanonPacketType.findByKey(CanonIRProcessor.getUnsignedWord(headerBytes, 4));
			this.unknown2 = CanonIRProcessor.getUnsignedWord(headerBytes, 6);
			// The stream reader uses this length to decide how many payload bytes to read next;
			// zero means no payload.
			this.payloadLength = CanonIRProcessor.getUnsignedWord(headerBytes, 8);
			this.unknown3 = CanonIRProcessor.getUnsignedWord(headerBytes, 10);
			this.unknown4 = CanonIRProcessor.getUnsignedWord(headerBytes, 12);
			this.unknown5 = CanonIRProcessor.getUnsignedWord(headerBytes, 14);
			this.unknown6 = CanonIRProcessor.getUnsignedWord(headerBytes, 16);
			this.unknown7 = CanonIRProcessor.getUnsignedWord(headerBytes, 18);
		}
	}
	
	public boolean isValid()
	{
		return this.valid;
	}
	
	public byte[] getHeaderBytes()
	{
		return this.header;
	}
	
	public int getPacketVersion()
	{
		return (this.packetVersion);
	}
	
	public void setPacketVersion(int packetVersion)
	{
		this.packetVersion = packetVersion;
	}
	
	public CanonPacketType getPacketType()
	{
		return (this.packetType);
	}
	
	public void setPacketType(CanonPacketType packetType)
	{
		this.packetType = packetType;
	}
	
	public int getPayloadLength()
	{
		return (this.payloadLength);
	}
	
	public void setPayloadLength(int payloadLength)
	{
		this.payloadLength = payloadLength;
	}
	
	public byte[] getPayload()
	{
		return (this.payload);
	}
	
	public void setPayload(byte[] payload)
	{
		if(fixupHex20)
		{
			// Replace spaces (0x20) in the payload with 0x00, as was done for the header
			for(int i=0; (payload != null) && (i < payload.length); i++)
			{
				if (payload[i] == 0x20)
					payload[i] = 0x00;
			}
		}
			
		this.payload = payload;
	}
	
	public String getHeaderDump()
	{
		StringBuilder dump = new StringBuilder();
		if (!this.valid)
			dump.append("<EndOfFile or InvalidPacket>");
		else
		{
			dump.append("<Header> ");
			dump.append("Version: ").append(HexDumper.getHex(this.packetVersion)).append(' ');
			// Only reached for valid packets, since packetType is null on invalid ones.
			dump.append("PacketType: ").append(HexDumper.getHex(this.packetType.getKey())).append(':').append(this.packetType.getDesc()).append(' ');
			dump.append("PayloadLength: ").append(this.payloadLength).append(' ');
			dump.append("Unknowns 2:").append(HexDumper.getHex(this.unknown2));
			dump.append(" 3:").append(HexDumper.getHex(this.unknown3));
			dump.append(" 4:").append(HexDumper.getHex(this.unknown4));
			dump.append(" 5:").append(HexDumper.getHex(this.unknown5));
			dump.append(" 6:").append(HexDumper.getHex(this.unknown6));
			dump.append(" 7:").append(HexDumper.getHex(this.unknown7));
		}
		
		return (dump.toString());
	}
}
