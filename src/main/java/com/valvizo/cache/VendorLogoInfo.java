/*
 * Holds a single BaseVendorInfo reference behind synchronized accessors; it is null until
 * setVendorInfo is called.
 */
package com.valvizo.cache;

import com.valvizo.vendorlogo.BaseVendorInfo;

public class VendorLogoInfo {
    
    private BaseVendorInfo theVendorInfo;

    public synchronized BaseVendorInfo getVendorInfo() {
        return theVendorInfo;
    }

    public synchronized void setVendorInfo(BaseVendorInfo theVendorInfo) {
        this.theVendorInfo = theVendorInfo;
    }
}
