package com.ralnozo.sjtvim;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.ralnozo.sjtvim.bybus.model.RecordStore;
import com.ralnozo.sjtvim.sjtv.startapp.AdViewActivity;
import com.ralnozo.sjtvim.sjtv.startapp.StartAppActivity;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the splash rests on besides its path (StartPathTest): the guide list check and the server's key. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    private static final String SERVED_GUIDES = "https://img.sjtv.example/guide/1.jpg,"
            + "https://img.sjtv.example/guide/2.jpg,https://img.sjtv.example/guide/3.jpg,";

    private StubServer server;

    @Before
    public void newProcess() throws Exception {
        RecordStore.clearRecords();
        DesCipher.defaultKey = "";
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("sjtv.server");
        server.stop();
    }

    /** Starts the splash, taps "skip" once the start advert shows, and returns the screen it goes to. */
    private static String nextScreenAfterSkip() throws Exception {
        StartAppActivity splash = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        View skip = splash.findViewById(R.id.ll_layout);
        for (int i = 0; i < 100 && skip.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals("the start advert never showed", View.VISIBLE, skip.getVisibility());
        skip.performClick();
        Intent next = StartApp.waitForNextActivity(1);
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    /**
     * parseAdList: after the guide was seen, a served guide list with another image in one place, or with
     * another number of images, shows the guide again, and the served list is saved as the one seen.
     */
    @Test
    public void changedGuideListShowsTheGuideAgain() throws Exception {
        SharedPreferences guide = RuntimeEnvironment.getApplication().getSharedPreferences("sp_guide", Context.MODE_PRIVATE);
        String[] seenBefore = {SERVED_GUIDES.replace("2.jpg", "2-old.jpg"), "https://img.sjtv.example/guide/1.jpg,"};
        for (String seen : seenBefore) {
            guide.edit().putInt("isGuide", 1).putString("guideUrls", seen).commit();
            RecordStore.clearRecords();
            assertEquals(seen, AdViewActivity.class.getName(), nextScreenAfterSkip());
            assertEquals(0, guide.getInt("isGuide", 0));
            assertEquals(SERVED_GUIDES, guide.getString("guideUrls", ""));
        }
    }

    /** fetchSecretKey: the start takes the key that user/appEdition hands out for DesCipher.encryptWithKey. */
    @Test
    public void startTakesTheServersSecretKey() throws Exception {
        Robolectric.buildActivity(StartAppActivity.class).setup();
        for (int i = 0; i < 100 && DesCipher.defaultKey.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("SJTV-STUB-SERVER-KEY-024", DesCipher.defaultKey);
    }
}
