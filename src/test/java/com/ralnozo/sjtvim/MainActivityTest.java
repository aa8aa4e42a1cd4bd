package com.ralnozo.sjtvim;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnozo.sdk.view.VideoMeetingActivity;
import com.ralnozo.sjtvim.accounts.InputHabit;
import com.ralnozo.sjtvim.business.AppUpdater;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.UpdateDialog;
import com.ralnozo.sjtvim.customserver.allchat.MultAllSelectMemberActivity;
import com.ralnozo.sjtvim.friend.FriendAddActivity;
import com.ralnozo.sjtvim.group.GroupSelectListActivity;
import com.ralnozo.sjtvim.search.SearchMainActivity;
import com.ralnozo.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's own jobs: the "more" popup, the search button, the update check, the input habit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void newProcess() {
        BaseActivity.activities.clear();
        InputHabit.setVoiceType();
    }

    private static String next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The "more" popup starts its four screens (the chat one as a text chat); the search button opens search. */
    @Test
    public void morePopupAndSearchStartTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_right).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.main_top_video_chat).performClick();
        assertEquals(VideoMeetingActivity.class.getName(), next());
        popup.findViewById(R.id.main_top_add_friend).performClick();
        assertEquals(FriendAddActivity.class.getName(), next());
        popup.findViewById(R.id.main_top_group_chat).performClick();
        assertEquals(GroupSelectListActivity.class.getName(), next());
        popup.findViewById(R.id.main_top_chat).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MultAllSelectMemberActivity.class.getName(), chat.getComponent().getClassName());
        assertFalse(chat.getBooleanExtra("isAudioChat", true));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        main.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchMainActivity.class.getName(), next());
    }

    /** The voice/text choice that the chat screen saved is the one in force after the home starts again. */
    @Test
    public void chatInputHabitSurvivesARestart() {
        Context app = RuntimeEnvironment.getApplication();
        InputHabit.setTextType();
        InputHabit.saveToPrefs(app);
        InputHabit.setVoiceType();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(InputHabit.isVoiceType());
    }

    private static JsonObject edition(StubServer server, int versionNum, int isQz) throws Exception {
        JsonObject edition = server.data.object("app-edition.json").getAsJsonArray("editions").get(0).getAsJsonObject();
        edition.addProperty("versionNum", versionNum);
        edition.addProperty("versionCode", versionNum + ".0");
        edition.addProperty("isQz", isQz);
        return edition;
    }

    /** Runs the check as the home runs it, waits for its answer, and returns the update dialog it shows. */
    private static UpdateDialog checkUpdate(MainActivity home, SharedPreferences live) throws Exception {
        live.edit().remove("isVideoClose").commit();
        new AppUpdater(home).checkUpdate();
        awaitAnswer(live);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no update offered", dialog instanceof UpdateDialog && dialog.isShowing());
        return (UpdateDialog) dialog;
    }

    /** The check stores isVideoClose after it has read the whole answer. */
    private static void awaitAnswer(SharedPreferences live) throws Exception {
        for (int i = 0; i < 100 && !live.contains("isVideoClose"); i++) {
            Thread.sleep(50);
        }
        assertTrue("the check got no answer", live.contains("isVideoClose"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * AppUpdater.checkUpdate against user/appEdition: the installed version gets no dialog; a newer one does,
     * and its Cancel only closes the dialog, unless the update is forced (isQz 1): then it closes every screen.
     */
    @Test
    public void newerVersionOffersTheUpdateAndAForcedOneClosesTheAppOnCancel() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            SharedPreferences live = app.getSharedPreferences("sp_live", Context.MODE_PRIVATE);
            // The first start asks the user to agree; agreeing runs the check (later starts run it in onCreate).
            MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
            first.findViewById(R.id.rl_buttom).performClick();
            awaitAnswer(live);
            assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

            final JsonObject newer = edition(server, 2, 0);
            server.on("user/appEdition", request -> StubServer.ok("获取成功", newer));
            UpdateDialog offer = checkUpdate(first, live);
            assertEquals("最新版本：2.0", ((TextView) offer.findViewById(R.id.tv_update_dialog_version)).getText().toString());
            offer.findViewById(R.id.dialog_left_btn).performClick();
            assertFalse(offer.isShowing());
            assertFalse(first.isFinishing());

            final JsonObject forced = edition(server, 2, 1);
            server.on("user/appEdition", request -> StubServer.ok("获取成功", forced));
            Activity other = Robolectric.buildActivity(VideoMeetingActivity.class).setup().get();
            checkUpdate(first, live).findViewById(R.id.dialog_left_btn).performClick();
            assertTrue(first.isFinishing());
            assertTrue(other.isFinishing());
        } finally {
            System.clearProperty("sjtv.server");
            server.stop();
        }
    }
}
