/*
 * Shows the user agreement page in a Tencent X5 WebView whose address comes from the app
 * preference "user_protocol". The page is set up through WebViewUtil.setupX5WebView only when that
 * value is non-empty; otherwise the view stays blank. The header gets a fixed title, the right
 * button is hidden, and the left button finishes the activity. Every method of the JsCallback
 * passed in has an empty body, so calls from the page do nothing here.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.tencent.smtt.sdk.WebView;

public class UserProtocolActivity extends BaseActivity{

    private ImageButton backButton;
    private TextView titleView;
    private ImageButton rightButton;
    /**
     * X5 WebView from com.tencent.smtt.sdk rather than android.webkit, because that is the type
     * WebViewUtil.setupX5WebView is given.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_about layout, which must contain imgbtn_left, tv_title, imgbtn_right
        // and wb_view for initViews to bind them.
        setContentView(R.layout.activity_about);
        initViews();
    }

    /**
     * Binds the header and the web view, loads the agreement when its address is stored, and wires
     * the back button.
     */
    private void initViews() {

        backButton = (ImageButton)findViewById(R.id.imgbtn_left);
        titleView = (TextView)findViewById(R.id.tv_title);
        rightButton = (ImageButton)findViewById(R.id.imgbtn_right);
        webView = (WebView)findViewById(R.id.wb_view);

        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText("用户协议");

        // The empty-string default means a missing preference falls through the check below and
        // nothing is loaded.
        String strUserProtocolUrl= (String) PrefsUtil.getAppPref(UserProtocolActivity.this, "user_protocol", "");
        if(!CommonUtils.isEmptyString(strUserProtocolUrl)){
            // Every callback below has an empty body, so actions the page requests, such as login,
            // share or navigation, have no effect on this screen.
            WebViewUtil.setupX5WebView(UserProtocolActivity.this, webView,
                    strUserProtocolUrl, new WebViewUtil.JsCallback() {
                        @Override
                        public void onNextActivity(String url) {

                        }

                        @Override
                        public void onCloseView() {

                        }

                        @Override
                        public void onSetTitle(String title) {

                        }

                        @Override
                        public void onLogin() {

                        }

                        @Override
                        public void onShare(String shareTarget,
                                            String url, String pageTitle) {

                        }

                        @Override
                        public void onAddComment(String type, String commentId,
                                                 String parentId, String toUserId, String toUsername,
                                                 String toAvatar, String firstId) {

                        }

                        @Override
                        public void onNewsLike(String params) {

                        }

                        @Override
                        public void onShowCommentUI() {

                        }

                        @Override
                        public void onHideCommentUI() {

                        }

                        @Override
                        public void onPageLoaded() {

                        }

                        @Override
                        public void onCollect(String NewsID) {

                        }

                        @Override
                        public void onNetworkTypeSet() {

                        }

                        @Override
                        public void onShopCarClick(String params){

                        }

                        @Override
                        public void onFunctionX(String params) {

                        }

                        @Override
                        public void onFunctionZ(String params) {

                        }

                        @Override
                        public void onShareMessage(String params) {

                        }

                        @Override
                        public void onGetShareUrl(String params) {

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onOpenFile() {

                        }

                        @Override
                        public void onCameraScan(String params) {

                        }

                        @Override
                        public void onLiveRefresh() {

                        }

                        @Override
                        public void onVolumeChanged(String params) {

                        }

                        @Override
                        public void onBrightnessChanged(String params) {

                        }

                        @Override
                        public void onLiveRefreshData(String UserPlatformNumber) {

                        }

                    });
        }

        // The back button is wired whether or not a page was loaded, so the screen can always be
        // closed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
