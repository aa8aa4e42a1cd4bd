/*
 * Each test guards one rule of the news screens without a long-lived server. The first test parses
 * one style-3 news item with a single picture through GsonUtil and binds it with NewsAdapter and
 * then with HomeNewsAdapter. The second points MoreLiveActivity at a Replies server holding two
 * rooms. It checks that the list shows them after its leading row.
 */
package com.ralnozo.sjtvim.sjtv.information;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.Replies;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.hiactivities.adapter.HomeNewsAdapter;
import com.ralnozo.sjtvim.sjtv.information.adapter.NewsAdapter;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** Slips mended on the news screens' paths. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

    /** Style 3 shows up to three pictures; news with fewer still shows (NewsAdapter and the exposé list). */
    @Test
    public void threePictureNewsWithOnePictureStillShows() {
        // A bare Activity serves only as the Context for the hand-built list and adapters.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The JSON holds one item with showStyle 3 and an imgArr of just one entry, fewer than
        // that style can show.
        List<NewsListBean.DataBean> news = GsonUtil.fromJson("{\"code\":10000,\"data\":[{\"id\":1,\"showStyle\":3,"
                + "\"title\":\"只有一张图\",\"addDateTime\":\"2024-01-01 10:00:00\",\"imgArr\":[{\"fileurl\":\"a.jpg\"}]}]}",
                NewsListBean.class).getData();
        // The list is never attached or laid out; Screen.row creates and binds a holder through
        // the adapter directly.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        // The click listener does nothing, since no click is made here.
        list.setAdapter(new NewsAdapter(screen, news, (position, how) -> { }));
        assertTrue(Screen.texts(Screen.row(list, 0)).contains("只有一张图"));
        // The same list now gets HomeNewsAdapter, with null as its third argument.
        list.setAdapter(new HomeNewsAdapter(screen, news, null, (position, how) -> { }));
        // Position 2 is read because this adapter puts two rows ahead of the news item.
        assertTrue(Screen.texts(Screen.row(list, 2)).contains("只有一张图"));
    }

    /** "More live" lists the rooms it loads (its adapter was never set on the list). */
    @Test
    public void moreLiveListsTheRoomsItLoads() throws Exception {
        // The LiveRooms reply lists two rooms, with total 2.
        Replies replies = new Replies().on("LiveRooms", "{\"code\":10000,\"data\":{\"total\":2,\"lives\":["
                + "{\"id\":5,\"t_U_User_Id\":\"17\",\"roomName\":\"冬日航拍\",\"headImg\":\"\",\"nickname\":\"小北\","
                + "\"typeName\":\"风景\",\"numberOfViewers\":\"120\"},"
                + "{\"id\":6,\"t_U_User_Id\":\"18\",\"roomName\":\"年货大集\",\"headImg\":\"\",\"nickname\":\"阿南\","
                + "\"typeName\":\"生活\",\"numberOfViewers\":\"80\"}]}}");
        // The property sends MoreLiveActivity's request to the Replies server instead of a
        // StubServer.
        System.setProperty("sjtv.server", replies.url());
        // The finally block clears the property and stops the server even when an assertion fails,
        // so other tests are not left pointing at it.
        try {
            MoreLiveActivity screen = Robolectric.buildActivity(MoreLiveActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv_list);
            // Two rooms plus the list's leading row give three items, so row 2 is the second room,
            // "年货大集".
            Screen.until("the rooms", () -> Screen.count(list) == 3, 10);
            assertTrue(Screen.texts(Screen.row(list, 2)).contains("年货大集"));
        } finally {
            System.clearProperty("sjtv.server");
            replies.stop();
        }
    }
}
