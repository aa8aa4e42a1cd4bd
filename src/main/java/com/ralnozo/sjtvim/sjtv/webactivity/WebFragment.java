/*
 * Shows a web page for a given route in a WebView. All setup runs in the constructor rather than
 * in the fragment's view lifecycle: it inflates the layout, finds the WebView and loads the page
 * through WebViewUtil. Among the bridge callbacks, the jump request passes its URL to
 * CommonUtils.handleJumpJson, and one data message is answered with the stored type id. File
 * chooser requests reach this fragment through onFileChosen, which has an empty body.
 */
package com.ralnozo.sjtvim.sjtv.webactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;

import org.json.JSONObject;

/**
 * The lint check is suppressed because the fragment takes its values through a constructor with
 * arguments.
 */
@SuppressLint("ValidFragment")
public class WebFragment extends Fragment implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback {

    /**
     * Used for inflation, WebView setup and jumps; it is the context passed in, not the fragment's
     * attached one.
     */
    private Context context;
    /**
     * Inflated with a null parent in the constructor and exposed publicly; it holds the WebView.
     */
    public View rootView;


    private WebView webView;
    private String pageTitle;//页面标题
    private String route;//页面路由
    private String typeId;//页面路由传递参数的id


    /**
     * The order matters: the layout must be inflated before initViews finds the WebView, and
     * loadPage needs that WebView.
     */
    public WebFragment(Context ctx, String title,String id, String route) {
        context = ctx;
        pageTitle = title;
        typeId = id;
        this.route = route;
        rootView = LayoutInflater.from(ctx).inflate(R.layout.fragment_webview_layout, null);
        initViews();
        loadPage();
    }


    private void initViews() {
        webView = (WebView) rootView.findViewById(R.id.wb_view);
    }


    private void loadPage() {
        // The route is appended after the hash of a fixed base URL. This fragment is passed in as
        // the file chooser callback.
        WebViewUtil.setupSystemWebView(context, webView, "https://h5.app.example/#/" + route, this, new WebViewUtil.JsCallback() {
            @Override
            public void onLogin() {

            }

            @Override
            public void onShare(String shareTarget, String url, String pageTitle) {

            }

            @Override
            public void onAddComment(String type, String commentId, String parentId, String toUserId, String toUsername, String toAvatar, String firstId) {

            }

            @Override
            public void onNewsLike(String id) {

            }

            @Override
            public void onPageLoaded() {

            }

            @Override
            public void onCollect(String id) {

            }

            @Override
            public void onCloseView() {

            }

            @Override
            public void onNextActivity(final String url) {
                // Hands the raw string from the page, with the stored context, to
                // CommonUtils.handleJumpJson.
                CommonUtils.handleJumpJson(context, url);
            }

            @Override
            public void onNetworkTypeSet() {

            }

            @Override
            public void onGetShareUrl(String shareurl) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSetTitle(String title) {

            }

            @Override
            public void onShowCommentUI() {

            }

            @Override
            public void onHideCommentUI() {

            }

            @Override
            public void onOpenFile() {

            }

            @Override
            public void onShareMessage(String json) {

            }

            @Override
            public void onShopCarClick(String json) {

            }

            @Override
            public void onCameraScan(String url) {

            }

            @Override
            public void onLiveRefresh() {

            }

            // This is the only bridge message handled here besides the jump. A JSON object whose
            // method is "synews_Type_ID" is answered with typeId. Text that is not JSON throws and
            // is printed. The other callbacks do nothing.
            @Override
            public void onLiveRefreshData(String json) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("method") && TextUtils.equals(jsonObject.getString("method"), "synews_Type_ID")) {
                            CommonUtils.sendAndroidContent(webView, typeId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onVolumeChanged(String volume) {

            }

            @Override
            public void onBrightnessChanged(String brightness) {

            }

            @Override
            public void onFunctionX(String url) {

            }

            @Override
            public void onFunctionZ(String id) {

            }
        });
    }

    @Override
    public void onFileChosen(ValueCallback<Uri[]> valueCallback, String fileTypes) {

    }
}
