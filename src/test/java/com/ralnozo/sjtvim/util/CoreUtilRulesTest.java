/*
 * Checks NetworkUtil.isMobileNumber against the accepted phone shape, and
 * EmojiSpanUtils.toEmoticonSpannable against one known and one unknown face code.
 */
package com.ralnozo.sjtvim.util;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilRulesTest {

    /** The number that login, register and the password screens accept: 11 digits, 1 then 3-9. */
    @Test
    public void mobileNumberCheck() {
        // Both numbers pass: 11 digits, a leading 1, and a second digit from 3 to 9.
        assertTrue(NetworkUtil.isMobileNumber("13800138000"));
        assertTrue(NetworkUtil.isMobileNumber("19912345678"));
        // Rejected are a second digit of 2, 10 or 12 digits, a letter, and the empty string.
        assertFalse(NetworkUtil.isMobileNumber("12800138000"));
        assertFalse(NetworkUtil.isMobileNumber("1380013800"));
        assertFalse(NetworkUtil.isMobileNumber("138001380001"));
        assertFalse(NetworkUtil.isMobileNumber("1380013800a"));
        assertFalse(NetworkUtil.isMobileNumber(""));
    }

    /** A chat text's known face codes become face images in place; unknown codes stay text. */
    @Test
    public void faceCodesBecomeImages() {
        SpannableString text = EmojiSpanUtils.toEmoticonSpannable(RuntimeEnvironment.getApplication(),
                "好[微笑]了[没有这个]", true);
        // The text itself is unchanged; the face becomes an ImageSpan laid over its code.
        assertEquals("好[微笑]了[没有这个]", text.toString());
        ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        // "好" takes index 0, so "[微笑]" spans from 1 up to 5, four characters.
        assertEquals(1, text.getSpanStart(faces[0]));
        assertEquals(5, text.getSpanEnd(faces[0]));
        // The face is 20 dp wide, which is 20 times the display density, rounded; at density 1.5
        // that is 30 pixels.
        int size = Math.round(20 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        assertEquals(size, faces[0].getDrawable().getBounds().width());
    }
}
