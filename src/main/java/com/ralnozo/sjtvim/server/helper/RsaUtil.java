/*
 * RSA and MD5 helpers for strings. Keys come from PEM files in the app's assets: readPemBody
 * strips the dash-prefixed armour lines, parsePublicKey or parsePrivateKey decode the Base64 body
 * as X.509 or PKCS#8, and encrypt or decrypt run the PKCS#1 cipher. encryptWithAssetKey picks the
 * 1024- or 2048-bit public key from the UTF-8 length of the text and returns Base64 ciphertext.
 * decryptWithAssetKey needs the caller to say which private key size applies. On an exception, the
 * helpers that return a String print it and return an empty string instead of throwing.
 */
package com.ralnozo.sjtvim.server.helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
	// The cipher pads PKCS#1, so the 1024-bit key holds at most 117 bytes.
	public static int smallDataLimit = 117;
	public static int keySize1024 = 1024;
	public static int keySize2048 = 2048;
	public static String defaultFlag = "1";
	public static String token = "";

	private static String algorithm = "RSA";
	private static String transformation = "RSA/ECB/PKCS1Padding";

	/**
	 * RSA 加密操作
	 * 
	 * @param source
	 *            原数据
	 * @param publicKey
	 *            公钥
	 * @return 密文
	 */
	private static byte[] encrypt(byte[] source, PublicKey publicKey) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// Failures, such as input longer than the key allows, are printed and null is
			// returned.
			return cipher.doFinal(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * RSA 解密操作
	 * 
	 * @param cipherData
	 *            RSA密文
	 * @param privateKey
	 *            私钥
	 * @return 原文
	 */
	private static byte[] decrypt(byte[] cipherData, PrivateKey privateKey) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			// A null result here makes decryptWithAssetKey fail when building the String and
			// return an empty result.
			return cipher.doFinal(cipherData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 通过一串 base64 编码的公钥字符串解析出 RSA 公钥对象
	 */
	public static PublicKey parsePublicKey(String key) throws Exception {
		try {
			byte[] buffer = Base64Util.decode(key);
			KeyFactory factory = KeyFactory.getInstance(algorithm);
			X509EncodedKeySpec spec = new X509EncodedKeySpec(buffer);
			// Expects X.509 key bytes; only the three listed exception types are mapped to
			// messages, and any other exception passes through unchanged.
			return (RSAPublicKey) factory.generatePublic(spec);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("无此算法");
		} catch (InvalidKeySpecException e) {
			throw new Exception("公钥非法");
		} catch (NullPointerException e) {
			throw new Exception("公钥数据为空");
		}
	}

	/**
	 * 通过一串 base64 编码的私钥字符串解析出 RSA 私钥对象
	 */
	public static PrivateKey parsePrivateKey(String key) throws Exception {
		try {
			byte[] buffer = Base64Util.decode(key);
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(buffer);
			KeyFactory factory = KeyFactory.getInstance(algorithm);
			// Expects PKCS#8 key bytes, with the same exception mapping as the public-key parser.
			return (RSAPrivateKey) factory.generatePrivate(spec);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("无此算法");
		} catch (InvalidKeySpecException e) {
			throw new Exception("私钥非法");
		} catch (NullPointerException e) {
			throw new Exception("私钥数据为空");
		}
	}

	/**
	 * 从一个 PEM 文件中读入 RSA 公钥数据，并解析出 RSA 公钥
	 */
	public static PublicKey readPublicKey(InputStream inputs) throws Exception {
		try {
			String buffer = readPemBody(inputs);

			return parsePublicKey(buffer);
		} catch (IOException e) {
			throw new Exception("公钥数据流读取错误");
		} catch (NullPointerException e) {
			// A null stream makes the InputStreamReader constructor throw NullPointerException,
			// which becomes this message.
			throw new Exception("公钥输入流为空");
		}
	}

	/**
	 * 从一个 PEM 文件中读入 RSA 私钥数据，并解析出 RSA 私钥
	 */
	public static PrivateKey readPrivateKey(InputStream in) throws Exception {
		try {
			String buffer = readPemBody(in);

			return parsePrivateKey(buffer);
		} catch (IOException e) {
			throw new Exception("私钥数据读取错误");
		} catch (NullPointerException e) {
			throw new Exception("私钥输入流为空");
		}
	}

	/**
	 * 从一个PEM文件中读取内容
	 */
	private static String readPemBody(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try {
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				// Lines starting with '-' are the BEGIN and END markers of a PEM file and are
				// dropped; every other line is kept.
				if (line.charAt(0) == '-') {
					continue;
				}

				sb.append(line);
				// Each kept line is followed by '\r', so the Base64 text passed on contains these
				// separators.
				sb.append('\r');
			}
			return sb.toString();
		} finally {
			br.close();
		}
	}

	public static int chooseKeySize(String dataContent) {
		int rsaKeySize = keySize2048;
		try {
			byte[] dataBytes = dataContent.getBytes("UTF-8");
			// Example: 117 UTF-8 bytes, such as 39 Chinese characters at three bytes each, selects
			// 1024, while 118 bytes selects 2048. A null input fails in getBytes and keeps 2048.
			if (dataBytes.length <= smallDataLimit) {
				rsaKeySize = keySize1024;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsaKeySize;
	}


	public static String encryptWithAssetKey(Context context, String dataContent) {
		String encryptContent = "";
		try {
			PublicKey publicKey = null;
			int rsaKeySize = chooseKeySize(dataContent);

			if (rsaKeySize == keySize1024) {
				publicKey = readPublicKey(context.getResources().getAssets().open("rsa_public_key_1024.pem"));
			} else {
				publicKey = readPublicKey(context.getResources().getAssets().open("rsa_public_key_2048.pem"));
			}

			// getBytes here uses the platform default charset, while chooseKeySize measured UTF-8;
			// the two agree on Android, where the default is UTF-8.
			byte[] cipher = encrypt(dataContent.getBytes(), publicKey);
			// encryptContent changes only after both steps succeed, so any exception leaves the
			// empty string.
			encryptContent = Base64Util.encode(cipher);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encryptContent;
	}


	public static String decryptWithAssetKey(Context context, String dataContent, int keySize) {
		String decryptContent = "";
		try {
			// Empty input and the literal text null, in any case, return an empty string without
			// touching keys.
			if (TextUtils.isEmpty(dataContent) || "null".equalsIgnoreCase(dataContent)) {
				return "";
			}

			PrivateKey privateKey = null;
			InputStream inStream = null;

			// Any keySize other than 1024 or 2048 leaves inStream null, so readPrivateKey throws
			// and the method returns the empty string.
			if (keySize == keySize1024) {
				inStream = context.getResources().getAssets().open("rsa_private_key_1024.pem");
			} else if (keySize == keySize2048) {
				inStream = context.getResources().getAssets().open("rsa_private_key_2048.pem");
			}
			privateKey = readPrivateKey(inStream);
			byte[] original = decrypt(Base64Util.decode(dataContent), privateKey);
			// Uses the platform default charset to turn the decrypted bytes back into text.
			decryptContent = new String(original);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decryptContent;
	}


	public static String md5Hex(String plainText) {

		// Null or empty input gives an empty string rather than a digest.
		if (TextUtils.isEmpty(plainText)) {
			return "";
		}

		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes("UTF-8"));
			byte b[] = md.digest();

			int i;
			String md5Hex = "";
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so negative values are shifted into 0 to 255: byte -1
				// becomes 255 and prints as ff.
				if (i < 0) {
					i += 256;
				}

				// Values below 16 get a leading zero so every byte yields two digits, so 10 prints
				// as 0a, and the 16-byte digest gives 32 lowercase hex characters.
				if (i < 16) {
					md5Hex += "0";
				}
				md5Hex += Integer.toHexString(i);
			}
			return md5Hex;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}

	}

}
