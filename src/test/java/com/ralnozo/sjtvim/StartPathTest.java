/*
 * Checks where StartAppActivity sends the user: to the home when the server is unreachable or its
 * advert reply cannot be read, to the guide once on a first run against the stub server, and
 * nowhere when the user leaves during the advert countdown. Each test sets sjtv.server itself and
 * clears it in a finally block, so a failing assert leaves no address behind for the next test.
 * The waiting is done by StartApp's static helpers, which run the main looper and sleep in turn.
 */
package com.ralnozo.sjtvim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralnozo.sjtvim.business.Replies;
import com.ralnozo.sjtvim.bybus.model.RecordStore;
import com.ralnozo.sjtvim.sjtv.startapp.AdViewActivity;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.startapp.StartAppActivity;
import com.ralnozo.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The start path: splash, then the guide on a first run with guide pages, else the five-tab home. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /** Each test is a new start of the process: the guide records it kept in memory are gone. */
    @Before
    public void newProcess() {
        // Static state outlives a single test in the same JVM, so records from an earlier test
        // would otherwise change the path taken.
        RecordStore.clearRecords();
    }

    private static String started(Intent intent) {
        // Fails with a message instead of a NullPointerException when the wait ended with nothing
        // started.
        assertNotNull("no screen was started", intent);
        return intent.getComponent().getClassName();
    }

    @Test
    public void unreachableServerGoesToTheHomeWithItsFiveTabs() throws Exception {
        // The server is unreachable: a port on this machine that nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        // Port 0 picks a free port; once the socket is closed below, nothing listens there, so the
        // app's requests fail.
        System.setProperty("sjtv.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        closed.close();
        Intent next;
        try {
            // setup() runs onCreate through onResume, which starts the splash's requests.
            Robolectric.buildActivity(StartAppActivity.class).setup();
            next = StartApp.waitForNextActivity(20);
        } finally {
            System.clearProperty("sjtv.server");
        }
        assertEquals(MainActivity.class.getName(), started(next));

        // Passing next hands the home screen whatever extras the splash put on its intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The pager has one page per bottom tab.
        assertEquals(5, pager.getAdapter().getCount());
        // The first-run panel stays visible until rl_buttom is tapped, as the next two lines
        // check.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_first_show).getVisibility());

        main.findViewById(R.id.rl_buttom).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_first_show).getVisibility());
        main.findViewById(R.id.main_bottom_me).performClick();
        // The me tab is page 4, the last of five; information is page 0.
        assertEquals(4, pager.getCurrentItem());
        main.findViewById(R.id.main_bottom_information).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void firstRunWithGuidePagesShowsTheGuideOnce() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        try {
            Robolectric.buildActivity(StartAppActivity.class).setup();
            Intent next = StartApp.waitForNextActivity(20);
            // Against the stub server on a first run, the splash picks the guide rather than the
            // home.
            assertEquals(AdViewActivity.class.getName(), started(next));

            Activity guide = Robolectric.buildActivity(AdViewActivity.class, next).setup().get();
            guide.findViewById(R.id.tv_ad_skip).performClick();
            // One second is enough here: the skip starts the home right after the tap.
            assertEquals(MainActivity.class.getName(), started(StartApp.waitForNextActivity(1)));
            // isGuide reads 0 when the key is missing, so 1 shows that the skip saved it.
            assertEquals(1, RuntimeEnvironment.getApplication()
                    .getSharedPreferences("sp_guide", Context.MODE_PRIVATE).getInt("isGuide", 0));

            // The guide has been seen: the next start goes on to the home screen.
            Robolectric.buildActivity(StartAppActivity.class).setup();
            // The second start in the same process finds isGuide set to 1 and goes straight to the
            // home.
            assertEquals(MainActivity.class.getName(), started(StartApp.waitForNextActivity(20)));
        } finally {
            System.clearProperty("sjtv.server");
            server.stop();
        }
    }

    @Test
    public void anAdReplyThatCannotBeReadGoesOnToTheHome() throws Exception {
        // getadvertlist returns an empty list, and Advertisement returns code 10002 with data as
        // an empty string rather than an object, so nothing can be read from it.
        Replies replies = new Replies().on("getadvertlist", "{\"code\":10000,\"msg\":\"获取成功\",\"data\":[]}")
                .on("Advertisement", "{\"code\":10002,\"msg\":\"暂无广告\",\"data\":\"\"}");
        System.setProperty("sjtv.server", replies.url());
        try {
            Robolectric.buildActivity(StartAppActivity.class).setup();
            assertEquals(MainActivity.class.getName(), started(StartApp.waitForNextActivity(20)));
        } finally {
            System.clearProperty("sjtv.server");
            replies.stop();
        }
    }

    @Test
    public void leavingDuringTheAdsCountdownStartsNoScreen() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        try {
            // The controller is kept so the test can drive the rest of the lifecycle after the
            // back press.
            ActivityController<StartAppActivity> splash = Robolectric.buildActivity(StartAppActivity.class).setup();
            View skip = splash.get().findViewById(R.id.ll_layout);
            // ll_layout becomes visible once the advert countdown is showing; the test waits up to
            // 20 s for it.
            Screen.until("the ad's countdown", () -> skip.getVisibility() == View.VISIBLE, 20);
            splash.get().onBackPressed();
            splash.pause().stop().destroy();
            // Seven seconds of looper and real time must pass with no activity started.
            assertNull(StartApp.waitForNextActivity(7));
        } finally {
            System.clearProperty("sjtv.server");
            server.stop();
        }
    }
}
