/*
 * Encrypts and decrypts strings with AES under the fixed PROJECT_KEY bytes and carries the
 * ciphertext as Base64 without line breaks. Each call builds a fresh Cipher, so nothing is shared
 * between calls or threads. Any failure is caught and returned as null, and the stack trace is
 * printed only when AppConfig.logLevel is above zero. encryptText, decryptText and decrypt only
 * forward to the ECB methods.
 */
package com.fenlebex.reallocker;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with this project's own key. Text comes out as Base64, so equal
 * input gives equal output. buildKey() is also the key of the downloaded theme files.
 */
public class AesCipherHelper {
	// The project's AES-128 key (16 bytes).
	static final String PROJECT_KEY = "ReallockerKey#01";

	/**
	 * Encodes the key as UTF-8; the platform charset is used only if that encoding throws.
	 */
	public static byte[] buildKey() {
		try {
			return PROJECT_KEY.getBytes("UTF-8");
		} catch (Exception e) {
			return PROJECT_KEY.getBytes();
		}
	}

	public static String encryptEcb(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(buildKey(), "AES"));
			// A null text throws here, and the catch turns it into a null result.
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			if (AppConfig.logLevel > 0)
				e.printStackTrace();
		}
		return null;
	}

	/** Blank or null text gives the same back. */
	public static String decryptEcb(String text) {
		if (text == null || text.length() == 0)
			return text;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(buildKey(), "AES"));
			// Bad Base64 or a failed padding check under this key throws and ends as null, so
			// callers must tell that null apart from the blank pass-through above.
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			if (AppConfig.logLevel > 0)
				e.printStackTrace();
		}
		return null;
	}

	public static String encryptText(String text) {
		return encryptEcb(text);
	}

	public static String decryptText(String text) {
		return decryptEcb(text);
	}

	public static String decrypt(String text) {
		return decryptEcb(text);
	}
}
