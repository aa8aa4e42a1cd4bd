/*
 * Tests the hi-activities tab and its search screen against a StubServer started before each test
 * and stopped after it. The server's address reaches the app through the sjtv.server system
 * property. The test builds MainActivity and a HiActivitiesFragment, then waits for three category
 * tabs and moves the pager to the third page. It calls the page's JavaScript bridge directly and
 * reads the intent that the bridge starts. Last, it opens SchResultActivity with a query and waits
 * for the single hit in the first category.
 */
package com.ralnozo.sjtvim.sjtv.hiactivities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hi-activities tab (channel 4) and its search, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HiActivitiesTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // The categories are held in a static field, so a list left by an earlier test in the same
        // JVM would stop this fragment from loading its own from the server.
        HiActivitiesFragment.categories = null;
        // The flag is also static and shared across tests, so each run sets it here rather than
        // inheriting another test's value.
        AppState.canEnterLive = true;
        server = StubServer.start(0);
        // Set before any activity is built in the test, so the screens below can only see this
        // server's address.
        System.setProperty("sjtv.server", server.url());
    }

    @After
    public void stop() {
        // Cleared before the server stops, so no later test class picks up an address that no
        // longer answers.
        System.clearProperty("sjtv.server");
        server.stop();
    }

    @Test
    public void tabPagesItsCategoriesAndSearchesEachByItsId() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HiActivitiesFragment tab = new HiActivitiesFragment(main);
        // Screen.until idles the main looper for 50 ms, checks the condition, then sleeps 50 ms,
        // for up to 10 × 20 = 200 rounds, and fails naming "the categories".
        Screen.until("the categories", () -> Screen.texts(tab.rootView.findViewById(R.id.tab_collection_channel)).size() == 3, 10);
        assertEquals(Arrays.asList("活动", "直播", "主播秀"), Screen.texts(tab.rootView.findViewById(R.id.tab_collection_channel)));
        // Page 2 is the third category, the one whose tab text is "主播秀".
        tab.selectPage(2);
        ViewPager pager = tab.rootView.findViewById(R.id.vp_content);
        assertEquals(2, pager.getCurrentItem());

        // The anchor show page (X5) opens the video the user picked in the player.
        View anchorPage = ((View) pager.getAdapter().instantiateItem(pager, 2)).findViewById(R.id.wb_view);
        // The WebView is taken as the first child of the wb_view container; the bridge is then
        // fetched from it under the name "JsInteface".
        WebView web = (WebView) ((ViewGroup) anchorPage).getChildAt(0);
        ((WebViewUtil.JsBridge) shadowOf(web).getJavascriptInterface("JsInteface")).toNextActivity("{\"type\":\"5\",\"id\":9,"
                + "\"uId\":\"u9\",\"headImg\":\"\",\"name\":\"小雨\",\"url\":\"https://live.sjtv.example/v/9.mp4\",\"vshow\":\"\","
                + "\"zhaiYao\":\"\",\"isMsg\":1,\"shareurl\":\"\",\"roomName\":\"\",\"sharetitle\":\"\"}");
        // nextStarted polls up to 5 s for the intent that the bridge call started; the entity
        // extra carries the LiveEntity, whose play URL must equal the JSON's url.
        LiveEntity video = (LiveEntity) Screen.nextStarted(5).getSerializableExtra("entity");
        assertEquals("https://live.sjtv.example/v/9.mp4", video.getPlayUrl());

        // The search results, one page per category, search the category's id (41), not its type (1).
        Intent intent = new Intent(main, SchResultActivity.class).putExtra("content", "冰雪").putExtra("pageItem", 0);
        // content holds the search text; the activity's pager builds one results page per
        // category.
        SchResultActivity results = Robolectric.buildActivity(SchResultActivity.class, intent).setup().get();
        // The pager's first child is the first category's results page, and the hits appear in its
        // rv_news list.
        RecyclerView found = ((ViewPager) results.findViewById(R.id.vp_content)).getChildAt(0).findViewById(R.id.rv_news);
        // One hit is expected for "冰雪" in that category before the row's texts are read.
        Screen.until("the results", () -> Screen.count(found) == 1, 10);
        assertTrue(Screen.texts(Screen.row(found, 0)).contains("亲子冰雪嘉年华"));
    }
}
