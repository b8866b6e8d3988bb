/*
 * Hashes strings or bytes with MD5 into hex text and computes HMAC-MD5 with a string key. Every
 * call builds a fresh Bouncy Castle digest, so the static methods share no state; strings become
 * bytes through the platform default charset.
 */
package com.valvizo.security.crypto;

import com.valvizo.types.CryptoType;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

public class MD5 {

	public static final CryptoType cryptoType = CryptoType.MD5_2;

	/**
	 * Re-hashes the plain value and needs an exact, case-sensitive text match; a null encrypted
	 * value throws.
	 */
	public static boolean compare(String unencrypted, String encrypted) {
		return encrypted.compareTo(encode(unencrypted)) == 0;
	}

	public static String encode(String value) {
		return new String(Hex.encode(encode(value.getBytes())));
	}

	public static byte[] encode(byte[] bytes) {
		MD5Digest md5 = null;
		md5 = new MD5Digest();
		md5.update(bytes, 0, bytes.length);

		byte[] value = new byte[md5.getDigestSize()];
		md5.doFinal(value, 0);
		return value;
	}

	public static String encodeWithKey(String value, String key) {
		return new String(Hex.encode(getKeyedDigest(value.getBytes(), key.getBytes())));
	}

	private static byte[] getKeyedDigest(byte[] buffer, byte[] key) {
		HMac hmac = new HMac(new MD5Digest());
		hmac.init(new KeyParameter(key));
		hmac.update(buffer, 0, buffer.length);
		// The HMAC output size equals the MD5 digest size of 16 bytes, which hex-encodes to 32
		// characters.
		byte[] value = new byte[hmac.getMacSize()];
		hmac.doFinal(value, 0);
		return value;
	}

}
