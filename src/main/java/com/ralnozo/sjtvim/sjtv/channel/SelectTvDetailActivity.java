/*
 * Reads a LiveEntity from the intent, fills the header and detail text views from it, then gives
 * its url to the embedded Aliyun player as a local source with autoplay on. The player's lifecycle
 * follows the activity through onResume, onStop and onDestroy.
 */
package com.ralnozo.sjtvim.sjtv.channel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.liveplayer.AliyunVodPlayerWithPlayerView;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;

/**
 * 点播-视频详情: plays the video (the "entity" extra's url) with its title, author, date and
 * description.
 */
public class SelectTvDetailActivity extends BaseActivity {

    private AliyunVodPlayerWithPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_detail);
        // The entity extra must be present: every later line dereferences it without a null check.
        LiveEntity entity = (LiveEntity) getIntent().getSerializableExtra("entity");

        findViewById(R.id.imgbtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(entity.getName());
        ((TextView) findViewById(R.id.tv_tv_detail_name)).setText(entity.getRoomName());
        ((TextView) findViewById(R.id.tv_tv_detail_author)).setText(entity.getAuthor());
        ((TextView) findViewById(R.id.tv_tv_detail_date)).setText(entity.getDate());
        ((TextView) findViewById(R.id.tv_tv_detail_content)).setText(entity.getContent());

        playerView = (AliyunVodPlayerWithPlayerView) findViewById(R.id.tv_detail_player);
        playerView.setAutoPlay(true);
        // A null or empty url leaves the player with no source, while the text fields are still
        // filled.
        if (!TextUtils.isEmpty(entity.getUrl())) {
            AliyunLocalSource.AliyunLocalSourceBuilder builder = new AliyunLocalSource.AliyunLocalSourceBuilder();
            builder.setSource(entity.getUrl());
            // The player's source title is the entity name, the same text shown in the header.
            builder.setTitle(entity.getName());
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
        // The player is torn down before super.onDestroy(), while the activity is still intact.
        playerView.onDestroy();
        super.onDestroy();
    }
}
