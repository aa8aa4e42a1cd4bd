package com.ralnozo.sjtvim.util;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The channel editing popup of the news page; a plain PopupWindow that takes focus, so its
 * buttons and the back key work.
 */
public class ChannelPopup extends PopupWindow {

    public ChannelPopup(View contentView, int width, int height) {
        super(contentView, width, height, true);
    }
}
