// Stand-in for Tencent X5 (TBS) ValueCallback. X5's callback is also the system one, so the
// wrapped android.webkit.WebView takes it as it is.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
    @Override
    void onReceiveValue(T value);
}
