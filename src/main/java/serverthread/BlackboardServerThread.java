/*
 * Serves one Blackboard client connection. run loops over frames until input is shut down or the
 * socket closes. processRequest reads one length-prefixed frame, parses it with BlackboardRequest
 * and dispatches on message type to a reply method. Each reply copies vendor, terminal, version,
 * message type and sequence from the request into a BlackboardResponse. It picks response code and
 * display text from the inherited balance or debit response setting and writes the serialized
 * bytes. The 512-byte read buffer is reused across frames.
 */
package serverthread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import messages.blackboard.BlackboardMessageType;
import messages.blackboard.BlackboardRequest;
import messages.blackboard.BlackboardResponse;

import types.BalanceResponseType;
import types.DebitResponseType;

/**
 *
 * A class that represents a Thread that handles a Blackboard connection
 */
public class BlackboardServerThread extends ServerThreadBase {
    private InputStream reader = null;
    private OutputStream writer = null;
    
    /**
     * Public and not final. BlackboardRequest and BlackboardResponse both read it statically, so a
     * change affects parsing and building alike.
     */
    public static char FieldSeparator = '~';
    
    public static final int ENCRYPTION_NONE = 0;
    public static final int ENCRYPTION_AES = 1;
    
    /**
     * Caps one frame at 512 bytes, and processRequest stops reading when it is full.
     */
    private byte[] buffer = new byte[512];

    @Override
    public void run() {    
    
        try {
            if (clientSocket != null) {                
                reader = clientSocket.getInputStream();
                writer = clientSocket.getOutputStream();
                
                // Each iteration handles one frame. The loop ends once processRequest shuts input
                // down at end of stream or closes the socket after an IOException.
                while (!clientSocket.isInputShutdown() && !clientSocket.isClosed()) {
                    processRequest();
                    Thread.sleep(250);
                }
                
                // Closes the connection
                reader.close();
                writer.close();
                clientSocket.close();
            }
        } catch (Exception ex) {
            // Any exception escaping the loop, for example from sleep, is logged with its message.
            addLog("Error processing request: " + ex.getMessage());
        }
    }
    
    private void processRequest() {
        try {
            int msgLength = 0;
            int msgBytesRead = 0;
            
            boolean endOfMsg = false;
            
            int pos = 0;
            int readCharacter;
            
            // Read characters until we get to the end of any messages contained in the stream
            while (!endOfMsg && pos < buffer.length && (readCharacter = reader.read()) != -1) {
                buffer[pos++] = (byte) (readCharacter & 0xff);                
                if(msgLength == 0 && pos == 4) { // We need 4 bytes to read
                    // Non-digit characters make this throw NumberFormatException. The general
                    // catch below then drops the frame without a reply.
                    msgLength = new Integer(new String(buffer, 0, 4)) - 4;
                    // Rejects a total of 4 or less, or one that could not fit in the 512-byte
                    // buffer.
                    if(msgLength <= 0 || msgLength > buffer.length - 4) {
                        addLog("Invalid message length: " + (msgLength + 4));
                        return;
                    }
                } else if(msgLength > 0) {  // Wait until we have read all the bytes we need
                    msgBytesRead++; // Count after msglength has been set
                    if(msgBytesRead == msgLength) {
                        endOfMsg = true;
                    }
                }                                
            }
            
            // Zero bytes read means end of stream; shutting the input down ends the caller's loop.
            if(pos == 0) {
                clientSocket.shutdownInput();
                return; // No more data, so return from the method
            }
            
            // The string is built from the whole buffer, which can hold stale bytes from an
            // earlier frame. substring keeps only the first pos-1 bytes, so the trailing LRC byte
            // is dropped unchecked.
            String requestString = new String(buffer);
            requestString = requestString.substring(0, pos - 1);    // -1 for LRC, not used here
            
            BlackboardRequest request = new BlackboardRequest(requestString);
            
            // Field 6 holds the message type. An unparsable field, or an unknown code that makes
            // find return null, throws. The general catch then discards the request silently.
            BlackboardMessageType messageType = BlackboardMessageType.find(Integer.valueOf(request.getField(6)));            
            String accountId = request.getField(14);
            String debitAmount = request.getField(11);
            
            // Only authorization-limit, balance-inquiry and debit requests get a reply. Any other
            // type is logged and nothing is sent.
            if(messageType.equals(BlackboardMessageType.Authorization_Limit)) {                
                addLog("Authorization Limit Request on account " + accountId);
                
                authorizationReply(request);
            } else if(messageType.equals(BlackboardMessageType.Balance_Inquiry)) {
                
                addLog("Balance Inquiry Request on account " + accountId);
                
                balanceInquiryReply(request);
            } else if(messageType.equals(BlackboardMessageType.Debit)) {
                addLog("Debit Request for " + debitAmount + " on account " + accountId);
                debitReply(request);
            } else {
                addLog("Unknown Message Type");
            }
        } catch (IOException ex) {
            addLog("Error reading request: " + ex.getMessage());
            try {
                clientSocket.close();
            } catch (IOException closeEx) {
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Uses the balance setting, not the debit one: code 2 with a display text on success and 200
     * on failure. If the setting matches neither, the response code stays unset. buildRequest then
     * throws NullPointerException, which the catch below logs.
     */
    private void authorizationReply(BlackboardRequest request) {
        BlackboardResponse response = new BlackboardResponse();
        
        response.setEncryptionType(ENCRYPTION_NONE);
        response.setVendorNo(Integer.valueOf(request.getField(2)));
        // Parse failures in these copies throw out of the method. They reach processRequest's
        // general catch, and no reply is sent.
        response.setTerminalNo(Long.valueOf(request.getField(3)));
        response.setEncryptedLength(0);
        response.setVersionNo(Integer.valueOf(request.getField(5)));
        response.setMessageType(Integer.valueOf(request.getField(6)));
        response.setSeqNo(Long.valueOf(request.getField(7)));
        
        if(balanceResponseType.equals(BalanceResponseType.SuccessfulResponse)) {
            response.setResponseCode(2);
            response.setDisplayText("     5.17");
        } else if(balanceResponseType.equals(BalanceResponseType.FailedResponse)) {
            response.setResponseCode(200);
        }
        
        try {
            writer.write(response.buildRequest());
            writer.flush();
        } catch(Exception ex) {
            addLog("Exception sending response: " + ex.getMessage());
        }
    }
    
    /**
     * Replies from the debit setting: code 0 with a display text on success, and 207 with a
     * display text on failure.
     */
    private void debitReply(BlackboardRequest request) {
        BlackboardResponse response = new BlackboardResponse();
        
        response.setEncryptionType(ENCRYPTION_NONE);
        response.setVendorNo(Integer.valueOf(request.getField(2)));
        response.setTerminalNo(Long.valueOf(request.getField(3)));
        response.setEncryptedLength(0);
        response.setVersionNo(Integer.valueOf(request.getField(5)));
        response.setMessageType(Integer.valueOf(request.getField(6)));
        response.setSeqNo(Long.valueOf(request.getField(7)));
        
        if(debitResponseType.equals(DebitResponseType.SuccessfulResponse)) {
            response.setResponseCode(0);
            response.setDisplayText("     53.27");
            
        } else if(debitResponseType.equals(DebitResponseType.FailedResponse)) {
            response.setResponseCode(207);
            response.setDisplayText("     0.01");
        }
        
        try {
            writer.write(response.buildRequest());
            writer.flush();
        } catch(Exception ex) {
            addLog("Exception sending response: " + ex.getMessage());
        }
    }
    
    /**
     * Replies from the balance setting: code 1 with a display text on success, and 200 with no
     * display text on failure.
     */
    private void balanceInquiryReply(BlackboardRequest request) {
        BlackboardResponse response = new BlackboardResponse();
        
        response.setEncryptionType(ENCRYPTION_NONE);
        response.setVendorNo(Integer.valueOf(request.getField(2)));
        response.setTerminalNo(Long.valueOf(request.getField(3)));
        response.setEncryptedLength(0);
        response.setVersionNo(Integer.valueOf(request.getField(5)));
        response.setMessageType(Integer.valueOf(request.getField(6)));
        response.setSeqNo(Long.valueOf(request.getField(7)));
        
        if(balanceResponseType.equals(BalanceResponseType.SuccessfulResponse)) {
            response.setResponseCode(1);
            response.setDisplayText("       53.27");
        } else if(balanceResponseType.equals(BalanceResponseType.FailedResponse)) {
            response.setResponseCode(200);
        }
        
        try {
            writer.write(response.buildRequest());
        } catch(Exception ex) {
            addLog("Exception sending response: " + ex.getMessage());
        }
    }
}
