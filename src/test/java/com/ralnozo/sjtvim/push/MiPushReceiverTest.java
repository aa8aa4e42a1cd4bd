/*
 * Tests MiPushReceiver with a group-changed packet, whose pass-through content may carry "$$$" and
 * a hash of the app id. Such a message should reach the IM router, seen here as
 * GroupRepository.syncing becoming true, only when a user is logged in, the hash matches the saved
 * app id, that id is not empty, and PushUtil.running is false. With no login, the push service
 * should also be stopped. A clicked notification is expected to start StartAppActivity and keep
 * its content for later.
 */
package com.ralnozo.sjtvim.push;

import android.app.Application;
import android.content.Intent;

import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.push.PushPacketUtil;
import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sjtvim.sjtv.startapp.StartAppActivity;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Xiaomi push handed to the app: pass-through messages to the IM router, clicks to the start path. */
@RunWith(RobolectricTestRunner.class)
public class MiPushReceiverTest {

    /**
     * The code "1210" followed by "7" padded to 20 characters by PushPacketUtil.pad.
     */
    private static final String GROUP_CHANGED = "1210" + PushPacketUtil.pad("7", 20);

    private Application app;
    /**
     * One receiver serves every call, so only the static flags and the saved preferences change
     * between cases.
     */
    private final MiPushReceiver receiver = new MiPushReceiver();

    @Before
    public void appNotRunning() {
        app = RuntimeEnvironment.getApplication();
        PushUtil.running = false; // set while MainActivity lives
        GroupRepository.syncing = false;
        AppConfig.saveAppId(app, "app-1");
    }

    private void passThrough(String content) {
        receiver.onReceivePassThroughMessage(app, new MiPushMessage(content));
    }

    @Test
    public void passThroughReachesTheImRouterOnlyWhenLoggedInSignedAndNotRunning() {
        // Correctly signed, but with no login saved, so no sync starts, and the receiver stops
        // PushService.
        passThrough(GROUP_CHANGED + "$$$" + HashUtil.hash("app-1"));
        assertFalse("handled with no login", GroupRepository.syncing);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals("no login logs out", PushService.class.getName(), stopped.getComponent().getClassName());

        PrefsUtil.saveUserPref(app, "user_info_json", "{\"code\":1,\"data\":{\"id\":42}}");
        // Once logged in, a hash of a different id and a message with no signature are both
        // refused.
        passThrough(GROUP_CHANGED + "$$$" + HashUtil.hash("app-2"));
        passThrough(GROUP_CHANGED);
        assertFalse("handled without the app's signature", GroupRepository.syncing);
        PushUtil.running = true;
        // A correct signature is still ignored while running is true.
        passThrough(GROUP_CHANGED + "$$$" + HashUtil.hash("app-1"));
        assertFalse("handled while the socket is live", GroupRepository.syncing);

        PushUtil.running = false;
        // The only case that meets every condition, so the sync flag is set.
        passThrough(GROUP_CHANGED + "$$$" + HashUtil.hash("app-1"));
        assertTrue(GroupRepository.syncing);

        GroupRepository.syncing = false;
        AppConfig.saveAppId(app, ""); // a failed SDK login clears it
        // Once the app id is cleared, a signature made from that same id is refused as well.
        passThrough(GROUP_CHANGED + "$$$" + HashUtil.hash(""));
        assertFalse("handled with no app id", GroupRepository.syncing);
    }

    @Test
    public void clickWhileNotRunningKeepsTheContentAndStartsTheApp() {
        // A click is made while running is false, as set in setup.
        receiver.onNotificationMessageClicked(app, new MiPushMessage("{\"type\":5,\"id\":9}"));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartAppActivity.class.getName(), next.getComponent().getClassName());
        // The clicked content is stored as-is, through the Huawei-named getter, for the start path
        // to read.
        assertEquals("{\"type\":5,\"id\":9}", PushTokenStore.getHuaweiPushContent(app));
    }
}
