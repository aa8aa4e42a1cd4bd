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
 * Lint is suppressed because the only constructor takes arguments. The view is built in that
 * constructor rather than in onCreateView.
 */
@SuppressLint("ValidFragment")
public class WebFragment extends Fragment implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback {

    private Context context;
    public View rootView;


    private WebView webView;
    private String pageTitle;//页面标题
    private String route;//页面路由
    private String typeId;//页面路由传递参数的id


    /**
     * The layout is inflated with no parent, and the page starts loading during construction,
     * before the fragment is attached. The given ctx is used throughout.
     */
    public WebFragment(Context ctx, String title,String id, String r) {
        context = ctx;
        pageTitle = title;
        typeId = id;
        route = r;
        rootView = LayoutInflater.from(ctx).inflate(R.layout.fragment_webview_layout, null);
        initViews();
        loadPage();
    }


    private void initViews() {
        webView = (WebView) rootView.findViewById(R.id.wb_view);
    }


    private void loadPage() {
        WebViewUtil.setupSystemWebView(context, webView, "https://h5.app.example/#/" + route, this, new WebViewUtil.JsCallback() {
            @Override
            public void onClosePage() {

            }

            @Override
            public void onGoBack() {

            }

            @Override
            public void onJump(final String url) {
                CommonUtils.handleJumpJson(context, url);
            }

            @Override
            public void onInfo(String info) {

            }

            @Override
            public void onLogin() {

            }

            @Override
            public void onReport(String reportString) {

            }

            @Override
            public void onLogout() {

            }

            @Override
            public void onAlbum(String album) {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLyric(String lrcurl) {

            }

            @Override
            public void onScan() {

            }

            @Override
            public void onUserInfo(String info) {

            }

            @Override
            public void onClearCache() {

            }

            @Override
            public void onShareUrl(String shareurl) {

            }

            @Override
            public void onShowLoading() {

            }

            // This is the only bridge message handled here. A JSON object whose method is
            // "synews_Type_ID" is answered with typeId. Text that is not JSON throws and is
            // printed. The other callbacks do nothing.
            @Override
            public void onJsMessage(String url) {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        JSONObject jsonObject = new JSONObject(url);
                        if (jsonObject.has("method") && TextUtils.equals(jsonObject.getString("method"), "synews_Type_ID")) {
                            CommonUtils.sendAndroidContent(webView, typeId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHideLoading() {

            }

            @Override
            public void onOpenPath(String path) {

            }

            @Override
            public void onOpenApp(String appurl) {

            }

            @Override
            public void onDownloadApp(String appurl) {

            }

            @Override
            public void onQqContact(String qqCode) {

            }

            @Override
            public void onShare(String title, String content, String url) {

            }


            @Override
            public void onOpenUrl(String url) {

            }

            @Override
            public void onShareArticle(String title, String content, String url, String imgUrl, String author, String articleid, String isforum) {

            }
        });
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> valueCallback, String fileTypes) {

    }
}
