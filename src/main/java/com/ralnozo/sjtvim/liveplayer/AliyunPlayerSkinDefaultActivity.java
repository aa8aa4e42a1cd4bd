/*
 * Plays the url extra in a player view that starts as soon as the video is prepared. The screen's
 * resume, stop and destroy are forwarded to the view, so playback pauses and goes on with the
 * screen and the player is released at the end.
 */
package com.ralnozo.sjtvim.liveplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;

/**
 * Plain video player: plays the "url" extra (an exposure's video).
 */
public class AliyunPlayerSkinDefaultActivity extends BaseActivity {

    private AliyunVodPlayerWithPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alivc_player_layout_skin);
        findViewById(R.id.iv_player_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playerView = (AliyunVodPlayerWithPlayerView) findViewById(R.id.video_view);
        // Keeps the display on while the video plays.
        playerView.setKeepScreenOn(true);
        // Set before the source is given, so preparation ends in playback without a further call.
        playerView.setAutoPlay(true);
        String url = getIntent().getStringExtra("url");
        // Without a url nothing is prepared, and the player view stays blank.
        if (!TextUtils.isEmpty(url)) {
            AliyunLocalSource.AliyunLocalSourceBuilder builder = new AliyunLocalSource.AliyunLocalSourceBuilder();
            builder.setSource(url);
            playerView.setLocalSource(builder.build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerView.onStop();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released before the activity's own teardown.
        playerView.onDestroy();
        super.onDestroy();
    }
}
