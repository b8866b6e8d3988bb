/* Stand-in for the PayPal NVP SDK (com.paypal.sdk), which no registry serves: only the members ValviZo calls. */
package com.paypal.sdk.core.nvp;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class NVPEncoder {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void add(String name, String value) { values.put(name, value); }

    /** NAME=value pairs joined by '&', values URL-encoded; a null value is sent empty. */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
