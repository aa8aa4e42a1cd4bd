/*
 * Shows one radio audio item passed in the intent as "entity" and plays it through the shared
 * MediaPlayer from PlayerManager. onCreate builds the views, then initData either has
 * LocationFetcher resolve the stream, whose callback prepares the player and sets the prepared
 * flag, or marks the item ready at once. The play button reaches togglePlay only once prepared is
 * true; togglePlay prepares the location URL, starts playback and a one-second timer whose ticks
 * go through progressHandler to move the time text and seek bar. For a logged-in user, recordPlay
 * posts a play record and, on a normal reply, queryCollect loads the collection state that the
 * collect button then changes through updateCollect. stopPlayback runs on pause, completion,
 * destroy or a second tap; it stops the player, cancels the timer and resets the display.
 */
package com.ralnozo.sjtvim.sjtv.channel;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.channel.media.LiveCallback;
import com.ralnozo.sjtvim.sjtv.channel.media.PlayerManager;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.util.SmileyLoadingView;
import com.ralnozo.sjtvim.voice.LocationFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收听电台-音频详情
 * */
public class ListenRadioDetailActivity extends BaseActivity {

    /**
     * Spinner shown while the stream is resolved; tapping it hides it without changing any
     * playback state.
     */
    private SmileyLoadingView loadingView;

    /**
     * Read from the intent in initViews; it must be present, since its getters are called at once.
     */
    private LiveEntity entity;
    private ImageView playButton, collectButton;
    private TextView seekTimeText, totalTimeText;
    private SeekBar seekBar;
    /**
     * Shared player from PlayerManager, so every new data source is preceded by reset().
     */
    private MediaPlayer mediaPlayer;
    /**
     * Gates the play button: set when the fetched stream finishes preparing, at once when a
     * location URL already exists, or after a failed fetch so the button is not left dead.
     */
    private boolean prepared = false;
    /**
     * True between onPause and onResume; a player that finishes preparing in that window is not
     * started.
     */
    private boolean paused = false;
    /**
     * Timer and task are rebuilt on every start, because java.util.Timer refuses to schedule on a
     * cancelled timer or with a cancelled task.
     */
    private Timer progressTimer;

    private TimerTask progressTask;

    /**
     * Created on the main thread, so the timer's background ticks become UI updates here; the
     * position is in milliseconds, and the bar moves only while the duration is positive, though
     * the text always updates.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {

            int position = mediaPlayer.getCurrentPosition();
            seekTimeText.setText(formatTime(position));
            if (mediaPlayer.getDuration() > 0) {
                seekBar.setProgress(position);
            }

        }
    };

    /**
     * Called by LocationFetcher with a resolved entity; it prepares that entity's URL but does not
     * store the entity, and togglePlay still reads the location URL of the intent entity.
     */
    public LiveCallback liveCallback = new LiveCallback() {
        @Override
        public void onEntityLoaded(LiveEntity entity) {
            // 设置播放地址验证
            try {
                showLoading();
                // Only a URL containing "http" is prepared; otherwise the spinner stays until
                // tapped and prepared keeps its value.
                if (!TextUtils.isEmpty(entity.getUrl()) && entity.getUrl().contains("http")) {
                    mediaPlayer.reset();
                    // 设置播放资源
                    mediaPlayer.setDataSource(entity.getUrl());
                    // 准备播放资源
                    mediaPlayer.prepareAsync();

                    // The duration in milliseconds becomes the seek bar maximum, so bar progress
                    // and player position use the same unit.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // 设置播放总时间
                            totalTimeText.setText(formatTime(mp.getDuration()));
                            // 设置seekbar
                            seekBar.setMax(mp.getDuration());
                            // 隐藏loadingview
                            hideLoading();
                            // 准备完毕
                            prepared = true;

                        }
                    });
                }

            } catch (Exception e) {
                // A failure still sets prepared, so the play button is not locked and togglePlay's
                // own empty-URL check decides.
                hideLoading();
                prepared = true;
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the player and timer are stopped while the views they update still
        // exist.
        stopPlayback();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so a later prepare may start playback again.
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before stopping so a prepare callback still pending in togglePlay returns without
        // starting the player.
        paused = true;
        if (mediaPlayer.isPlaying()) {
            stopPlayback();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private static int LOGIN_REQUEST_CODE = 999;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs for any result code from the login screen; recordPlay then refreshes the collect
        // state, and its exceptions are only printed.
        if (requestCode == LOGIN_REQUEST_CODE) {
            /********** 登录成功后调用播放记录接口和查询收藏状态接口 **********/
            try {
                recordPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the views and listeners; loadingView must be set here before initData, since the fetch
     * callback shows the spinner.
     */
    private void initViews() {
        // 获取entity
        entity = (LiveEntity) getIntent().getSerializableExtra("entity");

        ((TextView) findViewById(R.id.tv_title)).setText(entity.getName());
        // loadview
        loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideLoading();
            }
        });
        findViewById(R.id.imgbtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // 播放/暂停按钮
        playButton = (ImageView) findViewById(R.id.iv_live_listen_radio_detail_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps before the stream is ready are ignored.
                if (prepared) {
                    togglePlay();
                }
            }
        });

        // 分享功能
        // 设置右边按钮
        ImageButton rightshare = (ImageButton) findViewById(R.id.imgbtn_right);
        rightshare.setImageResource(R.mipmap.icon_live_share);
        // The share button is hidden, though its click handler stays attached.
        rightshare.setVisibility(View.INVISIBLE);
        rightshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final ShareHelper shareHelper = new ShareHelper(ListenRadioDetailActivity.this);
                String url = "https://www.radio-app.example/h5/download.html";
                // The friend and circle shares differ only in their last argument, as do the two
                // QQ shares; the Sina callback does nothing.
                ShareDialogHelper.showShareDialog(ListenRadioDetailActivity.this, url,
                        new ShareDialogHelper.ShareCallback() {
                            @Override
                            public void sharedToWXFriend(String content) {
                                shareHelper.shareWebToWx("示例电台",
                                        "https://www.radio-app.example/h5/download.html",
                                        "示例电台，最沈阳。",
                                        BitmapFactory.decodeResource(getResources(),
                                                R.drawable.ic_launcher),
                                        0);
                            }

                            @Override
                            public void sharedToWXFriendCircle(String content) {
                                shareHelper.shareWebToWx(
                                        "示例电台",
                                        "https://www.radio-app.example/h5/download.html",
                                        "示例电台，最沈阳。",
                                        BitmapFactory.decodeResource(getResources(),
                                                R.drawable.ic_launcher),
                                        1);
                            }

                            @Override
                            public void sharedToSina(String content) {
                            }

                            @Override
                            public void sharedToQQFriend(String content) {
                                shareHelper.shareToQq("示例电台", "示例电台，最沈阳。",
                                        "https://www.radio-app.example/h5/download.html",
                                        "https://admin.radio-app.example/skin/logo.png",
                                        2);
                            }

                            @Override
                            public void sharedToQQZone(String content) {
                                shareHelper.shareToQq("示例电台", "示例电台，最沈阳。",
                                        "https://www.radio-app.example/h5/download.html",
                                        "https://admin.radio-app.example/skin/logo.png",
                                        1);
                            }
                        });

            }
        });

        // 设置标题
        ((TextView) findViewById(R.id.tv_sing_name)).setText(entity.getRoomName());
        // 设置作者
        ((TextView) findViewById(R.id.tv_sing_author)).setText("主播：" + entity.getAuthor());

        // 收藏按钮
        collectButton = (ImageView) findViewById(R.id.iv_live_listen_radio_detail_collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (CommonUtils.loadLoginInfo(getApplicationContext())) {
                        // A selected button means the item is collected, so a tap sends 2 (remove)
                        // and otherwise 1 (add); the button only flips after updateCollect gets a
                        // success code.
                        if (v.isSelected()) {
                            updateCollect(2);
                        } else {
                            updateCollect(1);
                        }

                    } else {
                        // 跳转到登录界面进行登录
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // On return, onActivityResult calls recordPlay, which reloads the collect
                        // state.
                        startActivityForResult(intent, LOGIN_REQUEST_CODE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });

        // 播放时间
        seekTimeText = (TextView) findViewById(R.id.tv_sing_seek_time);
        totalTimeText = (TextView) findViewById(R.id.tv_sing_seek_totel_time);

        // seekBar
        seekBar = (SeekBar) findViewById(R.id.ding_detail_seek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Seeks only while playing; since the bar maximum is the duration, progress is
                // already a position in milliseconds.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A drag while nothing is playing snaps the bar back to 0.
                    if (!mediaPlayer.isPlaying()) {
                        seekBar.setProgress(0);
                    }

                }

            }
        });

    }

    private void initData() {

        // Obtains the shared player first, because liveCallback and every button handler use it.
        mediaPlayer = PlayerManager.getInstance().getMediaPlayer();
        // With no location URL the stream is resolved asynchronously; with one, the button is
        // usable at once.
        if (TextUtils.isEmpty(entity.getLocationUrl())) {
            new LocationFetcher().fetch(entity, liveCallback);
        } else {
            prepared = true;
        }

        /********** 登录成功后调用播放记录接口和查询收藏状态接口 **********/
        if (CommonUtils.loadLoginInfo(this)) {
            try {
                recordPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 记录播放
     * 
     * @throws Exception
     */
    private void recordPlay() throws Exception {
        // Every form value is a string passed through DesCipher.encrypt; second is fixed at 0 and
        // channelId at 5.
        final String infoId = DesCipher.encrypt("" + entity.getId());
        final String second = DesCipher.encrypt("" + 0);
        final String channel = DesCipher.encrypt("" + 5);
        String userId = DesCipher.encrypt("" + AppState.loginInfo.getData().getId());
        String token = DesCipher.encrypt(AppState.loginInfo.getData().getToken());
        String isPhone = DesCipher.encrypt("1");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new NameValuePair("userId", userId));
        nameValuePairs.add(new NameValuePair("token", token));
        nameValuePairs.add(new NameValuePair("isPhone", isPhone));
        nameValuePairs.add(new NameValuePair("infoId", infoId));
        nameValuePairs.add(new NameValuePair("second", second));
        nameValuePairs.add(new NameValuePair("channelId", channel));

        FormRequestTask task = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                try {
                    JSONObject object;
                    if (!TextUtils.isEmpty(result)) {
                        object = new JSONObject(result);
                        int code = object.getInt("code");
                        // Code 10003 clears the stored user data and login state; any other code
                        // goes on to queryCollect, so the collect state loads only after this
                        // reply. An empty reply does neither.
                        if (code == 10003) {
                            // 清除缓存数据
                            PrefsUtil.clearUserPrefs(getApplicationContext());
                            AppState.loginInfo = null;
                        } else {
                            // 调用查询收藏接口
                            queryCollect();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Posts the encrypted pairs to the record path; the reply arrives in setRequestResult
        // above.
        task.execute("/Record/Add", nameValuePairs);

    }

    /**
     * 添加移除收藏
     * 
     * @throws Exception
     */
    private void updateCollect(final int state) throws Exception {

        // Reads the login info that the click handler checked before calling here.
        String userId = DesCipher.encrypt("" + AppState.loginInfo.getData().getId());
        String token = DesCipher.encrypt(AppState.loginInfo.getData().getToken());
        String isPhone = DesCipher.encrypt("1");

        String newsId = DesCipher.encrypt("" + entity.getId());
        String type = DesCipher.encrypt("2");
        String istrue = DesCipher.encrypt("" + state);// 1:收藏，2:取消收藏
        String channel = DesCipher.encrypt("5");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new NameValuePair("userId", userId));
        nameValuePairs.add(new NameValuePair("token", token));
        nameValuePairs.add(new NameValuePair("isPhone", isPhone));
        nameValuePairs.add(new NameValuePair("newsid", newsId));
        nameValuePairs.add(new NameValuePair("type", type));
        nameValuePairs.add(new NameValuePair("istrue", istrue));
        nameValuePairs.add(new NameValuePair("channel", channel));

        FormRequestTask task = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                try {
                    JSONObject object;
                    if (!TextUtils.isEmpty(result)) {
                        object = new JSONObject(result);
                        int code = object.getInt("code");
                        // On 10000 the button follows the state that was sent (1 selects, 2
                        // clears); any other code shows the server's msg text.
                        if (code == 10000) {
                            if (state == 1) {
                                collectButton.setSelected(true);
                            } else {
                                collectButton.setSelected(false);
                            }

                        } else {
                            String msg = object.getString("msg");
                            showToastOnActivity(msg);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        task.execute("/Advert/addorremovelikeandcoll", nameValuePairs);

    }

    /**
     * Loads whether the logged-in user has collected this item; called only from recordPlay's
     * reply handler.
     */
    private void queryCollect() throws Exception {

        String userId = DesCipher.encrypt("" + AppState.loginInfo.getData().getId());
        String token = DesCipher.encrypt(AppState.loginInfo.getData().getToken());
        String isPhone = DesCipher.encrypt("1");

        String newsId = DesCipher.encrypt("" + entity.getId());
        String channel = DesCipher.encrypt("5");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new NameValuePair("userId", userId));
        nameValuePairs.add(new NameValuePair("token", token));
        nameValuePairs.add(new NameValuePair("isPhone", isPhone));
        nameValuePairs.add(new NameValuePair("newsid", newsId));
        nameValuePairs.add(new NameValuePair("channel", channel));

        FormRequestTask task = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                try {
                    JSONObject object;
                    if (!TextUtils.isEmpty(result)) {
                        object = new JSONObject(result);
                        int code = object.getInt("code");
                        // On 10000 the boolean data.coll sets the button; other codes show the
                        // server's msg text.
                        if (code == 10000) {
                            JSONObject data = object.getJSONObject("data");
                            boolean isColl = data.getBoolean("coll");

                            if (isColl) {
                                collectButton.setSelected(true);
                            } else {
                                collectButton.setSelected(false);
                            }

                        } else {
                            String msg = object.getString("msg");
                            showToastOnActivity(msg);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        task.execute("/Advert/getlikeandcoll", nameValuePairs);

    }

    // 切换播放
    private void togglePlay() {
        // A tap while playing stops the player; the next tap re-prepares, so playback starts again
        // from the beginning.
        if (mediaPlayer.isPlaying()) {
            stopPlayback();
            return;
        }
        String url = entity.getLocationUrl();
        // An empty location URL shows a toast and leaves the player untouched.
        if (url.isEmpty()) {
            Toast.makeText(this, "找不到播放资源！", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // reset puts the shared player back to idle from any state, which setDataSource
            // requires.
            mediaPlayer.reset();
            // 设置播放源
            mediaPlayer.setDataSource(url);
            // 设置媒体流类型
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 准备异步
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparing finished while the activity was paused, so the player is left
                    // prepared but silent.
                    if (paused) {
                        return;
                    }
                    try {
                        // 更换按钮
                        playButton.setImageResource(R.mipmap.icon_live_listen_radio_detail_pause);
                        mp.start();
                        startProgressTimer();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // End of the stream resets the button, time text and bar like a manual stop.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();

                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer also call the completion listener, so an
                    // error ends in stopPlayback.
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the timer and task only when none exist, then runs the task at once and every 1000
     * ms; each tick posts a message only while the player is playing.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        progressHandler.sendEmptyMessage(0);
                    }

                }
            };
        }
        progressTimer.schedule(progressTask, 0, 1000);
    }

    // 停止播放
    private void stopPlayback() {

        // Stops the player, then cancels the timer so no further ticks read its position, and
        // resets the display to 0:00.
        mediaPlayer.stop();
        cancelTimers();
        playButton.setImageResource(R.mipmap.icon_live_listen_radio_detail_play);
        seekTimeText.setText("0:00");
        seekBar.setProgress(0);
    }

    // 取消计时器
    private void cancelTimers() {
        // Both references are nulled so the next startProgressTimer builds fresh objects.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

    }

    /********** 工具方法 **********/
    // 封装时间转换成00:00
    public static String formatTime(int time) {
        // Milliseconds become whole minutes and zero-padded seconds, with no hour field: 125000
        // gives 2:05, 600000 gives 10:00, and 3725000 gives 62:05.
        int seconds = time / 1000;

        int secondsTemp = seconds % 60;
        if (secondsTemp < 10) {
            return seconds / 60 + ":0" + (secondsTemp);

        } else {
            return seconds / 60 + ":" + secondsTemp;
        }
    }

    // 显示loadingview
    public void showLoading() {
        // Shows and animates the spinner; hideLoading reverses both.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    // 隐藏loadview
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stop();
    }

}
