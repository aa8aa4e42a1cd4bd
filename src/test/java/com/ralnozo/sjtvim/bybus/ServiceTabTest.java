package com.ralnozo.sjtvim.bybus;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The service tab of the home screen (bybus.RecommendFragment) and the screens it opens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        AppState.loginInfo = null;
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        System.setProperty("sjtv.location", "41.8060,123.4328"); // at 市府广场
    }

    @After
    public void stop() {
        System.clearProperty("sjtv.server");
        System.clearProperty("sjtv.location");
        server.stop();
    }

    /** The feed of the service tab, once its first page has come. */
    static RecyclerView feed(MainActivity main) throws InterruptedException {
        View tab = Screen.homeTab(main, R.id.main_bottom_server, R.id.ll_bybus_tab, 0);
        RecyclerView feed = tab.findViewById(R.id.rv_news);
        Screen.until("the recommend feed", () -> Screen.count(feed) == 12, 10);
        return feed;
    }

    /** Icon i of the feed's first icon page (the recommend categories), as the user taps it. */
    static void tapCategory(RecyclerView feed, int i) {
        ViewPager icons = Screen.row(feed, 1).findViewById(R.id.vp_icons);
        View page = (View) icons.getAdapter().instantiateItem(icons, 0);
        GridView grid = page.findViewById(R.id.mgv_icon);
        grid.getAdapter().getView(i, null, grid).performClick();
    }

    @Test
    public void feedShowsItsCategoriesAndTheDistrictChoiceAndKeepsItsColourOnReturn() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.rl_buttom).performClick(); // the privacy terms accepted
        RecyclerView feed = feed(main);
        ViewPager icons = Screen.row(feed, 1).findViewById(R.id.vp_icons);
        assertEquals("six categories on one page", 1, icons.getAdapter().getCount());
        tapCategory(feed, 1);
        Intent column = Screen.nextStarted(1);
        assertEquals(SpecialColumnActivity.class.getName(), column.getComponent().getClassName());
        assertEquals("专栏", column.getStringExtra("title"));

        // The area row (news 150, third of the recommended list) opens the district choice.
        Screen.row(feed, 4).findViewById(R.id.iv_area_all).performClick();
        Intent choose = Screen.nextStarted(1);
        AreaNewsChooseActivity districts = Robolectric.buildActivity(AreaNewsChooseActivity.class, choose).setup().get();
        GridView grid = districts.findViewById(R.id.gv_more);
        Screen.until("the districts", () -> grid.getAdapter().getCount() == 5, 10);
        grid.performItemClick(null, 4, 4);
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        Intent news = Screen.nextStarted(1);
        assertEquals(SpecialColumnActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("81", news.getStringExtra("id"));
        assertEquals("和平区", news.getStringExtra("title"));

        // Back on the tab, onResume gives the status bar the colour of the banner shown.
        home.pause().resume();
        assertEquals(Color.parseColor("#2F7BEF"), main.getWindow().getStatusBarColor());
    }
}
