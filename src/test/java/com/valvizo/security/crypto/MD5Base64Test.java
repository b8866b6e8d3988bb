package com.valvizo.security.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valvizo.types.CryptoType;

import org.junit.jupiter.api.Test;

class MD5Base64Test {

    @Test
    void encodesTheBase64OfTheDigest() throws Exception {
        assertEquals("X03MO1qnZdYdgyfeuILPmQ==", MD5Base64.encode("password"));
        assertEquals("XohImNooBHFR0OVvjcYpJ3NgPQ1qq73WKhHvch0VQtg=",
                CryptoType.encode(CryptoType.SHA256_64, "password"));
    }
}
