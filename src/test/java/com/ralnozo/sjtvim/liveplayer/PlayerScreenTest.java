/*
 * Checks that the replay player, started with a LiveEntity under the "entity" extra as the anchor
 * pages start it, shows the entity's content and its nickname prefixed with "@". It also checks
 * that the player switches the static PlayParameter to a local source carrying the entity's own
 * play URL.
 */
package com.ralnozo.sjtvim.liveplayer;

import android.content.Intent;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.liveplayer.constants.PlayParameter;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The replay page ("直播回看"), as the anchor pages start it with a LiveEntity. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /** The replay plays the entity's own URL as a local source (the slip played the demo vid). */
    @Test
    public void replayShowsTheVideoAndPlaysItsOwnUrl() {
        // PlayParameter is static and is preset to "vidsts" here, so the later "localSource"
        // assertion proves that the activity itself changed the value during setup.
        PlayParameter.PLAY_PARAM_TYPE = "vidsts";
        LiveEntity video = new LiveEntity();
        video.setId(44);
        video.setUserId("7");
        video.setNiceName("主播乙");
        video.setContent("昨晚的直播");
        video.setPlayUrl("https://vod.example/replay/44.m3u8");
        // The entity travels as an extra, so LiveEntity has to be Parcelable or Serializable for
        // this to compile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AliyunPlayerSkinWithPlayerActivity.class)
                .putExtra("entity", video);
        AliyunPlayerSkinWithPlayerActivity screen =
                Robolectric.buildActivity(AliyunPlayerSkinWithPlayerActivity.class, intent).setup().get();

        assertEquals("昨晚的直播", ((TextView) screen.findViewById(R.id.tv_player_info)).getText().toString());
        assertEquals("@主播乙", ((TextView) screen.findViewById(R.id.tv_player_info_at)).getText().toString());
        // These static values are read after setup() returns, which means the activity sets them
        // while it is being created.
        assertEquals("localSource", PlayParameter.PLAY_PARAM_TYPE);
        assertEquals("https://vod.example/replay/44.m3u8", PlayParameter.PLAY_PARAM_URL);
    }
}
