// Stand-in for chaychan uikit's TipView (com.chaychan.uikit): a strip that shows a short tip
// (by default that the network is unavailable) when show() is called, then hides itself again.
package com.chaychan.uikit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TipView extends TextView {
    private static final String DEFAULT_TIP = "网络不可用";
    private static final long SHOW_MILLIS = 2000;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(0xFFD6E9F6);
        }
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
            setTextColor(0xFF4F96C8);
        }
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // Hidden until a tip is shown.
        setVisibility(GONE);
    }

    /** Shows the tip (the view's own text, or the no-network text) and hides it after a while. */
    public void show() {
        if (TextUtils.isEmpty(getText())) {
            setText(DEFAULT_TIP);
        }
        removeCallbacks(hideTask);
        setVisibility(VISIBLE);
        postDelayed(hideTask, SHOW_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }
}
