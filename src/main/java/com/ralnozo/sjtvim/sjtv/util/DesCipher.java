/*
 * DESede (triple DES) helpers that encrypt text and decrypt Base64 ciphertext. Both encrypt
 * methods Base64-encode the UTF-8 text, trim it, encrypt those bytes and Base64-encode the result.
 * encrypt uses a key written into the class, while encryptWithKey uses the static defaultKey,
 * which must hold a valid DESede key first. decrypt undoes only the outer Base64 and the cipher
 * step, so text from the encrypt methods comes back still Base64-encoded.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    public static String defaultKey = "";

    public static String encrypt(String text) throws Exception {
        // Base64.DEFAULT ends its output with a newline, and trim removes it before encryption.
        // For example, "hi" becomes "aGk=".
        String base64Text = new String(Base64.encode(text.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8").trim();
        SecretKeySpec keySpec = new SecretKeySpec("YOUR_24_BYTE_DESEDE_KEY_".getBytes("UTF-8"), "DESede");
        // Uses the provider's default mode and padding, so the other side must decrypt with the
        // same settings.
        Cipher instance = Cipher.getInstance("DESede");
        instance.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] cipherText = instance.doFinal(base64Text.getBytes("UTF-8"));
        // This output keeps Base64.DEFAULT's line breaks and trailing newline.
        return new String(Base64.encode(cipherText, Base64.DEFAULT), "UTF-8");
    }

    public static String encryptWithKey(String text) throws Exception {
        String base64Text = new String(Base64.encode(text.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8").trim();
        // Reads defaultKey at each call, so changes take effect on the next encryption.
        SecretKeySpec keySpec = new SecretKeySpec(defaultKey.getBytes("UTF-8"), "DESede");
        Cipher instance = Cipher.getInstance("DESede");
        instance.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] cipherText = instance.doFinal(base64Text.getBytes("UTF-8"));
        return new String(Base64.encode(cipherText, Base64.DEFAULT), "UTF-8");
    }

    public static String decrypt(String text, byte[] key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");
        Cipher instance = Cipher.getInstance("DESede");
        instance.init(Cipher.DECRYPT_MODE, keySpec);
        // Base64.decode skips the line breaks that the encrypt methods leave in their output.
        byte[] json = instance.doFinal(Base64.decode(text.getBytes("UTF-8"), Base64.DEFAULT));
        return new String(json, "utf-8");
    }
}
