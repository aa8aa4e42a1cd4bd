/*
 * Checks two request helpers. DesCipher.encrypt output, decrypted with the key passed here, gives
 * the Base64 of the original text. TimeFormatter.timeAgo turns a "yyyy-MM-dd HH:mm:ss" time into a
 * relative label, and a time ten days back becomes its date.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestRulesTest {

    /** Request values go out DES-encrypted; the server reads them back with the same key. */
    @Test
    public void encryptedValueDecryptsToTheBase64OfTheText() throws Exception {
        String sent = DesCipher.encrypt("13800138000");
        // decrypt gives back Base64 text rather than the number itself, hence the decode before
        // comparing.
        String plain = DesCipher.decrypt(sent, "YOUR_24_BYTE_DESEDE_KEY_".getBytes("UTF-8"));
        assertEquals("13800138000", new String(Base64.decode(plain, Base64.DEFAULT), "UTF-8"));
    }

    /** News and comment times are shown relative to now, then as a date. */
    @Test
    public void timeAgoSteps() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeFormatter.timeAgo(f.format(new Date(now - 10_000L))));
        // Five minutes and five seconds back reads "5分钟前", so the seconds are dropped.
        assertEquals("5分钟前", TimeFormatter.timeAgo(f.format(new Date(now - 5 * 60_000L - 5_000L))));
        // Forty-five minutes back reads "30分钟前", not "45分钟前".
        assertEquals("30分钟前", TimeFormatter.timeAgo(f.format(new Date(now - 45 * 60_000L))));
        assertEquals("3小时前", TimeFormatter.timeAgo(f.format(new Date(now - 3 * 3600_000L - 60_000L))));
        String old = f.format(new Date(now - 10L * 24 * 3600_000L));
        // substring(0, 11) is the "yyyy-MM-dd" part plus the space after it, which is what timeAgo
        // returns for an old time.
        assertEquals(old.substring(0, 11), TimeFormatter.timeAgo(old));
    }
}
