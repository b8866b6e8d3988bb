/*
 * Encrypts and decrypts strings and byte arrays with the Bouncy Castle AES engine, either in CBC
 * mode with a zero-filled IV or one block at a time with no chaining. The string path turns text
 * into platform-charset bytes, zero-pads them to a multiple of 16 with padString, encrypts, then
 * hex-encodes; decode reverses this and strips trailing zero bytes. Each call builds a fresh
 * cipher, so calls share no state. main runs one round trip and logs each stage.
 */
package com.valvizo.security.crypto;

import com.valvizo.types.CryptoType;

import org.apache.log4j.BasicConfigurator;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AES {
	private static final Logger log = LoggerFactory.getLogger(AES.class);

	public static final CryptoType cryptoType = CryptoType.AES_2;

	public static void main(String args[]) {
		// Configure Log4J
		BasicConfigurator.configure();

		String key = "gpkey";
		String pwClear = "test passsword";

		log.info("Clear password: " + pwClear);

		String pwCrypt = AES.encode(pwClear, key);
		log.info("Encoded password: " + pwCrypt);
		pwClear = AES.decode(pwCrypt, key);
		log.info("Decoded password: " + pwClear);
	}

	public static String encode(String unencrypted, String key) {

		byte[] input = unencrypted.getBytes();

		byte[] cipherText = encrypt(input, key.getBytes());

		byte[] output = Hex.encode(cipherText);
		return new String(output);
	}

	/**
	 * Same steps as the String-key overload, but the key bytes are used as given.
	 */
	public static String encode(String unencrypted, byte[] key) {

		byte[] input = unencrypted.getBytes();
		byte[] cipherText = encrypt(input, key);

		byte[] output = Hex.encode(cipherText);
		return new String(output);
	}

	public static String decode(String encrypted, String key) {

		byte[] cipherText = Hex.decode(encrypted);
		byte[] output = decrypt(cipherText, key.getBytes());
		// Drops the zero padding: for "abc", decrypt returns 3 bytes plus 13 zeros, and len stops
		// at 3. Zero bytes that ended the original text are dropped too.
		int len = output.length;
		while (len > 0 && output[len - 1] == 0)
			len--;
		return new String(output, 0, len);
	}

	/**
	 * Zero-pads to the next multiple of 16, the AES block size. For 14 bytes, x is 14 and the new
	 * array has 16 - 14 + 14 = 16 slots. A length already a multiple of 16, including 0, returns
	 * the same array.
	 */
	private static byte[] padString(byte[] encodedString) {
		int x = encodedString.length % 16;

		if (x == 0)
			return encodedString;

		byte[] paddedByteArray = new byte[16 - x + encodedString.length];

		for (int y = paddedByteArray.length - 1; y > encodedString.length - 1; y--)
			paddedByteArray[y] = 0;

		System.arraycopy(encodedString, 0, paddedByteArray, 0, encodedString.length);

		return paddedByteArray;
	}

	public static final byte[] encrypt(byte[] input, byte[] key) {
		BlockCipher engine = new AESEngine();
		CBCBlockCipher cipher = new CBCBlockCipher(engine);

		input = padString(input);

		KeyParameter kp = new KeyParameter(key);

		// One block of zeros; decrypt builds the same IV, which CBC needs to reverse the chaining.
		byte[] ivec = new byte[engine.getBlockSize()];

		for (int i = 0; i < ivec.length; i++)
			ivec[i] = 0;

		ParametersWithIV iv = new ParametersWithIV(kp, ivec);
		cipher.init(true, iv);

		// This second padString call returns its argument unchanged, because the length is already
		// a multiple of 16.
		byte[] toCrypt = padString(input);
		byte[] cipherText = new byte[toCrypt.length];

		// processBlock handles one 16-byte block per call, and the CBC state links each block to
		// the previous one, so blocks must go in order.
		for (int x = 0; x < toCrypt.length / cipher.getBlockSize(); x++)
			cipher.processBlock(toCrypt, x * cipher.getBlockSize(), cipherText, x * cipher.getBlockSize());

		return cipherText;
	}

	public static final byte[] decrypt(byte[] toDecrypt, byte[] key) {
		BlockCipher engine = new AESEngine();
		CBCBlockCipher cipher = new CBCBlockCipher(engine);

		KeyParameter kp = new KeyParameter(key);

		byte[] ivec = new byte[engine.getBlockSize()];

		for (int i = 0; i < ivec.length; i++)
			ivec[i] = 0;

		ParametersWithIV iv = new ParametersWithIV(kp, ivec);

		cipher.init(false, iv);

		byte[] cipherText = toDecrypt;
		byte[] plainText = new byte[cipherText.length];

		// Integer division skips any trailing bytes past the last full block, which leaves them as
		// zeros in plainText.
		for (int x = 0; x < cipherText.length / cipher.getBlockSize(); x++)
			cipher.processBlock(cipherText, x * cipher.getBlockSize(), plainText, x * cipher.getBlockSize());

		return plainText;
	}

	/**
	 * Pads like encrypt but runs each block through the bare engine on its own, so equal plaintext
	 * blocks give equal ciphertext blocks.
	 */
	public static final byte[] encryptNoChaining(byte[] input, byte[] key) {
		BlockCipher cipher = new AESEngine();

		input = padString(input);

		KeyParameter kp = new KeyParameter(key);

		cipher.init(true, kp);

		byte[] toCrypt = padString(input);
		byte[] cipherText = new byte[toCrypt.length];

		for (int x = 0; x < toCrypt.length / cipher.getBlockSize(); x++)
			cipher.processBlock(toCrypt, x * cipher.getBlockSize(), cipherText, x * cipher.getBlockSize());

		return cipherText;
	}

	/**
	 * Reverses encryptNoChaining; unlike decode, it keeps the padding zeros.
	 */
	public static final byte[] decryptNoChaining(byte[] toDecrypt, byte[] key) {
		BlockCipher cipher = new AESEngine();

		KeyParameter kp = new KeyParameter(key);

		cipher.init(false, kp);

		byte[] cipherText = toDecrypt;
		byte[] plainText = new byte[cipherText.length];

		for (int x = 0; x < cipherText.length / cipher.getBlockSize(); x++)
			cipher.processBlock(cipherText, x * cipher.getBlockSize(), plainText, x * cipher.getBlockSize());

		return plainText;
	}
}
