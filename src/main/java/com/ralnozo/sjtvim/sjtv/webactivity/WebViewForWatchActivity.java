/*
 * Shows an H5 page in an X5 WebView under a native title bar, with a bottom bar for commenting,
 * liking, collecting and sharing the item the page shows. onCreate reads the Intent extras, where
 * type picks the page URL, title and right-button icon. onResume then loads the page once through
 * WebViewUtil and registers a JsCallback and a JsResultListener, which are how the page drives the
 * native side: opening the reply box, sharing, setting the comment mode, changing volume or
 * brightness and opening other screens. Native code answers the page by calling its functions with
 * evaluateJavascript. Like and collect state is fetched from the server into likeCollectInfo on
 * create, on every resume, after a login and after share data arrives; updateLikeCollect flips the
 * cached flags when a toggle request succeeds. Rotation switches full screen and the bottom bar,
 * and the flags isLandscape and orientationState tell the keyboard listener and the back key what
 * to do.
 */
package com.ralnozo.sjtvim.sjtv.webactivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.DetLikeAndCollBean;
import com.ralnozo.sjtvim.sjtv.bean.ToNextViewTypeBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.KeyboardVisibilityHelper;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;
import com.ralnozo.sjtvim.work.FileChooserHelper;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements X5FileChooserCallback so that a file-input request from the page reaches
 * onFileChosen. The callback the page hands over is kept in a field until onActivityResult
 * delivers a Uri or clearFileCallbacks delivers null.
 */
public class WebViewForWatchActivity
    extends BaseActivity
    implements WebViewUtil.X5WebChromeClient.X5FileChooserCallback
{

  /**
   * Static, so every instance of this activity shares one value; onCreate sets it to true.
   */
  public static boolean sActive = true;
  /**
   * Animated view inside loadingView. It is started and stopped together with the overlay's
   * visibility so the animation never runs unseen.
   */
  private SmileyLoadingView smileyLoadingView;
  /**
   * Full-screen loading overlay. initViews shows it, and it is hidden when the page reports
   * onPageLoaded or when the user taps it.
   */
  private View loadingView;

  /**
   * 显示加载动画
   */
  public void showLoading()
  {
    // The overlay must be found by initViews before this runs; initViews calls it as its last
    // step.
    loadingView.setVisibility(View.VISIBLE);
    smileyLoadingView.start();
  }

  /**
   * 隐藏加载动画
   */
  public void hideLoading()
  {
    // Called from onPageLoaded on the UI thread and from the overlay's own click listener, so a
    // user can dismiss a slow load early.
    loadingView.setVisibility(View.GONE);
    smileyLoadingView.stop();
  }

  private TextView titleView;
  private ImageButton leftButton;
  private ImageButton rightButton;
  private ImageButton likeButton;
  private ImageButton collectButton;
  private ImageButton sendButton;
  /**
   * Share button in the bottom bar. Its dialog titles the shared link with shareTitle, while the
   * title-bar share button goes through shareContent and uses pageTitle.
   */
  private ImageButton shareButton;
  // X5内核WebView
  private WebView webView;
  // Whether onResume has set up and loaded the page.
  private boolean pageSetUp = false;
  /**
   * Placeholder and preview text in the idle bottom bar. It swaps visibility with commentEdit
   * whenever the reply box opens or closes.
   */
  private TextView commentText;
  /**
   * Text input for a comment. It is visible only while the reply box is open, and its text is read
   * by the send button.
   */
  private EditText commentEdit;
  /**
   * contentLayout holds the native title bar and is hidden in landscape; bottomLayout is the whole
   * comment/like/collect/share bar.
   */
  private RelativeLayout contentLayout, bottomLayout;
  /**
   * Comment mode reported by the page through onCollect. "0" hides the comment entry, "1" to "5"
   * enable it, and "3", "4" or "5" also let sendComment post without a login. It starts at "1"
   * until the page says otherwise.
   */
  private String commentState = "1";

  private String toUserId;//要回复的目标用户id
  private String toUserName;//要回复的目标用户昵称
  private String toUserImg; //要回复的目标用户头像url
  /**
   * Reply context written by onAddComment and sent with the next comment. A successful send clears
   * it so the following comment is top-level.
   */
  private String parentId;
  /**
   * When empty, sendComment sends an encrypted "0" for firstid rather than an empty value.
   */
  private String firstId;
  /**
   * Item id from the id extra. It is appended to the built page URLs and sent as newsid in
   * like/collect requests and as replyId in comment requests.
   */
  private String newsId = "";
  /**
   * goBack compares the WebView's current URL with this value to decide whether the user is still
   * on the first page; it is set to about:blank when leaving.
   */
  private String pageUrl = "";//页面url
  /**
   * Starts from the shareurl extra. onGetShareUrl and onShareMessage can replace it, and
   * shareContent falls back to pageUrl when it is empty.
   */
  private String shareUrl = "";//分享url
  private String shareTitle;//分享标题
  private String pageTitle = "";
  /**
   * Default share summary. Each share path puts this text back whenever summary is empty,
   * including after a missing Zhaiyao extra.
   */
  private String summary = "城市通，最沈阳。";
  /**
   * Created in initAudio; every share callback in this class goes through it.
   */
  private ShareHelper shareHelper;//分享助手
  /**
   * Initially from the type extra. onAddComment overwrites it with the value the page passes.
   */
  private String pageType;//页面类型
  private String extraInfo;//额外的字段

  /**
   * onKeyDown reads it: 2 makes the back key leave full screen instead of going back.
   */
  private int orientationState = -1;// 屏幕方向状态 1 竖屏 2 横屏全屏
  private int showStyle = -1;//显示样式，1代表显示带收藏的分享框
  /**
   * Server copy of the like and collect flags, or null until loadLikeCollectState succeeds.
   * Buttons refuse to toggle while it is null.
   */
  private DetLikeAndCollBean likeCollectInfo;//点赞和收藏信息
  private LinearLayout commentLayout;
  /**
   * From the yellowCar extra, which onShopCarClick sets. When true, goBack finishes the activity
   * as soon as the WebView has left pageUrl instead of stepping back through its history.
   */
  private boolean isYellowCar;
  /**
   * Sent as the channel parameter in like/collect requests. onShareMessage switches it between "1"
   * and "19".
   */
  private String channel = "1";

  // 手势音量条
  private LinearLayout gestureVolumeLayout;
  private ImageView gestureIcon;
  private SeekBar gestureSeekBar;
  /**
   * System audio service used to read the music stream's range and starting level.
   */
  private AudioManager audioManager;// 声音管理器
  private int maxVolume;//最大音量
  /**
   * Kept as a double so small fractional steps from onVolumeChanged add up; only the integer part
   * is passed to CommonUtils.setVolume.
   */
  private double currentVolume;//当前音量

  /**
   * From the imgtitle extra, read only for type "1". 3 clears the title text and -99 only shows
   * the right button; both show the right button.
   */
  private int imgTitleMode = -1;//隐藏标题
  private boolean isLandscape = false;//为true时不处理键盘弹出和收起
  private boolean bottomBarShown = false;//评论区域默认隐藏
  /**
   * Debounce for like/collect requests. It is cleared before updateLikeCollect and set back by a
   * background thread two seconds later, hence volatile.
   */
  private volatile boolean clickAllowed = true;
  private LoadingDialog loadingDialog;

  /**
   * From the isCamera extra. When true, onCreate asks for camera and microphone permissions if any
   * are missing.
   */
  private boolean isCamera = false;

  /**
   * Non-null only between onPause, which requests transient audio focus, and the next onResume or
   * onDestroy, which abandons it.
   */
  private AudioManager focusAudioManager;
  private AudioManager.OnAudioFocusChangeListener audioFocusListener;

  /**
   * Last share data parsed in onShareMessage. A type of "19" makes shareContent show the dialog
   * with a collect option.
   */
  private ToNextViewTypeBean shareMessageBean;
  private boolean initFlag = false;
  /**
   * Set back to true in the finally of the right button's delay thread, about 500 ms after a tap.
   */
  private boolean shareUnlocked = true;//防止重复点击分享

  /**
   * initViews must run first: initAudio's loadLikeCollectState sends newsId and updates
   * likeButton, and onClick attaches listeners to the views initViews looks up.
   */
  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // 保持屏幕常亮
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    CommonUtils.setStatusBarColor(this, R.color.white, true);
    setContentView(R.layout.activity_web_view_for_watch);
    // Modal spinner used only while sendComment's request is in flight.
    loadingDialog = new LoadingDialog(this);
    sActive = true;
    clickAllowed = true;
    initFlag = false;

    initViews();
    initAudio();
    onClick();
  }

  /**
   * Looks up views, copies Intent extras into the page fields and shows the loading overlay. The
   * WebView is not loaded here; onResume loads it with the pageUrl chosen below.
   */
  private void initViews()
  {

    gestureVolumeLayout = (LinearLayout) findViewById(R.id.gesture_volume_layout);
    gestureIcon = (ImageView) findViewById(R.id.gesture_iv_player);
    gestureSeekBar = (SeekBar) findViewById(R.id.sb_gesture);
    // Returning true consumes every touch, so the user cannot drag this seek bar; its progress is
    // only set from code as a level display.
    gestureSeekBar.setOnTouchListener(new View.OnTouchListener()
    {
      @Override public boolean onTouch(View v, MotionEvent event)
      {
        return true;
      }
    });

    leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
    titleView = (TextView) findViewById(R.id.tv_title);
    rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
    contentLayout = (RelativeLayout) findViewById(R.id.rl_layout);
    shareButton = (ImageButton) findViewById(R.id.imgbtn_pull);
    // The summary fallback is applied before the dialog opens, so every channel below sends
    // non-empty text.
    shareButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (CommonUtils.isEmptyString(summary))
        {
          summary = "城市通，最沈阳。";
        }

        // A bitmap is decoded from the logo resource on each share. The last argument to
        // shareWebToWx picks friend (0) or moments (1), and the last argument to shareToQq picks
        // friend (2) or zone (1).
        ShareDialogHelper.showShareDialog(WebViewForWatchActivity.this, shareUrl, new ShareDialogHelper.ShareCallback()
        {
          @Override
          public void sharedToWXFriend(String channelList)
          {
            shareHelper.shareWebToWx(shareTitle, shareUrl, summary,
                BitmapFactory.decodeResource(getResources(),
                    R.mipmap.img_share_logo_icon), 0);
          }

          @Override public void sharedToWXFriendCircle(String channelList)
          {
            shareHelper.shareWebToWx(shareTitle, shareUrl, summary,
                BitmapFactory.decodeResource(getResources(),
                    R.mipmap.img_share_logo_icon), 1);
          }

          @Override public void sharedToQQFriend(String channelList)
          {
            shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.citymedia.example/skin/logo.png", 2);
          }

          @Override public void sharedToQQZone(String channelList)
          {
            shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.citymedia.example/skin/logo.png", 1);
          }

          @Override
          public void sharedToSina(String channelList)
          {
          }
        });
      }
    });
    likeButton = (ImageButton) findViewById(R.id.imgbtn_zan);
    collectButton = (ImageButton) findViewById(R.id.imgbtn_collection);
    sendButton = (ImageButton) findViewById(R.id.imgbtn_send);
    commentEdit = (EditText) findViewById(R.id.edt_comment);
    commentText = (TextView) findViewById(R.id.tv_comment);
    commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
    bottomLayout = (RelativeLayout) findViewById(R.id.rl_buttom);
    // The comment entry starts disabled and hidden with the closed message; onCollect or a switch
    // to portrait shows it once the page reports an open comment mode.
    commentLayout.setEnabled(false);
    commentText.setText("暂未开放评论");
    commentLayout.setVisibility(View.GONE);
    rightButton.setVisibility(View.GONE);

    // The showStype key is read as it stands; a missing key leaves showStyle at -1, the
    // no-collection dialog.
    pageType = getIntent().getStringExtra("type");
    showStyle = getIntent().getIntExtra("showStype", -1);
    isYellowCar = getIntent().getBooleanExtra("yellowCar", false);
    isCamera = getIntent().getBooleanExtra("isCamera", false);
    // Both permissions are requested together. The result is not handled in this class, and the
    // page loads either way.
    if(isCamera && !CommonUtils.hasAllPermissions(this)){
      NetworkUtil.requestPermissions(this,
                            new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO });
    }

    // Style 1 uses the menu icon, which goes with the collection dialog in shareContent. A later
    // branch can still replace the icon.
    if (1 == showStyle)
    {
      rightButton.setImageResource(R.mipmap.btn_img_right_menu);
    }
    // Type "1" loads the url extra as given and is the only branch that reads imgtitle and the
    // Zhaiyao-based summary together with shareurl. onShopCarClick opens this activity with this
    // type.
    if ("1".equals(pageType))
    {

      pageTitle = getIntent().getStringExtra("title");
      titleView.setText(TextUtils.isEmpty(pageTitle) ? "" : pageTitle);
      pageUrl = getIntent().getStringExtra("url");
      // Copy of the url extra, kept for type "1" only.
      initialUrl = getIntent().getStringExtra("url");
      shareUrl = getIntent().getStringExtra("shareurl");
      newsId = getIntent().getStringExtra("id");
      rightButton.setVisibility(View.GONE);

      rightButton.setImageResource(R.mipmap.img_share_icon);
      shareTitle = getIntent().getStringExtra("shareTitle");
      // A missing Zhaiyao extra gives null, which the check below replaces with the default
      // summary.
      summary = getIntent().getStringExtra("Zhaiyao");
      imgTitleMode = getIntent().getIntExtra("imgtitle", -1);
      if (CommonUtils.isEmptyString(summary))
      {
        summary = "城市通，最沈阳。";
      }
    } else if ("8".equals(pageType))
    {
      newsId = getIntent().getStringExtra("id");
      pageUrl = "https://h5.citymedia.example/#/Jm/" + newsId;
      pageTitle = getIntent().getStringExtra("title");
      shareTitle = pageTitle;
      titleView.setText(pageTitle);
      rightButton.setVisibility(View.VISIBLE);

      rightButton.setImageResource(R.mipmap.btn_img_right_menu);
      summary = getIntent().getStringExtra("Zhaiyao");
      if (CommonUtils.isEmptyString(summary))
      {
        summary = "城市通，最沈阳。";
      }
    } else if ("9".equals(pageType))
    {
      newsId = getIntent().getStringExtra("id");
      pageUrl = "https://h5.citymedia.example/#/TvAndRadioDetailTv/" + newsId;
      pageTitle = getIntent().getStringExtra("title");
      shareTitle = pageTitle;
      titleView.setText(pageTitle);
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setImageResource(R.mipmap.btn_img_right_menu);
      summary = getIntent().getStringExtra("Zhaiyao");
      if (CommonUtils.isEmptyString(summary))
      {
        summary = "城市通，最沈阳。";
      }
    } else if ("10".equals(pageType))
    {
      newsId = getIntent().getStringExtra("id");
      pageUrl = "https://h5.citymedia.example/#/TvAndRadioShowList/" + newsId;
      pageTitle = getIntent().getStringExtra("title");
      shareTitle = getIntent().getStringExtra("shareTitle");
      titleView.setText(pageTitle + "节目单");
    } else if ("11".equals(pageType))
    {
      newsId = getIntent().getStringExtra("id");
      pageUrl = "https://h5.citymedia.example/#/TvAndRadioShowList/" + newsId;
      shareTitle = getIntent().getStringExtra("shareTitle");
      pageTitle = getIntent().getStringExtra("title");
      titleView.setText(pageTitle + "节目单");
    } else if ("12".equals(pageType))
    {
      //往期回看
      pageUrl = "https://h5.citymedia.example/#/PastPeriod";
      shareUrl = getIntent().getStringExtra("shareurl");
      newsId = getIntent().getStringExtra("id");
      rightButton.setVisibility(View.GONE);

      rightButton.setImageResource(R.mipmap.img_share_icon);
      shareTitle = getIntent().getStringExtra("shareTitle");
      titleView.setText("往期回看");

      bottomBarShown = false;
      bottomLayout.setVisibility(View.GONE);
    } else if ("13".equals(pageType))
    {
      newsId = getIntent().getStringExtra("id");
      pageTitle = getIntent().getStringExtra("title");
      shareTitle = getIntent().getStringExtra("shareTitle");
      pageUrl = "https://h5.citymedia.example/#/YjbDetail/" + newsId;
      titleView.setText(pageTitle);
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setImageResource(R.mipmap.img_share_icon);
    }else if ("16".equals(pageType))
    {
      newsId = getIntent().getStringExtra("id");
      pageUrl = getIntent().getStringExtra("url");
      pageTitle = getIntent().getStringExtra("title");
      shareTitle = getIntent().getStringExtra("shareTitle");
      titleView.setText(pageTitle);
      rightButton.setVisibility(View.GONE);
      rightButton.setImageResource(R.mipmap.img_share_icon);
    }

    //顶部图片隐藏标题
    if (3 == imgTitleMode)
    {
      rightButton.setVisibility(View.VISIBLE);
      titleView.setText("");
    } else if (-99 == imgTitleMode)
    {
      rightButton.setVisibility(View.VISIBLE);
    }

    // The WebView is only looked up here. WebViewUtil configures it and loads the page in
    // onResume.
    webView = (WebView) findViewById(R.id.web_view);
    smileyLoadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
    loadingView = findViewById(R.id.pb_view);
    loadingView.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View v)
      {
        hideLoading();
      }
    });
    // The overlay stays visible until onPageLoaded or a tap hides it.
    showLoading();
  }

  /**
   * Captures the stream range and level once at creation. onVolumeChanged later adds page steps to
   * this snapshot rather than re-reading the system level.
   */
  private void initAudio(){
    // 获取系统音频管理器
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    //音频音量的最大值
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    //当前音量
    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    //分享工具包的初始化
    shareHelper = new ShareHelper(WebViewForWatchActivity.this);
    //加载点赞和收藏的状态
    loadLikeCollectState();
  }

  /**
   * Attaches all click listeners and the keyboard listener. It must run after initViews, because
   * every view it touches is found there.
   */
  private void onClick(){
    leftButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // 获取输入法管理器
        InputMethodManager imm =
            (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Hides any open keyboard and leaves X5 full screen before goBack, so the activity is not
        // left in a full-screen or keyboard state when it finishes.
        if (commentEdit != null)
        {
          imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }

        WebViewUtil.exitX5FullScreen(WebViewForWatchActivity.this);
        goBack();
      }
    });

    rightButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Debounce: a tap clears shareUnlocked and a background thread waits 500 ms before posting
        // shareContent to the UI thread, then sets the flag back in finally. Taps inside that
        // window are ignored, so one burst of taps opens one dialog.
        if (shareUnlocked)
        {
          shareUnlocked = false;
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                Thread.sleep(500);
                runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    shareContent();
                  }
                });

              } catch (InterruptedException e)
              {
                e.printStackTrace();
              } finally
              {
                shareUnlocked = true;
              }
            }
          }).start();
        }
      }
    });
    likeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // When logged in without cached state, this tap only fetches the state and toggles
        // nothing; the next tap does. When logged out it opens the login screen without waiting
        // for a result.
        if (CommonUtils.loadLoginInfo(WebViewForWatchActivity.this))
        {
          if (likeCollectInfo == null)
          {
            loadLikeCollectState();
          } else if (clickAllowed)
          {
            clickAllowed = false;
            if (likeCollectInfo != null)
            {
              if (likeCollectInfo.getData().isLike())
              {
                //取消点赞
                updateLikeCollect("1", "2");
              } else
              {
                //点赞
                updateLikeCollect("1", "1");
              }
            }
          }
        } else
        {
          Intent intent = new Intent(WebViewForWatchActivity.this, LoginActivity.class);
          startActivity(intent);
        }
      }
    });
    collectButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Unlike the like button, login is started for a result with the code 0X3E3, so
        // onActivityResult refetches like/collect state after a successful login.
        if (!CommonUtils.loadLoginInfo(WebViewForWatchActivity.this))
        {
          Intent intent = new Intent(WebViewForWatchActivity.this, LoginActivity.class);
          startActivityForResult(intent, 0X3E3);
          return;
        }
        // Nothing happens while state is unknown or during the two-second debounce. The direction
        // follows the cached collect flag: collected sends remove ("2"), otherwise add ("1").
        if (likeCollectInfo != null && clickAllowed)
        {
          clickAllowed = false;
          if (likeCollectInfo.getData().isColl())
          {
            //取消收藏
            updateLikeCollect("2", "2");
          } else
          {
            //收藏
            updateLikeCollect("2", "1");
          }
        }
      }
    });
    // Opens the reply box: hides the placeholder and the three action buttons, shows the input and
    // send button, then forces the keyboard. isLandscape is cleared so the keyboard listener keeps
    // handling show and hide.
    commentLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {

        commentText.setVisibility(View.GONE);
        commentEdit.setVisibility(View.VISIBLE);
        collectButton.setVisibility(View.GONE);
        likeButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        commentEdit.setFocusable(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();
        commentEdit.findFocus();
        InputMethodManager imm = (InputMethodManager) WebViewForWatchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
        isLandscape = false;
      }
    });

    sendButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // In modes "3", "4" and "5" a comment can be sent without a login. All other modes open
        // the login screen first. Both paths refuse empty text with a toast and return before the
        // keyboard is hidden.
        if (!"3".equals(commentState) && !"4".equals(commentState) && !"5".equals(commentState)){
          if (!CommonUtils.loadLoginInfo(WebViewForWatchActivity.this)){
            Intent intent = new Intent(WebViewForWatchActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
          }
          String content = commentEdit.getText().toString();
          if(CommonUtils.isEmptyString(content)){
            Toast.makeText(WebViewForWatchActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
          }
          sendComment(content);
        }
        else {
          String content = commentEdit.getText().toString();
          if(CommonUtils.isEmptyString(content)){
            Toast.makeText(WebViewForWatchActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
          }
          sendComment(content);
        }

        // 获取输入法管理器
        InputMethodManager imm =
            (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        if (commentEdit != null)
        {
          imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }
      }
    });

    // Keeps the bottom bar in step with the soft keyboard. Both callbacks do nothing while
    // isLandscape is true, so rotation handles the bar itself.
    KeyboardVisibilityHelper.attach(this, new KeyboardVisibilityHelper.KeyboardListener()
    { // 键盘监听
      @Override
      public void keyBoardShow(int height)
      {
        if (!isLandscape)
        {
          commentText.setVisibility(View.GONE);
          collectButton.setVisibility(View.GONE);
          likeButton.setVisibility(View.GONE);
          shareButton.setVisibility(View.GONE);
          commentEdit.setVisibility(View.VISIBLE);
          sendButton.setVisibility(View.VISIBLE);

          // In mode "0" comments are closed, so the input and send button are hidden again even
          // while the keyboard is up.
          if ("0".equals(commentState))
          {
            commentEdit.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void keyBoardHide(int height)
      {
        if (!isLandscape)
        {
          commentText.setVisibility(View.VISIBLE);
          commentEdit.setVisibility(View.GONE);
          collectButton.setVisibility(View.VISIBLE);
          likeButton.setVisibility(View.VISIBLE);
          shareButton.setVisibility(View.VISIBLE);
          sendButton.setVisibility(View.GONE);

          if ("0".equals(commentState))
          {
            commentText.setVisibility(View.GONE);
          }
          // Text typed but not sent is shown in the idle placeholder as a preview; the text stays
          // in commentEdit for the next open.
          if (!CommonUtils.isEmptyString(commentEdit.getText().toString()))
          {
            commentText.setText(commentEdit.getText().toString());
          }
          //根据状态判断是否显示批论
          if (bottomBarShown)
          {
            bottomLayout.setVisibility(View.VISIBLE);
          } else
          {
            bottomLayout.setVisibility(View.GONE);
          }
        }
      }
    });

  }

  //弹出分享框
  private void shareContent()
  {
    if (CommonUtils.isEmptyString(shareUrl))
    {
      shareUrl = pageUrl;
    }
    if (CommonUtils.isEmptyString(shareTitle))
    {
      shareTitle = pageTitle;
    }

    if ("沈阳新闻".equals(pageTitle))
    {
      pageTitle = shareTitle;
    }

    if (CommonUtils.isEmptyString(summary))
    {
      summary = "城市通，最沈阳。";
    }

    // The collect-enabled dialog is used for showStyle 1 or for share data of type "19". For
    // example, showStyle -1 with a type "19" message still gets the collect option.
    if (1 == showStyle || (shareMessageBean != null && TextUtils.equals(shareMessageBean.getType(), "19")))
    {
      //有收藏功能
      boolean isColl = likeCollectInfo != null ? likeCollectInfo.getData().isColl() : false;
      ShareDialogHelper.showShareDialogWithCollection(this, shareUrl, isColl, new ShareDialogHelper.ShareActionListener()
      {
        @Override
        public void shareToWXFriend(String channelList)
        {
          shareHelper.shareWebToWx(pageTitle, shareUrl, summary,
              BitmapFactory.decodeResource(getResources(),
                  R.mipmap.img_share_logo_icon), 0);
        }

        @Override public void shareToWXFriendCircle(String channelList)
        {
          shareHelper.shareWebToWx(pageTitle, shareUrl, summary,
              BitmapFactory.decodeResource(getResources(),
                  R.mipmap.img_share_logo_icon), 1);
        }

        @Override public void shareToQQFriend(String channelList)
        {
          shareHelper.shareToQq(pageTitle, summary, shareUrl, "https://admin.citymedia.example/skin/logo.png", 2);
        }

        @Override public void shareToQQZone(String channelList)
        {
          shareHelper.shareToQq(pageTitle, summary, shareUrl, "https://admin.citymedia.example/skin/logo.png", 1);
        }

        // true sends a remove request ("2") and false an add request ("1"). This path does not
        // check or clear clickAllowed, although updateLikeCollect still schedules its reset.
        @Override public void setCollected(boolean isColl)
        {
          if (isColl)
          {
            updateLikeCollect("2", "2");
          } else
          {
            updateLikeCollect("2", "1");
          }
        }
      });
    } else
    {
      //无收藏功能
      ShareDialogHelper.showShareDialog(WebViewForWatchActivity.this, shareUrl, new ShareDialogHelper.ShareCallback()
      {
        @Override
        public void sharedToWXFriend(String channelList)
        {
          shareHelper.shareWebToWx(pageTitle, shareUrl, summary,
              BitmapFactory.decodeResource(getResources(),
                  R.mipmap.img_share_logo_icon), 0);
        }

        @Override public void sharedToWXFriendCircle(String channelList)
        {
          shareHelper.shareWebToWx(pageTitle, shareUrl, summary,
              BitmapFactory.decodeResource(getResources(),
                  R.mipmap.img_share_logo_icon), 1);
        }

        @Override public void sharedToQQFriend(String channelList)
        {
          shareHelper.shareToQq(pageTitle, summary, shareUrl, "https://admin.citymedia.example/skin/logo.png", 2);
        }

        @Override public void sharedToQQZone(String channelList)
        {
          shareHelper.shareToQq(pageTitle, summary, shareUrl, "https://admin.citymedia.example/skin/logo.png", 1);
        }

        @Override
        public void sharedToSina(String channelList)
        {
          // Only this dialog wires the Weibo channel; it shares a fixed download page with the
          // current title and summary.
          shareHelper.shareToWeibo(WebViewForWatchActivity.this,pageTitle,summary,"https://www.citymedia.example/h5/download.html");
        }
      });
    }
  }

  /**
   * Decides what back means. If the WebView is still on pageUrl, the page is blanked and the
   * activity finishes. For a yellowCar screen any other URL also finishes. Otherwise the WebView
   * steps back through its history, and with no history left the page is blanked and the activity
   * finishes. Loading about:blank first stops any media the page is playing.
   */
  private void goBack()
  {
    if(!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().equals(pageUrl)){
      pageUrl = "about:blank";
      webView.loadUrl(pageUrl); // 清空页面
      finish();
    }else if(!TextUtils.equals(webView.getUrl(),pageUrl)
        && isYellowCar){
      finish();
    }
    else if(webView.canGoBack()){
      webView.goBack();
    }else{
      pageUrl = "about:blank";
      webView.loadUrl(pageUrl); // 清空页面
      finish();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // For the back key super is skipped, so only goBack or the full-screen exit decides what
    // happens. Other keys fall through to super.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    { // 返回键
      // Before the first rotation orientationState is -1 and back goes straight to goBack. In
      // landscape (2) the first back only leaves full screen and resets the state to -1.
      if (orientationState > 0)
      {
        switch (orientationState)
        {
          case 1:
            goBack();
            break;
          case 2:
            orientationState = -1;
            WebViewUtil.exitX5FullScreen(this);
            break;
        }
      } else{
        goBack();
      }

      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Rotation handler. Landscape enters full screen, hides the title and bottom bars and closes the
   * reply box. Portrait restores the bars and reapplies the comment mode and bottomBarShown.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    // The cast requires the volume/brightness panel to sit inside a RelativeLayout; its margins
    // position the panel centrally for each orientation.
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gestureVolumeLayout.getLayoutParams();
    switch (newConfig.orientation)
    {
      case Configuration.ORIENTATION_LANDSCAPE:
        // 150 dp top/bottom and 230 dp left/right in landscape, converted to pixels by
        // CommonUtils.
        int landscapeTopMargin = CommonUtils.dpToPxSigned(150, this);
        int landscapeHorizontalMargin = CommonUtils.dpToPxSigned(230, this);
        layoutParams.setMargins(landscapeHorizontalMargin, landscapeTopMargin, landscapeHorizontalMargin, landscapeTopMargin);
        gestureVolumeLayout.setLayoutParams(layoutParams);
        // 设置为横屏全屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        orientationState = 2;

        InputMethodManager imm =
            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Set before the bar is reset so the keyboard listener ignores the keyboard closing below.
        isLandscape = true;
        if (commentEdit != null)
        {
          commentText.setVisibility(View.VISIBLE);
          if ("0".equals(commentState))
          {
            commentText.setVisibility(View.GONE);
          }
          commentEdit.setVisibility(View.GONE);
          collectButton.setVisibility(View.VISIBLE);
          likeButton.setVisibility(View.VISIBLE);
          shareButton.setVisibility(View.VISIBLE);
          sendButton.setVisibility(View.GONE);
          imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }
        break;

      case Configuration.ORIENTATION_PORTRAIT:
        // Portrait margins are 90 dp top/bottom and 100 dp left/right.
        int portraitTopMargin = CommonUtils.dpToPxSigned(90, this);
        int portraitHorizontalMargin = CommonUtils.dpToPxSigned(100, this);
        layoutParams.setMargins(portraitHorizontalMargin, portraitTopMargin, portraitHorizontalMargin, portraitTopMargin);
        gestureVolumeLayout.setLayoutParams(layoutParams);

        getWindow().clearFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        contentLayout.setVisibility(View.VISIBLE);

        isLandscape = false;
        // Same mapping as onCollect. An unknown mode leaves the comment entry as it was, and the
        // bottom bar still follows bottomBarShown below.
        if ("1".equals(commentState))
        {
          commentLayout.setEnabled(true);
          commentText.setText("请写下评论...");
          commentLayout.setVisibility(View.VISIBLE);
        } else if ("0".equals(commentState))
        {
          commentLayout.setEnabled(false);
          commentText.setText("暂未开放评论");
          commentLayout.setVisibility(View.GONE);
        } else if ("2".equals(commentState))
        {
          commentLayout.setEnabled(true);
          commentText.setText("请写下评论...");
          commentLayout.setVisibility(View.VISIBLE);
        } else if ("3".equals(commentState) || "4".equals(commentState) || "5".equals(commentState))
        {
          commentLayout.setEnabled(true);
          commentText.setText("请写下评论...");
          commentLayout.setVisibility(View.VISIBLE);
        }
        orientationState = 1;

        //根据状态判断是否显示批论
        if (bottomBarShown)
        {
          bottomLayout.setVisibility(View.VISIBLE);
        } else
        {
          bottomLayout.setVisibility(View.GONE);
        }
        break;
    }

    super.onConfigurationChanged(newConfig);
  }

  /**
   * Created in onFileChosen and passed back to FileChooserHelper.getFilePath together with the
   * returned Intent to resolve the chosen file.
   */
  private Intent chooserIntent;

  /**
   * Fetches the current user's like and collect flags for newsId and channel. It returns at once
   * when no login is stored, leaving likeCollectInfo null. The network call runs on a new thread
   * and its result is applied on the UI thread.
   */
  private void loadLikeCollectState()
  {
    final List<NameValuePair> params = new ArrayList<>();
    try
    {
      if (!CommonUtils.loadLoginInfo(WebViewForWatchActivity.this))
      {
        return;
      }
      // Every parameter value is encrypted with DesCipher.encrypt before sending; type "0" here
      // asks for state rather than a change.
      params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
      params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
      params.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));
      params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
      params.add(new NameValuePair("channel", DesCipher.encrypt(channel)));
      params.add(new NameValuePair("type", DesCipher.encrypt("0")));

      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          // A blocking call, which is why it runs off the UI thread. The same JSON is parsed
          // twice: first as a generic bean for the code, then as the full state bean on success.
          final String json = ApiClient.postApi("Advert/getlikeandcoll", params);
          final Base_S_Bean bean = GsonUtil.fromJson(json, Base_S_Bean.class);
          runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              // A null bean, for example from an unparseable response, changes nothing and shows
              // no message.
              if (bean != null)
              {
                if (10000 == bean.getCode())
                {
                  //直接更新
                  likeCollectInfo = GsonUtil.fromJson(json, DetLikeAndCollBean.class);
                  //更新分享框状态
                  if (ShareDialogHelper.shareDialog != null && ShareDialogHelper.shareDialog.isShowing())
                  {
                    // A share dialog that is already open gets the fresh collect flag, so its
                    // collect icon matches the server.
                    ShareDialogHelper.updateCollectionState(likeCollectInfo.getData().isColl());
                  }
                  //更新按钮状态
                  if (likeCollectInfo.getData().isLike())
                  {
                    likeButton.setBackgroundResource(R.mipmap.img_zan_on);
                  } else
                  {
                    likeButton.setBackgroundResource(R.mipmap.img_zan);
                  }
                  if (likeCollectInfo.getData().isColl())
                  {
                    collectButton.setBackgroundResource(R.mipmap.img_collection_on);
                  } else
                  {
                    collectButton.setBackgroundResource(R.mipmap.img_collection);
                  }
                } else if (10003 != bean.getCode())
                {
                  Toast.makeText(WebViewForWatchActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
                //重新加载信息
                CommonUtils.loadLoginInfo(WebViewForWatchActivity.this);
              }
            }
          });
        }
      }).start();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Sends one like/collect change. type "1" is like and "2" collect; isTrue "1" adds and "2"
   * removes. On success it flips the cached flag and button image locally instead of refetching.
   * The finally block always schedules the clickAllowed reset, even after the early return for a
   * missing login, because finally runs after return.
   */
  private void updateLikeCollect(final String type, String isTrue)
  {
    final List<NameValuePair> params = new ArrayList<>();
    try
    {
      if (!CommonUtils.loadLoginInfo(WebViewForWatchActivity.this))
      {
        return;
      }
      params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
      params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
      params.add(new NameValuePair("channel", DesCipher.encrypt(channel)));
      params.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));
      params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
      params.add(new NameValuePair("type", DesCipher.encrypt(type))); //1 点赞 2 收藏
      params.add(new NameValuePair("istrue", DesCipher.encrypt(isTrue))); //1 添加 2 取消

      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          // Blocking call on the new thread; the parsed result is handled on the UI thread below.
          final String json = ApiClient.postApi("Advert/addorremovelikeandcoll", params);
          final Base_S_Bean bean = GsonUtil.fromJson(json, Base_S_Bean.class);
          runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              // Code 10000 is success. The flip assumes the request matched the cached state. For
              // example, a cached like of true, a request to remove and code 10000 give the plain
              // icon and like false.
              if (10000 == bean.getCode())
              {
                if ("1".equals(type))
                {
                  if (likeCollectInfo == null)
                  {
                    return;
                  }
                  if (likeCollectInfo.getData().isLike())
                  {
                    likeButton.setBackgroundResource(R.mipmap.img_zan);
                    likeCollectInfo.getData().setLike(false);
                  } else
                  {
                    likeButton.setBackgroundResource(R.mipmap.img_zan_on);
                    likeCollectInfo.getData().setLike(true);
                  }
                  // After a like changes, the page's IsPcCollect function is called; a collect
                  // change does not call it.
                  webView.evaluateJavascript("javascript:IsPcCollect()", new com.tencent.smtt.sdk.ValueCallback<String>()
                  {
                    @Override public void onReceiveValue(String s)
                    {
                      Log.d("onReceiveValue:", s);
                    }
                  });
                } else
                {
                  // Without cached state there is no flag to flip, so only the server message is
                  // shown.
                  if (likeCollectInfo == null)
                  {
                    Toast.makeText(getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                  }
                  if (likeCollectInfo.getData().isColl())
                  {
                    collectButton.setBackgroundResource(R.mipmap.img_collection);
                    likeCollectInfo.getData().setColl(false);
                  } else
                  {
                    collectButton.setBackgroundResource(R.mipmap.img_collection_on);
                    likeCollectInfo.getData().setColl(true);
                  }
                }
                Toast.makeText(WebViewForWatchActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
              } else if (10003 == bean.getCode())
              {
                //请登录
                PrefsUtil.clearUserPrefs(getApplicationContext());
                AppState.loginInfo = null;
                Intent intent = new Intent(WebViewForWatchActivity.this, LoginActivity.class);
                startActivity(intent);
              } else
              {
                Toast.makeText(WebViewForWatchActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
              }
            }
          });
        }
      }).start();
    } catch (Exception e)
    {
      e.printStackTrace();
    } finally
    {
      // Runs whether or not a request was sent. The thread sleeps two seconds and then sets
      // clickAllowed back, which bounds how often like and collect can be toggled.
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            Thread.sleep(2000);
            clickAllowed = true;
          } catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      }).start();
    }
  }

  /**
   * Posts a comment, or a reply when the reply fields are set, for newsId. The loading dialog
   * covers the request. Success clears the input and the reply context and asks the page to
   * refresh its comments through IsPcComment.
   */
  private void sendComment(String content)
  {
    List<NameValuePair> params = new ArrayList<>();
    try
    {
      // Outside modes "3", "4" and "5" a login is required, and a missing one opens the login
      // screen instead of posting.
      if (!"3".equals(commentState) && !"4".equals(commentState) && !"5".equals(commentState))
      {
        if (!CommonUtils.loadLoginInfo(WebViewForWatchActivity.this))
        {
          Intent intent = new Intent(WebViewForWatchActivity.this, LoginActivity.class);
          startActivity(intent);
          return;
        }
        params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
        params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
        params.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
        params.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
      } else
      {
        if (!CommonUtils.loadLoginInfo(WebViewForWatchActivity.this))
        {
          // Anonymous posting in modes "3" to "5": userId is an encrypted "-100" and the token,
          // avatar and name are sent empty.
          params.add(new NameValuePair("userId", DesCipher.encrypt("-100")));
          params.add(new NameValuePair("token", ""));
          params.add(new NameValuePair("imgurl", ""));
          params.add(new NameValuePair("username", ""));
        } else
        {
          params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
          params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
          params.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
          params.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
        }
      }
      // The item id is sent as replyId, with the comment mode as commentType, so the server knows
      // which item and mode the comment belongs to.
      params.add(new NameValuePair("replyId", DesCipher.encrypt(newsId)));
      params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
      params.add(new NameValuePair("type", DesCipher.encrypt("1")));
      params.add(new NameValuePair("contents", DesCipher.encrypt(content)));
      params.add(new NameValuePair("commentType", DesCipher.encrypt(commentState)));
      // Each optional reply field is encrypted when present and sent as an empty string when
      // absent, so the request always carries the same keys.
      if (!CommonUtils.isEmptyString(parentId))
      {
        params.add(new NameValuePair("parentid", DesCipher.encrypt(parentId)));
      } else
      {
        params.add(new NameValuePair("parentid", ""));
      }
      if (!CommonUtils.isEmptyString(toUserId))
      {
        params.add(new NameValuePair("touserid", DesCipher.encrypt(toUserId)));
      } else
      {
        params.add(new NameValuePair("touserid", ""));
      }
      if (!CommonUtils.isEmptyString(toUserName))
      {
        params.add(new NameValuePair("tousername", DesCipher.encrypt(toUserName)));
      } else
      {
        params.add(new NameValuePair("tousername", ""));
      }

      if (!CommonUtils.isEmptyString(toUserImg))
      {
        params.add(new NameValuePair("toimgurl", DesCipher.encrypt(toUserImg)));
      } else
      {
        params.add(new NameValuePair("toimgurl", ""));
      }
      if (!CommonUtils.isEmptyString(firstId))
      {
        params.add(new NameValuePair("firstid", DesCipher.encrypt(firstId)));
      } else
      {
        params.add(new NameValuePair("firstid", DesCipher.encrypt("0")));
      }

      // Hidden in both HttpHelper callbacks, so neither a failure nor a response leaves the dialog
      // up.
      loadingDialog.showLoading();

      HttpHelper.postForm(WebViewForWatchActivity.this, "https://api.citymedia.example/comment/addcomment", params, new HttpCallback()
      {
        @Override public void onFailure(Call call, IOException e)
        {
          loadingDialog.hideLoading();
        }

        @Override public void onResponse(Call call, String response, int status)
        {
          loadingDialog.hideLoading();
          final Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
          // Success resets the placeholder and hint text and clears every reply field, so a later
          // comment is not sent as a reply to the same user.
          if (10000 == bean.getCode())
          {
            commentText.setText("请写下评论...");
            commentEdit.setHint("请写下评论...");
            commentEdit.setText("");
            parentId = "";
            toUserId = "";
            toUserName = "";
            toUserImg = "";
            firstId = "";
            Toast.makeText(getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();

            webView.evaluateJavascript("javascript:IsPcComment()", new com.tencent.smtt.sdk.ValueCallback<String>()
            {
              @Override public void onReceiveValue(String s)
              {
                Log.d("onReceiveValue:", s);
              }
            });

          } else if (10003 != bean.getCode())
          {
            // Code 10006 clears the typed text, other failures are only logged, and 10003 is
            // ignored.
            if (10006 == bean.getCode())
            {
              commentText.setText("请写下评论...");
              commentEdit.getText().clear();
            } else
            {
              Log.e("---inforMsgAct---", bean.getMsg());
            }
          }
        }
      });
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private String initialUrl;

  /**
   * Each resume returns the page's audio focus, taken in onPause, and refetches like/collect
   * state, which picks up a login made on another screen.
   */
  @Override protected void onResume()
  {
    super.onResume();
    // The page is set up and loaded once; later resumes (after login, sharing or the file
    // chooser) keep it, so a file picked for upload is not lost to a reload.
    if (!pageSetUp) {
      pageSetUp = true;
      // Hands WebViewUtil the WebView, pageUrl, this activity as file-chooser callback, a
      // JsCallback for page events and a JsResultListener. Callbacks that touch views post their
      // work to the UI thread with runOnUiThread.
      WebViewUtil.setupX5WebViewWithUrlRule(this, isYellowCar,
                                                webView,
                                             pageUrl,
                                             this,
                                             new WebViewUtil.JsCallback()
                                             {
                                               //音量提示框可以开始计时隐藏
                                               private boolean volumeIdle = true;
                                               //亮度提示框可以开始计时隐藏
                                               private boolean brightnessIdle = true;

                                               // Copies the reply context from the page into the
                                               // activity's fields; the this-qualified names are
                                               // needed because the parameters shadow them. The
                                               // fields are set before the UI work is posted, so a
                                               // send after the box opens carries this context.
                                               @Override public void onAddComment(String pageType,
                                                   String extraInfo,
                                                   String parentId,
                                                   String toUserId,
                                                   String toUserName,
                                                   String toUserImg,
                                                   String firstId)
                                               {
                                                 WebViewForWatchActivity.this.pageType = pageType;
                                                 WebViewForWatchActivity.this.extraInfo = extraInfo;
                                                 WebViewForWatchActivity.this.parentId = parentId;
                                                 WebViewForWatchActivity.this.toUserId = toUserId;
                                                 WebViewForWatchActivity.this.toUserName = toUserName;
                                                 WebViewForWatchActivity.this.toUserImg = toUserImg;
                                                 WebViewForWatchActivity.this.firstId = firstId;

                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override public void run()
                                                   {
                                                     //评论跳转
                                                     if (!CommonUtils.isEmptyString(toUserName))
                                                     {
                                                       commentText.setText("回复:" + toUserName);
                                                       commentEdit.setHint("回复:" + toUserName);
                                                     }
                                                     commentText.setVisibility(View.GONE);
                                                     commentEdit.setVisibility(View.VISIBLE);
                                                     collectButton.setVisibility(View.GONE);
                                                     likeButton.setVisibility(View.GONE);
                                                     shareButton.setVisibility(View.GONE);
                                                     sendButton.setVisibility(View.VISIBLE);
                                                     commentEdit.setFocusable(true);
                                                     commentEdit.setFocusableInTouchMode(true);
                                                     commentEdit.requestFocus();
                                                     commentEdit.findFocus();
                                                     InputMethodManager imm = (InputMethodManager) WebViewForWatchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                                                     imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                                                   }
                                                 });
                                               }

                                               @Override
                                               public void onShare(String channel,
                                                   String url,
                                                   final String title)
                                               {
                                                 Log.d("dd", "### url == " + url);
                                                 // The page's title fills shareTitle only when none
                                                 // is set yet. The share itself always uses the title
                                                 // and url passed by the page.
                                                 if (CommonUtils.isEmptyString(shareTitle))
                                                 {
                                                   shareTitle = title;
                                                 }

                                                 // Channel "0" is WeChat friend, "1" WeChat moments,
                                                 // "2" QQ friend and "3" QQ zone; any other value
                                                 // does nothing. The two WeChat channels stop with a
                                                 // toast when WeChat is not installed.
                                                 if ("0".equals(channel))
                                                 {
                                                   //微信好友
                                                   if (!CommonUtils.isWeChatInstalled(WebViewForWatchActivity.this))
                                                   {
                                                     Toast.makeText(WebViewForWatchActivity.this, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
                                                     return;
                                                   }
                                                   shareHelper.shareWebToWx(title, url, summary,
                                                       BitmapFactory.decodeResource(getResources(),
                                                           R.mipmap.img_share_logo_icon), 0);
                                                 } else if ("1".equals(channel))
                                                 {
                                                   //微信朋友圈
                                                   if (!CommonUtils.isWeChatInstalled(WebViewForWatchActivity.this))
                                                   {
                                                     Toast.makeText(WebViewForWatchActivity.this, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
                                                     return;
                                                   }
                                                   shareHelper.shareWebToWx(title, url, summary,
                                                       BitmapFactory.decodeResource(getResources(),
                                                           R.mipmap.img_share_logo_icon), 1);
                                                 } else if ("2".equals(channel))
                                                 {
                                                   //QQ好友
                                                   shareHelper.shareToQq(title, summary, url, "https://admin.citymedia.example/skin/logo.png", 2);
                                                 } else if ("3".equals(channel))
                                                 {
                                                   //QQ空间
                                                   shareHelper.shareToQq(title, summary, url, "https://admin.citymedia.example/skin/logo.png", 1);
                                                 }
                                               }

                                               @Override public void onLogin()
                                               {
                                                 Intent intent = new Intent(WebViewForWatchActivity.this, LoginActivity.class);
                                                 startActivity(intent);
                                               }

                                               @Override public void onNewsLike(String isTrue)
                                               {
                                                 // Same toggle as the native like button: it fetches
                                                 // the state when none is cached and otherwise flips
                                                 // it, subject to the two-second debounce. The
                                                 // direction comes from the cached like flag.
                                                 if (CommonUtils.loadLoginInfo(WebViewForWatchActivity.this))
                                                 {
                                                   if (likeCollectInfo != null)
                                                   {
                                                     if (clickAllowed)
                                                     {
                                                       clickAllowed = false;
                                                       if (likeCollectInfo.getData().isLike())
                                                       {
                                                         //取消点赞
                                                         updateLikeCollect("1", "2");
                                                       } else
                                                       {
                                                         //点赞
                                                         updateLikeCollect("1", "1");
                                                       }
                                                     }
                                                   } else
                                                   {
                                                     loadLikeCollectState();
                                                   }
                                                 } else
                                                 {
                                                   Intent intent = new Intent(WebViewForWatchActivity.this, LoginActivity.class);
                                                   startActivity(intent);
                                                 }
                                               }

                                               @Override
                                               public void onNextActivity(String dataJson)
                                               {
                                                 // The page's JSON describes the next screen;
                                                 // CommonUtils.handleJumpJson decides where to go.
                                                 CommonUtils.handleJumpJson(WebViewForWatchActivity.this, dataJson);
                                               }

                                               @Override public void onPageLoaded()
                                               {
                                                 // The page-finished work runs on the UI thread:
                                                 // CommonUtils gets the WebView, pageUrl and newsId,
                                                 // and the loading overlay is hidden.
                                                 new Thread(new Runnable()
                                                 {
                                                   @Override
                                                   public void run()
                                                   {
                                                     runOnUiThread(new Runnable()
                                                     {
                                                       @Override
                                                       public void run()
                                                       {
                                                         CommonUtils.onTbsWebViewPageFinished(webView, pageUrl, newsId);
                                                         hideLoading();
                                                       }
                                                     });
                                                   }
                                                 }).start();
                                               }

                                               @Override public void onCollect(String commentRange)
                                               {
                                                 Log.d("dd", "### IsColl ==== " + commentRange);
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override
                                                   public void run()
                                                   {
                                                     // Stores the page's comment mode so later rotation,
                                                     // keyboard and send logic use it. "0" closes the
                                                     // comment entry, "1" to "5" open it, and any other
                                                     // value hides the whole bottom bar and clears
                                                     // bottomBarShown.
                                                     commentState = commentRange;
                                                     //缓存起来评论状态
                                                     if ("1".equals(commentState))
                                                     {
                                                       commentLayout.setEnabled(true);
                                                       commentText.setText("请写下评论...");
                                                       commentLayout.setVisibility(View.VISIBLE);
                                                     } else if ("0".equals(commentState))
                                                     {
                                                       commentLayout.setEnabled(false);
                                                       commentText.setText("暂未开放评论");
                                                       commentLayout.setVisibility(View.GONE);
                                                     } else if ("2".equals(commentState))
                                                     {
                                                       commentLayout.setEnabled(true);
                                                       commentText.setText("请写下评论...");
                                                       commentLayout.setVisibility(View.VISIBLE);
                                                     } else if ("3".equals(commentState) || "4".equals(commentState) || "5".equals(commentState))
                                                     {
                                                       commentLayout.setEnabled(true);
                                                       commentText.setText("请写下评论...");
                                                       commentLayout.setVisibility(View.VISIBLE);
                                                     } else
                                                     {
                                                       bottomBarShown = false;
                                                       bottomLayout.setVisibility(View.GONE);
                                                     }
                                                   }
                                                 });
                                               }

                                               @Override
                                               public void onGetShareUrl(final String url)
                                               {
                                                 Log.d("dd", "### shareurl === " + url);
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override
                                                   public void run()
                                                   {

                                                     // A non-empty URL becomes shareUrl and shows the
                                                     // right button. An empty one hides the button but
                                                     // keeps any shareUrl set before.
                                                     if (!CommonUtils.isEmptyString(url))
                                                     {
                                                       shareUrl = url;
                                                       rightButton.setVisibility(View.VISIBLE);

                                                     } else
                                                     {
                                                       rightButton.setVisibility(View.GONE);
                                                     }
                                                   }
                                                 });
                                               }

                                               @Override public void onStart()
                                               { //getNetwork()
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override
                                                   public void run()
                                                   {
                                                     // Network flag passed to the page's getNetwork: 1 by
                                                     // default, the logged-in user's getMobile() value
                                                     // when a login is stored, and 0 on a WIFI connection
                                                     // whatever the login. For example, a logged-in user
                                                     // with getMobile() 2 on mobile data gives
                                                     // getNetwork(2).
                                                     int flag = 1;
                                                     if (AppState.loginInfo != null)
                                                     {
                                                       flag = AppState.loginInfo.getData().getMobile();
                                                     }
                                                     String networkType = CommonUtils.getNetworkType(WebViewForWatchActivity.this);
                                                     if (networkType.contains("WIFI"))
                                                     {
                                                       flag = 0;
                                                     }
                                                     webView.evaluateJavascript("javascript:getNetwork(" + flag + ")", new com.tencent.smtt.sdk.ValueCallback<String>()
                                                     {
                                                       @Override public void onReceiveValue(String s)
                                                       {
                                                         Log.d("onReceiveValue:", s);
                                                       }
                                                     });
                                                   }
                                                 });
                                               }

                                               @Override public void onShowCommentUI()
                                               {
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override public void run()
                                                   {
                                                     // The flag is remembered so that a closing keyboard
                                                     // or a switch back to portrait restores this
                                                     // visibility.
                                                     bottomBarShown = true;
                                                     bottomLayout.setVisibility(View.VISIBLE);
                                                   }
                                                 });
                                               }

                                               @Override public void onHideCommentUI()
                                               {
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override public void run()
                                                   {
                                                     bottomBarShown = false;
                                                     bottomLayout.setVisibility(View.GONE);
                                                   }
                                                 });
                                               }

                                               @Override
                                               public void onSetTitle(final String title)
                                               {
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override public void run()
                                                   {
                                                     titleView.setText(title);
                                                   }
                                                 });
                                               }
                                               //设置分享数据
                                               @Override
                                               public void onShareMessage(final String s)
                                               {
                                                   runOnUiThread(new Runnable()
                                                   {
                                                     @Override public void run()
                                                     {
                                                       Log.d("dd", "### shareMessage = " + s);
                                                       // Share data from the page replaces shareUrl,
                                                       // pageTitle and shareTitle; summary changes only
                                                       // when the message text is non-empty.
                                                       shareMessageBean = GsonUtil.fromJson(s, ToNextViewTypeBean.class);
                                                       shareUrl = shareMessageBean.getShareurl();
                                                       pageTitle = shareMessageBean.getTitle();
                                                       shareTitle = shareMessageBean.getTitle();

                                                       if(!TextUtils.isEmpty(shareMessageBean.getMsg())){
                                                         summary = shareMessageBean.getMsg();
                                                       }
                                                       // Type "19" switches channel to "19", shows the
                                                       // right button with the menu icon, and makes
                                                       // shareContent use the collection dialog. Any other
                                                       // type sets channel "1" and the share icon but
                                                       // leaves the button's visibility as it was.
                                                       if ( TextUtils.equals(shareMessageBean.getType(), "19")){
                                                         channel = "19";
                                                         rightButton.setImageResource(R.mipmap.btn_img_right_menu);
                                                         rightButton.setVisibility(View.VISIBLE);
                                                       }else{
                                                         channel = "1";
                                                         rightButton.setImageResource(R.mipmap.img_share_icon);
                                                       }
                                                       // Refetches like/collect state, because channel,
                                                       // which the request sends, may just have changed.
                                                       loadLikeCollectState();
                                                     }
                                                   });
                                               }


                                               @Override public void onShopCarClick(final String dataJson)
                                               {
                                                 Log.e("---tag---", "小黄车:" + dataJson);
                                                 if (!TextUtils.isEmpty(dataJson)) {
                                                   try {
                                                     // Opens a new instance of this activity for the
                                                     // page's url and title as type "1" with yellowCar
                                                     // true. imgtitle -99 keeps the right button visible,
                                                     // and goBack in that instance finishes once the user
                                                     // leaves the first page. A missing url or title key
                                                     // throws, is logged and opens nothing.
                                                     JSONObject jsonObject = new JSONObject(dataJson);
                                                     String url = jsonObject.getString("url");
                                                     String title = jsonObject.getString("title");

                                                     Intent intent = new Intent(getApplicationContext(), WebViewForWatchActivity.class);
                                                     intent.putExtra("title", title);
                                                     intent.putExtra("url", url);
                                                     intent.putExtra("type", "1");
                                                     intent.putExtra("yellowCar", true);
                                                     intent.putExtra("imgtitle", -99);
                                                     intent.putExtra("shareurl", url);
                                                     intent.putExtra("shareTitle", title);

                                                     startActivity(intent);
                                                   } catch (Exception e) {
                                                     e.printStackTrace();
                                                   }
                                                 }
                                               }

                                               @Override public void onLiveRefreshData(final String dataJson)
                                               {
                                                 if (!TextUtils.isEmpty(dataJson)) {
                                                   try {
                                                     JSONObject jsonObject = new JSONObject(dataJson);
                                                     // Only the method value synews_Type_ID is handled:
                                                     // it sends newsId to the page through
                                                     // CommonUtils.sendAndroidContent.
                                                     if (jsonObject.has("method") && TextUtils.equals(jsonObject.getString("method"),"synews_Type_ID")) {
                                                       CommonUtils.sendAndroidContent(webView,newsId);
                                                     }
                                                   }catch (Exception e){
                                                     e.printStackTrace();
                                                   }
                                                 }
                                               }

                                               @Override public void onVolumeChanged(final String dataJson)
                                               {
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override
                                                   public void run()
                                                   {
                                                     if (!TextUtils.isEmpty(dataJson)) {
                                                       try {
                                                         gestureVolumeLayout.setVisibility(View.VISIBLE);
                                                         gestureIcon.setImageResource(R.drawable.icon_volume);
                                                         JSONObject jsonObject = new JSONObject(dataJson);
                                                         // The page's volume delta is scaled by 30 and added
                                                         // to currentVolume, capped at maxVolume. Anything
                                                         // below 0.01 snaps to 0 with the muted icon. For
                                                         // example, maxVolume 15, currentVolume 5 and volume
                                                         // 0.1 give 8, a seek bar at 53 and a system volume
                                                         // of 8.
                                                         double modifier = jsonObject.getDouble("volume") * 30;
                                                         currentVolume += modifier;
                                                         if (currentVolume > maxVolume){
                                                           currentVolume = maxVolume;
                                                         }
                                                         if (currentVolume < 0.01){
                                                           gestureIcon.setImageResource(R.drawable.icon_not_volume);
                                                           currentVolume = 0;
                                                         }else{
                                                           gestureIcon.setImageResource(R.drawable.icon_volume);
                                                         }
                                                         int percentage = (int) (currentVolume * 100 / maxVolume);
                                                         gestureSeekBar.setProgress(percentage);
                                                         CommonUtils.setVolume(WebViewForWatchActivity.this,(int)currentVolume);

                                                       }catch (JSONException e){
                                                         e.printStackTrace();
                                                       }finally {
                                                         // Only one hide timer runs at a time. The panel
                                                         // hides 2.5 seconds after the first change of a
                                                         // burst, not the last, and then volumeIdle allows a
                                                         // new timer.
                                                         if(volumeIdle){
                                                           volumeIdle = false;
                                                           new Thread(new Runnable()
                                                           {
                                                             @Override
                                                             public void run()
                                                             {
                                                               try
                                                               {
                                                                 Thread.sleep(2500);
                                                                 runOnUiThread(new Runnable()
                                                                 {
                                                                   @Override
                                                                   public void run()
                                                                   {
                                                                     gestureVolumeLayout.setVisibility(View.GONE);
                                                                     volumeIdle = true;
                                                                   }
                                                                 });
                                                               } catch (Exception e)
                                                               {
                                                                 e.printStackTrace();
                                                               }
                                                             }
                                                           }).start();
                                                         }
                                                       }
                                                     }
                                                   }
                                                 });

                                               }

                                               @Override public void onBrightnessChanged(final String dataJson)
                                               {
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override
                                                   public void run()
                                                   {
                                                     if (!TextUtils.isEmpty(dataJson)) {
                                                       try {
                                                         gestureVolumeLayout.setVisibility(View.VISIBLE);
                                                         gestureIcon.setImageResource(R.drawable.icon_bright);
                                                         JSONObject jsonObject = new JSONObject(dataJson);
                                                         // The page's brightness delta is scaled by 300 and
                                                         // added to the shared static
                                                         // DeviceInfo.screenBrightness, clamped to 0 to 255.
                                                         // For example, 100 plus 0.2 times 300 gives 160, a
                                                         // seek bar at 62, and that value is applied to the
                                                         // window by CommonUtils.setScreenBrightness.
                                                         double modifier = jsonObject.getDouble("brightness") * 300;
                                                         DeviceInfo.screenBrightness += modifier;
                                                         if (DeviceInfo.screenBrightness > 255)
                                                           DeviceInfo.screenBrightness = 255;
                                                         if (DeviceInfo.screenBrightness < 0.01)
                                                           DeviceInfo.screenBrightness = 0;
                                                         int percentage = (int) (DeviceInfo.screenBrightness * 100 / 255);
                                                         gestureSeekBar.setProgress(percentage);
                                                         CommonUtils.setScreenBrightness(WebViewForWatchActivity.this,DeviceInfo.screenBrightness);

                                                       }catch (Exception e){
                                                         e.printStackTrace();
                                                       }finally {
                                                         // Uses its own idle flag but the same panel as
                                                         // volume, so a pending volume timer can also hide
                                                         // brightness feedback.
                                                         if(brightnessIdle){
                                                           brightnessIdle = false;
                                                           new Thread(new Runnable()
                                                           {
                                                             @Override
                                                             public void run()
                                                             {
                                                               try
                                                               {
                                                                 Thread.sleep(2500);
                                                                 runOnUiThread(new Runnable()
                                                                 {
                                                                   @Override
                                                                   public void run()
                                                                   {
                                                                     gestureVolumeLayout.setVisibility(View.GONE);
                                                                     brightnessIdle = true;
                                                                   }
                                                                 });
                                                               } catch (Exception e)
                                                               {
                                                                 e.printStackTrace();
                                                               }
                                                             }
                                                           }).start();
                                                         }
                                                       }
                                                     }
                                                   }
                                                 });

                                               }

                                               @Override public void onLiveRefresh()
                                               {
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override
                                                   public void run()
                                                   {
                                                     // A full reload of the current page, not a reload of
                                                     // pageUrl.
                                                     webView.reload();
                                                   }
                                                 });
                                               }

                                               @Override public void onCloseView()
                                               {

                                               }

                                               @Override public void onFunctionX(final String message)
                                               {
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override
                                                   public void run()
                                                   {
                                                     try
                                                     {
                                                       // The message is decrypted by DesCipher.decrypt with
                                                       // key bytes from a string literal, the result is
                                                       // Base64-decoded into text, and that text is passed
                                                       // to the page's js_h5_functionYY. JSONObject.quote
                                                       // escapes it into a valid script string literal. Any
                                                       // failure along the way is logged and nothing is
                                                       // sent to the page.
                                                       if (!TextUtils.isEmpty(message)) {
                                                         byte[] key = "YOUR_TRIPLE_DES_KEY_HERE".getBytes("UTF-8");
                                                         String decryptString = DesCipher.decrypt(message, key);
                                                         String decodeJson = new String(Base64.decode(decryptString.getBytes(), Base64.DEFAULT));
                                                         webView.evaluateJavascript("javascript:js_h5_functionYY(" + JSONObject.quote(decodeJson) + ")", new com.tencent.smtt.sdk.ValueCallback<String>()
                                                         {
                                                           @Override public void onReceiveValue(String s)
                                                           {
                                                             Log.e("---onReceiveValue:---", s);
                                                           }
                                                         });
                                                       }
                                                     }
                                                     catch (Exception e)
                                                     {
                                                       e.printStackTrace();
                                                     }
                                                   }
                                                 });
                                               }

                                               @Override public void onFunctionZ(final String message)
                                               {
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override
                                                   public void run()
                                                   {
                                                     if (!TextUtils.isEmpty(message)) {
                                                       // The page's message is used as the type id for
                                                       // loadVideoUrl, which answers through
                                                       // js_h5_functionWW.
                                                       loadVideoUrl(message);
                                                     }
                                                   }
                                                 });
                                               }

                                               @Override public void onNetworkTypeSet() {

                                               }

                                               @Override public void onOpenFile() {

                                               }

                                               @Override public void onCameraScan(String s)
                                               {

                                               }

                                             },
                                             new WebViewUtil.JsResultListener(){
                                               @Override public void onBwgYyDetail(final String dataJson)
                                               {
                                                 if (!TextUtils.isEmpty(dataJson)) {
                                                   try {
                                                     // Opens InformationMessageActivity for the page's
                                                     // url and title with an empty id and summary and
                                                     // imgtitle 3. A missing key throws, is logged and
                                                     // opens nothing.
                                                     JSONObject jsonObject = new JSONObject(dataJson);
                                                     String url = jsonObject.getString("url");
                                                     String title = jsonObject.getString("title");

                                                     Intent intent = new Intent(getApplicationContext(), InformationMessageActivity.class);
                                                     intent.putExtra("id", "");
                                                     intent.putExtra("url", url);
                                                     intent.putExtra("shareurl", url);
                                                     intent.putExtra("title", title);
                                                     intent.putExtra("imgtitle", 3);
                                                     intent.putExtra("shareTitle", title);
                                                     intent.putExtra("Zhaiyao", "");
                                                     startActivity(intent);
                                                   } catch (Exception e) {
                                                     e.printStackTrace();
                                                   }
                                                 }
                                               }

                                               @Override public void onEntryPermit()
                                               {
                                                 //userId,phone
                                                 runOnUiThread(new Runnable()
                                                 {
                                                   @Override
                                                   public void run()
                                                   {
                                                     // Guests get userId -100 and a guest phone label;
                                                     // the two values are placed inside quotes in the
                                                     // call to the page's
                                                     // js_h5_function_EntryPermitParam.
                                                     int userId = -100;
                                                     String phone = "城市通游客";
                                                     if(AppState.loginInfo!=null){
                                                       userId = AppState.loginInfo.getData().getId();
                                                       phone = AppState.loginInfo.getData().getPhone();
                                                     }
                                                     webView.evaluateJavascript("javascript:js_h5_function_EntryPermitParam('"+userId+"', '"+phone+"')", new com.tencent.smtt.sdk.ValueCallback<String>()
                                                     {
                                                       @Override public void onReceiveValue(String s)
                                                       {
                                                         Log.e("---onReceiveValue:---", s);
                                                       }
                                                     });
                                                   }
                                                 });
                                               }

                                               @Override public void onReturnResult(int result)
                                               {

                                               }
                                             });
    }
    // Gives back the transient focus requested in onPause, so other audio can resume while this
    // page is in front.
    if(focusAudioManager != null){
      focusAudioManager.abandonAudioFocus(audioFocusListener);
      focusAudioManager = null;
    }

    //加载点赞和收藏的状态
    loadLikeCollectState();
  }

  /**
   * Takes transient audio focus as the activity goes to the background, with a listener that
   * ignores focus changes. The request is undone in onResume or onDestroy.
   */
  @Override protected void onPause()
  {
    //请求音频焦点
    focusAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    audioFocusListener =  new AudioManager.OnAudioFocusChangeListener(){

      @Override public void onAudioFocusChange(int focusChange)
      {

      }
    };
    focusAudioManager.requestAudioFocus(audioFocusListener,
        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    super.onPause();
  }

  /**
   * The WebView is destroyed before super.onDestroy. canOpenTvOrRadio in AppState is set to true
   * once this screen is gone.
   */
  @Override protected void onDestroy()
  {
    webView.destroy();
    if(focusAudioManager != null){
      focusAudioManager.abandonAudioFocus(audioFocusListener);
      focusAudioManager = null;
    }
    AppState.canOpenTvOrRadio = true;
    super.onDestroy();
  }

  // 监听拍照或者文件选择的返回
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent)
  {
    // A cancelled or failed chooser (request 0 or 1) must still answer the page's callback, or the
    // page's file input would wait forever; clearFileCallbacks delivers null.
    if (resultCode != RESULT_OK)
    {
      if (requestCode == 1 || requestCode == 0)
      {
        clearFileCallbacks();
      }
      return;
    }
    // 从登录页返回后重新获取点赞和收藏状态
    if (requestCode == 0X3E3)
    {
      loadLikeCollectState();
    } else {
      switch (requestCode){
        case 0:
        case 1:
          try {
            // The single-Uri callback is checked first. When the resolved file does not exist, no
            // value is delivered on this path.
            if(filePathCallback != null){
              String filePath = FileChooserHelper.getFilePath(this, chooserIntent, returnedIntent);
              if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                Uri uri = Uri.fromFile(new File(filePath));
                filePathCallback.onReceiveValue(uri);
              }
            } else if(filePathCallbacks != null) {
              // For the array callback a found file is delivered as a one-element array and the
              // reference is dropped. A missing file goes through clearFileCallbacks, so the page
              // always gets an answer.
              String filePath = FileChooserHelper.getFilePath(this, chooserIntent, returnedIntent);
              if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                Uri[] uris = new Uri[1];
                uris[0] = Uri.fromFile(new File(filePath));
                filePathCallbacks.onReceiveValue(uris);
                filePathCallbacks = null;
              } else {
                clearFileCallbacks();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Single-Uri chooser callback. onActivityResult prefers it over the array callback when both are
   * set.
   */
  public ValueCallback<Uri> filePathCallback;
  /**
   * Array callback stored by onFileChosen until a result arrives.
   */
  public ValueCallback<Uri[]> filePathCallbacks;

  /**
   * Answers any pending chooser callback with null and drops the reference, so each callback is
   * answered at most once from here. Exceptions from the callbacks are caught and logged.
   */
  private void clearFileCallbacks()
  {
    try {
      if(filePathCallback != null){
        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
      }
      if(filePathCallbacks != null){
        filePathCallbacks.onReceiveValue(null);
        filePathCallbacks = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The callback is stored before the chooser starts, so onActivityResult can answer it. Request
   * code 0 routes the result to the chooser branch there, and the intent is kept for getFilePath.
   */
  @Override
  public void onFileChosen(ValueCallback<Uri[]> filePathCallbacks, String acceptTypes)
  {
    this.filePathCallbacks = filePathCallbacks;  // 先存引用
    chooserIntent = FileChooserHelper.createChooserIntent();
    startActivityForResult(chooserIntent, 0);
  }

  /**
   * Asks the server for an item's video URL, with typeId encrypted by DesCipher.encryptWithKey. On
   * code 10000 it reads data.news.videourl, rewrites its tail and passes the result to the page's
   * js_h5_functionWW. Failed requests and unparseable JSON are logged or ignored, and the page
   * receives nothing.
   */
  private void loadVideoUrl(String typeId){
      List<NameValuePair> params = new ArrayList<>();
      try {
        params.add(new NameValuePair("typeid",
            DesCipher.encryptWithKey(typeId)));

        HttpHelper.postForm(this, "https://api.citymedia.example/Advert/newsanditemPhoneVideo", params, new HttpCallback() {
          @Override
          public void onFailure(Call call, IOException e) {

          }

          @Override
          public void onResponse(Call call, String response, int status) {
            Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
            if (10000 == bean.getCode()) {

              try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONObject newsObject = dataObject.getJSONObject("news");
                final String url = newsObject.getString("videourl");

                // A length over 7 makes the last-8-characters substring valid. The rewrite keeps
                // everything before the last 8 characters, then only the 3rd to 5th of those 8.
                // For example, a 15-character value abcdefghijklmno becomes abcdefg plus jkl, that
                // is abcdefgjkl.
                if (!TextUtils.isEmpty(url) && url.length() > 7) {
                  String newUrl = url.substring(0, url.length() - 8) + url.substring(url.length() - 8).substring(0, 5).substring(2);
                  webView.evaluateJavascript("javascript:js_h5_functionWW(" + JSONObject.quote(newUrl) + ")", new com.tencent.smtt.sdk.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                      Log.e("---onReceiveValue:---", s);
                    }
                  });
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        });

      }catch (Exception e){
        e.printStackTrace();
      }
  }
}
