package com.ralnozo.sjtvim.server.helper;

import android.util.Base64;

/**
 * Base64 for RsaUtil: the PEM bodies (lines joined with '\r') and the RSA cipher text.
 */
public class Base64Util {

	/**
	 * Line breaks and other white space in the input are skipped.
	 */
	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
