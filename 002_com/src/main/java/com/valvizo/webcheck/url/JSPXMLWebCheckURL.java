package com.valvizo.webcheck.url;

public class JSPXMLWebCheckURL extends ASPXMLWebCheckURL {
    @Override
    protected String getBaseLocation() {
        return "http://software.vendor.example/webcheck/gs4.jsp";
    }
}
