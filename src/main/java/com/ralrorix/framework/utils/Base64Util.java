/*
 * Encodes a text with a key into one URL-safe string. Each UTF-8 byte of the text is XORed with
 * the key byte at its position modulo the key length, so a 3-byte key repeats at positions 0, 3, 6
 * and so on. The Base64 flags keep the output on one line without '=' padding.
 */
package com.ralrorix.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Keyed encoding of an outgoing credential: the bytes of the text are XORed with the bytes of
 * the key, then written as URL-safe Base64 without padding or line breaks. The same text and key
 * always give the same value.
 */
public class Base64Util {

	public static String encodeToString(String text, String key) {
		// A null text is encoded as the four characters "null".
		byte[] data = String.valueOf(text).getBytes(StandardCharsets.UTF_8);
		byte[] k = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = k.length == 0 ? data[i] : (byte) (data[i] ^ k[i % k.length]);
		}
		return Base64.encodeToString(out, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
	}
}
