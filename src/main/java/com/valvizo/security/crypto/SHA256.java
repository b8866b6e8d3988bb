/*
 * Hashes strings or bytes with SHA-256 into hex text; compare re-hashes the plain value and needs
 * an exact, case-sensitive match against the given hash.
 */
package com.valvizo.security.crypto;

import com.valvizo.types.CryptoType;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.util.encoders.Hex;

public class SHA256 {

	public static final CryptoType cryptoType = CryptoType.SHA256_2;

	public static boolean compare(String unencrypted, String encrypted) {
		return encrypted.compareTo(encode(unencrypted)) == 0;
	}

	public static String encode(String value) {
		return new String(Hex.encode(encode(value.getBytes())));
	}

	public static byte[] encode(byte[] bytes) {
		SHA256Digest sha = null;
		sha = new SHA256Digest();
		sha.update(bytes, 0, bytes.length);

		// The digest is 32 bytes, giving 64 hex characters.
		byte[] value = new byte[sha.getDigestSize()];
		sha.doFinal(value, 0);
		return value;
	}

}
