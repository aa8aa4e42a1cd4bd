package com.ralnozo.sjtvim.sjtv.view.channel;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.bean.Channel;
import com.ralnozo.sjtvim.sjtv.information.InformationView;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab's channel editor: "编辑", take a channel out, "完成" saves the user's own channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelEditorTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        AppState.loginInfo = null;
        AppState.categories = null;
        InformationView.selectedChannels = new ArrayList<>();
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("sjtv.server");
        server.stop();
    }

    /** Runs the main looper and the app's threads until done (at most 10 s). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("timed out", done.call());
    }

    private static String tab(SmartTabLayout tabs, int i) {
        View tab = tabs.getTabAt(i);
        return tab == null ? null : ((TextView) tab).getText().toString();
    }

    /**
     * On the news tab (categories 推荐 1, 本地 2, 视频 3): "编辑", take "推荐" out of my channels, "完成";
     * then the tabs come back in the saved order, the channel taken out after the others.
     */
    private static void takeOutTheFirstChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_information).performClick();
        final SmartTabLayout tabs = main.findViewById(R.id.tab_channel);
        waitFor(() -> "推荐".equals(tab(tabs, 0)));
        assertEquals("本地", tab(tabs, 1));
        assertEquals("视频", tab(tabs, 2));

        main.findViewById(R.id.iv_operation).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView grid = popup.getContentView().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        TextView edit = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvEdit);
        edit.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete).performClick();
        edit.performClick();

        waitFor(() -> "本地".equals(tab(tabs, 0)));
        assertEquals("视频", tab(tabs, 1));
        assertEquals("推荐", tab(tabs, 2));
    }

    /** A member's channels go to the server: only the type-3 ones, joined without a trailing comma. */
    @Test
    public void memberSavesOnlyMyChannelsOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.saveUserPref(app, "user_info_json", "{\"code\":10000,\"data\":{\"id\":501,\"token\":\"t501\","
                + "\"nickname\":\"n\",\"list\":[{\"ip\":\"127.0.0.1\",\"port\":9000}]}}");
        assertTrue(CommonUtils.loadLoginInfo(app));
        takeOutTheFirstChannel();
        // The slip saved every entry but the title: "2,3,1".
        assertEquals("2,3", server.store.channelOrder("501"));
    }

    /** A guest's channels stay on the phone, and the list request sends them. */
    @Test
    public void guestKeepsOnlyMyChannelsOnThePhone() throws Exception {
        takeOutTheFirstChannel();
        String saved = (String) PrefsUtil.getUserPref(RuntimeEnvironment.getApplication(), "user_lm_tag_px", "");
        List<Channel> channels = GsonUtil.fromJsonList(saved, Channel.class);
        assertEquals(2, channels.size());
        assertEquals(2, channels.get(0).getId());
        assertEquals(3, channels.get(1).getId());
    }

    /**
     * The channel list can't be had: the news tab offers its retry, as with no network. A guest who took
     * every channel out (an empty saved list) gets the tabs on retry.
     */
    @Test
    public void aFailedChannelListOffersRetryAndAnEmptySavedListStillLoads() throws Exception {
        PrefsUtil.saveUserPref(RuntimeEnvironment.getApplication(), "user_lm_tag_px", "[]");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("sjtv.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_information).performClick();
        SmartTabLayout tabs = main.findViewById(R.id.tab_channel);
        View page = tabs;
        while (page.findViewById(R.id.ll_no_network) == null) {
            page = (View) page.getParent();
        }
        View retry = page.findViewById(R.id.ll_no_network);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        System.setProperty("sjtv.server", server.url());
        page.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> "推荐".equals(tab(tabs, 0)));
        assertEquals(View.GONE, retry.getVisibility());
    }
}
