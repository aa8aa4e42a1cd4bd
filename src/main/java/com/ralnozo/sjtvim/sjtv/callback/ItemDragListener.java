package com.ralnozo.sjtvim.sjtv.callback;

import com.d.a.a.a.c_2;

public interface ItemDragListener extends ItemChangeListener {
    void onItemClick(c_2 holder);
}
