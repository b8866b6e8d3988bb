package com.valvizo.security.crypto;

import org.bouncycastle.util.encoders.Base64;

/**
 * The MD5 digest of a string, Base64 encoded (CryptoType.MD5_64).
 */
public class MD5Base64 {

	public static String encode(String value) {
		// getBytes uses the platform default charset, so the digest depends on it.
		return new String(Base64.encode(MD5.encode(value.getBytes())));
	}
}
