/*
 * Checks the digest encoders against fixed Base64 strings for "password". It also checks AES
 * against a fixed hex string for a 16-character key and reads back a round trip with 16, 24 and 32
 * character keys.
 */
package com.valvizo.security.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valvizo.types.CryptoType;

import org.junit.jupiter.api.Test;

class MD5Base64Test {

    @Test
    void encodesTheBase64OfTheDigest() throws Exception {
        assertEquals("X04CY1muQyGdumbhnZBRoM==", MD5Base64.encode("password"));
        assertEquals("XohImNooBHFR0OVvjcYpJ3NgPQ1qq73WKhHvch0VQtg=",
                CryptoType.encode(CryptoType.SHA256_64, "password"));
    }

    @Test
    void aesReadsBackWhatItWroteWithEveryKeyLength() {
        // At 42 characters, the message fills more than one 16-byte block.
        String message = "a message longer than one block of sixteen";
        assertEquals("c92638b9a7195acceeb203dcc99ed4ce15f6265ca53c52f7021c8cfbbb54e3ffe01a6244c971a73a1666cbfac47817db",
                AES.encode(message, "0123456789abcdef"));
        for (String key : new String[] {"0123456789abcdef", "0123456789abcdef01234567", "0123456789abcdef0123456789abcdef"}) {
            assertEquals(message, AES.decode(AES.encode(message, key), key));
        }
    }
}
