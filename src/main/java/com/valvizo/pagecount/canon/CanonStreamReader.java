package com.valvizo.pagecount.canon;

import java.io.IOException;
import java.io.InputStream;

public class CanonStreamReader
{
	private final InputStream		inputStream;
	  
	public CanonStreamReader(InputStream is)
	{
		this.inputStream = is;
	}
	  
	/**
	 * Returns null only when no header byte could be read; a short header still yields a packet,
	 * usually invalid.
	 */
	public CanonPacket getNextPacket() throws IOException
	{
		byte[] packetHeader = new byte[CanonConstants.PACKET_HEADER_LENGTH];
		
		// Try to get a header packet with 20 bytes
		int readBytes = readFully(packetHeader);
		
		// Check EOF returning null
		if(readBytes == -1)
			return null;
		
		// Create the new header packet object from 20-byte header
		CanonPacket packet = new CanonPacket(packetHeader);
		
		// Get/read payload if the header gives a payload length
		if(packet.getPayloadLength() > 0)
		{
			byte[] payload = new byte[packet.getPayloadLength()];
			// A short read leaves trailing payload bytes as zero and is not reported.
			readFully(payload);
			packet.setPayload(payload);
		}
		
		return packet;
	}
	
	private int readFully(byte[] buffer) throws IOException
	{
		int total = 0;
		while (total < buffer.length)
		{
			int count = inputStream.read(buffer, total, buffer.length - total);
			if (count == -1)
				break;
			total += count;
		}
		// Returns -1 only when nothing was read into a non-empty buffer; otherwise the number of
		// bytes read, which may be less than the buffer length at end of stream.
		return ((total == 0) && (buffer.length > 0)) ? -1 : total;
	}
}
