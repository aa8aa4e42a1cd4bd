package com.ralnozo.sjtvim.group.assistant;

/**
 * What GroupDeleteDialog reports when the deletion is confirmed.
 */
public interface ForwardContact {
    void onConfirm();
}
