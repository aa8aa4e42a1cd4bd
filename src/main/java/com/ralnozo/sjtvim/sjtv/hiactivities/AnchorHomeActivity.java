/*
 * Shows one anchor's page in a web view and connects it to native screens. The anchor id from the
 * launching intent is added to the page URL. Each resume sets up the web view again and sends the
 * current user id to the page. Page callbacks control the share button, open LoginActivity, and
 * pass navigation messages of type 4 or 5 to handleJsMessage. That method opens the live screen or
 * the replay player, guarded by the one-shot AppState.canEnterLive flag.
 */
package com.ralnozo.sjtvim.sjtv.hiactivities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.liveplayer.AliyunPlayerSkinWithPlayerActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.bean.ToNextViewTypeBean;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.sjtv.view.MyWebView;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONObject;

public class AnchorHomeActivity extends BaseActivity implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback{
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton shareButton;
    private MyWebView webView;
    /**
     * Starts empty and is only replaced by a non-empty URL from onGetShareUrl. The share dialog
     * and every share target read it when tapped.
     */
    private String shareUrl = "";

    private String anchorId;//主播id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_knock_out);
        // initViews must run first, because initData and onClick use the views it finds.
        initViews();
        initData();
        onClick();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        shareButton = (ImageButton) findViewById(R.id.imgbtn_right);
        shareButton.setImageResource(R.mipmap.img_share_icon);
        webView = (MyWebView)findViewById(R.id.wb_view);
    }

    private void initData() {
        // The share button stays hidden until the page reports a share URL, so the dialog is never
        // offered before shareUrl has a value.
        shareButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        // If the intent has no "id" extra, this is null and string concatenation in onResume adds
        // the text "null" to the page URL.
        anchorId =  intent.getStringExtra("id");
    }

    private void onClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ShareHelper shareHelper = new ShareHelper(AnchorHomeActivity.this);
                ShareDialogHelper.showShareDialog(AnchorHomeActivity.this, shareUrl, new ShareDialogHelper.ShareCallback(){
                    @Override
                    public void sharedToWXFriend(String platformName) {
                        shareHelper.shareWebToWx("示例应用", shareUrl,
                                "示例应用，最沈阳。", BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.img_share_logo_icon), 0);  //0代表分享给好友
                    }

                    @Override
                    public void sharedToWXFriendCircle(String platformName) {
                        shareHelper.shareWebToWx("示例应用", shareUrl,
                                "示例应用，最沈阳。", BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.img_share_logo_icon), 1);  //1代表分享到朋友圈
                    }

                    @Override
                    public void sharedToSina(String platformName) {

                    }

                    @Override
                    public void sharedToQQFriend(String platformName) {
                        shareHelper.shareToQq("示例应用", "示例应用，最沈阳。", shareUrl,
                                "https://admin.sample.example/skin/logo.png", 2);
                    }

                    @Override
                    public void sharedToQQZone(String platformName) {
                        shareHelper.shareToQq("示例应用", "示例应用，最沈阳。", shareUrl,
                                "https://admin.sample.example/skin/logo.png", 1);
                    }
                });
            }
        });
    }

    /**
     * Every resume re-arms AppState.canEnterLive, reloads the page and pushes the user id
     * again. This lets a login made in LoginActivity reach the page on return.
     */
    @Override
    protected void onResume() {
        //允许处理下一次页面跳转
        AppState.canEnterLive = true;
        super.onResume();
        // The URL is built and the web view set up again on every resume, not in onCreate, so
        // returning from another screen reloads the page.
        String url = "https://web.sample.example/#/AnchorShowDetail/" + anchorId;
        WebViewUtil.setupSystemWebView(this, webView, url, this, new WebViewUtil.JsCallback() {
            @Override
            public void onShowCommentUI() {

            }

            @Override
            public void onHideCommentUI() {

            }

            @Override
            public void onCloseView() {

            }

            @Override
            public void onShareMessage(String message) {

            }

            @Override
            public void onGetShareUrl(String url) {
                // An empty URL from the page hides the button again, but shareUrl keeps its last
                // non-empty value.
                if (!CommonUtils.isEmptyString(url)) {
                    shareUrl = url;
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFunctionX(String message) {

            }

            @Override
            public void onFunctionZ(String message) {

            }

            @Override
            public void onCollect(String message) {

            }

            @Override
            public void onNewsLike(String message) {

            }

            // Each time the page has loaded, the user id is sent to it with the current login state.
            @Override
            public void onPageLoaded() {
                injectUserId();
            }

            @Override
            public void onNetworkTypeSet() {

            }

            @Override
            public void onNextActivity(String message) {
                Log.d("dd","### ssss == " + message);
                // The message is parsed first only to read its type as a string. For "4" and "5"
                // the raw message is passed on unchanged, and handleJsMessage parses it again as a
                // JSONObject. Other types are ignored.
                ToNextViewTypeBean toNextViewTypeBean = GsonUtil.fromJson(message, ToNextViewTypeBean.class);
                if("4".equals(toNextViewTypeBean.getType())){
                    handleJsMessage(message);
                }else if(TextUtils.equals("5",toNextViewTypeBean.getType())){
                    handleJsMessage(message);
                }
            }

            @Override
            public void onLogin() {
                // The activity stays on the back stack, so returning from login triggers onResume,
                // which sends the new user id.
                Intent intent = new Intent(AnchorHomeActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCameraScan(String message) {
                Log.i("scan", "=============000003"+message);
            }

            @Override
            public void onVolumeChanged(String message) {

            }

            @Override
            public void onBrightnessChanged(String message) {

            }

            @Override
            public void onOpenFile() {

            }

            @Override
            public void onShopCarClick(String message) {

            }

            @Override
            public void onShare(String shareTarget, String url, String pageTitle) {

            }

            @Override
            public void onAddComment(String type, String commentId, String parentId, String toUserId, String toUsername, String toAvatar, String firstId) {

            }

            @Override
            public void onSetTitle(String message) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLiveRefresh() {

            }

            @Override
            public void onLiveRefreshData(String message) {

            }
        });
        // The id is sent right after setup, and again from onPageLoaded once the page finishes
        // loading.
        injectUserId();
    }

    private void injectUserId() {
        // -1 is sent when no login info is held. Otherwise the logged-in user's numeric id is
        // sent.
        int userId = AppState.loginInfo != null ? AppState.loginInfo.getData().getId() : -1;
        // The page's getUserId function receives the id. Its return value is only logged, cast to
        // String.
        webView.evaluateJavascript("javascript:getUserId(" + userId  + ")", new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                logValue((String) o);
            }

            public void logValue(String value) {
                Log.d("onReceiveValue:", value);
            }
        });
    }

    @Override
    public void onFileChosen(android.webkit.ValueCallback<Uri[]> filePathCallback, String acceptType) {

    }

    //解析进入直播和视频空间界面的消息
    private void handleJsMessage(String message) {
        // AppState.canEnterLive lets through one navigation per onResume. The first message
        // clears it and later ones return early until the next resume. A message without "type"
        // throws before the flag is touched.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject extraData = new JSONObject(message);
                // type is read with getInt, so a numeric string such as "4" from onNextActivity is
                // accepted. A missing key throws here, before the flag is checked.
                int type = extraData.getInt("type");
                if(AppState.canEnterLive){
                    AppState.canEnterLive = false;
                }else{
                    return;
                }

                switch (type){
                    case 4:
                        LiveEntity entity = new LiveEntity();
                        // Type 4 needs "id" and "uId". If either is missing, the exception comes
                        // after canEnterLive was cleared, so it stays false until the next resume.
                        entity.setId(extraData.getInt("id"));
                        entity.setUserId(extraData.getString("uId"));

                        //启动直播界面
                        LiveFragment.enterLive(this,entity);
                        break;
                    case 5:
                        // Replay resets the flag at once, so type 5 messages are not limited to
                        // one per resume and are not blocked by a failed field read later in this
                        // branch.
                        AppState.canEnterLive = true;
                        String playUrl = extraData.getString("url");
                        // Both an empty value and the literal text "null" count as no video and
                        // show a toast instead of opening the player.
                        if(!TextUtils.isEmpty(playUrl) && !TextUtils.equals(playUrl,"null")){

                            LiveEntity liveEntity = new LiveEntity();
                            liveEntity.setId(extraData.getInt("id"));
                            liveEntity.setUserId(extraData.getString("uId"));
                            liveEntity.setUrl(extraData.getString("headImg"));
                            liveEntity.setNiceName(extraData.getString("name"));
                            liveEntity.setPlayUrl(playUrl);
                            liveEntity.setTag(extraData.getString("vshow"));
                            liveEntity.setContent(extraData.getString("zhaiYao"));
                            liveEntity.setCommentType(extraData.getInt("isMsg"));
                            liveEntity.setShareUrl(extraData.getString("shareurl"));
                            liveEntity.setRoomName(extraData.getString("roomName"));
                            liveEntity.setShareTitle(extraData.getString("sharetitle"));
                            //直播回看
                            Intent intent = new Intent(AnchorHomeActivity.this, AliyunPlayerSkinWithPlayerActivity.class);
                            intent.putExtra("entity", liveEntity);
                            startActivity(intent);
                        }else{
                            Toast.makeText(this, "视频地址不存在", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
