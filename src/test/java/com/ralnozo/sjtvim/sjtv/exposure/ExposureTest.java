/*
 * Opens the exposé tab from MainActivity against StubServer, checks its first page of rows and
 * that its search button passes category 6, then checks that a search result screen returns only
 * exposés for a word.
 */
package com.ralnozo.sjtvim.sjtv.exposure;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The exposé tab (channel 6) and its search, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ExposureTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // The server is started, and the property pointing the app at it is set, before any
        // activity is built.
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
    }

    @After
    public void stop() {
        // The property is cleared before stopping so no later test reaches a stopped server.
        System.clearProperty("sjtv.server");
        server.stop();
    }

    @Test
    public void tabListsTheExposesAndItsSearchKeepsToThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Screen.homeTab gives the tab's view, reached through the bottom-bar item and the given
        // ids.
        View tab = Screen.homeTab(main, R.id.main_bottom_community, R.id.ll_sch, R.id.vp_content);
        RecyclerView list = tab.findViewById(R.id.rv_news);
        // The banner, the "I want to expose" entry, then the first ten exposés.
        Screen.until("the exposés", () -> Screen.count(list) == 12, 10);
        // Row 2 is the first exposé, after the banner at row 0 and the entry at row 1.
        assertTrue(Screen.texts(Screen.row(list, 2)).contains("小区门口井盖缺失无人管"));

        tab.findViewById(R.id.ll_sch).performClick();
        Intent search = Screen.nextStarted(1);
        // The search carries the tab's category "6", so it is limited to exposés.
        assertEquals("6", search.getStringExtra("categoryId"));

        // "公交" finds the exposé only, not the news of the other channels.
        Intent intent = new Intent(main, SchResultActivity.class).putExtra("content", "公交").putExtra("shareTitle", "曝光台");
        // The result screen is built directly from an intent instead of one captured from the
        // search page.
        SchResultActivity results = Robolectric.buildActivity(SchResultActivity.class, intent).setup().get();
        RecyclerView found = results.findViewById(R.id.vp_content).findViewById(R.id.rv_news);
        // Exactly one row, so news sharing the word in other channels is left out.
        Screen.until("the results", () -> Screen.count(found) == 1, 10);
        assertTrue(Screen.texts(Screen.row(found, 0)).contains("公交站牌被广告遮挡"));
    }
}
