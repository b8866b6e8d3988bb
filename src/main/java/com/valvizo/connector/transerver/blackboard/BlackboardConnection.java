package com.valvizo.connector.transerver.blackboard;

import com.valvizo.security.crypto.AES;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.HexDumper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Methods to facilitate a connection to the Blackboard server, and issue commands and receive responses
 * 
 * Known limitations:
 * 1. Synchronous processing & responses
 * 
 */
class BlackboardConnection {

  private static final Logger log = LoggerFactory.getLogger(BlackboardConnection.class);
  /**
   * Hex dumps are written only when both this system property is true and debug logging is on.
   */
  private static final boolean includeHexDumpInDebugMode = Boolean.getBoolean("protocol.hexdumps");

  private Socket socket = null;
  private InputStream reader = null;
  private OutputStream writer = null;
  private long timeOpened = -1;
  private HexDumper hexdump = new HexDumper(32, true);
  private byte[] cryptoKeyBytes = null;
  /**
   * Shared by requests and replies, so one connection must not run two executes at once; both
   * sides are capped at 512 bytes.
   */
  private byte[] buffer = new byte[512];
  /**
   * SimpleDateFormat is not thread-safe and this one is static, so every use is synchronized on
   * it.
   */
  private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

  public BlackboardConnection() {}

  /**
   * Open connection to the Blackboard server
   *
   * @param server the server hostname/IP address
   * @param port the server port number
   * @param cryptoKey the AES key as a hex string; can be NULL
   * @param timeout the connect timeout, in milliseconds
   * @throws IOException in case of connection error
   */
  public void open(String server, int port, String cryptoKey, int timeout) throws IOException {

    timeOpened = System.currentTimeMillis();

    socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(server, port), timeout);
    } catch (Exception ex) {
      if (log.isDebugEnabled()) {
        log.error("Connection Exception: " + ex.getMessage());
      }
      // Any connect failure, including timeout or unknown host, surfaces as ConnectException so
      // callers can treat the server as offline.
      throw new ConnectException("Connection Offline Exception: " + ex.getMessage());
    }
    reader = socket.getInputStream();
    writer = socket.getOutputStream();
    // A null or blank key leaves cryptoKeyBytes null, which switches the whole connection to plain
    // text with LRC checksums.
    if (cryptoKey != null && cryptoKey.trim().length() > 0) {
      cryptoKeyBytes = Hex.decode(cryptoKey);
    }
  }

  /**
   * Execute a command given to Blackboard and return the response
   *
   * @param request the Blackboard request
   * @return the response
   * @throws IOException in case of communication error
   */
  public BlackboardResponse execute(BlackboardRequest request) throws IOException {

    long start = System.currentTimeMillis();

    sendCommand(request);

    BlackboardResponse response = receiveReply();

    long end = System.currentTimeMillis();

    response.setExecutionTime(end - start);
    if (response.getExecutionTime() > 2500) {
      log.info("Slow Blackboard response: " + response.getExecutionTime() + "ms for a type " + request.getMessageType().getCode() + " transaction");
    }
    StringBuilder blackboardDump = new StringBuilder();
    // Only the last four characters of the account id are logged, e.g. "123456789" becomes "6789".
    String accountID = request.getIdData();
    if (accountID == null) {
      accountID = "unknown";
    } else if (accountID.length() > 4) {
      accountID = accountID.substring(accountID.length() - 4, accountID.length());
    }
    blackboardDump.append("<blackboard-request terminalNo='").append(request.getTerminalNo()).append("' tranNo='").append(request.getSeqNo()).append("' tenderNo='").append(request.getTenderNo()).append("' vendorNo='").append(request.getVendorNo()).append("' versionNo='").append(request.getVersionNo()).append("' accountId='").append(accountID).append("' tranAmount='").append(request.getTranAmount()).append("' tranType='").append(request.getMessageType().getCode()).append("'>\n");
    blackboardDump.append("  <blackboard-response code='").append(response.getResponseCodeValue()).append("' response-time-millis='").append(end - start).append("' messageType='").append(response.getMessageType().getCode()).append("' seqNo='").append(response.getSeqNo()).append("' text='").append(response.getDisplayText()).append("'/>\n");
    blackboardDump.append("</blackboard-request>");
    if (log.isDebugEnabled()) {
      log.debug("Blackboard request/response:\n" + blackboardDump.toString());
    }
    return response;
  }

  /**
   * Close the connection
   *
   * @throws IOException in case of communication error
   */
  public void close() throws IOException {
    // Streams are closed before the socket; an IOException from one close skips the rest.
    if (socket != null && log.isDebugEnabled()) {
      long totalTimeOpened = System.currentTimeMillis() - timeOpened;
      if (totalTimeOpened > 1000) {
        log.debug("Blackboard connection closing; was in use for " + totalTimeOpened + " milliseconds");
      }
    }
    if (writer != null) {
      writer.close();
    }
    if (reader != null) {
      reader.close();
    }
    if (socket != null) {
      socket.close();
    }
  }

  /**
   * Format and send a request to the Blackboard
   *
   * @param request the Blackboard request
   * @throws IOException in case of communication error
   */
  private void sendCommand(BlackboardRequest request) throws IOException {

    byte[] cmd = formatRequest(request);

    writer.write(cmd);
    writer.flush();
  }

  /**
   * Receive the response from the Blackboard
   *
   * @return the response
   * @throws IOException in case of communication error
   */
  private BlackboardResponse receiveReply() throws IOException {

    int msgLength = 0;

    int msgBytesRead = 0;

    boolean endOfMsg = false;

    int pos = 0;

    int c;

    // read the message; its first 4 bytes hold the total message length
    while (!endOfMsg && (c = reader.read()) != -1) {
      if (pos >= buffer.length) {
        throw new IOException("Blackboard response exceeds " + buffer.length + " bytes");
      }
      buffer[pos++] = (byte) (c & 0xff);
      if (msgLength != 0 || pos != 4) {
        if (msgLength > 0 && ++msgBytesRead == msgLength) {
          endOfMsg = true;
        }
      } else {
        // A non-numeric length prefix throws NumberFormatException, not IOException.
        msgLength = Integer.parseInt(new String(buffer, 0, 4)) - 4;
        if (msgLength < 0 || msgLength + 4 > buffer.length) {
          throw new IOException("Invalid Blackboard response length: " + (msgLength + 4));
        }
      }
    }

    if (!endOfMsg && (pos < 4 || msgLength > 0)) {
      throw new IOException("Incomplete Blackboard response: " + pos + " bytes received");
    }

    byte[] responseBuffer = new byte[pos];

    System.arraycopy(buffer, 0, responseBuffer, 0, pos);

    // Built from only the pos bytes of this reply.
    String realResponse = new String(buffer, 0, pos);

    // if encrypted, we have to decrypt the string and build the response
    if (isEncrypted()) {

      // find the instance of the 4th and 5th field separator (tilde)
      int fieldNo = 0;
      int startOfField5 = 0;
      int startOfField6 = 0;
      for (int i = 0; i < responseBuffer.length; i++) {
        if (responseBuffer[i] == '~') {
          fieldNo++;
          if (fieldNo == 4) {
            startOfField5 = i + 1;
          } else if (fieldNo == 5) {
            startOfField6 = i + 1;
            break;
          }
        }
      }

      if (startOfField6 == 0) {
        throw new IOException("Malformed encrypted Blackboard response");
      }

      // decrypt the 6th field data
      int encryptedLength = Integer.parseInt(new String(buffer, startOfField5, (startOfField6 - 1 - startOfField5)));
      if (encryptedLength < 0 || encryptedLength > pos - startOfField6) {
        throw new IOException("Invalid encrypted Blackboard field length: " + encryptedLength);
      }
      // padded up to the next multiple of 16 bytes
      int partialBlockLength = encryptedLength % 16;
      // An exact multiple still gains a full block: 20 gives 32, and 32 gives 48.
      int encryptedBytesLength = 16 - partialBlockLength + encryptedLength;
      if (encryptedBytesLength > pos - startOfField6) {
        throw new IOException("Invalid encrypted Blackboard field length: " + encryptedLength);
      }
      byte[] cipherText = new byte[encryptedBytesLength];
      System.arraycopy(buffer, startOfField6, cipherText, 0, encryptedBytesLength);
      byte[] plainText = AES.decrypt(cipherText, cryptoKeyBytes);
      if (plainText == null || plainText.length < encryptedLength) {
        throw new IOException("Unable to decrypt Blackboard response");
      }
      // Only the first encryptedLength decrypted bytes are kept, dropping the padding.
      String decryptedMessage = new String(plainText, 0, encryptedLength);
      realResponse = new String(buffer, 0, startOfField6) + decryptedMessage;
    }

    if (log.isDebugEnabled() && includeHexDumpInDebugMode) {
      hexdump.add(realResponse.getBytes());
      log.debug(pos + "<\n" + hexdump.getDump());
    }

    // real response = ascii response portion for messages that are not encrypted
    // For encrypted responses, real response = ascii portion up to field 6, followed by decrypted
    // data

    return new BlackboardResponse(realResponse);
  }

  /**
   * Format the request for Blackboard
   *
   * @param request the Blackboard request
   * @return the request bytes, followed by an LRC or CRC checksum
   */
  private byte[] formatRequest(BlackboardRequest request) {
    StringBuilder noencData = new StringBuilder();
    StringBuilder encData = new StringBuilder();
    
    // fixed length numbers are padded with leading zeros
    NumberFormat nf = NumberFormat.getIntegerInstance(Locale.US);
    nf.setGroupingUsed(false);

    noencData.append(request.getEncryptionType());
    noencData.append('~');
    noencData.append(request.getVendorNo());
    noencData.append('~');
    noencData.append(request.getTerminalNo());
    noencData.append('~');

    encData.append(request.getVersionNo());
    encData.append('~');
    encData.append(request.getMessageType().getCode());
    encData.append('~');
    nf.setMinimumIntegerDigits(6);
    nf.setMaximumFractionDigits(0);
    nf.setMinimumFractionDigits(0);
    encData.append(nf.format(request.getSeqNo()));
    encData.append('~');
    encData.append(request.getTenderNo());
    encData.append('~');
    synchronized (sdf) {
      encData.append(sdf.format(request.getDateTime()));
    }
    encData.append('~');
    encData.append(request.isOnlineFlag() ? "T" : "F");
    encData.append('~');

    // These three message types always send an amount of "0".
    if (request.getMessageType().equals(MessageType.Activity) || 
        request.getMessageType().equals(MessageType.Balance_Inquiry) || 
        request.getMessageType().equals(MessageType.Authorization_Limit)) {
      encData.append("0");
    } else if (request.getMessageType().equals(MessageType.Cash_Equivalency) || request.getMessageType().equals(MessageType.Count)) {
      nf.setParseIntegerOnly(true);
      nf.setMinimumIntegerDigits(1);
      nf.setMaximumFractionDigits(0);
      encData.append(nf.format(request.getTranAmount()));
    } else {
      // Amounts go out in cents with the dot removed: 12.5 formats as "12.50" and is sent as
      // "1250".
      nf.setMinimumIntegerDigits(0);
      nf.setMaximumFractionDigits(2);
      nf.setMinimumFractionDigits(2);
      encData.append(RegExPattern.PATTERN_DOT.matcher(nf.format(request.getTranAmount())).replaceAll(""));
    }
    encData.append('~');

    encData.append(request.getCurrency());
    encData.append('~');
    encData.append(request.isManualIdEntry() ? "T" : "F");
    encData.append('~');
    encData.append(request.getIdData());
    encData.append('~');
    // remember where the PIN sits so it can be masked in the hex dump
    int pinStart = encData.length();
    encData.append(request.getPin());
    int pinEnd = encData.length();
    encData.append('~');
    nf.setMinimumIntegerDigits(0);
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);
    encData.append(RegExPattern.PATTERN_DOT.matcher(nf.format(request.getCashEquivAmount())).replaceAll(""));
    encData.append('~');

    // The first five bytes are kept for the four-digit length and a tilde, written after the body
    // is known.
    int msgLength = 5;

    int pos = 5;

    nf.setMinimumIntegerDigits(4);
    nf.setMaximumFractionDigits(0);
    nf.setMinimumFractionDigits(0);

    if (log.isDebugEnabled() && includeHexDumpInDebugMode) {
      StringBuilder maskedData = new StringBuilder(encData);
      maskedData.replace(pinStart, pinEnd, "****");
      hexdump.add(maskedData.toString().getBytes());
      log.debug(">\n" + hexdump.getDump());
    }
    if (isEncrypted()) {
      byte[] encryptedBytes = AES.encrypt(encData.toString().getBytes(), cryptoKeyBytes);

      // The length field carries the plaintext length, which the peer needs to strip AES padding.
      noencData.append(nf.format(encData.length()));
      noencData.append('~');

      // The extra 2 counts the CRC-16 bytes appended below; the plain branch adds 1 for the LRC
      // byte.
      msgLength = msgLength + noencData.length() + encryptedBytes.length + 2;

      for (int i = 0; i < noencData.length(); i++) {
        buffer[pos++] = (byte) noencData.charAt(i);
      }

      for (byte encryptedByte : encryptedBytes) {
        buffer[pos++] = (byte) (encryptedByte & 0xff);
      }
    } else {
      // A plain request sends a length field of "0" followed directly by the unencrypted fields.
      noencData.append('0');
      noencData.append('~');
      noencData.append(encData);

      msgLength = msgLength + noencData.length() + 1;

      for (int i = 0; i < noencData.length(); i++) {
        buffer[pos++] = (byte) noencData.charAt(i);
      }
    }

    String storeLength = nf.format(msgLength) + '~';
    // Exactly five bytes are copied, so msgLength above 9999 would lose its tilde and garble the
    // prefix.
    System.arraycopy(storeLength.getBytes(), 0, buffer, 0, 5);

    if (isEncrypted()) {
      // The checksum covers everything from the length prefix to the last data byte.
      int crc = crc16(buffer, pos);
      // The CRC is sent high byte first.
      buffer[pos++] = (byte) ((crc >> 8) & 0xff);
      buffer[pos++] = (byte) (crc & 0xff);
    } else {
      int c = lrc(buffer, 0, pos);
      buffer[pos++] = (byte) (c & 0xff);
    }
    byte[] requestBuffer = new byte[pos];
    System.arraycopy(buffer, 0, requestBuffer, 0, pos);
    return requestBuffer;
  }

  private int crc16(byte[] data, int len) {
    int temp = 0;
    int crc = 0;

    for (int i = 0; i < len; ++i) {
      // (crc >>> 8) & 0xffff -- ensures that there won't be signed bits
      // all &ed to 0xffff ensures that the results don't exceed 16 bits
      temp = ((data[i] & 0xff) ^ ((crc >>> 8) & 0xffff)) & 0xffff;
      temp ^= ((temp >>> 4) & 0xffff);
      temp &= 0xffff;
      temp ^= ((temp >>> 2) & 0xffff);
      temp &= 0xffff;
      temp ^= ((temp >>> 1) & 0xffff);
      temp &= 0xffff;
      // Every intermediate is masked to 16 bits, so the result is always 0 to 0xffff.
      crc = (((crc << 8) & 0xffff) ^ ((temp << 15) & 0xffff) ^ ((temp << 2) & 0xffff) ^ temp) & 0xffff;
    }

    return crc & 0xffff;
  }

  private int lrc(byte[] data, int offset, int length) {
    int i;
    char checkChar = 0;
    int max = offset + length;
    for (i = offset; i < max; i++) {
      // XOR of all bytes; the result always fits in one byte.
      checkChar ^= (char) (data[i] & 0xff);
    }

    return checkChar;
  }

  private boolean isEncrypted() {
    return cryptoKeyBytes != null;
  }
  
}
