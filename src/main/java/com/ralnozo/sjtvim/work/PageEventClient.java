/*
 * Forwards the WebView's page-finished event to one optional listener.
 */
package com.ralnozo.sjtvim.work;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client that tells a listener when a page has finished loading.
 */
public class PageEventClient extends WebViewClient {

    private PageFinishedListener pageFinishedListener;

    /**
     * The context is neither kept nor used.
     */
    public PageEventClient(Context context) {
    }

    public void setPageFinishedListener(PageFinishedListener listener) {
        this.pageFinishedListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // With no listener set, the event is dropped; the URL is never passed on.
        if (pageFinishedListener != null) {
            pageFinishedListener.pageFinished();
        }
    }

    public interface PageFinishedListener {
        void pageFinished();
    }
}
