package com.valvizo.security.crypto;

import org.bouncycastle.util.encoders.Base64;

/**
 * The SHA256 digest of a string, Base64 encoded (CryptoType.SHA256_64).
 */
public class SHA256Base64 {

	public static String encode(String value) {
		// getBytes uses the platform default charset, so the digest depends on it.
		return new String(Base64.encode(SHA256.encode(value.getBytes())));
	}
}
