/*
 * Converts between an int and four little-endian bytes in byteArray, byte 0 being the least
 * significant. Set a value through a constructor, call bytesToInt or intToBytes, then read
 * getIntValue or getBytes.
 */
package com.valvizo.key;

public class IntByteConverter {

	private int intValue;
	private byte[] byteArray;
	public static final int mask = 256;

	public IntByteConverter ()
	{
		byteArray = new byte[4];
	}
	public IntByteConverter (int theIntValue)
	{
		intValue = theIntValue;
		byteArray = new byte[4];
	}
	/**
	 * Copies the first four bytes; an array shorter than four throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public IntByteConverter (byte[] arbyte)
	{
		byteArray = new byte[4];
		byteArray[0] = arbyte[0];
		byteArray[1] = arbyte[1];
		byteArray[2] = arbyte[2];
		byteArray[3] = arbyte[3];

	}

	public void bytesToInt()
	{
		int pMask = 1;
		int temp;
		intValue = 0;
		for (int i = 0;i < 4; i++)
		{
			// Negative bytes get 256 added so they count as 0 to 255; {1, 2, 0, 0} gives 1 + 2 *
			// 256 = 513, and four 0xFF bytes wrap to -1.
			if (byteArray[i] < 0)
			{
				temp = mask + byteArray[i];
			}
			else
			{
				temp = byteArray[i];
			}

			intValue +=( temp * pMask);
			pMask *= mask;
		}
	}

	public byte[] getBytes()
	{
		return byteArray;
	}
	public int getIntValue()
	{
		return intValue;
	}

	public void intToBytes()
	{
		int x = intValue;
		byte y = 0;
		int temp = 0;

		for (int i = 0; i < 4; i++)
		{
			// For 513, y is 1, then x becomes 2 and y is 2, which yields {1, 2, 0, 0}.
			y = (byte) (x % mask);
			if (y < 0)
			{
				byteArray[i] = (byte) (mask + y);
				temp = x - (mask + y);
			}
			else
			{
				byteArray[i] = y;
				temp = x - y;
			}
			x = temp/mask;
		}
	}
}
