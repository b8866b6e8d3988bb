package com.valvizo.connector.device.obvaren;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * The answer to one Obvaren request: the bytes sent back to the terminal (usually "key=value"
 * lines ending with "end", or a firmware image) and whether the request succeeded.
 */
public class ObvarenResponse implements Serializable {

    private static final long serialVersionUID = 6412096410925125327L;

    /**
     * Stays null until set; the message handler then sends the bare "end" line.
     */
    private byte[] responseData = null;
    private boolean succeeded = false;

    public ObvarenResponse() {
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    public void setResponseData(String responseData) {
        // Each character becomes one byte; characters outside ISO-8859-1 are sent as '?'.
        this.responseData = responseData.getBytes(StandardCharsets.ISO_8859_1);
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }
}
