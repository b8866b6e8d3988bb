/*
 * Caches the current license data and derives from it which payment methods are allowed. Setting
 * new license data clears the derived list, so it is rebuilt from the new license on the next
 * request. Each method type is dropped when the key flag tied to it is not available. A license
 * without a key makes every flag unavailable.
 */
package com.valvizo.cache;

import com.valvizo.auth.LicenseData;
import com.valvizo.types.PayMethodType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LicenseDataCache {

    /**
     * Null until setLicenseData is called; isAvailable treats that as every flag off.
     */
    private LicenseData licenseData;
    /**
     * Lazily built list of allowed methods; null means it must be rebuilt from the current
     * license.
     */
    private List<PayMethodType> allowedPayMethodTypes = null;


    public synchronized LicenseData getLicenseData() {
        return licenseData;
    }

    public synchronized void setLicenseData(LicenseData licenseData) {
        this.licenseData = licenseData;

        //Reset allowed methods, so that they will be refreshed and cached again
        allowedPayMethodTypes = null;
    }

    /**
     * Returns false rather than failing when no license or no key is loaded, so every flag-gated
     * payment method is dropped in that state.
     */
    public synchronized boolean isAvailable(int keyFlag) {
        if (licenseData == null || licenseData.getValviZoKey() == null) {
            return false;
        }

        return licenseData.getValviZoKey().isAvailable(keyFlag);
    }

    public List<PayMethodType> getAllowedPayMethods() {
        // The list is built only once per license; later calls reuse it until setLicenseData
        // clears it.
        if (allowedPayMethodTypes == null) {
            allowedPayMethodTypes = new ArrayList<PayMethodType>();
            // Starts from every known method and removes those whose flag is off; for example, if
            // flag 2 is off, VALUECARD and CASH are removed and all others stay.
            allowedPayMethodTypes.addAll(PayMethodType.getPaymentMethods());

            if (!isAvailable(2)) {
                allowedPayMethodTypes.remove(PayMethodType.VALUECARD);
                allowedPayMethodTypes.remove(PayMethodType.CASH);
            }

            if (!isAvailable(3)) {
                allowedPayMethodTypes.remove(PayMethodType.QUOTA);
                allowedPayMethodTypes.remove(PayMethodType.ALLOWANCE);
            }

            if (!isAvailable(9)) {
            }

            if (!isAvailable(5)) {
                allowedPayMethodTypes.remove(PayMethodType.BLACKBOARD);
                allowedPayMethodTypes.remove(PayMethodType.BLACKBOARD2);
            }

            if (!isAvailable(12)) {
                allowedPayMethodTypes.remove(PayMethodType.CARDSMITH);
                allowedPayMethodTypes.remove(PayMethodType.CARDSMITH2);
            }

            if (!isAvailable(10)) {
                allowedPayMethodTypes.remove(PayMethodType.CSGOLD);
                allowedPayMethodTypes.remove(PayMethodType.CSGOLD2);
            }

            if (!isAvailable(13)) {
                allowedPayMethodTypes.remove(PayMethodType.CSXML);
                allowedPayMethodTypes.remove(PayMethodType.CSXML2);
            }

            if (!isAvailable(6)) {
                allowedPayMethodTypes.remove(PayMethodType.ODYSSEYPCS);
                allowedPayMethodTypes.remove(PayMethodType.ODYSSEYPCS2);
            }

            if (!isAvailable(14)) {
                allowedPayMethodTypes.remove(PayMethodType.HEARTLAND);
                allowedPayMethodTypes.remove(PayMethodType.HEARTLAND2);
            }

            if (!isAvailable(7)) {
                allowedPayMethodTypes.remove(PayMethodType.MULTIPLAN);
                allowedPayMethodTypes.remove(PayMethodType.MULTIPLAN2);
            }

            if (!isAvailable(11)) {
                allowedPayMethodTypes.remove(PayMethodType.NUVISION);
                allowedPayMethodTypes.remove(PayMethodType.NUVISION2);
            }

            if (!isAvailable(15)) {
                allowedPayMethodTypes.remove(PayMethodType.PELMELIN_ONECARD);
                allowedPayMethodTypes.remove(PayMethodType.PELMELIN_ONECARD2);
            }
            
        }
        // Hands out a read-only copy, so callers cannot change the cached list or see later
        // rebuilds.
        return Collections.unmodifiableList(new ArrayList<PayMethodType>(allowedPayMethodTypes));
    }

}
