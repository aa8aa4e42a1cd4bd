// Stand-in for Tencent X5 (TBS) IX5WebChromeClient: only its CustomViewCallback, which the X5
// WebChromeClient hands to onShowCustomView (here it wraps the system WebView's callback).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
