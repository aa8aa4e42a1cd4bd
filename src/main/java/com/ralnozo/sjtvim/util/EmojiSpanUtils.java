package com.ralnozo.sjtvim.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ralnozo.sjtvim.business.IMApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the bracketed face codes of a message ("[微笑]" ...) as the face images that
 * IMApplication maps them to.
 */
public class EmojiSpanUtils {

    private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Returns the text with each known face code drawn as its image. With small set the faces are
     * drawn at text size (20dp), otherwise at the image's own size. Unknown codes stay as text.
     */
    public static SpannableString toEmoticonSpannable(Context context, String text, boolean small) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Map<String, Integer> faces = IMApplication.getInstance().getFaceMap();
        if (faces == null) {
            return spannable;
        }
        int size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        Matcher matcher = FACE_CODE.matcher(spannable);
        while (matcher.find()) {
            Integer resId = faces.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            if (small) {
                drawable.setBounds(0, 0, size, size);
            } else {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
