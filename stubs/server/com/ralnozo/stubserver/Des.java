/*
 * Part of the stand-in for the app's backend (see StubServer): reads the request values that the app
 * encrypts with sjtv.util.DesCipher. DesCipher.encrypt(text) is Base64(DESede(Base64(UTF-8 text)))
 * with the 24-byte key literal of DesCipher.java; encryptWithKey uses the secretKey that
 * user/appEdition hands out instead. So a value is Base64-decoded, DESede-decrypted with either key,
 * and Base64-decoded again. A value that isn't such a cipher text (the app sends some values plain,
 * e.g. "version" = "2.0") is kept as it came.
 */
package com.ralnozo.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Des {

    /** The key literal of sjtv.util.DesCipher. */
    static final String APP_KEY = "YOUR_24_BYTE_DESEDE_KEY_";

    private static final Pattern BASE64 = Pattern.compile("[A-Za-z0-9+/=\\s]+");

    private Des() {
    }

    static String open(String value, String secretKey) {
        if (value.length() < 12 || !BASE64.matcher(value).matches()) {
            return value;
        }
        String text = decrypt(value, APP_KEY);
        if (text == null && secretKey != null && secretKey.length() == 24) {
            text = decrypt(value, secretKey);
        }
        return text == null ? value : text;
    }

    private static String decrypt(String value, String key) {
        try {
            byte[] sealed = Base64.getMimeDecoder().decode(value);
            if (sealed.length == 0 || sealed.length % 8 != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
            String inner = new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
            if (!inner.isEmpty() && !BASE64.matcher(inner).matches()) {
                return null;
            }
            return new String(Base64.getMimeDecoder().decode(inner), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
