/*
 * Shows the web page named by the "url" extra in a WebView, under a title bar built from the
 * "title" and "titleColor" extras, with a loading overlay and a share button. onCreate sets it all
 * up: the overlay is shown first and hidden through messageHandler when a page finishes loading,
 * some link schemes and every download go to other apps, and the activity itself is exposed to
 * page script as "wbn". Script can close the screen, return chosen ids and names to the caller, or
 * download and open a file. Uploads flow from openFileChooserCallBack1 through a capture-or-pick
 * dialog to onActivityResult, which answers the stored callback.
 */
package com.ralnozo.sjtvim.work;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.sdk.utils.MediaDownloadListener;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.util.FileOpenUtils;
import com.ralnozo.sjtvim.util.FileUtils;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.io.File;

/**
 * Implements FileChooserCallback so the FileChooserChromeClient set on the WebView can hand its
 * upload requests back to this activity.
 */
public class WebViewActivity extends BaseActivity implements FileChooserChromeClient.FileChooserCallback {
    private WebView webView;
    private String title;
    private String url;
    private ShareHelper shareHelper;
    private SmileyLoadingView smileyLoadingView;
    /**
     * Overlay that holds the loading animation; tapping it hides it, so the user can dismiss it
     * before the page finishes.
     */
    private View loadingContainer;
    /**
     * 文件上传回调
     */
    public ValueCallback<Uri> fileCallback;

    /**
     * Intent last used to start the camera or the picker, kept so onActivityResult can pass it to
     * FileChooserHelper.getFilePath together with the returned intent.
     */
    private Intent fileChooserIntent;
    /**
     * Pending upload request from the WebView; it is answered once, with one file or with null,
     * and resetFileCallbacks clears it after a null answer.
     */
    public ValueCallback<Uri[]> fileCallbackMulti;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * messages run on that looper and may touch views; what 0 shows the overlay, 1 hides it, other
     * values do nothing.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        showLoading();
                        break;
                    case 1:
                        hideLoading();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        // Either extra may be missing; a null title shows as empty text in the TextView.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        applyTitleColor();
        // 添加带view的title
        initAddedTitle(title);

        smileyLoadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        loadingContainer = findViewById(R.id.pb_view);
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });

        // Shown before the load starts; onPageFinished later sends message 1 to hide it.
        showLoading();

        shareHelper = new ShareHelper(this);
        webView = (WebView) findViewById(R.id.webView1);
        // 清除缓存和历史记录
        webView.clearCache(true);
        webView.clearHistory();
        webView.setDrawingCacheEnabled(false);
        // With the cache just emptied and caching turned off, each visit fetches the page from the
        // network again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Pages opened from file URLs get no access to other file URLs or to other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // The chrome client receives this activity as its FileChooserCallback, which is how an
        // upload request reaches openFileChooserCallBack1.
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        webView.getSettings().setBlockNetworkImage(false);

        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some plain HTTP content such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(url);
        // Exposes each @JavascriptInterface method below to page script as the global object wbn,
        // for example wbn.ClosePage().
        webView.addJavascriptInterface(this, "wbn");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A WebView cannot show these schemes, so they go to a system app; true is
                // returned even when no app handles them and the exception is only printed, so the
                // WebView never tries to load them.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                        || url.startsWith("rtsp:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // The default result is false, so the WebView loads ordinary links itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including later navigations, and each time
                // message 1 hides the overlay.
                messageHandler.sendEmptyMessage(1);
            }
        });

        // 支持下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    // Nothing is saved here: the download URL goes to whichever app handles
                    // ACTION_VIEW, and any failure, such as no app being found, is only printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the framework tears the activity down.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Both run on the UI thread and need onCreate to have found loadingContainer and
     * smileyLoadingView first.
     */
    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        smileyLoadingView.start();
    }

    public void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        smileyLoadingView.stop();
    }

    private void applyTitleColor() {
        try {
            // Color.parseColor takes forms such as #RRGGBB, so "#FF0000" paints the bar red; a
            // value it cannot parse throws, is caught, and leaves the layout's own colour.
            String titleColor = getIntent().getStringExtra("titleColor");
            if (!TextUtils.isEmpty(titleColor)) {
                LinearLayout title = (LinearLayout) findViewById(R.id.linearLayout1);
                title.setBackgroundColor(Color.parseColor(titleColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAddedTitle(String title2) {
        ((TextView) findViewById(R.id.tv_title)).setText(title2);
        ImageView btnLeft = (ImageView) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(backClickListener);
        ImageView btnRight = (ImageView) findViewById(R.id.btn_right);
        btnRight.setImageResource(R.mipmap.img_share_icon);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showShareDialog();
            }
        });

    }

    /**
     * Back arrow in the title bar: steps back through the WebView history, and closes the screen
     * only when there is no earlier page.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            try {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key uses the same rule; with no history left, the default handling
        // runs instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The WebView calls bridge methods on a background thread, so finishing the activity is posted
     * to the UI thread.
     */
    @JavascriptInterface
    public void ClosePage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @JavascriptInterface
    public void StaffSuccess(String id, String name) {
        Log.w("StaffSuccess", id + "---------" + name);
        if (TextUtils.isEmpty(id)) {
            showToastOnActivity("请选择发送人员");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("ids", id);
        intent.putExtra("names", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @JavascriptInterface
    public void ShowFile(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // only a page on the host this screen was opened with may open files
                    if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
                        openFile(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void backToMainPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * FileUtils.downloadFile reports back through mediaListener, and downloadFileFinished is the
     * one callback there that does anything.
     */
    private void openFile(String path) {
        FileUtils.downloadFile(path, mediaListener);
    }

    public MediaDownloadListener mediaListener = new MediaDownloadListener() {
        @Override
        public void downloadVideoFinished(String path, ImageView imgView) {
        }

        @Override
        public void downloadHeadPhotoFinished(ImageView bt, String imgPath) {

        }

        @Override
        public void downloadFileFinished(String fileSavePath) {
            try {
                // Opens the file with the application context only when the path is non-empty and
                // the file is on disk; otherwise nothing happens.
                if (!TextUtils.isEmpty(fileSavePath) && FileUtils.isFileExists(fileSavePath)) {
                    File file = new File(fileSavePath);
                    FileOpenUtils.openFile(file, getBaseContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void show(ImageView bt, String imgUrl) {
        }

        @Override
        public void play(String playUrl) {
        }
    };

    /**
     * Each target gets the same fixed title, text, link and logo, told apart by the trailing
     * number, except the last, which shares this screen's own title and URL.
     */
    private void showShareDialog() {
        ShareDialogHelper.showShareDialog(this, "https://www.app.example/h5/download.html", new ShareDialogHelper.ShareCallback() {
            @Override
            public void sharedToWXFriend(String shareText) {
                shareHelper.shareWebToWx("示例应用", "https://www.app.example/h5/download.html",
                        "示例应用，最沈阳。", BitmapFactory.decodeResource(WebViewActivity.this.getResources(),
                                R.mipmap.img_share_logo_icon), 0);
            }

            @Override
            public void sharedToWXFriendCircle(String shareText) {
                shareHelper.shareWebToWx("示例应用", "https://www.app.example/h5/download.html",
                        "示例应用，最沈阳。", BitmapFactory.decodeResource(WebViewActivity.this.getResources(),
                                R.mipmap.img_share_logo_icon), 1);
            }

            @Override
            public void sharedToQQFriend(String shareText) {
                shareHelper.shareToQq("示例应用", "示例应用，最沈阳。", "https://www.app.example/h5/download.html", "https://admin.app.example/skin/logo.png", 2);
            }

            @Override
            public void sharedToQQZone(String shareText) {
                shareHelper.shareToQq("示例应用", "示例应用，最沈阳。", "https://www.app.example/h5/download.html", "https://admin.app.example/skin/logo.png", 1);
            }

            @Override
            public void sharedToSina(String shareText) {
                shareHelper.shareToWeibo(WebViewActivity.this, WebViewActivity.this.title, WebViewActivity.this.title, WebViewActivity.this.url);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled capture (request 0) or pick (request 1) answers the pending upload with null
        // so the page is not left waiting.
        if (resultCode != RESULT_OK) {
            // uploading cancelled. notify opener to reset states
            if (requestCode == 1 || requestCode == 0) {
                resetFileCallbacks();
            }
            return;
        }

        switch (requestCode) {
            case 0:
            case 1:
                try {
                    // fileCallback is checked first; only when it is null is fileCallbackMulti
                    // answered, with an array holding one file URI.
                    if (fileCallback != null) {
                        String sourcePath = FileChooserHelper.getFilePath(this, fileChooserIntent, intent);
                        // A path that is empty or no longer on disk is treated like a cancel.
                        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
                            Log.w("MyActivity", "sourcePath empty or not exists.");
                            resetFileCallbacks();
                            break;
                        }
                        Uri result = Uri.fromFile(new File(sourcePath));
                        fileCallback.onReceiveValue(result);
                    } else if (fileCallbackMulti != null) {
                        String sourcePath = FileChooserHelper.getFilePath(this, fileChooserIntent, intent);
                        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
                            Log.w("MyActivity", "sourcePath empty or not exists.");
                            resetFileCallbacks();
                            break;
                        }
                        Uri[] result = new Uri[]{Uri.fromFile(new File(sourcePath))};
                        fileCallbackMulti.onReceiveValue(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Dismissing the chooser dialog without choosing an item also cancels the pending upload.
     */
    private class DialogCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            resetFileCallbacks();
        }
    }

    public void showFileChooserDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(WebViewActivity.this);
        builder.setOnCancelListener(new DialogCancelListener());
        builder.setTitle("选择");
        builder.setItems(R.array.options, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 starts a capture intent with request code 0 and any other item starts a
                // pick intent with code 1; onActivityResult relies on these two codes.
                if (0 == which) {
                    fileChooserIntent = FileChooserHelper.createCaptureIntent();
                    startActivityForResult(fileChooserIntent, 0);
                } else {
                    fileChooserIntent = FileChooserHelper.createPickIntent();
                    startActivityForResult(fileChooserIntent, 1);
                }
            }
        });
        builder.show();
    }

    /**
     * Each stored callback is answered with null and then cleared, so a second call does nothing;
     * any exception the callbacks throw is printed.
     */
    private void resetFileCallbacks() {
        try {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            if (fileCallbackMulti != null) {
                fileCallbackMulti.onReceiveValue(null);
                fileCallbackMulti = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openFileChooserCallBack1(ValueCallback<Uri[]> filePathCallback, String acceptType) {
        // Stores the WebView's callback first, because the dialog and then onActivityResult answer
        // it later.
        this.fileCallbackMulti = filePathCallback;
        // invoke file chooser
        showFileChooserDialog();
    }

}
