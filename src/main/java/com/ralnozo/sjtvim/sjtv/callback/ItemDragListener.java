/*
 * Adds onStartDrag, which receives the holder whose drag should begin, to the item change events.
 */
package com.ralnozo.sjtvim.sjtv.callback;

import com.chad.library.adapter.base.BaseViewHolder;

public interface ItemDragListener extends ItemChangeListener {
    void onStartDrag(BaseViewHolder holder);
}
