/*
 * onCreate reads every setting from the Intent extras, creates and initialises the pusher, and
 * starts the camera preview only once the SurfaceView's surface exists, choosing the async or the
 * blocking start by the async flag. It then builds the room fragment from the same extras, hands
 * it the pusher, the pause listener and the preview view, and commits it at once. The static
 * liveFragment lets other screens reach the open room without holding this activity. Whatever
 * onCreate registers (the room listener and the finish receiver) is removed again in onDestroy.
 */
package com.ralnozo.sjtvim.openlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePusher;
import com.ralnozo.sdkjar.push.PushListener;
import com.ralnozo.sdkjar.push.bean.ForwardContact;
import com.ralnozo.sdkjar.push.bean.PushMessage;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.push.LivePushService;

/**
 * The anchor's live screen (started by MySelfFragment with the push configuration, the push URL
 * and the room). It owns the pusher and the camera preview, and holds LivePushFragment, which
 * runs the room. Once the live room connection (LivePushService) answers, the fragment gets the
 * live server's port for its chat page; "LivePushActivityFinish" from that service closes the
 * screen.
 */
public class LivePushActivity extends FragmentActivity {

    /**
     * The room of the open live screen, whose pages destroyLiveH5 closes.
     */
    private static LivePushFragment liveFragment;

    private AlivcLivePusher livePusher;
    private SurfaceView previewView;
    private LivePushFragment fragment;
    private boolean async;
    /**
     * Set on the first room message that finds the fragment's view ready, so the port is passed to
     * the fragment at most once per screen.
     */
    private boolean portSent = false;

    private final PauseState pauseState = new PauseState() {
        @Override
        public void updatePause(boolean paused) {
        }
    };

    /**
     * Any broadcast with the action registered in onCreate closes the screen, whatever extras it
     * carries.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private final PushListener roomListener = new PushListener() {
        @Override
        public void onRawMessage(String message) {
            // runOnUiThread puts the fragment work on the main thread, whichever thread delivers
            // the message. A message that arrives before the fragment has a view leaves portSent
            // false, so a later message tries again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!portSent && fragment != null && fragment.getView() != null) {
                        portSent = true;
                        // The port is read from DeviceInfo.serverPort as it stands when the
                        // message arrives, not from the message text.
                        fragment.setUdpPort(String.valueOf(DeviceInfo.serverPort));
                    }
                }
            });
        }

        @Override
        public void onForwardContact(ForwardContact contact) {
        }

        @Override
        public void onMessage(PushMessage message) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_push);
        // Falls back to an empty Bundle so the lookups below still run when the Intent has no
        // extras; each missing key then gives its default (false, 0 or null).
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        async = extras.getBoolean("async_key", false);

        livePusher = new AlivcLivePusher();
        // The configuration is read from the extras as a Serializable under "AlivcLivePushConfig".
        // The pusher is initialised here, before the surface callback is added, so it is ready by
        // the time the preview can start.
        livePusher.init(getApplicationContext(), (AlivcLivePushConfig) extras.getSerializable("AlivcLivePushConfig"));

        previewView = (SurfaceView) findViewById(R.id.preview_view);
        // The preview starts only when the surface is created, because the pusher draws into
        // previewView; changing or destroying the surface does nothing here.
        previewView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (async) {
                    livePusher.startPreviewAysnc(previewView);
                } else {
                    livePusher.startPreview(previewView);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        // These keys must match the ones the launching screen put in the extras; LiveEntity
        // travels as a Serializable under "entity".
        fragment = LivePushFragment.newInstance(extras.getString("url_key"), async,
                extras.getBoolean("audio_only_key", false), extras.getBoolean("video_only_key", false),
                extras.getInt("camera_id"), extras.getBoolean("flash_on", false),
                extras.getInt("quality_mode_key"), extras.getString("auth_time"), extras.getString("privacy_key"),
                extras.getBoolean("mix_extern", false), extras.getBoolean("mix_main", false),
                (LiveEntity) extras.getSerializable("entity"));
        fragment.setAlivcLivePusher(livePusher);
        fragment.setStateListener(pauseState);
        fragment.setSurfaceView(previewView);
        // commitNow attaches the fragment synchronously, so it is already added when the static
        // reference is set and the room listener is registered.
        getSupportFragmentManager().beginTransaction().add(R.id.push_container, fragment).commitNow();
        liveFragment = fragment;

        registerReceiver(finishReceiver, new IntentFilter("LivePushActivityFinish"));
        LivePushService.addListener(roomListener);
    }

    public AlivcLivePusher getLivePusher() {
        return livePusher;
    }

    public SurfaceView getPreviewView() {
        return previewView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on every press and handed to the fragment, which decides what happens;
        // the activity does not close itself on Back here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.onKeyDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Tear-down runs in this order: stop hearing room messages, stop the room service, stop
        // the finish broadcasts, then release the pusher.
        LivePushService.removeListener(roomListener);
        LivePushService.stopPushService(this);
        unregisterReceiver(finishReceiver);
        livePusher.destroy();
        // Clears the static reference only when it still holds this screen's fragment, so a newer
        // screen's room is left alone.
        if (liveFragment == fragment) {
            liveFragment = null;
        }
        super.onDestroy();
    }

    /**
     * Closes the chat and shopping pages of an open live screen (MainActivity calls it when it is
     * destroyed).
     */
    public static void destroyLiveH5() {
        // Destroys each page that exists and then drops the static reference, so a second call
        // does nothing.
        if (liveFragment != null) {
            if (liveFragment.wv_chat != null) {
                liveFragment.wv_chat.destroy();
            }
            if (liveFragment.wv_live_shopping_box != null) {
                liveFragment.wv_live_shopping_box.destroy();
            }
            liveFragment = null;
        }
    }

    /**
     * Told when the anchor pauses the push.
     */
    public interface PauseState {
        void updatePause(boolean paused);
    }
}
