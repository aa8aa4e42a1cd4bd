/*
 * Shows the user's own uploads list as a web page inside this activity, or a no-network panel with
 * a retry button when the network is down. onCreate looks up the views, sets the click handlers,
 * then calls refreshData. refreshData checks connectivity and, when online, calls loadWebPage,
 * which points the web view at a fixed page address and passes it a JsCallback. Of that callback's
 * methods only onNextActivity and onPageLoaded do anything: the first opens another screen chosen
 * by the page, the second pushes the logged-in user's id into the page. onResume reloads the web
 * view on every return to the foreground, and finish always reports RESULT_OK.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.sjtv.bean.ToNextViewTypeBean;
import com.ralnozo.sjtvim.sjtv.exposure.AxposureMessageActivity;
import com.ralnozo.sjtvim.sjtv.help.ShareSelectorActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.sjtv.view.MyWebView;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.tencent.smtt.sdk.ValueCallback;

/**
 * 我的上传页面
 */

public class MyKnockOutActivity extends BaseActivity implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback {

    private ImageButton leftButton;                  ////头部左边按钮
    private TextView titleView;                  ////头部标题
    private ImageButton rightButton;                  ////头部右边按钮
    /**
     * Set by initViews and used by loadWebPage and onResume; onResume calls reload on it, so it
     * must be assigned before the first onResume, which onCreate guarantees.
     */
    private MyWebView webView;
    private LinearLayout dataLayout;                ////数据页面
    private LinearLayout noNetworkLayout;           ////网络页面
    private Button retryButton;                     ////重试按钮

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_knock_out);
        loadingDialog = new LoadingDialog(this);

        // initViews must run first because onClick and refreshData dereference the fields it
        // assigns; calling either earlier would throw NullPointerException.
        initViews();
        onClick();
        refreshData();
    }

    @Override
    public void finish() {
        // The result is set before the super call so a caller that started this screen for a
        // result gets RESULT_OK whether the user left by the back key or the left header button.
        setResult(RESULT_OK);
        super.finish();
    }

    //初始化视图
    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        webView = (MyWebView) findViewById(R.id.wb_view);
        dataLayout = (LinearLayout) findViewById(R.id.ll_data);
        noNetworkLayout = (LinearLayout) findViewById(R.id.ll_no_network);
        retryButton = (Button) findViewById(R.id.btn_retry);
    }

    /**
     * Asks for coarse and fine location when CommonUtils.hasAllPermissions reports any missing,
     * but does not wait for the answer; the page setup below runs in the same call either way.
     */
    private void loadWebPage() {
        if (!CommonUtils.hasAllPermissions(this)) {
            NetworkUtil.requestPermissions(
                    this,
                    new String[]{
                            Manifest
                                    .permission
                                    .ACCESS_COARSE_LOCATION, Manifest
                                    .permission
                                    .ACCESS_FINE_LOCATION});
        }
        titleView.setText("我的上传");
        // INVISIBLE rather than GONE keeps the button's space in the header layout.
        rightButton.setVisibility(View.INVISIBLE);
        String url = "https://app.example/#/ExposureMyList";
        // The activity itself is passed as the file-chooser callback, so file-chooser requests
        // from the page reach onFileChosen below.
        WebViewUtil.setupSystemWebView(this, webView, url, this, new WebViewUtil.JsCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSetTitle(String s) {

            }

            @Override
            public void onVolumeChanged(String s) {

            }

            @Override
            public void onBrightnessChanged(String s) {

            }

            @Override
            public void onFunctionX(String s) {

            }

            @Override
            public void onFunctionZ(String s) {

            }

            @Override
            public void onCloseView() {

            }

            @Override
            public void onShowCommentUI() {

            }

            @Override
            public void onHideCommentUI() {

            }

            // Receives a JSON string from the page, parses it into ToNextViewTypeBean and routes
            // on its type field. Type "13" opens AxposureMessageActivity with the bean's id as the
            // "id" extra, type "2" opens ShareSelectorActivity with "toNext" set to
            // "MyKnockOutActivity", and any other type does nothing. Calling equals on the literal
            // means a null type falls through without throwing.
            @Override
            public void onNextActivity(String s) {
                Log.d("dd", "### s = " + s);
                ToNextViewTypeBean bean = GsonUtil.fromJson(s, ToNextViewTypeBean.class);
                if ("13".equals(bean.getType())) {
                    Intent intent = new Intent(MyKnockOutActivity.this, AxposureMessageActivity.class);
                    intent.putExtra("id", bean.getId());
                    startActivity(intent);
                } else if ("2".equals(bean.getType())) {
                    Intent intent = new Intent(MyKnockOutActivity.this, ShareSelectorActivity.class);
                    intent.putExtra("toNext", "MyKnockOutActivity");
                    startActivity(intent);
                }

            }

            @Override
            public void onLiveRefresh() {

            }

            @Override
            public void onLiveRefreshData(String s) {

            }

            @Override
            public void onCameraScan(String s) {

            }

            @Override
            public void onOpenFile() {

            }

            @Override
            public void onNewsLike(String s) {

            }

            @Override
            public void onShare(String shareTarget, String url, String pageTitle) {

            }

            @Override
            public void onShopCarClick(String newsInfo) {

            }

            @Override
            public void onAddComment(String type, String commentId, String parentId, String toUserId, String toUsername, String toAvatar, String firstId) {

            }

            @Override
            public void onPageLoaded() {
                // After the page reports it has loaded, the user id is concatenated unquoted into
                // a getUserId call, e.g. id 42 becomes javascript:getUserId(42); the value the
                // script returns is only written to the log.
                webView.evaluateJavascript("javascript:getUserId(" + AppState.loginInfo.getData().getId() + ")", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        logResult((String) value);
                    }

                    public void logResult(String value) {
                        Log.d("onReceiveValue:", value);
                    }

                });
            }

            @Override
            public void onLogin() {

            }

            @Override
            public void onCollect(String s) {

            }

            @Override
            public void onNetworkTypeSet() {

            }

            @Override
            public void onShareMessage(String s) {

            }

            @Override
            public void onGetShareUrl(String url) {

            }
        });
    }

    @Override
    public void onFileChosen(android.webkit.ValueCallback<Uri[]> valueCallback, String s) {

    }

    /**
     * The left header button leaves through finish, so it also sets RESULT_OK; the retry button
     * reruns the same connectivity check that onCreate runs.
     */
    private void onClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so returning from a
        // screen opened by onNextActivity shows the page freshly loaded.
        webView.reload();
    }

    /**
     * Uses the application context for the connectivity check. Only the online branch calls
     * loadWebPage, so while offline the web view gets no address until a retry finds the network
     * available.
     */
    private void refreshData() {
        if (!NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {

            dataLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            loadWebPage();
        }
    }
}
