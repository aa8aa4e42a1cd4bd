/*
 * Tests the news tab inside MainActivity, its search screens and an article's like and collection
 * state, against a StubServer. newsTab() builds the home screen, opens the news tab and waits
 * until its three categories show. The first test pages through the first category's list and
 * opens an article. The second searches from the tab, then searches again on the results screen.
 * The third signs users in through saved prefs, opens article 101 again and again, and compares
 * the drawables shown on the like and collection buttons.
 */
package com.ralnozo.sjtvim.sjtv.information;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab as MainActivity builds it, its search, and a news item's likes, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Both fields are static, so categories or a login left by another test would otherwise
        // change what the tab loads and whose state is shown.
        AppState.categories = null;
        AppState.loginInfo = null;
        server = StubServer.start(0);
        // The address is set before any screen is built in the tests.
        System.setProperty("sjtv.server", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("sjtv.server");
        server.stop();
    }

    /** The news tab of the home screen, once its categories have come. */
    private static View newsTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Screen.homeTab clicks the bottom button, then returns the pager page that holds
        // iv_operation; 0 means no view has to be absent from it.
        View news = Screen.homeTab(main, R.id.main_bottom_information, R.id.iv_operation, 0);
        // Waits up to 10 s for three tab texts, then checks them in order.
        Screen.until("the news categories", () -> Screen.texts(news.findViewById(R.id.tab_channel)).size() == 3, 10);
        assertEquals(Arrays.asList("推荐", "本地", "视频"), Screen.texts(news.findViewById(R.id.tab_channel)));
        return news;
    }

    @Test
    public void newsTabShowsCategoriesAndPagesOnThroughTheFirstCategory() throws Exception {
        ViewPager pages = newsTab().findViewById(R.id.vp_content);
        // The pager's first child holds the first category's list.
        RecyclerView list = pages.getChildAt(0).findViewById(R.id.rv_news);
        // The first page from the server holds ten news items.
        Screen.until("the first page of news", () -> Screen.count(list) == 10, 10);
        assertTrue(Screen.texts(Screen.row(list, 0)).contains("地铁一号线延长段今日试运行"));

        // Scrolled to its end, the list loads the next page: the two last news of the category.
        list.smoothScrollToPosition(9);
        // Ten items plus the category's last two make twelve, so row 11 is the last news item.
        Screen.until("the second page", () -> Screen.count(list) == 12, 10);
        assertTrue(Screen.texts(Screen.row(list, 11)).contains("城市马拉松报名开启"));

        // An app article (titleimg 2) opens in the article screen.
        Screen.row(list, 0).findViewById(R.id.ll_type_one).performClick();
        // Clicking ll_type_one in row 0 must start a screen within 1 s.
        Intent opened = Screen.nextStarted(1);
        assertEquals(InformationMessageActivity.class.getName(), opened.getComponent().getClassName());
        // The id extra is the String "101".
        assertEquals("101", opened.getStringExtra("id"));
    }

    @Test
    public void searchFromTheNewsTabFindsByKeywordInEachCategory() throws Exception {
        newsTab().findViewById(R.id.ll_sch).performClick();
        Intent search = Screen.nextStarted(1);
        // The search screen gets the first category's id as the String "1".
        assertEquals("1", search.getStringExtra("categoryId"));
        SchActivity searchScreen = Robolectric.buildActivity(SchActivity.class, search).setup().get();
        ListView hotNews = searchScreen.findViewById(R.id.mlv_news);
        // The hot-news ListView has no adapter until its reply arrives, so the wait is for a
        // non-null adapter.
        Screen.until("the hot news of the category", () -> hotNews.getAdapter() != null, 10);
        // Four hot news items are expected in the first category.
        assertEquals(4, hotNews.getAdapter().getCount());

        EditText box = searchScreen.findViewById(R.id.edt_sch);
        box.setText("地铁");
        // Sends the keyboard's search action to the box, as pressing the search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = Screen.nextStarted(1);
        assertEquals("地铁", results.getStringExtra("content"));
        SchResultActivity resultScreen = Robolectric.buildActivity(SchResultActivity.class, results).setup().get();
        ViewPager pages = resultScreen.findViewById(R.id.vp_content);
        RecyclerView found = pages.getChildAt(0).findViewById(R.id.rv_news);
        // The first category has two hits for "地铁".
        Screen.until("the results in the first category", () -> Screen.count(found) == 2, 10);
        assertTrue(Screen.texts(Screen.row(found, 1)).contains("地铁二号线换乘通道启用"));

        // A new search replaces the results of every page (NewsAdapter.clearItems, then appendItems).
        EditText again = resultScreen.findViewById(R.id.edt_sch);
        again.setText("冰雪");
        again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The same list object is watched; one item, not three, shows that the new results
        // replaced the old two rather than being added after them.
        Screen.until("the new results", () -> Screen.count(found) == 1, 10);
        assertTrue(Screen.texts(Screen.row(found, 0)).contains("冰雪节开幕 游客量创新高"));
    }

    private static void logIn(int userId) {
        // Saves a user JSON under "user_info_json" with the given id and a token; for 7, the token
        // is "token7".
        PrefsUtil.saveUserPref(RuntimeEnvironment.getApplication(), "user_info_json",
                "{\"code\":10000,\"data\":{\"id\":" + userId + ",\"token\":\"token" + userId + "\"}}");
    }

    /** News 101 opened as the news list opens it (CommonUtils.openNewsItem, titleimg 2). */
    private static InformationMessageActivity openNews() throws InterruptedException {
        // The extras match those the news list passes for an app article: the url, id "101", the
        // title, imgtitle 2 and showStype 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationMessageActivity.class)
                .putExtra("url", "https://web.portal.example/news/101").putExtra("id", "101")
                .putExtra("title", "地铁一号线延长段今日试运行").putExtra("imgtitle", 2).putExtra("showStype", 1);
        InformationMessageActivity screen = Robolectric.buildActivity(InformationMessageActivity.class, intent)
                .setup().get();
        // The like button has no background until its state is loaded, so a non-null background
        // marks the screen as ready.
        Screen.until("the like state", () -> screen.findViewById(R.id.imgbtn_zan).getBackground() != null, 10);
        return screen;
    }

    private static int shown(InformationMessageActivity screen, int button) {
        // Returns the resource id that the button's background drawable was made from, so the
        // mipmap ids of the on and off images can be compared.
        return shadowOf(screen.findViewById(button).getBackground()).getCreatedFromResId();
    }

    @Test
    public void likeAndCollectionAreKeptForTheUserWhoSetThem() throws Exception {
        logIn(7);
        InformationMessageActivity first = openNews();
        // onResume sets up the user query again on the address that came without one
        assertEquals("https://web.portal.example/news/101?userid=7&token=token7&isApp=1",
                shadowOf((WebView) first.findViewById(R.id.wv_msg)).getLastLoadedUrl());
        // User 7 starts with article 101 not liked.
        assertEquals(R.mipmap.img_zan, shown(first, R.id.imgbtn_zan));
        first.findViewById(R.id.imgbtn_zan).performClick();
        // After the click, the wait lasts until the button shows img_zan_on.
        Screen.until("the like", () -> shown(first, R.id.imgbtn_zan) == R.mipmap.img_zan_on, 10);

        // A fresh screen for the same user must load the like back: liked, but not yet collected.
        InformationMessageActivity again = openNews();
        assertEquals(R.mipmap.img_zan_on, shown(again, R.id.imgbtn_zan));
        assertEquals(R.mipmap.img_collection, shown(again, R.id.imgbtn_collection));
        again.findViewById(R.id.imgbtn_collection).performClick();
        // The collection click is also awaited until the button shows the "on" image.
        Screen.until("the collection", () -> shown(again, R.id.imgbtn_collection) == R.mipmap.img_collection_on, 10);

        // Signing in as user 8 replaces user 7's saved info.
        logIn(8);
        InformationMessageActivity other = openNews();
        // User 8 sees neither the like nor the collection that user 7 set on the same article.
        assertEquals(R.mipmap.img_zan, shown(other, R.id.imgbtn_zan));
        assertEquals(R.mipmap.img_collection, shown(other, R.id.imgbtn_collection));
    }
}
