/* Stand-in for the PayPal NVP SDK (com.paypal.sdk), which no registry serves: only the members ValviZo calls. */
package com.paypal.sdk.profiles;

public class ProfileFactory {
    public static APIProfile createSignatureAPIProfile() { return new Profile(); }
    public static APIProfile createSSLAPIProfile() { return new Profile(); }

    private static class Profile implements APIProfile {
        private String username, password, signature, certificateFile, privateKeyPassword, environment;
        public void setAPIUsername(String username) { this.username = username; }
        public void setAPIPassword(String password) { this.password = password; }
        public void setSignature(String signature) { this.signature = signature; }
        public void setCertificateFile(String certificateFile) { this.certificateFile = certificateFile; }
        public void setPrivateKeyPassword(String privateKeyPassword) { this.privateKeyPassword = privateKeyPassword; }
        public void setEnvironment(String environment) { this.environment = environment; }
    }
}
