package com.valvizo.connector.transerver.cbord.csgold;

import com.valvizo.util.HexDumper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface with CBORD CS Gold ETI transaction engine.
 *
 */
class CSGoldConnection {
	private static final Logger log = LoggerFactory.getLogger(CSGoldConnection.class);
	private static final boolean includeHexDumpInDebugMode = Boolean.getBoolean("protocol.hexdumps");

	/**
	 * Each instance holds one socket and one 512-byte buffer, used both to build requests and to
	 * read replies. An instance therefore serves one request at a time; the controller creates a
	 * new one per request.
	 */
	private Socket socket;
	private InputStream reader;
	private OutputStream writer;
	private HexDumper hexdump;
	private byte[] cryptoKeyBytes;
	private byte[] buffer;

	/**
	 * Constructor.
	 *
	 */
	public CSGoldConnection() {
		this.socket = null;
		this.reader = null;
		this.writer = null;
		this.hexdump = new HexDumper(32, true);
		this.cryptoKeyBytes = new byte[8];
		this.buffer = new byte[512];
	}

	/**
	 * Open connection to the server.
	 *
	 * @param server       the server's IP address or host name
	 * @param port         the port number to connect to
	 * @param cryptoKey    the hex-encoded DES key used to encrypt the traffic
	 * @throws IOException if an I/O error occurs while connecting
	 */
	public void open(String server, int port, String cryptoKey) throws IOException, SocketException {
		log.debug("Opening connection to CBORD CS Gold ETI back-end at " + server + ':' + port);
		this.socket = new Socket(server, port);
		// A server that stops sending makes the next read fail after 20 seconds.
		this.socket.setSoTimeout(20000); // 20 sec.
		this.reader = this.socket.getInputStream();
		this.writer = this.socket.getOutputStream();

		// the key bytes are reversed within each 4-byte half
		byte[] decoded = Hex.decode(cryptoKey);
		// The key must decode to at least 8 bytes. For example, bytes 01 02 03 04 05 06 07 08
		// become 04 03 02 01 08 07 06 05.
		this.cryptoKeyBytes[0] = decoded[3];
		this.cryptoKeyBytes[1] = decoded[2];
		this.cryptoKeyBytes[2] = decoded[1];
		this.cryptoKeyBytes[3] = decoded[0];
		this.cryptoKeyBytes[4] = decoded[7];
		this.cryptoKeyBytes[5] = decoded[6];
		this.cryptoKeyBytes[6] = decoded[5];
		this.cryptoKeyBytes[7] = decoded[4];
	}

	/**
	 * Send the request to the server and retrieve the reply.
	 *
	 * @param request      request object containing params
	 * @return response object containing the response
	 * @throws IOException if an I/O error occurs while communicating with the server
	 */
	public CSGoldResponse execute(CSGoldRequest request) throws IOException {
		// The reply is read in raw form and only decrypted inside decipherReply.
		sendCommand(request);
		byte[] reply = receiveReply();

		// map result to status and reply
		return decipherReply(request.getTranType(), reply);
	}

	/**
	 * Close the connection to the server.
	 *
	 * @throws IOException if an I/O error occurs while closing connection
	 */
	public void close() throws IOException {
		log.debug("Closing connection to CBORD CS Gold ETI back-end");

		if (this.writer != null) {
			this.writer.close();
		}
		if (this.reader != null) {
			this.reader.close();
		}
		if (this.socket != null) {
			this.socket.close();
		}
	}

	private void sendCommand(CSGoldRequest request) throws IOException {
		byte[] cmd = formatRequest(request);
		if (log.isDebugEnabled()) {
			this.hexdump.add(cmd);
			log.debug(">\n" + this.hexdump.getDump());
		}

		byte[] sendCmd = encrypt(true, cmd, this.cryptoKeyBytes);
		if (log.isDebugEnabled() && includeHexDumpInDebugMode) {
			this.hexdump.add(sendCmd);
			log.debug(">\n" + this.hexdump.getDump());
		}
		// The header holds the encrypted length, which is always a multiple of 8, written LSB
		// first: 32 is sent as 0x20 0x00.
		int msgLen = sendCmd.length;
		if (msgLen % 2 != 0) {
			msgLen++;
		}

		this.writer.write(msgLen & 0xFF);
		this.writer.write((msgLen >> 8) & 0xFF);
		this.writer.write(sendCmd);
		this.writer.flush();
	}

	// format the message to be sent to the system ETI server
	private byte[] formatRequest(CSGoldRequest request) {
		// Plain request layout: length word at 0, transaction code word at 2, card at 4
		// zero-filled to 17 bytes, then the type-specific fields. Other transaction types carry
		// only the 4-byte header.
		CSGoldTranType tranType = request.getTranType();

		// reserve the length slot
		storeWord(request.getTranType().getCode(), this.buffer, 2);

		int pos = 4;

		if (tranType.equals(CSGoldTranType.BalanceInquiry)) {
			int i;
			// Only the low 8 bits of each card character are sent.
			for (i = 0; i < request.getCard().length(); i++)
				this.buffer[pos++] = (byte)(request.getCard().charAt(i) & 0xFF);
			for (; i < 17; i++)
				this.buffer[pos++] = 0;
			// A balance inquiry is 4 + 17 + 2 + 4 = 27 bytes.
			storeWord(request.getLocationNo(), this.buffer, pos);
			pos+= 2;
			String planCode = (request.getPlanCode() != null) ? request.getPlanCode() : "";
			for (i = 0; i < planCode.length(); i++)
				this.buffer[pos++] = (byte)(planCode.charAt(i) & 0xFF);
			for (; i < 4; i++)
				this.buffer[pos++] = 0;
		} else if (tranType.equals(CSGoldTranType.DebitAccount) || tranType.equals(CSGoldTranType.CreditAccount)) {
			int i;
			for (i = 0; i < request.getCard().length(); i++)
				this.buffer[pos++] = (byte)(request.getCard().charAt(i) & 0xFF);
			for (; i < 17; i++)
				this.buffer[pos++] = 0;
			// A debit or credit is 4 + 17 + 4 + 4 + 2 + 4 = 35 bytes.
			storeDWord(request.getAmount(), this.buffer, pos);
			pos+= 4;
			storeDWord(request.getFlag(), this.buffer, pos);
			pos+= 4;
			storeWord(request.getLocationNo(), this.buffer, pos);
			pos+= 2;
			String planCode = (request.getPlanCode() != null) ? request.getPlanCode() : "";
			for (i = 0; i < planCode.length(); i++)
				this.buffer[pos++] = (byte)(planCode.charAt(i) & 0xFF);
			for (; i < 4; i++)
				this.buffer[pos++] = 0;
		}

		// now record the length
		storeWord(pos, this.buffer, 0);

		// The length word holds the plain length before padding, e.g. 27 for a balance inquiry,
		// while the wire header then says 32.
		byte[] retVal = new byte[pos];
		System.arraycopy(this.buffer, 0, retVal, 0, pos);
		return retVal;
	}

	// store 1 word following the XINU format (MSB first)
	private void storeWord(int word, byte[] buffer, int i) {
		buffer[i + 0] = (byte)((word >> 8) & 0xFF);
		buffer[i + 1] = (byte)(word & 0xFF);
	}

	// store 1 DWord following the XINU format (MSB first)
	private void storeDWord(long dword, byte[] buffer, int i) {
		buffer[i + 0] = (byte)((dword >> 24) & 0xFF);
		buffer[i + 1] = (byte)((dword >> 16) & 0xFF);
		buffer[i + 2] = (byte)((dword >> 8) & 0xFF);
		buffer[i + 3] = (byte)(dword & 0xFF);
	}

	// fetch 1 word from the buffer and reverse its bytes (XINU)
	private int fetchWord(byte[] buffer, int i)
	{
		// decode and reverse the bytes in a single step
		int ret = 0;

		// The masks undo Java's sign extension of byte values, so 0xFF 0xFE yields 65534, not a
		// negative number.
		ret = (buffer[i + 0] << 8) & 0xFF00;
		ret|= buffer[i + 1] & 0xFF;

		return ret;
	}

	// fetch 1 DWord from the buffer and reverse its bytes (XINU)
	private long fetchDWord(byte[] buffer, int i)
	{
		// decode and reverse the bytes in a single step
		long ret = 0;

		ret = ((long)buffer[i + 0] << 24) & 0xFF000000;
		ret|= ((long)buffer[i + 1] << 16) & 0xFF0000;
		ret|= ((long)buffer[i + 2] << 8) & 0xFF00;
		ret|= buffer[i + 3] & 0xFF;

		return ret;
	}

	// fetch a string of single-byte characters from the buffer
	private String fetchString(byte[] buffer, int i, int length) {
		StringBuilder sb = new StringBuilder(length);

		for (int x = i; x < i + length; x++)
			sb.append((char)(buffer[x] & 0xFF));

		return sb.toString();
	}

	/**
	 * Pads string to a multiple of 8 bytes. The added bytes are zero.
	 * 
	 * @param encodedString
	 *            the string to pad
	 * @return padded byte array
	 */
	private byte[] padString(byte[] encodedString)
	{
		int partialBlockLength;

		// Arrays already a multiple of 8, including an empty one, come back as the same array.
		// Otherwise zeros are appended, e.g. 27 bytes become 32 and 35 become 40.
		if (encodedString.length < 8)
			partialBlockLength = encodedString.length;
		else
			partialBlockLength = encodedString.length % 8;

		if (partialBlockLength == 0)
			return encodedString;

		byte[] paddedByteArray = new byte[(8 - partialBlockLength) + encodedString.length];

		// initialize all to 0x00
		for (int y = paddedByteArray.length - 1; y > (encodedString.length - 1); y--)
			paddedByteArray[y] = 0x00;

		System.arraycopy(encodedString, 0, paddedByteArray, 0,
				encodedString.length);

		return paddedByteArray;
	}

	/**
	 * Encrypt or decrypt data using the crypto key.
	 * 
	 * @param encrypt
	 *            true to encrypt, false to decrypt
	 * @param input
	 *            data to process
	 * @return processed byte array
	 */
	private byte[] encrypt(boolean encrypt, byte[] input, byte[] key) {
		// A new cipher with an all-zero IV is built for each call, so every message is chained on
		// its own. Decryption reuses this method, and the zero padding is not stripped afterwards.
		BlockCipher engine = new DESEngine();
		BlockCipher cipher = new CBCBlockCipher(engine);
		KeyParameter kp = new KeyParameter(key);

		// initialize ivector to all nulls
		byte[] ivec = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

		ParametersWithIV iv = new ParametersWithIV(kp, ivec);
		cipher.init(encrypt, iv);

		byte[] toCrypt = padString(input);

		byte[] cipherText = new byte[toCrypt.length];
		// After padding the length is a multiple of 8, so every byte is processed.
		for (int x = 0; x < toCrypt.length / 8; x++) {
			cipher.processBlock(toCrypt, x * 8, cipherText, x * 8);
		}

		return cipherText;
	}

	/*
	 * Parse the data sent back from the server and return the resultCode
	 * and/or reply-text.
	 */
	private CSGoldResponse decipherReply(CSGoldTranType requestTranType, byte[] replyData) {
		CSGoldResponse response = new CSGoldResponse(CSGoldResultCode.UNEXPECTED_ERROR);

		if (log.isDebugEnabled() && includeHexDumpInDebugMode) {
			this.hexdump.add(replyData);
			log.debug("<\n" + this.hexdump.getDump());
		}

		// Decryption pads to 8-byte blocks, so any non-empty reply decrypts to at least 8 bytes.
		// Any pad zeros at the end end up in the message text as NUL characters.
		byte[] recvBuf = encrypt(false, replyData, this.cryptoKeyBytes);
		if (log.isDebugEnabled()) {
			this.hexdump.add(recvBuf);
			log.debug("<\n" + this.hexdump.getDump());
		}

		// the reply data format depends on which command was sent
		if (recvBuf == null || recvBuf.length <= 4) {
			response.setErrorCode(CSGoldResultCode.UNEXPECTED_ERROR);
			response.setMessage("Truncated packet received from CS Gold ETI");
		} else if (requestTranType.equals(CSGoldTranType.BalanceInquiry) && recvBuf.length < 12) {
			response.setErrorCode(CSGoldResultCode.UNEXPECTED_ERROR);
			response.setMessage("Truncated packet received from CS Gold ETI");
		} else if (requestTranType.equals(CSGoldTranType.BalanceInquiry)) {
			// decode the reply data
			int rc = (int)fetchDWord(recvBuf, 4);
			// The result code is a big-endian signed value at offset 4, e.g. FF FF 8A D0 gives
			// -30000.
			CSGoldResultCode rescode = CSGoldResultCode.findByVal(rc);
			response.setErrorCode(rescode);
			
			// The balance at offset 8 is cast to a signed int.
			int amt = (int)fetchDWord(recvBuf, 8);
			response.setAmount(amt);
			
			response.setMessage(fetchString(recvBuf, 12, recvBuf.length - 12));
		} else if (requestTranType.equals(CSGoldTranType.DebitAccount) || requestTranType.equals(CSGoldTranType.CreditAccount)) {
			// decode the reply data
			int rc = (int)fetchDWord(recvBuf, 4);
			CSGoldResultCode rescode = CSGoldResultCode.findByVal(rc);
			response.setErrorCode(rescode);
			response.setMessage(fetchString(recvBuf, 8, recvBuf.length - 8));
		}

		return response;
	}

	private byte[] receiveReply() throws IOException {
		// wait for response
		int c = 0;
		int pos = 0;
		int msgLength = 0;
		int msgBytesRead = 0;
		boolean endOfMsg = false;

		// Each byte is stored before it is checked, so the buffer holds the 2-byte header followed
		// by the body.
		while (!endOfMsg && (c = this.reader.read()) != -1) {
			if (pos >= this.buffer.length) {
				throw new IOException("Reply from CS Gold ETI exceeds " + this.buffer.length + " bytes");
			}
			this.buffer[pos++] = (byte)(c & 0xFF);
			
			// is that the length header? (LSB first)
			if (msgLength == 0 && pos == 2) {
				// Unlike the fields inside the body, this header is LSB first: 0x10 0x00 means 16
				// bytes.
				msgLength = (this.buffer[0] & 0xFF) + ((this.buffer[1] & 0xFF) << 8);
				// The cap is 510 so that header plus body fit in the 512-byte buffer.
				if (msgLength > this.buffer.length - 2) {
					throw new IOException("Reply length " + msgLength + " from CS Gold ETI exceeds " + (this.buffer.length - 2) + " bytes");
				}
				continue;
			}

			// Reading stops after exactly msgLength body bytes, leaving any later bytes unread.
			if (msgLength > 0 && ++msgBytesRead == msgLength) {
				endOfMsg = true;
			}
		}

		// If the stream ends before the header is complete, msgLength stays 0 and an empty array
		// is returned, which decipherReply reports as truncated.
		if (!endOfMsg && msgLength > 0) {
			throw new IOException("Connection closed by CS Gold ETI after " + msgBytesRead + " of " + msgLength + " reply bytes");
		}

		// kick out the length prefix
		byte[] retVal = new byte[msgLength];
		System.arraycopy(this.buffer, 2, retVal, 0, msgLength);
		return retVal;
	}
}
