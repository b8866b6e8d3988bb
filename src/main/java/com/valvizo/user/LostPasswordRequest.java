/*
 * Holds one pending lost-password request for an account, with an expiry time set at construction
 * from the system policy's lost-password lifetime in hours. getLookupKey builds a key once from
 * the account id, account key, a jittered expiry time and two random numbers. It hashes and
 * Base64-encodes that key and keeps it in the object. Later expiry extensions do not change the
 * kept key, and setLookupKey replaces it with a stored value.
 */
package com.valvizo.user;

import com.valvizo.cache.CacheManager;
import com.valvizo.security.crypto.MD5;
import com.valvizo.security.crypto.SHA1;
import com.valvizo.util.DateUtil;
import com.valvizo.util.HexDumper;
import com.valvizo.value.SystemPolicy;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Base64;

public class LostPasswordRequest {
    //~ Static Constants -------------------------------------------------------

    private static final Pattern PATTERN_DIGEST = Pattern.compile("[+=/]");
    private static final SecureRandom RANDOM = new SecureRandom();

    //~ Instance Variables -----------------------------------------------------

    private String accountId;
    private int    accountKey;
    private Date   expiryTime;
    /**
     * Null until getLookupKey first builds a key or setLookupKey supplies one.
     */
    private String lookupKey = null;

    //~ Constructors -----------------------------------------------------------

    public LostPasswordRequest(String accountId, int accountKey) {
        this.accountId  = accountId;
        this.accountKey = accountKey;

        SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache(
            ).getSystemPolicy();
        Calendar     cal = new GregorianCalendar();

        // With a lifetime of 24, the request expires 24 hours after it is created.
        cal.add(Calendar.HOUR, systemPolicy.getLostPasswordLifetime());
        expiryTime = cal.getTime();
    }

    //~ Methods ----------------------------------------------------------------

    public void extendExpiryTime(int extendMinutes) {
        Calendar cal = DateUtil.date2Cal(expiryTime);

        // A negative value moves the expiry earlier; extending a 10:00 expiry by 30 minutes gives
        // 10:30.
        cal.add(Calendar.MINUTE, extendMinutes);
        expiryTime = cal.getTime();
    }

    public String getAccountId() {
        return accountId;
    }

    public int getAccountKey() {
        return accountKey;
    }

    public boolean isExpired() {
        Calendar cal = new GregorianCalendar();

        // The check is strict: at exactly the expiry instant the request still counts as not
        // expired.
        return cal.getTime().after(expiryTime);
    }

    public String getLookupKey() {
        if (lookupKey != null) {
            return lookupKey;
        }

        StringBuilder lookupKeyBuf = new StringBuilder();

        lookupKeyBuf.append(accountId);
        lookupKeyBuf.append(accountKey);

        long timeInMs = expiryTime.getTime();

        for (int i = 0; i < 10; i++) {
            // Ten draws of 0 to 1000 ms each shift the time by 0 to 10000 ms in total.
            timeInMs += RANDOM.nextInt(1001);
        }

        lookupKeyBuf.append(Long.toString(timeInMs));

        // unpredictable part so the key cannot be derived from account data and time
        lookupKeyBuf.append(Long.toHexString(RANDOM.nextLong()));
        lookupKeyBuf.append(Long.toHexString(RANDOM.nextLong()));

        // If SHA1 fails, MD5 is tried, and if that also fails the text is hex-encoded character by
        // character instead of hashed.
        try {
            lookupKey = SHA1.encode(lookupKeyBuf.toString());
        } catch (Exception ex1) {
            try {
                lookupKey = MD5.encode(lookupKeyBuf.toString());
            } catch (Exception ex2) {
                StringBuilder buf = new StringBuilder();

                for (int i = 0; i < lookupKeyBuf.length(); i++) {
                    buf.append(HexDumper.getHex(lookupKeyBuf.charAt(i)));
                }

                lookupKey = buf.toString();
            }
        }

        lookupKey = new String(Base64.encode(lookupKey.getBytes()));
        // Base64 output uses letters, digits, plus, slash and equals; removing the last three
        // leaves only letters and digits.
        lookupKey = PATTERN_DIGEST.matcher(lookupKey).replaceAll("");

        return lookupKey;
    }

    /**
     * Sets an already issued lookup key, e.g. one read back from storage.
     */
    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }
}
