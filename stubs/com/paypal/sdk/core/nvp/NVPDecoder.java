/* Stand-in for the PayPal NVP SDK (com.paypal.sdk), which no registry serves: only the members ValviZo calls. */
package com.paypal.sdk.core.nvp;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class NVPDecoder {
    private final Map<String, String> values = new HashMap<String, String>();

    public void decode(String nvp) {
        for (String pair : nvp.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public String get(String name) { return values.get(name); }
}
