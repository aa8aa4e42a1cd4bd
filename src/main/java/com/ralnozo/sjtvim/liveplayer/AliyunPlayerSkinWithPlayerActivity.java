/*
 * Plays one stream passed in as a LiveEntity extra, with a WebView comment page and controls for
 * "zhan", comments, following and sharing. onCreate builds the player view and controls, then
 * configures the WebView, then asks VidStsUtil for credentials; both credential callbacks end in
 * setPlaySource, which reads the static PlayParameter fields set during init. Counts and the zhan
 * and follow states come from asynchronous form POSTs whose values are DesCipher-encrypted, and
 * their callbacks change views only when resCode is 10000. The page calls back into the activity
 * through the "JsInteface" bridge, and the fields mParentid to mFirstid carry the reply target
 * from addcomment to requestPL.
 */
package com.ralnozo.sjtvim.liveplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.DetLikeAndCollBean;
import com.ralnozo.sjtvim.liveplayer.bean.PlayerCountBean;
import com.ralnozo.sjtvim.liveplayer.constants.AliyunScreenMode;
import com.ralnozo.sjtvim.liveplayer.constants.PlayParameter;
import com.ralnozo.sjtvim.liveplayer.dialog.FollowDialog;
import com.ralnozo.sjtvim.liveplayer.tipsview.ErrorInfo;
import com.ralnozo.sjtvim.liveplayer.utils.VidStsUtil;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.openlive.interfaces.ExitLiveDiagListener;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.KeyboardVisibilityHelper;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.sjtv.hiactivities.AnchorHomeActivity;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.ralnozo.sjtvim.work.FileChooserChromeClient;
import com.ralnozo.sjtvim.work.PageEventClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FileChooserChromeClient.FileChooserCallback so the chrome client installed in
 * initWebView can call back into this activity.
 */
public class AliyunPlayerSkinWithPlayerActivity extends BaseActivity implements FileChooserChromeClient.FileChooserCallback {

    /**
     * Assigned in initAliyunPlayerView, so initWebView must run after it or it would configure a
     * null view.
     */
    private WebView wv_player_chat;
    /**
     * Read from the "entity" intent extra; almost every method and click handler dereferences it,
     * so the activity cannot start without that extra.
     */
    private LiveEntity entity;
    // The comment page of the open player screen, kept for destroyPlayerH5.
    private static WebView playerH5;

    private AliyunScreenMode currentScreenMode = AliyunScreenMode.Small;
    /**
     * Video id that requestVidSts writes into PlayParameter.PLAY_PARAM_VID before asking
     * VidStsUtil for credentials.
     */
    private static final String DEFAULT_VID = "6e783360c811449d8692b2117acc9212";
    /**
     * Static and overwritten by each initAliyunPlayerView with the entity's play URL, which is
     * then copied into PlayParameter.PLAY_PARAM_URL.
     */
    private static String DEFAULT_URL = "";

    /**
     * Request code matched in onRequestPermissionsResult; other codes go to the superclass there.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * True while a credential request is pending: requestVidSts refuses to start a second one, and
     * the "vidsts" branch of setPlaySource returns early. Both onStsSuccess and onStsFail clear it
     * before calling setPlaySource.
     */
    private boolean inRequest;

    /**
     * Set to null in onDestroy, which is why the lifecycle methods, setPlaySource and
     * updatePlayerViewMode check it before use.
     */
    private AliyunVodPlayerWithPlayerView mAliyunVodPlayerView = null;
    private int currentVideoPosition;
    /**
     * onDestroy removes any pending DOWNLOAD_ERROR messages from it and then drops the reference.
     */
    private PlayerHandler playerHandler;
    /**
     * Created at the start of initAliyunPlayerView and used by the share callbacks to send the
     * entity's title, URL and text.
     */
    private ShareHelper mShareUtile;

    /**
     * Compares Build.DEVICE, ignoring case, against a fixed list; two entries also require a
     * matching Build.MANUFACTURER. A true result makes updatePlayerViewMode skip the fullscreen
     * and immersive flags in landscape while still resizing the view.
     */
    private boolean isStrangePhone() {
        boolean isStrange = false;
        if ("mx5".equalsIgnoreCase(Build.DEVICE)
                || "Redmi Note2".equalsIgnoreCase(Build.DEVICE)
                || "Z00A_1".equalsIgnoreCase(Build.DEVICE)
                || "hwH60-L02".equalsIgnoreCase(Build.DEVICE)
                || "hermes".equalsIgnoreCase(Build.DEVICE)
                || ("V4".equalsIgnoreCase(Build.DEVICE) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(Build.DEVICE) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))) {
            isStrange = true;
        }
        // Logs on every call, and updatePlayerViewMode calls this on each landscape update.
        VcPlayerLog.e("lfj1115 ", " Build.Device = " + Build.DEVICE + " , isStrange = " + isStrange);
        return isStrange;
    }

    private ErrorInfo currentError = ErrorInfo.Normal;

    /**
     * Message "what" code that onDestroy removes from playerHandler's queue.
     */
    private static final int DOWNLOAD_ERROR = 1;
    private static final String DOWNLOAD_ERROR_KEY = "error_key";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alivc_player_layout_skin_with_player);
        // The order matters: the layout must be inflated before any findViewById,
        // initAliyunPlayerView assigns wv_player_chat which initWebView then sets up, and the
        // credential request comes last so that the player view exists when setPlaySource runs.
        initAliyunPlayerView();
        initWebView();
        requestVidSts();
    }

    /**
     * View references, all assigned in initAliyunPlayerView before any handler can use them.
     */
    private EditText et_player_pl_list;
    private TextView tv_player_info;
    private RelativeLayout rl_live_player;
    private ImageView iv_player_zhan;
    private ImageView iv_player_pl;
    private TextView tv_player_zhan_count;
    private TextView tv_player_pl_count;
    private LinearLayout ll_player_pl_list;
    private LinearLayout ll_follow_diag;
    private TextView tv_live_player_nickname;
    private ImageView iv_live_player_headimg;

    private int currentTab = TAB_VIDEO_LIST;
    private static final int TAB_VIDEO_LIST = 1;

    /**
     * Local copy of the server's follow state; requestCheckFollowData and the add and cancel
     * callbacks set it. The follow click reads it to choose between a confirmation dialog and a
     * direct follow request.
     */
    private boolean isFollow = false;
    /**
     * Set from the getlikeandcoll response and flipped after each successful requestZhan. It
     * decides the "istrue" value that requestZhan sends, "2" when already true and "1" otherwise.
     */
    private boolean isZhan = false;

    /**
     * Reply target. addcomment fills these from the page, initContent resets them, and requestPL
     * sends all except mType and mId. An empty parent and a mFirstid of "0" make requestPL post a
     * top-level comment.
     */
    private String mType = "";
    private String mId = "";
    private String mParentid = "";
    private String mUserid = "";
    private String mNickname = "";
    private String mHeadming = "";
    private String mFirstid = "0";
    private TextView tv_player_info_at;
    private ImageView iv_player_share;

    /**
     * Posts the encrypted entity id to VideoLookNum; both callbacks are empty, so the response
     * does not affect any view or field.
     */
    private void requestWatchCount() throws Exception{
        String id = "" + entity.getId();
        id = DesCipher.encrypt(id);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", id));

        // HttpHelper.postForm runs asynchronously, and the callbacks below receive the raw body
        // and a numeric result code.
        HttpHelper.postForm(this, "https://api.videoapp.example/" + "/LiveBroadcast/VideoLookNum", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, String data, int resCode) {

            }
        });
    }

    /**
     * 初始化播放器
     */
    private void initAliyunPlayerView() {

        mShareUtile = new ShareHelper(this);

        // getSerializableExtra returns null when the extra is absent, and the next line would then
        // throw before any view is set up.
        entity = (LiveEntity) getIntent().getSerializableExtra("entity");

        String newsType = entity.getTag();
        DEFAULT_URL = entity.getPlayUrl();

        mAliyunVodPlayerView = (AliyunVodPlayerWithPlayerView) findViewById(R.id.live_player_video_view);
        // Only the tag "2" keeps the player's default scaling; any other tag, including null,
        // switches to scale-to-fit with cropping.
        if (!TextUtils.equals(newsType, "2")) {
            mAliyunVodPlayerView.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }
        mAliyunVodPlayerView.setKeepScreenOn(true);
        // setPlaySource reads these static fields later; with the type set to "localSource" it
        // builds a local source from this URL, whichever way the credential request ends.
        PlayParameter.PLAY_PARAM_URL = DEFAULT_URL;
        PlayParameter.PLAY_PARAM_TYPE = "localSource";
        String cacheFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save_cache";
        // The first argument is false, so caching is not turned on; 60 * 60 gives 3600 for the
        // third argument.
        mAliyunVodPlayerView.setPlayingCache(false, cacheFile, 60 * 60, 300);
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerWithPlayerView.Theme.Blue);
        // Playback starts as soon as a source is set. The completion listener replays the stream,
        // and the expiry listener refreshes the PlayParameter credentials.
        mAliyunVodPlayerView.setAutoPlay(true);
        mAliyunVodPlayerView.setOnCompletionListener(new MyCompletionListener(this));
        mAliyunVodPlayerView.setOnUrlTimeExpiredListener(new MyOnUrlTimeExpiredListener(this));
        findViewById(R.id.iv_live_player_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_live_player = (RelativeLayout) findViewById(R.id.rl_live_player);
        tv_player_info = (TextView) findViewById(R.id.tv_player_info);
        // Leaves the layout's default text in place when the content is empty or the literal
        // string "null".
        if (!TextUtils.isEmpty(entity.getContent()) && !TextUtils.equals("null", entity.getContent())) {
            tv_player_info.setText(entity.getContent());
        }
        tv_player_info_at = (TextView) findViewById(R.id.tv_player_info_at);
        // Concatenation turns a null nickname into "@null"; this view has no fallback, unlike the
        // nickname view further down.
        tv_player_info_at.setText("@" + entity.getNiceName());
        tv_player_info_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AnchorHomeActivity.class);
                intent.putExtra("id", entity.getUserId());
                startActivity(intent);
            }
        });
        tv_player_zhan_count = (TextView) findViewById(R.id.tv_player_zhan_count);
        iv_player_zhan = (ImageView) findViewById(R.id.iv_player_zhan);
        // A logged-in user toggles zhan directly. Otherwise login opens with request code 995, and
        // onActivityResult then re-checks zhan and follow state and reloads both counts.
        iv_player_zhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (CommonUtils.loadLoginInfo(getApplicationContext())) {
                        requestZhan();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(intent, 995);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tv_player_pl_count = (TextView) findViewById(R.id.tv_player_pl_count);
        iv_player_pl = (ImageView) findViewById(R.id.iv_player_pl);
        iv_player_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A commentType of 0 disables the input and shows a hint; any other value
                    // enables it. Either way the panel opens and sendPL asks the page to refresh
                    // its comments.
                    if (entity.getCommentType() != 0) {
                        et_player_pl_list.setEnabled(true);
                    } else {
                        et_player_pl_list.setEnabled(false);
                        et_player_pl_list.setHint("暂未开放评论");
                    }
                    ll_player_pl_list.setVisibility(View.VISIBLE);
                    sendPL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        et_player_pl_list = (EditText) findViewById(R.id.et_player_pl_list);
        iv_player_share = (ImageView) findViewById(R.id.iv_player_share);
        iv_player_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // Send flow: commentType 0 does nothing. Types 3, 4 and 5 post without login, using userId
        // "-100" and an empty token. Any other type needs login and otherwise opens LoginActivity
        // with code 102. Blank text, including whitespace only, shows a toast. The text is then
        // posted to TextCheck/Check, and only a 10000 result goes on to requestPL.
        findViewById(R.id.tv_player_pl_list_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (entity.getCommentType() == 0) return;
                    String userId;
                    String token;
                    if (entity.getCommentType() == 3 || entity.getCommentType() == 4 || entity.getCommentType() == 5) {
                        userId = "-100";
                        token = "";
                    } else {
                        if (CommonUtils.loadLoginInfo(getApplicationContext())) {
                            userId = DesCipher.encrypt("" + AppState.loginInfo.getData().getId());//编辑用户id 加密
                            token = DesCipher.encrypt(AppState.loginInfo.getData().getToken());//编辑用户token 加密
                        } else {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivityForResult(intent, 102);
                            return;
                        }
                    }

                    if (TextUtils.isEmpty(AliyunPlayerSkinWithPlayerActivity.this.et_player_pl_list.getText().toString().trim())) {
                        showToastOnActivity("请输入评论内容");
                        return;
                    }

                    // The text sent here is not trimmed; only the emptiness check above uses the
                    // trimmed value.
                    String content = DesCipher.encrypt(AliyunPlayerSkinWithPlayerActivity.this.et_player_pl_list.getText().toString());//评论内容
                    String isPhone = DesCipher.encrypt("1");//是否是手机

                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new NameValuePair("content", content));
                    params.add(new NameValuePair("userId", userId));
                    params.add(new NameValuePair("token", token));
                    params.add(new NameValuePair("isPhone", isPhone));

                    // If encryption yields an empty string, login opens with code 102 instead of
                    // sending the check request.
                    if (!TextUtils.isEmpty(content)) {
                        HttpHelper.postForm(AliyunPlayerSkinWithPlayerActivity.this, "https://api.videoapp.example/" + "/TextCheck/Check", params, new HttpCallback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, String data, int resCode) {
                                if (resCode == 10000) {
                                    try {
                                        // requestPL reads et_player_pl_list while building its
                                        // parameters, before the clear two lines below runs, so
                                        // the posted comment still contains the typed text.
                                        requestPL();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Runs for every response code, so a rejected text is also cleared
                                // and the keyboard is hidden.
                                KeyboardUtils.hideKeyboard(getApplicationContext(), et_player_pl_list);
                                et_player_pl_list.getText().clear();
                            }
                        });
                    } else {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(intent, 102);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        wv_player_chat = (WebView) findViewById(R.id.wv_player_chat);
        ll_player_pl_list = (LinearLayout) findViewById(R.id.ll_player_pl_list);
        // Closing the panel drops any pending reply target and refreshes the comment count so that
        // it reflects comments posted while the panel was open.
        findViewById(R.id.iv_player_pl_list_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ll_player_pl_list.setVisibility(View.GONE);
                    initContent();
                    requestPLCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_follow_diag = (LinearLayout) findViewById(R.id.ll_follow_diag);
        tv_live_player_nickname = (TextView) findViewById(R.id.tv_live_player_nickname);
        iv_live_player_headimg = (ImageView) findViewById(R.id.iv_live_player_headimg);
        iv_live_player_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AnchorHomeActivity.class);
                intent.putExtra("id", entity.getUserId());
                startActivity(intent);
            }
        });
        // Falls back to the bundled default head image when the entity has no image URL.
        if (!TextUtils.isEmpty(entity.getUrl())) {
            ImageLoaderUtils.loadLiveImage(this, iv_live_player_headimg, entity.getUrl());
        } else {
            iv_live_player_headimg.setImageResource(R.mipmap.img_def_head);
        }
        // Only the literal strings "undefined" and "null" get the fallback name; a null nickname
        // passes both checks and is set as null text.
        if (!TextUtils.equals("undefined", entity.getNiceName()) && !TextUtils.equals("null", entity.getNiceName())) {
            tv_live_player_nickname.setText(entity.getNiceName());
        } else {
            tv_live_player_nickname.setText("无名");
        }

        iv_live_player_follow = (ImageView) findViewById(R.id.iv_live_player_follow);
        // When already following, unfollowing waits for FollowDialog to call exit(). Following
        // needs no confirmation. Both paths open login with code 995 when the user is not logged
        // in.
        iv_live_player_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFollow) {
                    FollowDialog dialog = new FollowDialog(AliyunPlayerSkinWithPlayerActivity.this, new ExitLiveDiagListener() {
                        @Override
                        public void exit() {
                            try {
                                if (CommonUtils.loadLoginInfo(getApplicationContext())) {
                                    requestCancelFollowData();
                                } else {
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivityForResult(intent, 995);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    try {
                        if (CommonUtils.loadLoginInfo(getApplicationContext())) {
                            requestAddFollowData();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivityForResult(intent, 995);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // When the keyboard hides while the input is empty, the reply target is reset, so
        // dismissing the keyboard without typing cancels a reply started by addcomment.
        KeyboardVisibilityHelper.attach(this, new KeyboardVisibilityHelper.KeyboardListener() {

            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                if (TextUtils.isEmpty(et_player_pl_list.getText().toString())) {
                    initContent();
                }
            }
        });

        // requestCheckZhan dereferences AppState.loginInfo and also chains the follow check, so it
        // runs only after a successful login load. The three counts are requested for any viewer,
        // but an exception in one call skips the calls after it.
        try {
            if (CommonUtils.loadLoginInfo(this)) {
                requestCheckZhan();
            }
            requestWatchCount();
            requestPLCount();
            requestZhanCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the input to top-level comment mode: parent, target user, nickname and head image
     * are emptied and mFirstid goes back to "0". mType and mId are left unchanged.
     */
    private void initContent() {
        mParentid = "";
        mUserid = "";
        mNickname = "";
        mHeadming = "";
        mFirstid = "0";
        et_player_pl_list.getText().clear();
        et_player_pl_list.setHint("请写下你的评论吧...");
    }

    /**
     * 请求Sts鉴权
     */
    private void requestVidSts() {
        // A second call while a request is pending returns at once, so only one MyStsListener is
        // waiting at a time.
        if (inRequest) {
            return;
        }
        inRequest = true;
        PlayParameter.PLAY_PARAM_VID = DEFAULT_VID;
        // The result comes back through MyStsListener to onStsSuccess or onStsFail, and both of
        // them call setPlaySource.
        VidStsUtil.getVidSts(PlayParameter.PLAY_PARAM_VID, new MyStsListener(this));
    }

    /**
     * Posts the encrypted entity id with type "1" to LikeNum and puts the returned data field into
     * the count text on a 10000 result.
     */
    private void requestZhanCount() throws Exception{
        String newsId = "" + entity.getId();
        newsId = DesCipher.encrypt(newsId);

        String type = DesCipher.encrypt("1");//类型

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("newsid", newsId));
        params.add(new NameValuePair("type", type));

        HttpHelper.postForm(this, "https://api.videoapp.example/" + "/Advert/LikeNum", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, String data, int resCode) {
                if (resCode == 10000) {
                    PlayerCountBean bean = GsonUtil.fromJson(data, PlayerCountBean.class);
                    tv_player_zhan_count.setText(bean.getData());
                }
            }
        });
    }

    /**
     * Posts type "9" and the encrypted entity id to CommentNumber; on a 10000 result the returned
     * data field becomes the comment count text.
     */
    private void requestPLCount() throws Exception{
        String type = DesCipher.encrypt("9");//类型
        String replyId = DesCipher.encrypt(entity.getId() + "");

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("type", type));
        params.add(new NameValuePair("replyid", replyId));

        HttpHelper.postForm(this, "https://api.videoapp.example/" + "/Comment/CommentNumber", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, String data, int resCode) {
                if (resCode == 10000) {
                    PlayerCountBean bean = GsonUtil.fromJson(data, PlayerCountBean.class);
                    tv_player_pl_count.setText(bean.getData());
                }
            }
        });
    }

    /**
     * 发表评论
     */
    private void requestPL() throws Exception{
        List<NameValuePair> params = new ArrayList<>();
        String userId = CommonUtils.loadLoginInfo(this) ? AppState.loginInfo.getData().getId() + "" : "-100";
        userId = DesCipher.encrypt(userId);

        String token = CommonUtils.loadLoginInfo(this) ? DesCipher.encrypt(AppState.loginInfo.getData().getToken()) : "";

        String imgurl = CommonUtils.loadLoginInfo(this) ? DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg()) : "";

        String username = CommonUtils.loadLoginInfo(this) ? DesCipher.encrypt(AppState.loginInfo.getData().getNickname()) : "";

        params.add(new NameValuePair("userId", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("username", username));
        params.add(new NameValuePair("imgurl", imgurl));
        params.add(new NameValuePair("isPhone", DesCipher.encrypt("0")));

        params.add(new NameValuePair("type", DesCipher.encrypt("9")));//类型

        params.add(new NameValuePair("replyId", DesCipher.encrypt(entity.getId() + "")));
        // For a top-level comment these encrypt empty strings and mFirstid encrypts "0", as
        // initContent leaves them.
        params.add(new NameValuePair("parentid", DesCipher.encrypt(mParentid)));
        params.add(new NameValuePair("touserid", DesCipher.encrypt(mUserid)));
        params.add(new NameValuePair("tousername", DesCipher.encrypt(mNickname)));
        params.add(new NameValuePair("toimgurl", DesCipher.encrypt(mHeadming)));
        params.add(new NameValuePair("contents", DesCipher.encrypt(et_player_pl_list.getText().toString())));
        params.add(new NameValuePair("firstid", DesCipher.encrypt(mFirstid)));//默认是0

        params.add(new NameValuePair("commentType", DesCipher.encrypt(entity.getCommentType() + "")));//commentType

        HttpHelper.postForm(this, "https://api.videoapp.example/" + "/comment/addcomment", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, String data, int resCode) {
                // On success the server message is shown as a toast and sendPL makes the page
                // reload its comment list. The input was already cleared by the TextCheck
                // callback.
                if (resCode == 10000) {
                    Base_S_Bean bean = GsonUtil.fromJson(data, Base_S_Bean.class);
                    showToastOnActivity(bean.getMsg());
                    sendPL();
                }
            }
        });
    }

    /**
     * 点赞
     */
    private void requestZhan() throws Exception{
        List<NameValuePair> params = new ArrayList<>();
        String istrue = isZhan ? "2" : "1";

        String userId = AppState.loginInfo.getData().getId() + "";//编辑用户id 加密
        userId = DesCipher.encrypt(userId);
        String newsId = entity.getId() + "";
        newsId = DesCipher.encrypt(newsId);
        String token = AppState.loginInfo.getData().getToken();//编辑用户token 加密
        token = DesCipher.encrypt(token);
        String isPhone = DesCipher.encrypt("1");//是否是手机

        String type = DesCipher.encrypt("1");//类型

        istrue = DesCipher.encrypt(istrue);
        String channel = DesCipher.encrypt("9");

        params.add(new NameValuePair("userId", userId));
        params.add(new NameValuePair("newsid", newsId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("isPhone", isPhone));
        params.add(new NameValuePair("type", type));
        params.add(new NameValuePair("istrue", istrue));
        params.add(new NameValuePair("channel", channel));

        HttpHelper.postForm(this, "https://api.videoapp.example/" + "/Advert/AnchorColl", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, String data, int resCode) {
                if (resCode == 10000) {
                    try {
                        // The local state flips only after the server accepts the request; the
                        // icon follows it and the count is fetched again instead of being adjusted
                        // locally.
                        isZhan = !isZhan;
                        if (isZhan) {
                            iv_player_zhan.setImageResource(R.mipmap.icon_player_zhan);
                        } else {
                            iv_player_zhan.setImageResource(R.mipmap.icon_player_not_zhan);
                        }
                        requestZhanCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 检查是否点赞
     */
    private void requestCheckZhan() throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        String userId = AppState.loginInfo.getData().getId() + "";//编辑用户id 加密
        userId = DesCipher.encrypt(userId);
        String newsId = entity.getId() + "";
        newsId = DesCipher.encrypt(newsId);
        String token = AppState.loginInfo.getData().getToken();//编辑用户token 加密
        token = DesCipher.encrypt(token);
        String isPhone = DesCipher.encrypt("1");//是否是手机

        String channel = DesCipher.encrypt("9");
        String type = DesCipher.encrypt("1");//类型

        params.add(new NameValuePair("userId", userId));
        params.add(new NameValuePair("newsid", newsId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("isPhone", isPhone));
        params.add(new NameValuePair("channel", channel));
        params.add(new NameValuePair("type", type));

        HttpHelper.postForm(this, "https://api.videoapp.example/" + "/Advert/getlikeandcoll", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, String data, int resCode) {
                if (resCode == 10000) {
                    DetLikeAndCollBean bean = GsonUtil.fromJson(data, DetLikeAndCollBean.class);
                    isZhan = bean.getData().isLike();
                    if (isZhan) {
                        iv_player_zhan.setImageResource(R.mipmap.icon_player_zhan);
                    } else {
                        iv_player_zhan.setImageResource(R.mipmap.icon_player_not_zhan);
                    }

                    try {
                        requestCheckFollowData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 检查是否关注
     */
    private void requestCheckFollowData() throws Exception{
        String userId = AppState.loginInfo.getData().getId() + "";//编辑用户id 加密
        userId = DesCipher.encrypt(userId);

        String anchorId = entity.getUserId() + "";
        anchorId = DesCipher.encrypt(anchorId);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("usrId", userId));
        params.add(new NameValuePair("userId", anchorId));
        params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
        params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));

        HttpHelper.postForm(this, "https://api.videoapp.example/" + "/LiveBroadcast/IsColl", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, String data, int resCode) {
                if (resCode == 10000) {
                    try {
                        JSONObject object = new JSONObject(data);
                        // getBoolean throws JSONException when "data" is missing or not a boolean,
                        // and the catch then leaves isFollow and the icon unchanged.
                        boolean isColl = object.getBoolean("data");
                        if (isColl) {
                            isFollow = true;
                            iv_live_player_follow.setImageResource(R.mipmap.icon_live_player_follow);
                        } else {
                            isFollow = false;
                            iv_live_player_follow.setImageResource(R.mipmap.icon_live_player_not_follow);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 添加关注
     */
    private void requestAddFollowData() throws Exception{
        String anchorId = entity.getUserId() + "";
        anchorId = DesCipher.encrypt(anchorId);

        String userId = AppState.loginInfo.getData().getId() + "";//编辑用户id 加密
        userId = DesCipher.encrypt(userId);
        String token = AppState.loginInfo.getData().getToken();//编辑用户token 加密
        token = DesCipher.encrypt(token);
        String isPhone = DesCipher.encrypt("1");//是否是手机

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("userId", userId));
        params.add(new NameValuePair("newsid", anchorId));
        params.add(new NameValuePair("channel", DesCipher.encrypt("6")));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("isPhone", isPhone));
        params.add(new NameValuePair("type", DesCipher.encrypt("2")));
        params.add(new NameValuePair("istrue", DesCipher.encrypt("1")));

        HttpHelper.postForm(this, "https://api.videoapp.example/" + "/Advert/AnchorColl", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, String data, int resCode) {
                if (resCode == 10000) {
                    isFollow = true;
                    ll_follow_diag.setVisibility(View.VISIBLE);
                    iv_live_player_follow.setImageResource(R.mipmap.icon_live_player_follow);
                    hideFollowTipLater();
                }
            }
        });
    }

    /**
     * 取消关注
     */
    private void requestCancelFollowData()throws Exception {
        String anchorId = entity.getUserId() + "";
        anchorId = DesCipher.encrypt(anchorId);

        String userId = AppState.loginInfo.getData().getId() + "";//编辑用户id 加密
        userId = DesCipher.encrypt(userId);
        String token = AppState.loginInfo.getData().getToken();//编辑用户token 加密
        token = DesCipher.encrypt(token);
        String isPhone = DesCipher.encrypt("1");//是否是手机

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("userId", userId));
        params.add(new NameValuePair("newsid", anchorId));
        params.add(new NameValuePair("channel", DesCipher.encrypt("6")));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("isPhone", isPhone));
        params.add(new NameValuePair("type", DesCipher.encrypt("2")));
        params.add(new NameValuePair("istrue", DesCipher.encrypt("2")));

        HttpHelper.postForm(this, "https://api.videoapp.example/" + "/Advert/AnchorColl", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, String data, int resCode) {
                if (resCode == 10000) {
                    isFollow = false;
                    iv_live_player_follow.setImageResource(R.mipmap.icon_live_player_not_follow);
                }
            }
        });
    }

    /**
     * The page calls this through the JavaScript bridge on a thread that is not the UI thread, and
     * Java code calls it directly. runOnUiThread moves the loadUrl call onto the UI thread, where
     * WebView methods must be called.
     */
    @JavascriptInterface
    public void sendPL() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs the page's own IsPcComment function, which the activity uses as its
                    // refresh signal.
                    wv_player_chat.loadUrl("javascript:IsPcComment()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //停止直播
    public void setStopLive() {
        rl_live_player.setVisibility(View.GONE);
        iv_player_zhan.setVisibility(View.GONE);
        tv_player_zhan_count.setVisibility(View.GONE);

        tv_player_info.setVisibility(View.GONE);
        tv_player_info_at.setVisibility(View.GONE);

        iv_player_pl.setVisibility(View.GONE);
        tv_player_pl_count.setVisibility(View.GONE);
        iv_player_share.setVisibility(View.GONE);
    }

    /**
     * Called by the page to start a reply. The seven values are stored on the UI thread, where the
     * send handler and initContent also read and reset them. The hint shows the target nickname.
     * When KeyboardUtils.hideKeyboard returns false, the input takes focus and the keyboard is
     * toggled.
     */
    @JavascriptInterface
    public void addcomment(final String type, final String id, final String parentid, final String userid, final String nickname, final String headming, final String firstid) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mType = type;
                    mId = id;
                    mParentid = parentid;
                    mUserid = userid;
                    mNickname = nickname;
                    mHeadming = headming;
                    mFirstid = firstid;
                    et_player_pl_list.setHint("回复 @" + nickname + ":");
                    if (!KeyboardUtils.hideKeyboard(AliyunPlayerSkinWithPlayerActivity.this, et_player_pl_list)) {
                        et_player_pl_list.requestFocus();
                        KeyboardUtils.toggleKeyboard(AliyunPlayerSkinWithPlayerActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Holds the last value returned by addZhan.
     */
    private String userId;
    @JavascriptInterface
    public String addZhan() {

        if (CommonUtils.loadLoginInfo(this)) {
            userId = "" + AppState.loginInfo.getData().getId();
        } else {
            userId = "";
            startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 102);
        }

        return userId;
    }

    /**
     * Dispatches on the request code only; resultCode is not checked, so these branches also run
     * after a cancelled login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 995:
                try {
                    // Code 995 re-reads zhan and follow state and both counts; an exception from
                    // any of them is caught and printed here.
                    requestCheckZhan();
                    requestPLCount();
                    requestZhanCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 102:
                if (CommonUtils.loadLoginInfo(this)) {
                    // Code 102 rebuilds the same review URL that initWebView uses, this time with
                    // the now available user id and token, so the page gets the login without a
                    // restart.
                    String address = "https://www.videoapp.example/h5/video-review.html?id=" + entity.getId() + "&userid=" + AppState.loginInfo.getData().getId() + "&token=" + AppState.loginInfo.getData().getToken();
                    wv_player_chat.loadUrl(address);
                }
                break;
        }
    }

    private ImageView iv_live_player_follow;

    /**
     * A background thread waits 1500 ms and then hides the follow tip on the UI thread. Because
     * the hide sits in finally, it also runs when the sleep is interrupted.
     */
    private void hideFollowTipLater() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_follow_diag.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                int result = grantResults[0];
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 设置播放源
     */
    private void setPlaySource() {
        // 播放本地视频
        if ("localSource".equals(PlayParameter.PLAY_PARAM_TYPE)) {

            AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
            alsb.setSource(PlayParameter.PLAY_PARAM_URL);

            if ("rtmp".equals(Uri.parse(PlayParameter.PLAY_PARAM_URL).getScheme())) {
                alsb.setTitle("");
            }

            AliyunLocalSource localSource = alsb.build();

            // The player view may already be null if the activity was destroyed before the
            // credential callback arrived.
            if (localSource != null && mAliyunVodPlayerView != null) {
                mAliyunVodPlayerView.setLocalSource(localSource);
            }

        } else if ("vidsts".equals(PlayParameter.PLAY_PARAM_TYPE)) {
            // 点播，走sts鉴权播放
            if (inRequest) return;

            AliyunVidSts vidSts = new AliyunVidSts();
            vidSts.setVid(PlayParameter.PLAY_PARAM_VID);
            vidSts.setAcId(PlayParameter.PLAY_PARAM_AK_ID);
            vidSts.setAkSceret(PlayParameter.PLAY_PARAM_AK_SECRE);
            vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
            if (mAliyunVodPlayerView != null) {
                mAliyunVodPlayerView.setVidSts(vidSts);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onStop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerViewMode();

    }

    private void onStopped() {
    }

    /**
     * 更新播放器展示模式
     */
    private void updatePlayerViewMode() {
        if (mAliyunVodPlayerView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //设置view的布局，宽高之类
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                // Portrait reads the params as RelativeLayout.LayoutParams, while the landscape
                // branch reads them as LinearLayout.LayoutParams, so both casts depend on the
                // parent the view has in the layout.
                RelativeLayout.LayoutParams aliVcVideoViewLayoutParams = (RelativeLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                aliVcVideoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //设置view的布局，宽高
                if (!isStrangePhone()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    //点击底部虚拟导航按键或者屏幕自动如果不做下面的设置，底部导航会一直保持显示状态
                    mAliyunVodPlayerView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                LinearLayout.LayoutParams aliVcVideoViewLayoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                aliVcVideoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Tears down in order: player, then handler messages, then the static page reference, then the
     * WebView, with super last. playerH5 is cleared only when it still points to this WebView, so
     * a page that a newer instance registered is left alone.
     */
    @Override
    protected void onDestroy() {
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        if (playerHandler != null) {
            playerHandler.removeMessages(DOWNLOAD_ERROR);
            playerHandler = null;
        }
        if (playerH5 == wv_player_chat) {
            playerH5 = null;
        }
        if (wv_player_chat != null) {
            wv_player_chat.stopLoading();
            wv_player_chat.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAliyunVodPlayerView != null && !mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //Configuration.ORIENTATION_LANDSCAPE = 2, Configuration.ORIENTATION_PORTRAIT = 1
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the layout mode on every focus change as well as on resume and configuration
        // change.
        updatePlayerViewMode();
    }

    /**
     * 网络重连
     *
     * @param reconnect
     */
    private void onReNetConnected(boolean reconnect) {
        if (reconnect) {
            VidStsUtil.getVidSts(PlayParameter.PLAY_PARAM_VID, new MyStsListener(this));
        }
    }

    /**
     * Url过期监听
     */
    private static class MyOnUrlTimeExpiredListener implements IAliyunVodPlayer.OnUrlTimeExpiredListener {
        WeakReference<AliyunPlayerSkinWithPlayerActivity> weakReference;

        public MyOnUrlTimeExpiredListener(AliyunPlayerSkinWithPlayerActivity activity) {
            weakReference = new WeakReference<AliyunPlayerSkinWithPlayerActivity>(activity);
        }

        @Override
        public void onUrlTimeExpired(String vid, String quality) {
            weakReference.get().onUrlTimeExpired(vid, quality);
        }
    }

    /**
     * 当视频播放结束时的监听
     */
    private class MyCompletionListener implements IAliyunVodPlayer.OnCompletionListener {

        private WeakReference<AliyunPlayerSkinWithPlayerActivity> activityWeakReference;

        public MyCompletionListener(AliyunPlayerSkinWithPlayerActivity activity) {
            activityWeakReference = new WeakReference<AliyunPlayerSkinWithPlayerActivity>(activity);
        }

        @Override
        public void onCompletion() {
            if (activityWeakReference.get() != null) {

                mAliyunVodPlayerView.rePlay();

            }
        }
    }

    /**
     * 获取sts成功和失败后的回调，里面只会告诉你sts是否获取成功，并不会返回播放地址
     */
    private static class MyStsListener implements VidStsUtil.OnStsResultListener {

        private WeakReference<AliyunPlayerSkinWithPlayerActivity> weakctivity;

        public MyStsListener(AliyunPlayerSkinWithPlayerActivity activity) {
            weakctivity = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(String videoId, String akid, String akSecret, String token) {
            AliyunPlayerSkinWithPlayerActivity activity = weakctivity.get();
            if (activity != null) {
                activity.onStsSuccess(videoId, akid, akSecret, token);
            }
        }

        @Override
        public void onFail() {
            AliyunPlayerSkinWithPlayerActivity activity = weakctivity.get();
            if (activity != null) {
                activity.onStsFail();
            }
        }
    }

    /**
     * Clears inRequest first so that setPlaySource's "vidsts" branch does not return early, then
     * sets the source without new credentials.
     */
    private void onStsFail() {
        inRequest = false;
        setPlaySource();
    }

    /**
     * Stores the credentials in the static PlayParameter fields before clearing inRequest, because
     * the "vidsts" branch of setPlaySource reads them from there.
     */
    private void onStsSuccess(String videoId, String akid, String akSecret, String token) {
        PlayParameter.PLAY_PARAM_VID = videoId;
        PlayParameter.PLAY_PARAM_AK_ID = akid;
        PlayParameter.PLAY_PARAM_AK_SECRE = akSecret;
        PlayParameter.PLAY_PARAM_SCU_TOKEN = token;
        inRequest = false;
        setPlaySource();
    }

    /**
     * Uses the synchronous VidStsUtil.getVidSts overload and only refreshes the stored
     * PlayParameter credentials; it does not call setPlaySource.
     */
    private void onUrlTimeExpired(String vid, String quality) {
        AliyunVidSts vidSts = VidStsUtil.getVidSts(vid);
        PlayParameter.PLAY_PARAM_VID = vidSts.getVid();
        PlayParameter.PLAY_PARAM_AK_SECRE = vidSts.getAkSceret();
        PlayParameter.PLAY_PARAM_AK_ID = vidSts.getAcId();
        PlayParameter.PLAY_PARAM_SCU_TOKEN = vidSts.getSecurityToken();
    }

    /**
     * Static, with a weak reference to the activity; handleMessage resolves the activity but takes
     * no action for any message.
     */
    private static class PlayerHandler extends Handler {
        private final WeakReference<AliyunPlayerSkinWithPlayerActivity> mActivty;

        public PlayerHandler(AliyunPlayerSkinWithPlayerActivity activity) {
            mActivty = new WeakReference<AliyunPlayerSkinWithPlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AliyunPlayerSkinWithPlayerActivity activity = mActivty.get();
            super.handleMessage(msg);
            if (activity != null) {
            }

        }
    }

    /**
     * Opens the share dialog for the entity's share URL. Each used target replaces empty or
     * literal "null" content with a fixed text and sends the room name as title. The final integer
     * is 0 or 1 for the two Wx methods and 2 or 1 for the two Qq methods. The collect and Sina
     * callbacks do nothing.
     */
    private void share() {

        ShareDialogHelper.showShareDialog(this, entity.getShareUrl(), new ShareDialogHelper.ShareCallback() {
            @Override
            public void sharedToWXFriend(String url) {
                String content = entity.getContent();
                if (TextUtils.equals(content, "null") || TextUtils.isEmpty(content)) {
                    content = "示例频道，最沈阳。";
                }
                // The Wx calls get a bitmap decoded from a bundled logo resource, while the Qq
                // calls below get a remote logo URL instead.
                mShareUtile.shareWebToWx(entity.getRoomName(), url, content, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
            }

            @Override
            public void sharedToWXFriendCircle(String url) {
                String content = entity.getContent();
                if (TextUtils.equals(content, "null") || TextUtils.isEmpty(content)) {
                    content = "示例频道，最沈阳。";
                }
                mShareUtile.shareWebToWx(entity.getRoomName(), url, content, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
            }

            public void sharedToWXCollect(String url) {

            }

            @Override
            public void sharedToQQFriend(String url) {
                String content = entity.getContent();
                if (TextUtils.equals(content, "null") || TextUtils.isEmpty(content)) {
                    content = "示例频道，最沈阳。";
                }
                mShareUtile.shareToQq(entity.getRoomName(), content, url, "https://admin.videoapp.example/skin/logo.png", 2);
            }

            @Override
            public void sharedToQQZone(String url) {
                String content = entity.getContent();
                if (TextUtils.equals(content, "null") || TextUtils.isEmpty(content)) {
                    content = "示例频道，最沈阳。";
                }
                mShareUtile.shareToQq(entity.getRoomName(), content, url, "https://admin.videoapp.example/skin/logo.png", 1);
            }

            @Override
            public void sharedToSina(String url) {

            }
        });
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        wv_player_chat.setBackgroundColor(Color.TRANSPARENT);
        wv_player_chat.clearCache(true);
        wv_player_chat.clearHistory();
        wv_player_chat.setDrawingCacheEnabled(false);
        wv_player_chat.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_player_chat.getSettings().setJavaScriptEnabled(true);
        wv_player_chat.getSettings().setDomStorageEnabled(true);
        wv_player_chat.setWebChromeClient(new FileChooserChromeClient(this));
        wv_player_chat.setWebViewClient(new PageEventClient(this));
        wv_player_chat.getSettings().setBuiltInZoomControls(true);
        wv_player_chat.getSettings().setAllowFileAccessFromFileURLs(false);
        wv_player_chat.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Exposes this activity to the page as "JsInteface"; on current platform levels only the
        // @JavascriptInterface methods sendPL, addcomment and addZhan are callable from script.
        wv_player_chat.addJavascriptInterface(this,"JsInteface");

        String address;
        if (CommonUtils.loadLoginInfo(this)) {
            address = "https://www.videoapp.example/h5/video-review.html?id=" + entity.getId() + "&userid=" + AppState.loginInfo.getData().getId() + "&token=" + AppState.loginInfo.getData().getToken();
        } else {
            address = "https://www.videoapp.example/h5/video-review.html?id=" + entity.getId() + "&userid=" + "" + "&token=" + "";
        }
        wv_player_chat.loadUrl(address);
        // Static reference used by destroyPlayerH5; a later instance of this activity overwrites
        // it with its own WebView.
        playerH5 = wv_player_chat;
    }

    /**
     * Closes the player screen's comment page (MainActivity calls it when it is destroyed).
     */
    public static void destroyPlayerH5(Context context) {
        if (playerH5 != null) {
            playerH5.stopLoading();
            playerH5.destroy();
            playerH5 = null;
        }
    }

    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {

    }

    @Override
    public void openFileChooserCallBack1(ValueCallback<Uri[]> uploadMsg, String acceptType) {

    }
}
