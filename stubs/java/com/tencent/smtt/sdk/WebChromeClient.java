// Stand-in for Tencent X5 (TBS) WebChromeClient. The X5 WebView stand-in calls these from the
// system WebView's own chrome client, with itself as the view and X5's callback types wrapped
// around the system ones.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }

    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    /** Returns true when it takes the file request and will answer the callback. */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    /** The file-chooser request of the page; nothing reads its details, so it keeps none. */
    public static class FileChooserParams {
    }
}
