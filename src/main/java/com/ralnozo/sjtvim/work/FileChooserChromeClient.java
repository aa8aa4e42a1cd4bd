/*
 * Forwards a page's file input request to the host through FileChooserCallback, passing along the
 * WebView's result callback and the first accepted MIME type.
 */
package com.ralnozo.sjtvim.work;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that hands a page's file upload request to its host screen.
 */
public class FileChooserChromeClient extends WebChromeClient {

    private FileChooserCallback callback;

    public FileChooserChromeClient(FileChooserCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Stays empty when the page gives no accept types; when there are several, only the first
        // is passed on.
        String acceptType = "";
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                && fileChooserParams.getAcceptTypes().length > 0) {
            acceptType = fileChooserParams.getAcceptTypes()[0];
        }
        callback.openFileChooserCallBack1(filePathCallback, acceptType);
        // Returning true tells the WebView that the chooser is handled here, so the host must
        // later deliver a result, or null, to filePathCallback.
        return true;
    }

    public interface FileChooserCallback {
        void openFileChooserCallBack1(ValueCallback<Uri[]> filePathCallback, String acceptType);
    }
}
