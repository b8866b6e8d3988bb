/*
 * Encrypts and decrypts with the RC4 stream cipher, with string helpers that hex-encode the
 * ciphertext and pass null through as null. Each call starts a new engine keyed from the key's
 * bytes, so the keystream restarts every time and decode with the same key undoes encode.
 */
package com.valvizo.security.crypto;

import com.valvizo.types.CryptoType;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

public class RC4 {

	public static final CryptoType cryptoType = CryptoType.RC4_2;

	public static String encode(String unencrypted, String key) {
		if (unencrypted == null) {
			return null;
		}
		byte[] input = unencrypted.getBytes();
		byte[] cipherText = encrypt(input, key);
		byte[] encodedText = Hex.encode(cipherText);
		return new String(encodedText);
	}

	public static String decode(String encrypted, String key) {
		if (encrypted == null) {
			return null;
		}
		// Expects the hex text that encode produces; output length equals input length, since a
		// stream cipher adds no padding.
		byte[] cipherText = Hex.decode(encrypted);
		byte[] output = decrypt(cipherText, key);
		return new String(output);
	}

	public static byte[] encrypt(byte[] input, String key) {
		StreamCipher engine = new RC4Engine();
		engine.init(true, new KeyParameter(key.getBytes()));
		byte[] cipherText = new byte[input.length];
		engine.processBytes(input, 0, input.length, cipherText, 0);
		return cipherText;
	}

	public static byte[] decrypt(byte[] input, String key) {
		StreamCipher engine = new RC4Engine();
		engine.init(false, new KeyParameter(key.getBytes()));
		byte[] output = new byte[input.length];
		engine.processBytes(input, 0, input.length, output, 0);
		return output;
	}
}
