/*
 * Shows the page named by the "title" and "url" Intent extras in a com.tencent.smtt WebView, with
 * caching off and JavaScript on, plus a loading overlay that uiHandler shows before the first load
 * and hides after each page finishes. shouldOverrideUrlLoading takes over each navigation it
 * receives. It adds isApp=1 and user id and token parameters taken from AppState.loginInfo. It
 * then reloads http and https targets in the same view with a fixed Referer header and hands any
 * other scheme to an outside ACTION_VIEW handler. Scripts reach fnAlert and ShowFile through the
 * "JsInteface" bridge. ShowFile downloads only while the current page shares the start URL's host,
 * and downloadListener opens the saved file.
 */
package com.ralnozo.sjtvim.work;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sdk.utils.MediaDownloadListener;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.FileOpenUtils;
import com.ralnozo.sjtvim.util.FileUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WorkDetailX5WebViewActivity extends BaseActivity {
    private WebView webView;
    private RelativeLayout loadingLayout;
    private String url = "";
    private String title = "";
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Message 0 makes the overlay visible and message 1 makes it invisible. Any other what value
     * is ignored. The no-argument Handler binds to the looper of the thread that builds the
     * activity, so the view calls run on the UI thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0: {
                        loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        loadingLayout.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_detail_x5_webview_activity);

        // Either extra may be absent. If url is null or empty, isAppHost always returns false, so
        // ShowFile never downloads and logged-in navigations get no user id or token.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initViews();
        initWebView();
    }

    @Override
    public void finish() {
        // Setting the result here gives every exit path RESULT_OK: the close button, the left
        // button and the back key.
        setResult(RESULT_OK);
        super.finish();
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        ImageView btnLeft = (ImageView) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The left button works like the back key: it walks back through WebView
                    // history first and closes the screen only when there is none.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ImageView btnClose = (ImageView) findViewById(R.id.right_bnt);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutJiazai);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the overlay hides it, so the user can dismiss it if onPageFinished
                // never arrives.
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The message is queued on the UI thread, so the overlay turns visible once onCreate has
        // returned, before any page has finished.
        uiHandler.sendEmptyMessage(0);
        webView = (WebView) findViewById(R.id.webView);
        // 不启用缓存
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);//自动播放视频
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setTextZoom(100);
        // The mixed-content constant exists only from API 21. Compatibility mode lets a secure
        // page load some plain-http subresources.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        Log.d("dd", "### url === " + url);
        // The map is final because the WebViewClient below reuses it, so the same Referer goes
        // with every in-view reload of an intercepted link.
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", "https://web.example");
        webView.loadUrl(url, headers);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Only the methods marked @JavascriptInterface (fnAlert and ShowFile) can be called from
        // the page through this name.
        webView.addJavascriptInterface(this, "JsInteface");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String url1 = "";
                if(url.contains("?")) {
                    url1 = url + "&isApp=1";
                } else {
                    url1 = url + "?isApp=1";
                }
                // When no one is logged in, an empty identity (userid=0 and a blank token) is
                // added to any URL not containing weixin.qq.com, whatever its host. A logged-in
                // user's real id and token go only to URLs on the start URL's host.
                if(AppState.loginInfo == null){
                    if(!url1.contains("weixin.qq.com")) {
                        url1 += "&userid=0&token=";
                    }
                }else{
                    if(!url1.contains("weixin.qq.com") && isAppHost(url1)) {
                        url1 += "&userid=" + AppState.loginInfo.getData().getId() + "&token=" + AppState.loginInfo.getData().getToken();
                    }
                }
                Log.e("---WebView---", "### url = " + url);
                // The scheme test can use url1 because only suffixes were added, so url1 keeps the
                // scheme of the original url.
                if(url1.startsWith("http:") || url1.startsWith("https:")) {
                    webView.loadUrl(url1, headers);
                } else {
                    // Links containing dispatch_message with a non-http scheme are dropped. Other
                    // schemes open the unmodified url, without the added parameters, in an outside
                    // app. A missing handler raises ActivityNotFoundException, which is silently
                    // ignored.
                    if (!url1.contains("dispatch_message")) {

                        try {
                            WebViewActivity.activityActive = false;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            WorkDetailX5WebViewActivity.this.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException noBrowser) {

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returning true in every branch stops the WebView from navigating by itself. Each
                // http or https page is loaded only through the loadUrl call above, with the
                // headers.
                return true;
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page, including later in-view loads, hides the overlay again.
                uiHandler.sendEmptyMessage(1);
            }

        });
    }

    private boolean isAppHost(String target) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
            return false;
        }
        String host = Uri.parse(target).getHost();
        String appHost = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(appHost);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 0 is handled. The single callback gets the returned data Uri, or null
        // when no intent came back. The array callback gets a one-element array holding that same
        // value. On cancel, only the single callback is told null.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (null != uploadMessage) {
                    Uri result = null;
                    if(intent != null) {
                        result = resultCode == RESULT_OK ? intent.getData() : null;
                    }
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                if(null != uploadMessageArray) {
                    Uri result = null;
                    if(intent != null) {
                        result = resultCode == RESULT_OK ? intent.getData() : null;
                    }
                    Uri[] uris = {result};
                    uploadMessageArray.onReceiveValue(uris);
                    uploadMessageArray = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED){
            if (null != uploadMessage) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;

            }
        }
    }

    @Override
    protected void onDestroy()
    {
        try {
            if (null != webView) {
                // The view is hidden and destroyed before super.onDestroy. Any Throwable is
                // printed and swallowed so activity teardown still finishes.
                webView.setVisibility(View.GONE);
                webView.destroy();

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @JavascriptInterface
    public void fnAlert(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            showToastOnActivity(msg);
        }
    }

    @JavascriptInterface
    public void ShowFile(final String path) {
        // Bridge calls arrive off the UI thread, so the work is posted to it. There webView.getUrl
        // can be read, and a file is fetched only while the shown page is on the start URL's host.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAppHost(webView.getUrl())) {
                        openFile(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void openFile(String path) {
        // The download result comes back through downloadListener. Only its downloadFileFinished
        // callback does anything.
        FileUtils.downloadFile(path, downloadListener);
    }

    public MediaDownloadListener downloadListener = new MediaDownloadListener() {
        @Override
        public void play(String savePath) {

        }

        @Override
        public void show(android.widget.ImageView mIv, String savePath) {

        }

        @Override
        public void downloadFileFinished(String savePath) {
            try {
                // The downloaded file is opened only when a save path was given and the file
                // exists there. Other outcomes do nothing.
                if (!TextUtils.isEmpty(savePath) && FileUtils.isFileExists(savePath)) {
                    File f = new File(savePath);
                    FileOpenUtils.openFile(f, WorkDetailX5WebViewActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downloadVideoFinished(String savePath, android.widget.ImageView img) {

        }

        @Override
        public void downloadHeadPhotoFinished(ImageView imageView, String path) {

        }
    };
}
