package com.ralnozo.sjtvim.sjtv.channel.media;

import com.ralnozo.sjtvim.openlive.entity.LiveEntity;

/**
 * Told when a programme's play address has been resolved.
 */
public interface LiveCallback {
    void onEntityLoaded(LiveEntity entity);
}
