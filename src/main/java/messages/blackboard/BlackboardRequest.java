/*
 * Splits a raw Blackboard request into positional string fields, using the server's field
 * separator. A fixed table holds human-readable labels for the first 17 positions. Fields are read
 * by zero-based index, and an index beyond the parsed fields yields null.
 */
package messages.blackboard;

import serverthread.BlackboardServerThread;

/**
 * A POJO that is used to parse a Blackboard request into a struct
 */
public class BlackboardRequest {
    
    /**
     * Labels are indexed by field position. Index 0 is the length prefix, so the message type sits
     * at 6, the transaction amount at 11 and the user ID at 14.
     */
    private static String[] requestFieldDescriptions = new String[17];
    
    static {        
        requestFieldDescriptions[0] = "Message Length";
        requestFieldDescriptions[1] = "Encryption Type";
        requestFieldDescriptions[2] = "Vendor Number";
        requestFieldDescriptions[3] = "Terminal Number";
        requestFieldDescriptions[4] = "Encryption Length";
        requestFieldDescriptions[5] = "Version Number";
        requestFieldDescriptions[6] = "Message Type";
        requestFieldDescriptions[7] = "Sequence Number";
        requestFieldDescriptions[8] = "Tender Number";
        requestFieldDescriptions[9] = "Time of request";
        requestFieldDescriptions[10] = "Is online flag";
        requestFieldDescriptions[11] = "Transaction Amount";
        requestFieldDescriptions[12] = "Currency";
        requestFieldDescriptions[13] = "Manual Entry";
        requestFieldDescriptions[14] = "User ID";
        requestFieldDescriptions[15] = "User Pin";
        requestFieldDescriptions[16] = "Cash Equiv Amount";
    }
    
    private String[] splitRequest;
    public BlackboardRequest(byte[] buffer) {
        // The bytes are decoded with the platform default charset.
        this(new String(buffer));
    }
    
    public BlackboardRequest(String request) {        
        // String.split treats its argument as a regex, and '~' has no special meaning there. split
        // drops trailing empty fields, so a request that ends in empty fields yields fewer
        // entries.
        this.splitRequest = request.split(Character.toString(BlackboardServerThread.FieldSeparator));
    }
    
    public String getField(int field) {
        if(field >= 0 && field < splitRequest.length) return splitRequest[field];
        
        return null;
    }
    
    public String getFieldDesc(int field) {
        // The bound comes from the parsed field count rather than the label table. A position that
        // has a label still returns null when the request had fewer fields.
        if(field >= 0 && field < splitRequest.length) return requestFieldDescriptions[field];
        
        return null;
    }
}
