/*
 * Declares the native entry points that MBMCardReader calls, and exposes terminalId and lastError
 * through getters only.
 */
package com.valvizo.card.reader.mbm;

import com.valvizo.util.LibraryUtil;

public class MBMJNI {

    static {
        // The library is loaded only when the OS name starts with Windows.
        if(System.getProperty("os.name").startsWith("Windows")) {
            LibraryUtil.loadLibrary("CardReader");
        }
    }

    private String terminalId;
    private String lastError;

    public String getTerminalId() {
        return terminalId;
    }

    public String getLastError() {
        return lastError;
    }

    public native boolean initializeTerminal();
    public native boolean validatePrimary(String primaryNumber, String pin, MBMPrimaryInfo primaryInfo);
    public native boolean recordTransaction(String primaryNumber, String secondaryNumber, long amount, int tranType, String Disbursement, String Narration);
    public native boolean recordAddValue(String primaryNumber, long amount, String Narration);
}
