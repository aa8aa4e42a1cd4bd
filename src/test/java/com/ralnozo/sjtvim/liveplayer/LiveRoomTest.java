/*
 * Robolectric test that drives a viewer through a live room against a local StubServer. Setup
 * clears the cached login, starts the stub on a free port, points the app at it through the
 * "sjtv.server" system property and signs in, and teardown undoes this in reverse. The helpers
 * open the on-air list, enter the room at row 2 by building the player from the intent the row
 * click started, and read a view's text or drawable resource so each step can be polled with
 * Screen.until. The one test likes, follows and comments, then enters again to check what the stub
 * kept for this member.
 */
package com.ralnozo.sjtvim.liveplayer;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.information.MoreLiveActivity;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.user.SignIn;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A live room entered from the list of rooms on air, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    /**
     * Created fresh in each setup and stopped in teardown.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        // AppState.loginInfo is static, so it is cleared here; otherwise a session left by an
        // earlier test would be reused instead of the sign-in below.
        AppState.loginInfo = null;
        // Port 0 lets the stub take any free port, and url() reports the address it actually got.
        server = StubServer.start(0);
        // This must be set before SignIn runs so that the login request goes to the stub.
        System.setProperty("sjtv.server", server.url());
        SignIn.withPassword("13700001111", "pass1234");
    }

    @After
    public void stop() {
        // Cleared before the server stops so that no later test reaches a closed address.
        System.clearProperty("sjtv.server");
        server.stop();
    }

    /** The list of rooms on air, with room 301 ("城市夜话", the second most watched) at row 2. */
    private static RecyclerView rooms() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which is what makes the
        // list begin loading.
        MoreLiveActivity lives = Robolectric.buildActivity(MoreLiveActivity.class).setup().get();
        RecyclerView rooms = lives.findViewById(R.id.rv_list);
        // The rows arrive asynchronously from the stub, so this polls until three are shown,
        // giving up at the limit of 10.
        Screen.until("the rooms on air", () -> Screen.count(rooms) == 3, 10);
        return rooms;
    }

    private static AliyunPlayerSkinWithPlayerActivity enter(RecyclerView rooms) throws InterruptedException {
        // Robolectric records a started activity but does not launch it, so the intent from the
        // row click is taken and the player is built by hand.
        Screen.row(rooms, 2).findViewById(R.id.ll_video_item).performClick();
        Intent intent = Screen.nextStarted(10);
        AliyunPlayerSkinWithPlayerActivity room = Robolectric.buildActivity(AliyunPlayerSkinWithPlayerActivity.class, intent).setup().get();
        // A count made only of digits shows that the room's data has arrived, so the test reads or
        // clicks nothing before then.
        Screen.until("the room's like count", () -> text(room, R.id.tv_player_zhan_count).matches("\\d+"), 10);
        return room;
    }

    private static int shown(AliyunPlayerSkinWithPlayerActivity room, int image) {
        ImageView view = room.findViewById(image);
        // Returns 0 when no drawable is set; otherwise it returns the resource id that Robolectric
        // recorded when the drawable was made, so callers compare it with R.mipmap ids.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(AliyunPlayerSkinWithPlayerActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    private static void send(AliyunPlayerSkinWithPlayerActivity room, String comment) {
        ((EditText) room.findViewById(R.id.et_player_pl_list)).setText(comment);
        room.findViewById(R.id.tv_player_pl_list_send).performClick();
    }

    @Test
    public void viewerLikesFollowsAndCommentsAndIsCounted() throws Exception {
        RecyclerView rooms = rooms();
        // The first text in row 2 is the viewer count, which reads 12 before this viewer enters.
        assertEquals("12", Screen.texts(Screen.row(rooms, 2)).get(0));
        AliyunPlayerSkinWithPlayerActivity room = enter(rooms);
        assertEquals("小雨", text(room, R.id.tv_live_player_nickname));
        // Waiting for the not-followed icon makes the later click start from a known state.
        Screen.until("the follow state", () -> shown(room, R.id.iv_live_player_follow) == R.mipmap.icon_live_player_not_follow, 10);

        room.findViewById(R.id.iv_player_zhan).performClick();
        // A single like is expected to bring the count to exactly 1.
        Screen.until("the like", () -> "1".equals(text(room, R.id.tv_player_zhan_count)), 10);
        assertEquals(R.mipmap.icon_player_zhan, shown(room, R.id.iv_player_zhan));
        room.findViewById(R.id.iv_live_player_follow).performClick();
        Screen.until("the follow", () -> shown(room, R.id.iv_live_player_follow) == R.mipmap.icon_live_player_follow, 10);
        // The follow also shows the follow dialog layout.
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_follow_diag).getVisibility());

        // The comment box: the word check refuses one comment, the other is kept and counted.
        room.findViewById(R.id.iv_player_pl).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_player_pl_list).getVisibility());
        // The first comment should be refused by the word check with a toast, and the second
        // should be accepted.
        send(room, "这里有人代开发票吗");
        Screen.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null, 10);
        assertEquals("内容含有敏感词，请修改后再发送", ShadowToast.getTextOfLatestToast());
        send(room, "主播晚上好");
        // The exact text is awaited because the refusal toast stays the latest until a new one is
        // shown.
        Screen.until("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 10);
        room.findViewById(R.id.iv_player_pl_list_arrow).performClick();
        // After the arrow click, the count field should read 1 for the one accepted comment.
        Screen.until("the comment count", () -> "1".equals(text(room, R.id.tv_player_pl_count)), 10);

        // Coming in again: one more viewer, and the like and follow are the member's.
        RecyclerView again = rooms();
        // Entering a second time counts as one more viewer, so 12 becomes 13.
        assertEquals("13", Screen.texts(Screen.row(again, 2)).get(0));
        AliyunPlayerSkinWithPlayerActivity back = enter(again);
        // The follow and like icons now come from the stub's record of this member, not from this
        // session's clicks.
        Screen.until("the member's follow", () -> shown(back, R.id.iv_live_player_follow) == R.mipmap.icon_live_player_follow, 10);
        assertEquals(R.mipmap.icon_player_zhan, shown(back, R.id.iv_player_zhan));
        Screen.until("the like count", () -> "1".equals(text(back, R.id.tv_player_zhan_count)), 10);
    }
}
