package com.ralnozo.sjtvim.openlive.interfaces;

/**
 * Told when a live push dialog shows or hides, so the screen can hide its bottom menu meanwhile.
 */
public interface DialogVisibleListener {
    void isDialogVisible(boolean isVisible);
}
