/*
 * Checks the anchor's push screen when it is started with the extras "开播" passes: a push config,
 * the push URL, the async flag and the room entity. The login is restored from a saved user JSON,
 * so the screen shows the nickname and room name. The test then replaces the pusher's info
 * listener with a proxy that records callback names, invokes each callback registered on the fake
 * camera surface, and runs the main looper. It expects onPreviewStarted to be among the recorded
 * names.
 */
package com.ralnozo.sjtvim.openlive;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The anchor's live screen, as "开播" (MySelfFragment) starts it. */
@RunWith(RobolectricTestRunner.class)
public class LivePushScreenTest {

    @Test
    public void showsTheRoomAndStartsThePreviewOnTheCameraSurface() {
        Application app = RuntimeEnvironment.getApplication();
        // The static login is cleared first, so the assertion below shows it was loaded from the
        // saved JSON and not left over from an earlier test.
        AppState.loginInfo = null;
        PrefsUtil.saveUserPref(app, "user_info_json", "{\"code\":10000,\"data\":{\"id\":503,\"token\":\"t503\",\"nickname\":\"主播甲\"}}");
        // loadLoginInfo reads the saved "user_info_json" preference and returns true once a login
        // is set up from it.
        assertTrue(CommonUtils.loadLoginInfo(app));
        LiveEntity room = new LiveEntity();
        room.setRoomName("早间直播");
        // These are the extras the screen reads: the pusher config, the push URL under "url_key",
        // "async_key", and the entity.
        Intent intent = new Intent(app, LivePushActivity.class).putExtra("AlivcLivePushConfig", new AlivcLivePushConfig())
                .putExtra("url_key", "rtmp://push.example/live/31").putExtra("async_key", true).putExtra("entity", room);
        LivePushActivity screen = Robolectric.buildActivity(LivePushActivity.class, intent).setup().get();
        assertEquals("主播甲", ((TextView) screen.findViewById(R.id.tv_open_live_nickname)).getText().toString());
        assertEquals("早间直播", ((TextView) screen.findViewById(R.id.tv_open_live_room_name)).getText().toString());

        // The pusher's events from here on (the room's own listener does nothing on a preview).
        List<String> events = new ArrayList<>();
        // The dynamic proxy implements every method of the listener interface by recording its
        // name and returning null, which fits the listener's void callbacks.
        screen.getLivePusher().setLivePushInfoListener((AlivcLivePushInfoListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AlivcLivePushInfoListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        // The device creates the camera surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(screen.getPreviewView())).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Idling the main looper runs work posted by the callbacks, so the preview event is
        // recorded before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("onPreviewStarted"));
    }
}
