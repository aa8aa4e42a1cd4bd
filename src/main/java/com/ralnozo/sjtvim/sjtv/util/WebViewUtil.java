/*
 * Sets up either the platform WebView or the X5 WebView to host H5 pages. Every in-page navigation
 * is rewritten to carry an app flag, plus the logged-in user's id and token for same-host pages,
 * and a JavaScript bridge forwards page calls to a JsCallback or JsResultListener. Each setup
 * method stores the context, view and callback in static fields, so the latest setup wins
 * process-wide, and the chrome clients, full-screen helpers and bridge act on that last view.
 * Page-loaded and live-data events reach the host through one static Handler, which turns them
 * into JsCallback calls on its looper thread. Full-screen video swaps the web view out of its
 * parent for the custom view, and swaps it back on exit, forcing landscape and then portrait.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Holds only static members and nested types, so two screens using it at the same time share one
 * context, one callback and one view reference per engine.
 */
public class WebViewUtil {

    /**
     * Context from the most recent setup call; the chrome clients, the full-screen exits and the
     * phone handling cast it to Activity, so it must be one.
     */
    private static Context context;
    /**
     * Shared handler that carries load-complete events from the chrome clients and payloads from
     * the bridge's webParamWithKey to jsCallback.
     */
    private static Handler handler;
    /**
     * X5 view stored by the X5 setups; toNewUrl falls back to it when no platform view is stored,
     * and exitX5FullScreen puts it back into its parent.
     */
    private static com.tencent.smtt.sdk.WebView x5WebView;
    /**
     * Set by setupX5WebView, and overwritten by an X5WebChromeClient at the moment it enters full
     * screen.
     */
    private static com.tencent.smtt.sdk.WebChromeClient x5ChromeClient;
    /**
     * The X5WebChromeClient installed by the file-chooser and url-rule X5 setups.
     */
    private static X5WebChromeClient x5ChromeInstance;
    // 系统内核
    private static android.webkit.WebView systemWebView;
    /**
     * Callback from the platform full-screen request; it is non-null while a custom view is
     * showing and cleared once told the view is hidden.
     */
    private static WebChromeClient.CustomViewCallback systemCustomViewCallback;
    /**
     * Same role as systemCustomViewCallback, for the X5 engine.
     */
    private static IX5WebChromeClient.CustomViewCallback x5CustomViewCallback;
    /**
     * Platform chrome client last installed by a setup or last to enter full screen.
     */
    private static SystemWebChromeClient systemChromeClient;
    /**
     * Receiver for the handler's messages; every setup method replaces it, so events always go to
     * the most recently configured screen.
     */
    private static JsCallback jsCallback;
    /**
     * Video view handed over by whichever engine entered full screen. Both engines share this
     * field, and it stays non-null from show until an exit helper puts the web view back.
     */
    private static View customView;

    static {
        // Created during class initialization, so the handler binds to the looper of the thread
        // that first touches WebViewUtil. Messages sent from any thread, including the bridge
        // thread or a worker, are handled on that looper thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch(msg.what) {
                    // Code 0 comes from webParamWithKey with the page's JSON string in obj; a null
                    // obj is dropped rather than forwarded.
                    case 0:
                        if (msg.obj != null) {
                            String obj = (String) msg.obj;
                            jsCallback.onLiveRefreshData(obj);
                        }
                        break;
                    // Code 99 is sent by the progress listeners at 100 percent, or at 10 percent
                    // on one manufacturer's devices. On such devices onPageLoaded can therefore
                    // arrive twice for one page, and it arrives again for every later navigation.
                    case 99:
                        jsCallback.onPageLoaded();
                        break;
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing for a plain Handler, so the result is the same as consuming the
                // message.
                return false;
            }
        });
    }
    /**
     * Configures the X5 view with JavaScript, DOM storage, file access and no caching, loads url
     * with a Referer header, and registers the bridge under the name JsInteface. It then installs
     * a client that rewrites every navigation. Calling any other setup afterwards replaces context
     * and jsCallback for this view's events as well.
     */
    public static void setupX5WebView(Context context, com.tencent.smtt.sdk.WebView webView, final String url, JsCallback callback) {
        WebViewUtil.context = context;
        x5WebView = webView;
        // clearCache(true) also removes cached files on disk; together with LOAD_NO_CACHE, each
        // setup fetches the page fresh.
        x5WebView.clearCache(true);
        jsCallback = callback;
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        // Pages loaded from file URLs may read other file URLs, but they are not granted access to
        // content from any origin.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        // 音频自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setBlockNetworkImage(false);
        // Mixed-content mode exists only from API 21. Below that the engine default stays, and
        // from 21 on an https page may load http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        Log.d("dd", "### WebViewUtil url === " + url);
        String urlPath="https://h5.demo-app.example";
        // The map is captured by the client below, so the initial load and every rewritten
        // navigation send the same Referer.
        Map<String,String > extraHeaders=new HashMap<>();
        extraHeaders.put("Referer", urlPath);
        x5WebView.loadUrl(url,extraHeaders);
        x5WebView.setVerticalScrollBarEnabled(false);//永远不显示
        x5WebView.setHorizontalScrollBarEnabled(false);//永远不显示
        // The page reaches the bridge as the global object JsInteface; renaming it breaks every
        // page script that calls it.
        x5WebView.addJavascriptInterface(new JsBridge(context, callback), "JsInteface");
        // The host of the first URL is captured once, and only navigations to exactly this host
        // get the real user id and token. A URL that yields no host leaves this null, which turns
        // off token appending for logged-in users.
        final String homeHost = Uri.parse(url).getHost();
        x5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                // tel links open a view intent directly, with no permission check. A failure to
                // start is printed, and the link is still consumed by returning true.
                if (url.startsWith("tel:")) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // The flag is added with the right separator: a link ending "/p?id=5" becomes
                // "/p?id=5&isApp=1", and one ending "/p" becomes "/p?isApp=1".
                url = url.contains("?") ? (url + "&isApp=1") : (url + "?isApp=1");
                // Logged out: userid=0 and an empty token are appended for any host, except URLs
                // containing weixin.qq.com. Logged in: the real id and token are appended only for
                // homeHost, and again never for weixin.qq.com. For example, user 42 on the home
                // host gets "?isApp=1&userid=42&token=" plus the token; on another host the URL
                // only gets "?isApp=1".
                if (AppState.loginInfo == null) {
                    if (!url.contains("weixin.qq.com")) {
                        url = url + ("&userid=" + 0 + "&token=");
                    }
                } else {
                    if (!url.contains("weixin.qq.com") && homeHost != null && homeHost.equals(Uri.parse(url).getHost())) {
                        url = url + ("&userid=" + AppState.loginInfo.getData().getId() + "&token=" + AppState.loginInfo.getData().getToken());
                    }
                }
                // 日志中不输出token
                Log.d("dd", "### url = " + url.split("&token=")[0]);
                // The rewritten URL is loaded through the view with the Referer map. Returning
                // true tells the engine the app handled the navigation, so the original,
                // unrewritten request is dropped.
                view.loadUrl(url,extraHeaders);
                return true;
            }
        });

        // Sends message 99 at 100 percent, or at 10 percent on one listed manufacturer, so
        // jsCallback.onPageLoaded runs on the handler thread. The custom-view overrides only call
        // super, so this setup does no view swapping for full-screen video.
        x5ChromeClient = new com.tencent.smtt.sdk.WebChromeClient() {//监听进度条
            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {
                // 等于100时代表加载完毕
                if (newProgress == 100||(newProgress == 10 && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))) {
                    handler.sendEmptyMessage(99);
                }
            }

            @Override
            public void onShowCustomView(View view, com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);

            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }
        };
        x5WebView.setWebChromeClient(x5ChromeClient);

    }

    /**
     * The platform counterpart of setupX5WebView. It adds automatic image loading and a pinned
     * text zoom, but loads without a Referer and has no tel branch. Its chrome client is a
     * SystemWebChromeClient wired to fileChooserCallback, which also provides full screen and load
     * notifications.
     */
    @SuppressLint("WrongConstant")
    public static void setupSystemWebView(Context context, android.webkit.WebView webView, final String url,SystemWebChromeClient.SystemFileChooserCallback fileChooserCallback, JsCallback callback) {
        WebViewUtil.context = context;
        systemWebView = webView;
        systemWebView.clearCache(true);
        WebViewUtil.jsCallback = callback;
        android.webkit.WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        // 音频自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        // Pins text zoom at 100 percent so page text keeps its designed size.
        webSettings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        Log.d("dd", "### url === " + url);
        systemWebView.loadUrl(url);
        systemWebView.setVerticalScrollBarEnabled(false);//永远不显示
        systemWebView.setHorizontalScrollBarEnabled(false);//永远不显示
        systemWebView.addJavascriptInterface(new JsBridge(context, callback), "JsInteface");
        // Only navigations to this exact host receive the real id and token, as in the X5 setup.
        final String homeHost = Uri.parse(url).getHost();
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Same rewrite as the X5 client: add isApp with "?" or "&", then add userid and
                // token per login state and host.
                url = (url.contains("?")) ? (url + "&isApp=1") : (url + "?isApp=1");
                if (AppState.loginInfo == null) {
                    if (!url.contains("weixin.qq.com")) {
                        url += "&userid=" + 0 + "&token=";
                    }
                } else {
                    if (!url.contains("weixin.qq.com") && homeHost != null && homeHost.equals(Uri.parse(url).getHost())) {
                        url += "&userid=" + AppState.loginInfo.getData().getId() + "&token=" + AppState.loginInfo.getData().getToken();
                    }
                }
                // 日志中不输出token
                Log.d("dd", "### url = "+url.split("&token=")[0]);
                // Loaded without extra headers, unlike the X5 variants.
                view.loadUrl(url);
                return true;
            }

            // Pass-through override; the behaviour is that of the base client.
            @Override
            public void onLoadResource(android.webkit.WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // Stored statically next to systemWebView so the full-screen helpers can find both the
        // client and the view they swap.
        systemChromeClient=new SystemWebChromeClient(fileChooserCallback);
        systemWebView.setWebChromeClient(systemChromeClient);
    }
    /**
     * X5 setup with the same settings as the platform ones, a Referer on the initial load and on
     * rewritten navigations, and an X5WebChromeClient for file choosing and full screen. tel links
     * dial through NetworkUtil.callPhone when CALL_PHONE is granted; otherwise they request that
     * permission.
     */
    public static void setupX5WebViewWithFileChooser(Context context, com.tencent.smtt.sdk.WebView webView, final String url, X5WebChromeClient.X5FileChooserCallback fileChooserCallback, JsCallback callback) {
        WebViewUtil.context = context;
        x5WebView = webView;
        x5WebView.clearCache(true);
        WebViewUtil.jsCallback = callback;
        com.tencent.smtt.sdk.WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        // 音频自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        Log.d("dd", "### url === " + url);
        String urlPath="https://h5.demo-app.example";
        Map<String,String > extraHeaders=new HashMap<>();
        extraHeaders.put("Referer", urlPath);
        webView.loadUrl(url,extraHeaders);
        webView.setVerticalScrollBarEnabled(false);//永远不显示
        webView.setHorizontalScrollBarEnabled(false);//永远不显示
        webView.addJavascriptInterface(new JsBridge(context, callback), "JsInteface");
        final String homeHost = Uri.parse(url).getHost();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                if(url.startsWith("tel:")){
                    String phoneNumber = url.substring(url.lastIndexOf("/")+1);
                    // Both branches cast context to Activity. Without the permission, the request
                    // result goes to that activity's onRequestPermissionsResult with request code
                    // 1, and the link itself is not dialed here.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager
                            .PERMISSION_GRANTED) {
                        NetworkUtil.callPhone((Activity) context,phoneNumber);//拨打电话
                    } else {//申请权限
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE},1);
                    }
                    return true;
                }else {
                    url = (url.contains("?")) ? (url + "&isApp=1") : (url + "?isApp=1");
                    if (AppState.loginInfo == null) {
                        if (!url.contains("weixin.qq.com")) {
                            url += "&userid=" + 0 + "&token=";
                        }
                    } else {
                        if (!url.contains("weixin.qq.com") && homeHost != null && homeHost.equals(Uri.parse(url).getHost())) {
                            url += "&userid=" + AppState.loginInfo.getData().getId() + "&token=" + AppState.loginInfo.getData().getToken();
                        }
                    }
                    // 日志中不输出token
                    Log.d("dd", "### url = " + url.split("&token=")[0]);
                    // Puts the same value back into the captured map, so the header stays
                    // identical for every navigation.
                    extraHeaders.put("Referer", urlPath);

                    view.loadUrl(url, extraHeaders);
                    return true;
                }


            }

            @Override
            public void onLoadResource(com.tencent.smtt.sdk.WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // Kept statically so full screen and exitX5FullScreen work on this client and x5WebView.
        x5ChromeInstance=new X5WebChromeClient(fileChooserCallback);
        x5WebView.setWebChromeClient(x5ChromeInstance);
    }
    /**
     * Platform setup like setupSystemWebView, adding CALL_PHONE-checked tel handling and attaching
     * listener to the bridge. That gives sureReturn, webShopBwgYyDetail and js_h5_EntryPermit a
     * receiver.
     */
    @SuppressLint("WrongConstant")
    public static void setupSystemWebViewWithListener(Context context, android.webkit.WebView webView, final String url,SystemWebChromeClient.SystemFileChooserCallback fileChooserCallback, JsCallback callback, JsResultListener listener) {
        WebViewUtil.context = context;
        systemWebView = webView;
        systemWebView.clearCache(true);
        WebViewUtil.jsCallback = callback;
        android.webkit.WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        // 音频自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        Log.d("dd", "### url === " + url);
        systemWebView.loadUrl(url);
        systemWebView.setVerticalScrollBarEnabled(false);//永远不显示
        systemWebView.setHorizontalScrollBarEnabled(false);//永远不显示
        // The bridge is built as a local so the listener can be attached before it is registered
        // on the view.
        JsBridge jsBridge=new JsBridge(context, callback);
        jsBridge.setResultListener(listener);
        systemWebView.addJavascriptInterface(jsBridge, "JsInteface");
        final String homeHost = Uri.parse(url).getHost();
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Both the tel branch and the rewrite branch end at the single return true below,
                // so the engine never loads the original request itself.
                if(url.startsWith("tel:")){
                    String phoneNumber = url.substring(url.lastIndexOf("/")+1);
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager
                            .PERMISSION_GRANTED) {
                        NetworkUtil.callPhone((Activity) context,phoneNumber);//拨打电话
                    } else {//申请权限
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE},1);
                    }
                }else {
                    url = (url.contains("?")) ? (url + "&isApp=1") : (url + "?isApp=1");
                    if (AppState.loginInfo == null) {
                        if (!url.contains("weixin.qq.com")) {
                            url += "&userid=" + 0 + "&token=";
                        }
                    } else {
                        if (!url.contains("weixin.qq.com") && homeHost != null && homeHost.equals(Uri.parse(url).getHost())) {
                            url += "&userid=" + AppState.loginInfo.getData().getId() + "&token=" + AppState.loginInfo.getData().getToken();
                        }
                    }
                    // 日志中不输出token
                    Log.d("dd", "### url = " + url.split("&token=")[0]);
                    // Loaded without a Referer, matching this setup's initial load.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onLoadResource(android.webkit.WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        systemChromeClient=new SystemWebChromeClient(fileChooserCallback);
        systemWebView.setWebChromeClient(systemChromeClient);
    }
    /**
     * urlRuleMode selects between two navigation policies. When false, http(s) links are rewritten
     * and reloaded with a Referer, and other schemes go to the system. When true, http(s) links
     * load untouched, and only four listed app schemes are launched, each gated by
     * WebViewActivity.activityActive.
     */
    @SuppressLint("WrongConstant")
    public static void setupSystemWebViewWithUrlRule(Context context, boolean urlRuleMode,android.webkit.WebView webView, final String url,SystemWebChromeClient.SystemFileChooserCallback fileChooserCallback, JsCallback callback, JsResultListener listener) {
        WebViewUtil.context = context;
        systemWebView = webView;
        systemWebView.clearCache(true);
        WebViewUtil.jsCallback = callback;
        android.webkit.WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        // 音频自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        Log.d("dd", "### url === " + url);
        String urlPath="https://h5.demo-app.example";
        Map<String,String > extraHeaders=new HashMap<>();
        extraHeaders.put("Referer", urlPath);
        systemWebView.loadUrl(url,extraHeaders);
        systemWebView.setVerticalScrollBarEnabled(false);//永远不显示
        systemWebView.setHorizontalScrollBarEnabled(false);//永远不显示
        JsBridge jsBridge=new JsBridge(context, callback);
        jsBridge.setResultListener(listener);
        systemWebView.addJavascriptInterface(jsBridge, "JsInteface");
        final String homeHost = Uri.parse(url).getHost();
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                if(url.startsWith("tel:")){
                    String phoneNumber = url.substring(url.lastIndexOf("/")+1);
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager
                            .PERMISSION_GRANTED) {
                        NetworkUtil.callPhone((Activity) context,phoneNumber);//拨打电话
                    } else {//申请权限
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE},1);
                    }
                }else {
                    // Rewrite mode: the same isApp, userid and token additions as the other
                    // setups, then a dispatch by scheme.
                    if(!urlRuleMode){
                        url = (url.contains("?")) ? (url + "&isApp=1") : (url + "?isApp=1");
                        if (AppState.loginInfo == null) {
                            if (!url.contains("weixin.qq.com")) {
                                url += "&userid=" + 0 + "&token=";
                            }
                        } else {
                            if (!url.contains("weixin.qq.com") && homeHost != null && homeHost.equals(Uri.parse(url).getHost())) {
                                url += "&userid=" + AppState.loginInfo.getData().getId() + "&token=" + AppState.loginInfo.getData().getToken();
                            }
                        }
                        // 日志中不输出token
                        Log.e("---YellowCar---","### url1 = " + url.split("&token=")[0]);
                        // Only web schemes are loaded in the view; webView is the setup parameter,
                        // the same object the engine passes as view.
                        if(url.startsWith("http:") || url .startsWith("https:")) {
                            extraHeaders.put("Referer", urlPath);
                            webView.loadUrl(url, extraHeaders);
                        }else{
                            // Non-web URLs containing dispatch_message are consumed with no
                            // action. Any other non-web URL is handed to the system as a view
                            // intent after activityActive is cleared. A missing handler app shows
                            // a short toast; other failures are printed.
                            if(!url.contains(("dispatch_message"))) {
                                // 处理自定义scheme链接
                                try {
                                    WebViewActivity.activityActive=false;
                                    Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
                                    context.startActivity(intent);
                                } catch (android.content.ActivityNotFoundException e) {

                                    Toast.makeText(context,"请先安装app",Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                return true;
                            }
                        }

                    }else{
                        // The four listed schemes launch only while activityActive is true, and
                        // the flag is cleared before launching. A page that fires several such
                        // links in a row therefore starts only the first, until other code sets
                        // the flag again.
                        if(url.startsWith("pinduoduo:") || url.startsWith("tmall:") || url.startsWith("tbopen:")
                                || url.startsWith("openapp.jdmobile:")){
                            // 处理自定义scheme链接
                            if(WebViewActivity.activityActive){
                                try {
                                    WebViewActivity.activityActive=false;
                                    Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
                                    context.startActivity(intent);
                                } catch (android.content.ActivityNotFoundException e) {
                                    Toast.makeText(context,"请先安装app",Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else if(url.startsWith("http:") || url .startsWith("https:")) {
                            // Defers to the base client, which for the platform client returns
                            // false. The WebView then loads the link itself, with no isApp, user
                            // or Referer additions.
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        // Reached by every scheme in rule mode except http(s), including the
                        // listed schemes while activityActive is false. These URLs are logged and
                        // then consumed by the return below without loading.
                        Log.e("---YellowCar---","### url2 = " + url);
                    }
                }
                return true;
            }

            @Override
            public void onLoadResource(android.webkit.WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        systemChromeClient=new SystemWebChromeClient(fileChooserCallback);
        systemWebView.setWebChromeClient(systemChromeClient);
    }
    /**
     * X5 counterpart of setupSystemWebViewWithUrlRule with the same two navigation policies. It
     * differs in that it keeps the existing cache (no clearCache call), enables plugins, and sends
     * the Referer on the initial load.
     */
    @SuppressLint("WrongConstant")
    public static void setupX5WebViewWithUrlRule(Context context,boolean urlRuleMode,com.tencent.smtt.sdk.WebView webView, final String url, X5WebChromeClient.X5FileChooserCallback fileChooserCallback, JsCallback callback, JsResultListener listener) {
        WebViewUtil.context = context;
        x5WebView = webView;
        WebViewUtil.jsCallback = callback;
        com.tencent.smtt.sdk.WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        // 音频自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setTextZoom(100);
        // Plugin support is turned on only in this setup.
        webSettings.setPluginsEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        Log.d("dd", "### url === " + url);
        String urlPath="https://h5.demo-app.example";
        Map<String,String > extraHeaders=new HashMap<>();
        extraHeaders.put("Referer", urlPath);
        x5WebView.loadUrl(url,extraHeaders);
        x5WebView.setVerticalScrollBarEnabled(false);//永远不显示
        x5WebView.setHorizontalScrollBarEnabled(false);//永远不显示
        JsBridge jsBridge=new JsBridge(context, callback);
        jsBridge.setResultListener(listener);
        x5WebView.addJavascriptInterface(jsBridge, "JsInteface");
        final String homeHost = Uri.parse(url).getHost();
        x5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                if(url.startsWith("tel:")){
                    String phoneNumber = url.substring(url.lastIndexOf("/")+1);
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager
                            .PERMISSION_GRANTED) {
                        NetworkUtil.callPhone((Activity) context,phoneNumber);//拨打电话
                    } else {//申请权限
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE},1);
                    }
                }else {
                    if(!urlRuleMode){
                        url = (url.contains("?")) ? (url + "&isApp=1") : (url + "?isApp=1");
                        if (AppState.loginInfo == null) {
                            if (!url.contains("weixin.qq.com")) {
                                url += "&userid=" + 0 + "&token=";
                            }
                        } else {
                            if (!url.contains("weixin.qq.com") && homeHost != null && homeHost.equals(Uri.parse(url).getHost())) {
                                url += "&userid=" + AppState.loginInfo.getData().getId() + "&token=" + AppState.loginInfo.getData().getToken();
                            }
                        }
                        // 日志中不输出token
                        Log.e("---YellowCar---","### url1 = " + url.split("&token=")[0]);
                        if(url.startsWith("http:") || url .startsWith("https:")) {
                            extraHeaders.put("Referer", urlPath);
                            webView.loadUrl(url,extraHeaders);
                        }else{
                            if(!url.contains(("dispatch_message"))) {
                                // 处理自定义scheme链接
                                try {
                                    WebViewActivity.activityActive=false;
                                    Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
                                    context.startActivity(intent);
                                } catch (android.content.ActivityNotFoundException e) {
                                    Toast.makeText(context,"请先安装app",Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                return true;
                            }
                        }

                    }else{
                        // Same gating as the platform rule mode: only the first listed-scheme
                        // launch per activityActive window goes through.
                        if(url.startsWith("pinduoduo:") || url.startsWith("tmall:") || url.startsWith("tbopen:")
                                || url.startsWith("openapp.jdmobile:")){
                            // 处理自定义scheme链接
                            if(WebViewActivity.activityActive){
                                try {
                                    WebViewActivity.activityActive=false;
                                    Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
                                    context.startActivity(intent);
                                } catch (android.content.ActivityNotFoundException e) {
                                    Toast.makeText(context,"请先安装app",Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else if(url.startsWith("http:") || url .startsWith("https:")) {
                            // Lets the X5 base client decide, so in rule mode web links are not
                            // rewritten by this code.
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        Log.e("---YellowCar---","### url2 = " + url);
                    }
                }
                return true;
            }

            @Override
            public void onLoadResource(com.tencent.smtt.sdk.WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        x5ChromeInstance=new X5WebChromeClient(fileChooserCallback);
        x5WebView.setWebChromeClient(x5ChromeInstance);
    }

    /**
     * Platform chrome client that hands file-chooser requests to the host and reports load
     * completion through the shared handler. It implements full-screen video by swapping
     * systemWebView for the custom view in the same parent.
     */
    public static class SystemWebChromeClient extends WebChromeClient {
        private SystemFileChooserCallback fileChooserCallback;
        public SystemWebChromeClient(SystemFileChooserCallback fileChooserCallback) {
            this.fileChooserCallback = fileChooserCallback;
        }
        /**
         * acceptType is always the empty string when called from onShowFileChooser; the
         * FileChooserParams are not consulted.
         */
        public void requestFileChooser(ValueCallback<Uri[]>uploadMsg,String acceptType){
            fileChooserCallback.onFileChosen(uploadMsg,acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView arg0, ValueCallback<Uri[]>uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
            requestFileChooser(uploadMsg,"");
            return true;
        }

        /**
         * Sends message 99 at 10 percent on the listed manufacturer or at 100 percent anywhere;
         * either way jsCallback.onPageLoaded follows on the handler thread.
         */
        @Override
        public void onProgressChanged(android.webkit.WebView webView, int newProgress) {
            // 等于100时代表加载完毕
            if(newProgress == 10 && "Meizu".equalsIgnoreCase(Build.MANUFACTURER)){
                handler.sendEmptyMessage(99);
            }else if (newProgress == 100) {
                handler.sendEmptyMessage(99);
            }
            super.onProgressChanged(webView, newProgress);
        }

        /**
         * If a callback from an earlier show is still pending, this request just tells that
         * callback the view is hidden and returns; nothing is swapped and the orientation is left
         * unchanged. Otherwise the web view is replaced by the video view, both the view and the
         * callback are stored for exitSystemFullScreen, and the activity is forced to landscape.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
            if (systemCustomViewCallback != null) {
                systemCustomViewCallback.onCustomViewHidden();
                systemCustomViewCallback = null;
                return;
            }
            if(systemWebView != null){
                // Assumes the web view is attached to a ViewGroup parent; the video view is
                // appended at the end of that parent's children.
                ViewGroup parent = (ViewGroup) systemWebView.getParent();
                parent.removeView(systemWebView);
                parent.addView(view);
            }
            customView = view;
            systemCustomViewCallback = customViewCallback;
            systemChromeClient = this;
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /**
         * Runs the shared exit routine with the static context, which reattaches systemWebView and
         * restores portrait.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            exitSystemFullScreen(context);
        }

        /**
         * Decodes the bundled black background on each call, so videos without a poster show that
         * bitmap instead of the engine's default poster.
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            return BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_black_bg);
        }

        /**
         * Implemented by the host screen; it receives the engine's value callback and must answer
         * it with the chosen files or null.
         */
        public interface SystemFileChooserCallback{
            public void onFileChosen(ValueCallback<Uri[]> uploadMsg, String acceptType);
        }
    }
    /**
     * X5 counterpart of SystemWebChromeClient, with the same file-chooser forwarding, load
     * reporting and full-screen swapping, applied to x5WebView.
     */
    public static class X5WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient{
        private X5FileChooserCallback fileChooserCallback;
        public X5WebChromeClient(X5FileChooserCallback fileChooserCallback) {
            this.fileChooserCallback = fileChooserCallback;
        }

        public void openFileChooser(ValueCallback<Uri[]>uploadFile,String acceptType){
            fileChooserCallback.onFileChosen(uploadFile,acceptType);
        }

        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, final com.tencent.smtt.sdk.ValueCallback<Uri[]>valueCallback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
            // The X5 value callback is passed on as is; returning true means the host must answer
            // it.
            openFileChooser(valueCallback,"");
            return true;
        }

        /**
         * The message is sent from a short-lived thread. Handler sending is thread-safe, so
         * onPageLoaded still runs on the handler's looper thread.
         */
        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {
            // 等于100时代表加载完毕
            if(newProgress == 100 || (newProgress == 10 && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(99);
                    }
                }).start();
            }else if (newProgress == 100) {
                handler.sendEmptyMessage(99);
            }
            super.onProgressChanged(webView, newProgress);
        }

        /**
         * A show request made while a callback is pending only dismisses the earlier one.
         * Otherwise x5WebView is swapped out for the video view, the activity goes landscape, and
         * the callback is kept for exitX5FullScreen.
         */
        @Override
        public void onShowCustomView(View view, com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
            if (x5CustomViewCallback != null) {
                x5CustomViewCallback.onCustomViewHidden();
                x5CustomViewCallback = null;
                return;
            }
            if(x5WebView != null){
                ViewGroup parent = (ViewGroup) x5WebView.getParent();
                parent.removeView(x5WebView);
                parent.addView(view);
            }
            customView = view;
            x5CustomViewCallback = customViewCallback;
            x5ChromeClient = this;
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /**
         * Delegates to exitX5FullScreen, which restores x5WebView and portrait orientation.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            exitX5FullScreen(context);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_black_bg);
        }

        public interface X5FileChooserCallback{
            public void onFileChosen(ValueCallback<Uri[]> uploadFile, String acceptType);
        }
    }
    /**
     * Reverses the platform swap: tells any pending callback the view is hidden, removes
     * customView from its parent and adds systemWebView there, then clears customView and forces
     * portrait. With no custom view stored, only the orientation is reset. If the custom view is
     * already detached, the method returns before the orientation reset. Exceptions, such as a
     * context that is not an Activity, are printed and swallowed.
     */
    public static void exitSystemFullScreen(Context context){
        try{
            if (customView != null) {
                if (systemCustomViewCallback != null) {
                    systemCustomViewCallback.onCustomViewHidden();
                    systemCustomViewCallback = null;
                }
                if(customView.getParent() == null){
                    return;
                }
                ViewGroup viewGroup = (ViewGroup) customView.getParent();
                viewGroup.removeView(customView);
                viewGroup.addView(systemWebView);
                customView = null;
            }
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as exitSystemFullScreen, but it resolves x5CustomViewCallback and reattaches
     * x5WebView.
     */
    public static void exitX5FullScreen(Context context){
        try{
            if (customView != null) {
                if (x5CustomViewCallback != null) {
                    x5CustomViewCallback.onCustomViewHidden();
                    x5CustomViewCallback = null;
                }
                if(customView.getParent() == null){
                    return;
                }
                ViewGroup viewGroup = (ViewGroup) customView.getParent();
                viewGroup.removeView(customView);
                viewGroup.addView(x5WebView);
                customView = null;
            }
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static class JsBridge {

        public Context context;
        public JsCallback callback;
        public Handler handler;
        public JsResultListener resultListener;
        public TextView textView;

        public JsBridge(Context context, JsCallback callback) {
            this.context = context;
            this.callback = callback;
            // new Handler() binds to the looper of the thread running the setup, which is the
            // thread toNewUrl needs for touching the view.
            this.handler = new Handler();
            this.textView = textView;
        }
        /**
         * Only the setups that take a JsResultListener call this; until then resultListener is
         * null.
         */
        public void setResultListener(JsResultListener resultListener) {
            this.resultListener = resultListener;
        }

        /**
         * h5调用原生方法传递参数评论。
         */
        @JavascriptInterface
        public void addcomment(String type, String commentId, String parentId, String toUserId, String toUsername, String toAvatar, String firstId) {
            // Forwards all seven page arguments unchanged and in order.
            callback.onAddComment(type, commentId, parentId, toUserId, toUsername, toAvatar, firstId);
        }

        /**
         * h5调用原生方法传递参数分享。
         */
        @JavascriptInterface
        public void share(String shareTarget, String url, String pageTitle) {
            callback.onShare(shareTarget, url, pageTitle);
        }

        /**
         * h5调用原生方法进行登录。
         */
        @JavascriptInterface
        public void goLogin() {
            callback.onLogin();
        }

        /**
         * h5调用原生方法传递参数喜欢。
         */
        @JavascriptInterface
        public void h5NewsLike(String id) {
            callback.onNewsLike(id);
        }

        /**
         * h5调用原生方法关闭自己。
         */
        @JavascriptInterface
        public void closedView() {
            callback.onCloseView();
        }

        /**
         * h5调用原生方法启动一个新的页面。
         */
        @JavascriptInterface
        public void toNextActivity(String newid) {
            callback.onNextActivity(newid);
        }

        /**
         * h5调用原生方法确认是否收藏。
         */
        @JavascriptInterface
        public void IsColl(String commentRange) {
            callback.onCollect(commentRange);
        }

        /**
         * h5调用原生方法在系统WebView中加载链接，没有系统WebView时在X5 WebView中加载。
         *
         * @param url 链接地址
         */
        @JavascriptInterface
        public void toNewUrl(String url) {
            Log.d("dd", "### toNewUrl url === " + url);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (systemWebView != null) {
                        systemWebView.loadUrl(url);
                    } else if (x5WebView != null) {
                        x5WebView.loadUrl(url);
                    }
                }
            });
        }
        /**
         * h5调用原生方法传递分享链接。
         *
         * @param url 分享链接
         */
        @JavascriptInterface
        public void getShareUrl(String url) {
            Log.d("dd", "### getShareUrl url === " + url);
            // Passed straight through; the host decides what to do with the share link.
            callback.onGetShareUrl(url);
        }
        /**
         * 上报网络状态，未登录时跳转登录页。
         */
        @JavascriptInterface
        public void setNetworkType() {
            if (AppState.loginInfo == null) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                return;
            }

            // Captured for the response callback, which saves preferences with it.
            final Context cContext = context;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {

                // Each value goes through DesCipher.encrypt, and the numeric id is first turned
                // into a string. If encryption throws, the exception is printed, and the request
                // carries only the entries added before the failure.
                params.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                params.add(new NameValuePair("mobile", DesCipher.encrypt("0")));
                params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpHelper.postForm(context, "https://api.demo-app.example/User/BackMessage", params, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, String response, int statusCode) {

                    // A status code of -10000 ends handling without parsing the body.
                    if (-10000 == statusCode) {
                        return;
                    }
                    Base_S_Bean obj = GsonUtil.fromJson(response, Base_S_Bean.class);
                    // On code 10000 the mobile field is set to 0, and the updated login info is
                    // saved back under user_info_json.
                    if (10000 ==obj.getCode()) {
                        AppState.loginInfo.getData().setMobile(0);
                        PrefsUtil.saveUserPref(cContext, "user_info_json", GsonUtil.toJson(AppState.loginInfo));
                    }

                }
            });
            callback.onNetworkTypeSet();
        }

        @JavascriptInterface
        public void start() {
            callback.onStart();
        }

        @JavascriptInterface
        public void showCommentUI() {
            callback.onShowCommentUI();
        }

        @JavascriptInterface
        public void hideCommentUI() {
            callback.onHideCommentUI();
        }

        @JavascriptInterface
        public void setTitle(String str) {
            callback.onSetTitle(str);
        }

        @JavascriptInterface
        public void openFile() {
            callback.onOpenFile();
        }

        @JavascriptInterface
        public void shareMessage(String json) {
            callback.onShareMessage(json);
        }

        /**
         * ACTION_DIAL only opens the dialer with the number filled in, so it needs no CALL_PHONE
         * permission, unlike the tel handling in the web clients.
         */
        @JavascriptInterface
        public void callPhone(String phone){
            Intent phoneIntent = new  Intent("android.intent.action.DIAL");
            phoneIntent.setData(Uri.parse("tel:" + phone));
            context.startActivity(phoneIntent);
        }
        /**
         * Finishes the bridge's context, which must be an Activity.
         */
        @JavascriptInterface
        public void popViewController(){
            ((Activity)context).finish();
        }
        @JavascriptInterface
        public void webShopCarClick(String url){
            Log.i("tag","小黄车:"+url);
            // Forwarded unchanged; the string is logged first.
            callback.onShopCarClick(url);
        }
        @JavascriptInterface
        public void callCamera(String code) {
            Log.i("tag", "扫码:" + code);
            callback.onCameraScan(code);
        }

        /**
         * This and the next two methods reach resultListener, which only the listener-taking
         * setups assign.
         */
        @JavascriptInterface
        public void sureReturn(int number){
            resultListener.onReturnResult(number);
        }

        @JavascriptInterface
        public void webShopBwgYyDetail(String val){
            resultListener.onBwgYyDetail(val);
        }

        @JavascriptInterface
        public void js_h5_EntryPermit(){
            resultListener.onEntryPermit();
        }

        // 通过全局handler转到主线程回调
        @JavascriptInterface
        public void webParamWithKey(String json){
            Message msg = new Message();
            msg.obj = json;
            msg.what = 0;
            WebViewUtil.handler.sendMessage(msg);
        }

        /*********************
         * 设置音量
         *********************/
        @JavascriptInterface
        public void js_h5_set_volume(String volume){
            // The volume arrives as the page's string, and the host parses it.
            callback.onVolumeChanged(volume);
        }
        /*********************
         * 设置亮度
         *********************/
        @JavascriptInterface
        public void js_h5_set_brightness(String brightness) {
            callback.onBrightnessChanged(brightness);
        }

        @JavascriptInterface
        public void ysj_liveRefreshNotify(){
            // Only a notification; the data for a refresh arrives separately through
            // webParamWithKey and onLiveRefreshData.
            callback.onLiveRefresh();
        }

        @JavascriptInterface
        public void js_h5_functionXX(String url) {
            callback.onFunctionX(url);
        }

        @JavascriptInterface
        public void js_h5_functionZZ(String url) {
            callback.onFunctionZ(url);
        }
    }

    /**
     * Implemented by the host screen. Most methods are called directly from the bridge thread;
     * onPageLoaded and onLiveRefreshData arrive through the static handler instead.
     */
    public static interface JsCallback {

        void onLogin();

        void onShare(String shareTarget, String url, String pageTitle);

        void onAddComment(String type, String commentId, String parentId, String toUserId, String toUsername, String toAvatar, String firstId);

        void onNewsLike(String id);

        /**
         * Can arrive more than once per page, since the progress listeners fire at 100 percent
         * and, on one manufacturer, also at 10 percent.
         */
        void onPageLoaded();

        void onCollect(String commentRange);

        void onCloseView();

        void onNextActivity(String newid);

        /**
         * Called only for logged-in users, before the server has replied.
         */
        void onNetworkTypeSet();

        void onGetShareUrl(String shareUrl);

        void onStart();
        void onSetTitle(String title);
        void onShowCommentUI();
        void onHideCommentUI();

        void onOpenFile();
        void onShareMessage(String json);
        void onShopCarClick(String json);
        void onCameraScan(String url);
        void onLiveRefresh();
        /**
         * Receives the JSON string that a page passed to webParamWithKey; null payloads never get
         * this far.
         */
        void onLiveRefreshData(String json);
        void onVolumeChanged(String volume);
        void onBrightnessChanged(String brightness);
        void onFunctionX(String url);
        void onFunctionZ(String id);
    }

    /**
     * Optional second receiver, attached only by the setups that take it, for page results outside
     * JsCallback.
     */
    public static interface JsResultListener{
        /**
         * Receives the integer the page passed to sureReturn, on the bridge thread.
         */
        void onReturnResult(int number);
        void onBwgYyDetail(String val);
        void onEntryPermit();
    }
}
