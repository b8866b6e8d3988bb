/*
 * Collects a fixed number of bytes, one at a time, into a buffer allocated by start; copyByte ends
 * copying once the count is reached.
 */
package com.valvizo.pagecount.common;

public class ByteCopyHandler
{
	private int     						bytesToCopy								= 0;
	byte[]									copyBuf									= null;
	private int     						bytesCopied		 						= 0;

	public void start(int numBytes)
	{
		bytesToCopy = numBytes;
		copyBuf = new byte[numBytes];
		bytesCopied = 0;
	}

	public void stop()
	{
		// Zeroing the target makes isComplete true at once, while bytesCopied keeps its count.
		bytesToCopy = 0;
	}

	public boolean isComplete()
	{
		return !isCopying();
	}

	public boolean isCopying()
	{
		return bytesCopied < bytesToCopy;
	}

	public void copyByte(int b)
	{
		copyBuf[bytesCopied++] = (byte)b;
		if (bytesCopied == bytesToCopy)
		{
			stop();
		}
	}

	public byte[] getBytes()
	{
		return (copyBuf);
	}

	public int getBytesCopied()
	{
		return (bytesCopied);
	}
}
