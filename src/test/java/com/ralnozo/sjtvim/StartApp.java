/*
 * Drives one full start of the app under Robolectric, from the splash through the guide (when the
 * splash chooses it) to the home screen and each of its five tabs, saving a screenshot at every
 * stop. The before and after methods bracket each run with the sjtv.server system property, so the
 * app's requests reach the local stub server and no later test inherits its address. The static
 * helpers waitForNextActivity, idle and save are also used by the start path tests. They alternate
 * 100 ms of main-looper time with 100 ms of real sleep, so the app's worker threads can finish
 * their network calls.
 */
package com.ralnozo.sjtvim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralnozo.sjtvim.sjtv.startapp.AdViewActivity;
import com.ralnozo.sjtvim.sjtv.startapp.StartAppActivity;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (the manifest's application, then the launcher activity), with the
 * server replacement on a free port and {@code sjtv.server} pointing at it, follows the app's own path
 * to MainActivity, and saves a PNG of each screen under target/screens/. Run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; url() then carries that port.
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
    }

    @After
    public void stopServer() {
        // System properties are shared by the whole JVM, so the address is cleared even though the
        // server is stopped next.
        System.clearProperty("sjtv.server");
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // setup() runs the activity up to visible, so the window is laid out and has a size before
        // the first save.
        Activity splash = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        save(splash, "01-start");
        idle(3);
        save(splash, "01-start-advert");
        // Twenty seconds of polling; a null result means the splash started nothing, and the next
        // assert reports that.
        Intent next = waitForNextActivity(20);
        assertNotNull("the splash went nowhere", next);
        // Taken only when the splash chose the guide; otherwise next is already the home intent
        // checked below.
        if (AdViewActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity guide = Robolectric.buildActivity(AdViewActivity.class, next).setup().get();
            idle(1);
            save(guide, "02-guide");
            ViewPager pager = guide.findViewById(R.id.vp_ad);
            // getCount() - 1 is the last page index, e.g. 2 for three guide pages; the skip is
            // tapped from there.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            idle(1);
            guide.findViewById(R.id.tv_ad_skip).performClick();
            next = waitForNextActivity(5);
        }
        // Both branches must end on the home screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(3);
        save(main, "03-main-privacy");
        // Tapping rl_buttom closes the first-run panel (rl_first_show), so the tab shots are not
        // covered by it.
        main.findViewById(R.id.rl_buttom).performClick();
        idle(2);
        // tabs and names are parallel arrays: i = 0 gives the file 04-main-1-news.png.
        int[] tabs = {R.id.main_bottom_information, R.id.main_bottom_channel, R.id.main_bottom_server,
                R.id.main_bottom_community, R.id.main_bottom_me};
        String[] names = {"news", "hi-activities", "service", "community", "my"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle(2);
            save(main, "04-main-" + (i + 1) + "-" + names[i]);
        }
    }

    /** Lets the main looper and the app's worker threads run until an activity is started. */
    static Intent waitForNextActivity(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity takes the intent off the queue, so each started activity is
            // returned once.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            // Idling the looper runs only main-thread work; the real sleep leaves time for
            // background threads.
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Same loop as waitForNextActivity but with no early exit, e.g. idle(3) gives 30 rounds.
     */
    static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifiers the window is 720 by 1280 pixels; a window that
        // was never laid out has zero size, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored, so a folder left by an earlier run is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
