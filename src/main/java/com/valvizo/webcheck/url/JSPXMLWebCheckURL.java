/*
 * Uses the same XML parsing and query building as the ASP source, changing only the base address.
 */
package com.valvizo.webcheck.url;

import com.valvizo.system.SystemProperties;

public class JSPXMLWebCheckURL extends ASPXMLWebCheckURL {
    @Override
    protected String getBaseLocation() {
        return SystemProperties.getInstance().getWebCheckUrl("http://software.vendor.example/webcheck/gs4.jsp");
    }
}
