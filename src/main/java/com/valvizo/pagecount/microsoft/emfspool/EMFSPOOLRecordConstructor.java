package com.valvizo.pagecount.microsoft.emfspool;

import com.valvizo.pagecount.microsoft.EncodingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "Constructs" {@link EMFSPOOLDataRecord} objects.  The record class constructed is based on the
 * {@link EMFSPOOLRecordType#getRecordClass()}.
 */
public class EMFSPOOLRecordConstructor
{
	private static final Logger log = LoggerFactory.getLogger( EMFSPOOLRecordConstructor.class );

	public EMFSPOOLRecordConstructor()
	{
	}

	private static class ReadResult
	{
		long uid;
		long size;
		byte[] data;


		private ReadResult( long uid, long size, byte[] data )
		{
			this.uid = uid;
			this.size = size;
			this.data = data;
		}
	}

	/**
	 * Reads a 4-byte type id and a 4-byte size, then that many data bytes. Returns null when the
	 * stream ends before the id.
	 */
	private ReadResult readNextRecord( InputStream inputStream ) throws IOException
	{
		byte[] uidBytes = new byte[4];
		int bytesRead = inputStream.read( uidBytes );
		// Reaching end of stream before the type id means there are no more records.
		if ( bytesRead <= 0 )
			return null;

		long uid = EncodingUtil.get32bitUnsignedInteger( uidBytes, 0 );

		byte[] sizeBytes = new byte[4];
		bytesRead = inputStream.read( sizeBytes );
		assert bytesRead == sizeBytes.length : "Premature end of EMFSPOOL input stream";
		long size = EncodingUtil.get32bitUnsignedInteger(sizeBytes, 0);
		assert size % 4L == 0L : "EMFSPOOL record is not a multiple of 4 bytes";

		// If we encountered another header we record it's size differently because we don't want to double count it's size.
		if ( uid == EMFSPOOLRecordType.EMFSPOOL_HEADER_RECORD_UID )
			size -= 8L;

		// This rejects a header size below 8 and any size a Java array cannot hold. The check must
		// come before the int cast.
		if ( size < 0L || size > Integer.MAX_VALUE )
			throw new IOException( "Invalid EMFSPOOL record size of " + size );

		byte[] dataBytes = readRecordData( inputStream, (int) size );

		return new ReadResult(uid, size, dataBytes) ;
	}

	/**
	 * Reads exactly length bytes, looping because read may return fewer bytes than asked. The
	 * initial capacity is capped at 8192 so a large declared size does not allocate everything up
	 * front.
	 */
	private static byte[] readRecordData( InputStream inputStream, int length ) throws IOException
	{
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( length, buffer.length ) );
		int remaining = length;
		while ( remaining > 0 )
		{
			int count = inputStream.read( buffer, 0, Math.min( buffer.length, remaining ) );
			// A short stream fails here instead of producing a truncated record.
			if ( count < 0 )
				throw new IOException( "Premature end of EMFSPOOL input stream" );
			out.write( buffer, 0, count );
			remaining -= count;
		}
		return out.toByteArray();
	}

	/**
	 * Reads the EMFSPOOL Header record from the input stream.  The method exists to provide a nice explicit API for
	 * finding the first record and from where we can go from there.
	 * @param inputStream The input stream to read the EMFSPOOL record from.
	 * @return A newly created {@link EMFSPOOLHeaderRecord}.
	 * @throws IOException If there is a communication problem with the input stream.
	 */
	public EMFSPOOLHeaderRecord readHeaderRecord( InputStream inputStream ) throws IOException
	{
		ReadResult res = readNextRecord( inputStream );
		if ( log.isDebugEnabled() )
			log.debug( "Found EMFSPOOL Header Record [size=" + res.size + ']' );

		EMFSPOOLRecordType.find( res.uid );
		EMFSPOOLHeaderRecord theRecord = new EMFSPOOLHeaderRecord();
		theRecord.setType( res.uid );
		theRecord.setSize( res.size );
		theRecord.setData( res.data );
		return theRecord;
	}

	/**
	 * Returns null at end of stream and throws IOException for an id not listed in
	 * EMFSPOOLRecordType. The record class needs an accessible no-arg constructor for newInstance.
	 */
	public EMFSPOOLDataRecord readDataRecord( InputStream inputStream ) throws IOException, InstantiationException,
																			   IllegalAccessException
	{
		ReadResult res = readNextRecord( inputStream );
		if ( res == null )
			return null;

		// Look up the type in our known type list.
		EMFSPOOLRecordType type = EMFSPOOLRecordType.find( res.uid );

		// The only thing we care to deal with at this level are known types.
		if ( type == null && type == null )
			throw new IOException( "Unexpected EMFSPOOL record type identifier of 0x" + Long.toHexString( res.uid ) );

		if ( log.isDebugEnabled() )
			log.debug( "Found EMFSPOOL " + type.getName() + " Record [size=" + res.size + ']' );

		// No problems so far.  Construct the record object.
		EMFSPOOLDataRecord theRecord = type.getRecordClass().newInstance();
		// The raw id is stored, so types that share a record class remain distinguishable.
		theRecord.setType( res.uid );
		theRecord.setSize( res.size );
		theRecord.setData( res.data );
		return theRecord;
	}
}
