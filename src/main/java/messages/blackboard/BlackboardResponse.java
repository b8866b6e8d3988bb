/*
 * Holds response values in an indexed array and serializes them into a framed Blackboard message.
 * For ENCRYPTION_NONE, buildRequest writes a 4-digit length plus separator, then encryption type,
 * vendor and terminal. It follows with a literal 0 field and version, message type, 6-digit
 * sequence, response code and display text, each followed by the separator. It ends with a
 * one-byte XOR LRC over all earlier bytes. Getters unbox the stored objects, so the integer and
 * long setters that buildRequest reads must be called first, or unboxing null throws
 * NullPointerException.
 */
package messages.blackboard;

import java.text.NumberFormat;

import serverthread.BlackboardServerThread;

/**
 * A POJO that allows easy construction of a Blackboard response 
 */
public class BlackboardResponse {
    
    /**
     * Slot 0 is never set. Slots 1 to 10 follow the wire order of the response fields.
     */
    private Object[] fields = new Object[11];
    
    public void setEncryptionType(int encType) { // Field 1
        fields[1] = encType;
    }
    
    public int getEncryptionType() {
        return (Integer) fields[1];
    }
    
    public void setVendorNo(int vendorNo) { // Field 2
        fields[2] = vendorNo;
    }
    
    public int getVendorNo() {
        return (Integer) fields[2];
    }
    
    public void setTerminalNo(long terminalNo) {    // Field 3
        fields[3] = terminalNo;
    }
    
    public long getTerminalNo() {
        return (Long) fields[3];
    }
    
    public void setEncryptedLength(int encLength) { // Field 4
        fields[4] = encLength;
    }
    
    public int getEncryptedLength() {
        return (Integer) fields[4];
    }
    
    public void setVersionNo(int versionNo) {   // Field 5
        fields[5] = versionNo;
    }
    
    public int getVersionNo() {
        return (Integer) fields[5];
    }
    
    public void setMessageType(int messageType) {   // Field 6
        fields[6] = messageType;
    }
    
    public int getMessageType() {
        return (Integer) fields[6];
    }
    
    public void setSeqNo(long seqNo) {  // Field 7
        fields[7] = seqNo;
    }
    
    public long getSeqNo() {
        return (Long)fields[7];
    }
    
    public void setResponseCode(int responseCode) { // Field 8
        fields[8] = responseCode;
    }
    
    public int getResponseCode() {
        return (Integer) fields[8];
    }
    
    public void setDisplayText(String displayText) {    // Field 9
        fields[9] = displayText;
    }
    
    public String getDisplayText() {
        return (String)fields[9];
    }
    
    public void setEncryptionPad(String encPad) {   // Field 10
        fields[10] = encPad;
    }
    
    public String getEncryptionPad() {
        return (String)fields[10];
    }
    
    /**
     * Output is assembled in a 512-byte buffer, so content longer than that throws
     * ArrayIndexOutOfBoundsException. The first 5 bytes are reserved for the length prefix, which
     * is written only after the content is counted.
     */
    public byte[] buildRequest() {
        StringBuilder noencData = new StringBuilder();
        StringBuilder encData = new StringBuilder();
        byte[] buffer = new byte[512];
        
        NumberFormat nf = NumberFormat.getIntegerInstance();
        nf.setGroupingUsed(false);
        
        noencData.append(getEncryptionType());
        noencData.append(BlackboardServerThread.FieldSeparator);
        
        noencData.append(getVendorNo());
        noencData.append(BlackboardServerThread.FieldSeparator);
        
        noencData.append(getTerminalNo());
        noencData.append(BlackboardServerThread.FieldSeparator);
        
        encData.append(getVersionNo());
        encData.append(BlackboardServerThread.FieldSeparator);
        
        encData.append(getMessageType());
        encData.append(BlackboardServerThread.FieldSeparator);
        
        // The sequence is zero-padded to 6 digits with no grouping, so 42 becomes 000042.
        nf.setMinimumIntegerDigits(6);
        nf.setMaximumFractionDigits(0);
        nf.setMinimumFractionDigits(0);
        encData.append(nf.format(getSeqNo()));
        encData.append(BlackboardServerThread.FieldSeparator);
        
        encData.append(getResponseCode());
        encData.append(BlackboardServerThread.FieldSeparator);
        
        // A display text that was never set is appended by StringBuilder as the four characters
        // null.
        encData.append(getDisplayText());
        encData.append(BlackboardServerThread.FieldSeparator);
        
        // The total length counts the 5-byte prefix, the content and 1 byte for the trailing LRC.
        // For example, 40 content characters give 5 + 40 + 1 = 46, written as 0046~.
        int msgLength = 5;  // Message length is 5 bytes by default for format: length + separator, i.e. 0064~
        int pos = 5;
        
        nf.setMinimumIntegerDigits(4);
        nf.setMaximumFractionDigits(0);
        nf.setMinimumFractionDigits(0);

        if(getEncryptionType() == BlackboardServerThread.ENCRYPTION_NONE) {
            // This 0 occupies the encryption-length position of the header.
            noencData.append('0');
            noencData.append(BlackboardServerThread.FieldSeparator);
            
            noencData.append(encData);  // So we get appended into one string
            
            msgLength += noencData.length() + 1;
            
            for(int i = 0; i < noencData.length(); i++) {
                buffer[pos++] = (byte)noencData.charAt(i);
            }
        }
        
        // With the 512-byte buffer the length stays under 10000, so the 4-digit format plus
        // separator is exactly the 5 bytes copied below.
        String storeLength = nf.format(msgLength) + BlackboardServerThread.FieldSeparator;
        
        System.arraycopy(storeLength.getBytes(), 0, buffer, 0, 5);  // Always 5 bytes to worry about
        
        if(getEncryptionType() == BlackboardServerThread.ENCRYPTION_NONE) {
            // The checksum covers bytes 0 through pos-1, including the length prefix.
            int c = lrc(buffer, 0, pos);
            buffer[pos++] = (byte)(c & 0xff);
        }        
        
        // The result is trimmed to the bytes actually written, so the unused tail of the 512-byte
        // buffer is not sent.
        byte[] requestBuffer = new byte[pos];
        System.arraycopy(buffer, 0, requestBuffer, 0, pos);
        
        return requestBuffer;
    }
    
    /**
     * XORs every byte in the range. For example, 0x30 and 0x31 give 0x01. Each operand is masked
     * to 0-255, so the result fits in one byte.
     */
    private int lrc(byte[] data, int offset, int length) {
        char checkChar = 0;
        int max = offset + length;
        
        for(int i = offset; i < max; i++) {
            checkChar ^= (data[i] & 0xff);        
        }
        
        return checkChar;
    }
}
