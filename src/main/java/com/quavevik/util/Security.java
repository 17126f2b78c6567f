/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of the key
 * string directly as the key, and returns the ciphertext as Base64. Any failure is logged and
 * returned as null.
 */
package com.quavevik.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;
import android.util.Log;

/**
 * Security : encrypts the JSON of a request, AES with the bytes of the key, as Base64 text.
 *
 */
public class Security {

	/**
	 * Returns null when the key is no valid AES key.
	 */
	public static String encrypt(String input, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 length must be 16, 24 or 32 bytes, or init throws and null is
			// returned; a 16-character ASCII key gives a 128-bit key.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			// NO_WRAP keeps the Base64 text on a single line with no line breaks.
			return Base64.encodeToString(cipher.doFinal(input.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("Security", e.toString());
			return null;
		}
	}
}
