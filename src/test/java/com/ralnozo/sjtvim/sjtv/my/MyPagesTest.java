/*
 * Drives the settings and collection screens of a signed-in user against a local stub server, then
 * checks the requests the server logged and the login state left on the device. Before each test a
 * fresh server starts, its url is published as the sjtv.server system property, and a saved user
 * record is loaded as the current login. Waiting is done in 100 ms steps that advance both the
 * main looper and real time, so server replies can arrive and any callbacks posted to the main
 * thread run.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "我的" pages of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    /**
     * Started anew in loggedIn before each test and stopped in stop after it.
     */
    private StubServer server;

    @Before
    public void loggedIn() throws Exception {
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that no login left by an earlier test survives; the login used here comes
        // only from the saved record below.
        AppState.loginInfo = null;
        PrefsUtil.saveUserPref(app, "user_info_json", "{\"code\":10000,\"data\":{\"id\":502,\"token\":\"t502\"}}");
        // Setup fails at once if the saved record cannot be loaded as a login.
        assertTrue(CommonUtils.loadLoginInfo(app));
    }

    @After
    public void stop() {
        // The property is cleared before the server stops, so a later test cannot pick up this
        // server's address.
        System.clearProperty("sjtv.server");
        server.stop();
    }

    /** Waits (at most 5 s) for the count-th request of path, and gives how many came. */
    private long requests(String path, int count) throws InterruptedException {
        // Polls at most 50 times at 100 ms each, about 5 s, and stops once count matching lines
        // are seen. The result can exceed count: asking for 2 when 3 requests are already logged
        // returns 3, so an assertEquals on the result also catches extra requests.
        long seen = 0;
        for (int i = 0; i < 50 && seen < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Counts every log line that contains path anywhere, not only lines equal to it.
            seen = server.logLines().stream().filter(line -> line.contains(path)).count();
        }
        return seen;
    }

    /** "退出登录": the push binding is dropped on the server and the login is gone from the phone. */
    @Test
    public void logoutForgetsTheLogin() throws Exception {
        // setup() takes the activity through create, start and resume.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_sign_out).performClick();
        // The confirm dialog is reached through ConfirmDialog2's static field, and its confirm
        // button is pressed.
        ConfirmDialog2.dialog.findViewById(R.id.rl_confirm).performClick();
        // Polls in the same steps as requests, for up to about 5 s, until the settings screen
        // finishes after the logout.
        for (int i = 0; i < 50 && !settings.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(settings.isFinishing());
        // Exactly one request to this path must be logged.
        assertEquals(1, requests("home/doeditphonemodel", 1));
        assertNull(AppState.loginInfo);
        // The saved record must be gone as well as the in-memory login, so that loading it again
        // fails.
        assertFalse(CommonUtils.loadLoginInfo(settings));
    }

    /** "我的收藏": coming back to the screen reloads the page on show, the 主播 page too (the slip cast it to a news page). */
    @Test
    public void reopeningOnTheAnchorPageReloadsIt() throws Exception {
        ActivityController<MyCollectionActivity> screen = Robolectric.buildActivity(MyCollectionActivity.class).setup();
        ViewPager pager = screen.get().findViewById(R.id.vp_content);
        // Four collection pages; index 3, the last one, is the page reopened below.
        assertEquals(4, pager.getAdapter().getCount());
        // The load done during setup is counted first, so the reload below has to bring the total
        // to two.
        assertEquals(1, requests("livebroadcast/anchorcollection", 1));

        ((SmartTabLayout) screen.get().findViewById(R.id.tab_collection_channel)).getTabAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        // Takes the screen out and back in: pause, stop, restart, start, resume, as leaving and
        // returning would.
        screen.pause().stop().restart().start().resume();
        assertEquals(2, requests("livebroadcast/anchorcollection", 2));
    }
}
