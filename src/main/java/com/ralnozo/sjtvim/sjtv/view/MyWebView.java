/*
 * A WebView that reports VISIBLE to its superclass whatever window visibility it is given, so the
 * WebView keeps acting as if its window were shown.
 */
package com.ralnozo.sjtvim.sjtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class MyWebView extends WebView
{
    public MyWebView(Context context)
    {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //始终按可见处理
    @Override
    public void onWindowVisibilityChanged(int visibility)
    {
        // The incoming value is ignored, so even INVISIBLE or GONE reaches WebView as VISIBLE.
        super.onWindowVisibilityChanged(View.VISIBLE);
    }
}
