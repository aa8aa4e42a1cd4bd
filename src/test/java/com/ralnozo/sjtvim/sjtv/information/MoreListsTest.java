/*
 * Tests two "more" screens against a StubServer that is started and stopped around each test. The
 * activity square (MoreActivity) must list three activities, and clicking one must open
 * ActivityMessageActivity with its url and id. The on-air list (MoreLiveActivity) must show three
 * rows. Clicking a room's video area must start the player with that room's LiveEntity.
 */
package com.ralnozo.sjtvim.sjtv.information;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.liveplayer.AliyunPlayerSkinWithPlayerActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The "more" lists: the activity square and the rooms on air, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MoreListsTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        // Screens built in the test read the server address from this property, so it is set
        // before either activity is built.
        System.setProperty("sjtv.server", server.url());
    }

    @After
    public void stop() {
        // Cleared first, then the server is stopped, so no other test class sees a stale address.
        System.clearProperty("sjtv.server");
        server.stop();
    }

    @Test
    public void activitySquareAndMoreLivesListAndOpenTheirItems() throws Exception {
        MoreActivity square = Robolectric.buildActivity(MoreActivity.class).setup().get();
        RecyclerView activities = square.findViewById(R.id.rv_list);
        // Waits up to 10 s for the adapter to report three items; Screen.count treats a list with
        // no adapter yet as zero.
        Screen.until("the activities", () -> Screen.count(activities) == 3, 10);
        // Screen.texts collects visible TextView texts depth first, so the list order is the row's
        // layout order: title first, then date and time.
        assertEquals(Arrays.asList("新年音乐会免费门票抽取", "2024-12-20 15:30:00"), Screen.texts(Screen.row(activities, 0)));
        Screen.row(activities, 1).performClick();
        // Waits up to 1 s for the intent that the click on row 1 started.
        Intent activity = Screen.nextStarted(1);
        assertEquals(ActivityMessageActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals("https://h5.sjtv.example/activity/601.html", activity.getStringExtra("url"));
        // The id is passed as a String extra, so it is compared with "601", not with a number.
        assertEquals("601", activity.getStringExtra("activity_id"));

        // The rooms on air, the most watched first, after the hidden first row.
        MoreLiveActivity lives = Robolectric.buildActivity(MoreLiveActivity.class).setup().get();
        RecyclerView rooms = lives.findViewById(R.id.rv_list);
        Screen.until("the rooms on air", () -> Screen.count(rooms) == 3, 10);
        // Row 1 is the first room shown; its visible texts in layout order are the viewer count,
        // the tag, the room name and the host's nickname.
        assertEquals(Arrays.asList("30", "#美食", "老街美食探店", "老周"), Screen.texts(Screen.row(rooms, 1)));
        // The click goes to ll_video_item inside the row; the row's root view is not the clickable
        // part.
        Screen.row(rooms, 2).findViewById(R.id.ll_video_item).performClick();
        // Waits up to 10 s for the player intent.
        Intent room = Screen.nextStarted(10);
        assertEquals(AliyunPlayerSkinWithPlayerActivity.class.getName(), room.getComponent().getClassName());
        LiveEntity entity = (LiveEntity) room.getSerializableExtra("entity");
        // The room name and the play URL must both come from the third row's room.
        assertEquals("城市夜话", entity.getRoomName());
        assertEquals("https://live.sjtv.example/room/10301.m3u8", entity.getPlayUrl());
    }
}
