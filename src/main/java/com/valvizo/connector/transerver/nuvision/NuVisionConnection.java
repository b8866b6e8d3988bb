package com.valvizo.connector.transerver.nuvision;

import com.valvizo.exception.AppException;
import com.valvizo.types.NuVisionPacketType;
import com.valvizo.util.HexDumper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that provides low-level connectivity to the NuVision Transaction Server.
 */
class NuVisionConnection {
	private static final Logger log = LoggerFactory.getLogger( NuVisionConnection.class );
	/**
	 * Set with -Dprotocol.hexdumps=true. Encrypted bytes are dumped only when this flag and DEBUG
	 * logging are both on; plaintext dumps need DEBUG alone.
	 */
	private static final boolean includeHexDumpInDebugMode	= Boolean.getBoolean( "protocol.hexdumps" );
	/**
	 * Crypto type written into the second 32-bit word of every request header.
	 */
	private static final int IAS_AES						= 1;
	
	private Socket socket					= null;
	private InputStream reader				= null;
	private OutputStream writer				= null;
	private HexDumper hexdump				= new HexDumper( 32, true );
	private byte[] cryptoKeyBytes			= new byte[ 16 ];
	/**
	 * One scratch buffer serves both request formatting and reply reading, so an instance must not
	 * run two exchanges at once. A reply body fits only if it is at most 1016 bytes (1024 less the
	 * 8-byte header).
	 */
	private byte[] buffer					= new byte[ 1024 ];

	public NuVisionConnection() {}

	protected void open( String server, int port, String cryptoKey ) throws IOException, SocketException {
		socket				= new Socket( server, port );
		// A read that waits longer than 20 seconds throws, and exec turns that into a null
		// response.
		socket.setSoTimeout( 20000 );
		this.reader			= socket.getInputStream();
		this.writer			= socket.getOutputStream();
		this.cryptoKeyBytes = cryptoKey.getBytes();
	}

	public void close() throws IOException {
		if( writer != null )
			writer.close();
		if( reader != null )
			reader.close();
		if( socket != null )
			socket.close();
	}

	/**
	 * Returns null when the reply cannot be read, decrypted, parsed or validated. Failures while
	 * sending still throw to the caller.
	 */
	public NuVisionPacket exec( NuVisionPacket request ) throws IOException, AppException {
		sendCommand( request );
		NuVisionPacket response = null;

		try {
			byte[] reply = receiveReply();
            response = decipherReply( reply );
		} catch( Exception ex ) {
			// Ignore so caller can deal with null response as needed
			response = null;
		}
		return response;
	}

	private void sendCommand( NuVisionPacket request ) throws IOException {
        byte[] sendCmd;
        byte[] cmd = formatRequest( request );
		if( log.isDebugEnabled() ) {
			hexdump.add( cmd );
			log.debug( ">\n" + hexdump.getDump() );
		}

		/*
		 * Encrypt before sending command
		 */
        sendCmd = encrypt( true, cmd, cryptoKeyBytes );
		if( log.isDebugEnabled() ) {
			if( includeHexDumpInDebugMode ) {
				hexdump.add( sendCmd );
				log.debug( ">\n" + hexdump.getDump() );
			}
		}

        // Little-endian header: encrypted body length, then crypto type. A 64-byte body gives 40
        // 00 00 00 01 00 00 00.
        byte[] header	= new byte[ 8 ];
        storeDWord( (long)sendCmd.length, header, 0 );  // Copy actual data length
        storeDWord( IAS_AES, header, 4 );               // Copy encryption type (AES)
		writer.write( header );
		writer.write( sendCmd );
		writer.flush();
	}

	/*
	 * Format the request - Ascii packet to be sent to the NuVision server
	 */
	private byte[] formatRequest( NuVisionPacket request ) {
		// Layout is address 5, type 1, sub-type 1, status 1, security 1, card 20, amount 7,
		// message 24 and control number 4, which totals 64 bytes. decipherReply reads the same
		// offsets, so both must change together. Offsets stay fixed only while each text fits its
		// width.
		int pos	= 0;

		// Digits are left-aligned and zero-padded, so address 42 becomes '4','2',0,0,0.
		String s = Integer.toString( request.getAddress() );
		int i = 0;
		for( ; i < s.length(); i++ )
			buffer[ pos++ ] = (byte)( s.charAt( i ) & 0xFF );
		// Pad address with zeros up to 5 bytes
		for( ; i < 5; i++ )
			buffer[ pos++ ] = 0;
		buffer[ pos++ ] = (byte)( request.getType().getCode() & 0xFF );
		buffer[ pos++ ] = (byte)( request.getSubType().getCode() & 0xFF );
		buffer[ pos++ ] = (byte)( request.getStatus().getCode() & 0xFF );
		// Store a zero for security level
		buffer[ pos++ ] = 0;
		for( i = 0; i < request.getCard().length(); i++ )
			buffer[ pos++ ] = (byte)( request.getCard().charAt( i ) & 0xFF );
		// Store up to 20 bytes for card number
		for( ; i < 20; i++ )
			buffer[ pos++ ] = 0;
		s = request.getAmount().toString();
		for( i = 0; i < s.length(); i++ )
			buffer[ pos++ ] = (byte)( s.charAt( i ) & 0xFF );
		// Store up to 7 bytes for amount
		for( ; i < 7; i++ )
			buffer[ pos++ ] = 0;
		for( i = 0; i < request.getMessage().length(); i++ )
			buffer[ pos++ ] = (byte)( request.getMessage().charAt( i ) & 0xFF );
		// Store up to 24 bytes for message
		for( ; i < 24; i++ )
			buffer[ pos++ ] = 0;
		// Control number occupies offsets 60-63, little-endian.
		this.storeDWord( request.getCtlNo(), buffer, pos );
		pos += 4;
		byte[] retVal = new byte[ pos ];
		System.arraycopy( buffer, 0, retVal, 0, pos );
		return retVal;
	}

	/*
	 * Read the transaction server response: an 8-byte header (32-bit message
	 * length and 32-bit crypto type) followed by the message body.
	 * 
	 * @return the raw message body (without header)
	 */
	private byte[] receiveReply() throws IOException {
		// Reads byte by byte until 8 header bytes plus msgLength body bytes have arrived, or the
		// stream ends.
		int	pos			= 0;
		int msgLength	= 0;
		int cryptoType	= 0;
		long msgBytesRead = 0L;
		boolean endOfMsg = false;

		int c;
		while( !endOfMsg && ( ( c = reader.read() ) != -1 ) ) {
			buffer[ pos++ ] = (byte)( c & 0xFF );
			if( pos == 4 ) {  // Fetch 32-bit msg length
				msgLength = (int)fetchDWord( buffer, 0 );
				// fetchDWord yields 0..4294967295. The int cast turns values of 2^31 and above
				// negative, so both checks are needed to keep the body inside the buffer.
				if( msgLength < 0 || msgLength > buffer.length - 8 )
					throw new IOException( "Invalid message length " + msgLength + " in response header" );
			} else if( pos == 8 ) {  // Fetch 32-bit crypto type
				cryptoType = (int)fetchDWord( buffer, 4 );
				if( msgLength == 0 ) {
					// Does not solve the problem but at least gets us out of the loop
					endOfMsg = true;
				}
			} else if( pos > 8 && ++msgBytesRead == msgLength )
				endOfMsg = true;
		}

        byte[] retVal = new byte[ msgLength ];
		System.arraycopy( buffer, 8, retVal, 0, msgLength );
		return retVal;
	}

	/*
	 * Decipher the response, mapping it into a NuVisionPacket and
	 * validating it for integrity
	 * 
	 * @param replyData - raw, encrypted response read from the IAS
	 * @return the populated and validated response packet
	 */
	private NuVisionPacket decipherReply( byte[] replyData ) throws AppException {
		NuVisionPacket response	= new NuVisionPacket();

		if( log.isDebugEnabled() ) {
			if( includeHexDumpInDebugMode ) {
				hexdump.add( replyData );
				log.debug( "<\n" + hexdump.getDump() );
			}
		}

		// Passing false decrypts with the same key used for requests.
		byte[] recvBuf = encrypt( false, replyData, cryptoKeyBytes );
		if( log.isDebugEnabled() ) {
			hexdump.add( recvBuf );
			log.debug( "<\n" + hexdump.getDump() );
		}

		/*
		 * Map the response into the client structure for further processing
		 */
		try {
			// Offsets mirror formatRequest. fetchString stops at the zero padding, so the address
			// parses as plain digits.
			response.setAddress( Integer.parseInt( fetchString( recvBuf, 0, 5 ) ) );
		} catch( NumberFormatException ex ) {
			throw new AppException( "Invalid device address '" + fetchString( recvBuf, 0, 5 ) + "' in response data" );
		}

		response.setType( NuVisionPacketType.find( ( (char)( recvBuf[ 5 ] & 0xFF ) ) ) );
		response.setSubType( PacketSubType.find( ( (char)( recvBuf[ 6 ] & 0xFF ) ) ) );
		response.setStatus( PacketStatus.find( ( (char)( recvBuf[ 7 ] & 0xFF ) ) ) );
		// Skip security level
		response.setCard( fetchString( recvBuf, 9, 20 ) );
		try {
			// Amount text at offsets 29-35 is parsed as a double.
			response.setAmount( Double.parseDouble( fetchString( recvBuf, 29, 7 ) ) );
		} catch( NumberFormatException ex ) {
			throw new AppException( "Invalid amount '" + fetchString( recvBuf, 29, 7 ) + "' in response data" );
		}
		response.setMessage( fetchString( recvBuf, 36, 24 ) );
		// A value above Integer.MAX_VALUE wraps to a negative number through the int cast.
		response.setCtlNo( (int)fetchDWord( recvBuf, 60 ) );

		try {
			response.validate();
		} catch( AppException ex ) {
			log.warn( "Failed to validate NuVision packet, turn on verbose logging to see actual data received." );
			throw ex;
		}

		return response;
	}

	/**
	 * Little-endian with byte 0 least significant: 0x12345678 is stored as 78 56 34 12.
	 */
	private void storeDWord( long dword, byte[] buffer, int offset ) {
		buffer[ offset + 3 ] = (byte)( ( dword >> 24 ) & 0xFF );
		buffer[ offset + 2 ] = (byte)( ( dword >> 16 ) & 0xFF );
		buffer[ offset + 1 ] = (byte)( ( dword >> 8 ) & 0xFF );
		buffer[ offset + 0 ] = (byte)( dword & 0xFF );
	}

	private long fetchDWord( byte[] buffer, int offset ) {
		long ret = 0;
		// The masks strip the sign extension from byte-to-long widening, keeping the result in
		// 0..4294967295.
		ret = ( ( (long)buffer[ offset + 3 ] ) << 24 ) & 0xFF000000;
		ret |= ( ( (long)buffer[ offset + 2 ] ) << 16 ) & 0x00FF0000;
		ret |= ( ( (long)buffer[ offset + 1 ] ) << 8 ) & 0xFF00;
		ret |= buffer[ offset + 0 ] & 0xFF;
		return ret;
	}

	/**
	 * Reads at most length bytes, ends at the first zero byte, and maps each byte to the char of
	 * the same value.
	 */
	private String fetchString( byte[] buffer, int offset, int length ) {
		StringBuilder sb = new StringBuilder( length );
		for( int i = offset; i < ( offset + length ); i++ ) {
			if( buffer[ i ] == 0 )
				break;
			sb.append( (char)( buffer[ i ] & 0xFF ) );
		}
		return sb.toString();
	}

    /*
	 * Implement NuVision/IAS AES encryption (block by block, zero IV)
	 *
	 * @param encrypt - TRUE=encrypt, FALSE=decrypt
	 * @param input - input to be encrypted or decrypted
	 * @param key - crypto key (returned input unchanged if null or shorter than 16 bytes)
	 * @return encrypted/decrypted output
	 */
    private byte[] encrypt( boolean encrypt, byte[] input, byte[] key ) {
		// With a missing or short key, data goes out and comes back untransformed.
		if( key == null || key.length < 16 )
			return input;

        BlockCipher engine 	= new AESEngine();
		int blockSize 		= engine.getBlockSize();
		CBCBlockCipher cipher 	= new CBCBlockCipher( engine );
		KeyParameter kp 		= new KeyParameter( key );
		byte[] ivec 			= new byte[ blockSize ];
		for( int i = 0; i < blockSize; i++ )
			ivec[ i ] = 0;
		ParametersWithIV iv	= new ParametersWithIV( kp, ivec );
		cipher.init( encrypt, iv );

        byte[] cipherText = new byte[ input.length ];

		// Only whole 16-byte blocks are processed; a 64-byte packet is exactly four blocks.
		for( int i = 0; i < ( input.length / blockSize ); i++ )
			engine.processBlock( input, i * blockSize, cipherText, i * blockSize );
		return cipherText;
	}
}
