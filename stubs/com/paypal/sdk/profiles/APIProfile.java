/* Stand-in for the PayPal NVP SDK (com.paypal.sdk), which no registry serves: only the members ValviZo calls. */
package com.paypal.sdk.profiles;

public interface APIProfile {
    void setAPIUsername(String username);
    void setAPIPassword(String password);
    void setSignature(String signature);
    void setCertificateFile(String certificateFile);
    void setPrivateKeyPassword(String privateKeyPassword);
    void setEnvironment(String environment);
}
