/*
 * Tests the collections, viewing records and notices of a user signed in before each test, against
 * a StubServer. collect() likes nothing; it opens an article and turns on its collection. page()
 * picks a list inside a pager page. The test removes a collection and checks it against a freshly
 * built screen. It records a radio listen and refreshes twice at once, then deletes all records.
 * Last, it reads one notice and deletes another. Waits on server.logLines entries of the form
 * "path -> code" show that a request was answered.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.channel.ListenRadioDetailActivity;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.user.SignIn;
import com.ralnozo.sjtvim.sjtv.util.AppState;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "我的收藏", "观看记录" and "通知" of a signed-in user, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyListsJobTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // The login is cleared in memory and in the prefs before signing in again below.
        AppState.loginInfo = null;
        PrefsUtil.clearUserPrefs(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        // Signing in needs the server and its address, so it comes after both are set up.
        SignIn.withPassword("13700001111", "pass1234");
    }

    @After
    public void stop() {
        System.clearProperty("sjtv.server");
        server.stop();
    }

    /** Collects a news item from its article screen (as a news row opens it). */
    private static void collect(String id, String title) throws InterruptedException {
        // Opens the article with the same extras the news list passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationMessageActivity.class)
                .putExtra("url", "https://web.portal.example/news/" + id).putExtra("id", id)
                .putExtra("title", title).putExtra("imgtitle", 2).putExtra("showStype", 1);
        InformationMessageActivity article = Robolectric.buildActivity(InformationMessageActivity.class, intent).setup().get();
        // The collection button has no background until its state has loaded.
        Screen.until("the collect state", () -> article.findViewById(R.id.imgbtn_collection).getBackground() != null, 10);
        article.findViewById(R.id.imgbtn_collection).performClick();
        // The wait ends only when the button shows img_collection_on, which means the server
        // accepted the collection.
        Screen.until("the collection", () -> shadowOf(article.findViewById(R.id.imgbtn_collection).getBackground())
                .getCreatedFromResId() == R.mipmap.img_collection_on, 10);
    }

    /**
     * Moves the pager to index, then looks for the list in the child at that index.
     */
    private static RecyclerView page(android.app.Activity screen, int index, int list) {
        ViewPager pager = screen.findViewById(R.id.vp_content);
        // The pager's current item is moved before its children are searched.
        pager.setCurrentItem(index);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView found = pager.getChildAt(i).findViewById(list);
            if (found != null && i == index) {
                return found;
            }
        }
        // If the loop finds nothing, this falls back to the same lookup in the child at index.
        return pager.getChildAt(index).findViewById(list);
    }

    @Test
    public void collectionsRecordsAndNotices() throws Exception {
        // News 101 is collected before news 103.
        collect("101", "地铁一号线延长段今日试运行");
        collect("103", "本周天气：降温伴有小雪");
        MyCollectionActivity collections = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView news = page(collections, 0, R.id.rv_collection_information);
        Screen.until("the two collections", () -> Screen.count(news) == 2, 10);
        // Row 0 holds news 103, the one collected last.
        assertTrue(Screen.texts(Screen.row(news, 0)).contains("本周天气：降温伴有小雪"));
        collections.findViewById(R.id.tv_right_text).performClick();
        // The right title text is clicked first, then row 0 is clicked and deleted through the
        // confirm dialog.
        Screen.row(news, 0).findViewById(R.id.rl_layout).performClick();
        collections.findViewById(R.id.tv_collection_del).performClick();
        ConfirmDialog2.dialog.findViewById(R.id.rl_confirm).performClick();
        // The wait is on the server's log line, since the open screen is not rechecked.
        Screen.until("the removal", () -> server.logLines().contains("advert/removecollectionlist -> 10000"), 5);
        // A newly built screen reloads from the server, so its count reflects the removal.
        RecyclerView again = page(Robolectric.buildActivity(MyCollectionActivity.class).setup().get(), 0,
                R.id.rv_collection_information);
        Screen.until("one collection", () -> Screen.count(again) == 1, 10);
        // Only news 101 is left.
        assertTrue(Screen.texts(Screen.row(again, 0)).contains("地铁一号线延长段今日试运行"));

        // A radio listened to in the player (as the radio list opens it) shows under 广播; "删除全部" clears it.
        LiveEntity radio = new LiveEntity();
        // The entity carries an id, a name, a room name and a stream url, the fields this player
        // screen is given.
        radio.setId(21);
        radio.setName("城市之声");
        radio.setRoomName("城市之声");
        radio.setUrl("https://live.sjtv.example/radio/21.mp3");
        // Only building the player screen is needed; the wait below is for the server to log
        // record/add.
        Robolectric.buildActivity(ListenRadioDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListenRadioDetailActivity.class).putExtra("entity", radio)).setup();
        Screen.until("the listen recorded", () -> server.logLines().contains("record/add -> 10000"), 5);
        MyHistoricalRecordsActivity records = Robolectric.buildActivity(MyHistoricalRecordsActivity.class).setup().get();
        // Radio records are on page 1.
        RecyclerView radios = page(records, 1, R.id.rv_collection_radio);
        Screen.until("the radio record", () -> Screen.count(radios) == 1, 10);
        assertTrue(Screen.texts(Screen.row(radios, 0)).contains("城市之声"));
        // Two refreshes sent before either is answered still show the record once.
        int asked = server.logLines().size();
        // Two refreshes are begun back to back, before either reply arrives.
        records.broadcastFragment.onBGARefreshLayoutBeginRefreshing(null);
        records.broadcastFragment.onBGARefreshLayoutBeginRefreshing(null);
        // Both record/getall replies must be logged before the list is checked.
        Screen.until("both answers", () -> server.logLines().subList(asked, server.logLines().size()).stream()
                .filter("record/getall -> 10000"::equals).count() == 2, 10);
        // Waits a little, then runs whatever the late replies posted to the main thread, so a
        // duplicate would show before the count is read.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After both replies the record appears once, not twice.
        assertEquals(1, Screen.count(radios));
        // The "delete all" control sits inside the first row.
        Screen.row(radios, 0).findViewById(R.id.tv_delete_all).performClick();
        ConfirmDialog2.dialog.findViewById(R.id.rl_confirm).performClick();
        // The list must end up empty after the confirm.
        Screen.until("the records deleted", () -> Screen.count(radios) == 0, 5);

        // Notices: three, unread; one opened is read, one deleted is gone for good.
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        RecyclerView list = page(notices, 0, R.id.rv_notice_system);
        // The server holds three notices for this user.
        Screen.until("the notices", () -> Screen.count(list) == 3, 10);
        Screen.row(list, 1).findViewById(R.id.ll_notice).performClick();
        // Opening row 1 sends user/addannuse, which marks it read.
        Screen.until("the notice read", () -> server.logLines().contains("user/addannuse -> 10000"), 5);
        notices.findViewById(R.id.tv_right_text).performClick();
        // The right text is clicked first, then row 0 is clicked and deleted through the confirm
        // dialog.
        Screen.row(list, 0).findViewById(R.id.ll_notice).performClick();
        notices.findViewById(R.id.tv_notice_del).performClick();
        ConfirmDialog2.dialog.findViewById(R.id.rl_confirm).performClick();
        Screen.until("the deletion", () -> server.logLines().contains("user/deleteannuse -> 10000"), 5);
        // A fresh screen, so the list is reloaded from the server.
        RecyclerView left = page(Robolectric.buildActivity(NoticeListActivity.class).setup().get(), 0, R.id.rv_notice_system);
        // Two notices remain after the deletion.
        Screen.until("two notices", () -> Screen.count(left) == 2, 10);
        assertTrue(Screen.texts(Screen.row(left, 0)).contains("系统升级通知"));
        // The notice that was opened now sits at row 0, and its img_yuan is hidden.
        assertEquals(android.view.View.GONE, Screen.row(left, 0).findViewById(R.id.img_yuan).getVisibility());
    }
}
