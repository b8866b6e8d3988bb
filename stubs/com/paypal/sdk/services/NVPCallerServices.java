/* Stand-in for the PayPal NVP SDK (com.paypal.sdk), which no registry serves: only the members ValviZo calls. */
package com.paypal.sdk.services;

import com.paypal.sdk.core.nvp.NVPDecoder;
import com.paypal.sdk.profiles.APIProfile;

import java.util.UUID;

/** Sends nothing: every call is declined (ACK=Error) unless a test sets approve. */
public class NVPCallerServices {
    /** Only a test sets this; an approved payment answers ACK=Success, PAYMENTSTATUS=Completed. */
    public static boolean approve = false;
    private APIProfile profile;

    public void setAPIProfile(APIProfile profile) { this.profile = profile; }

    public String call(String nvpRequest) throws Exception {
        if (profile == null) throw new Exception("No API profile set");
        NVPDecoder request = new NVPDecoder();
        request.decode(nvpRequest);
        String tranId = request.get("TRANSACTIONID") != null ? request.get("TRANSACTIONID") : UUID.randomUUID().toString().substring(0, 17).toUpperCase();
        if (approve) return "ACK=Success&TRANSACTIONID=" + tranId + "&PAYMENTSTATUS=Completed";
        return "ACK=Error&TRANSACTIONID=" + tranId + "&L_LONGMESSAGE0=This+transaction+cannot+be+processed.";
    }
}
