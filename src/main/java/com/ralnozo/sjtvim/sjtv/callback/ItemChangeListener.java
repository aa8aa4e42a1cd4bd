package com.ralnozo.sjtvim.sjtv.callback;

/**
 * Notified when items are swapped or moved between two positions, or when an item's data changes.
 */
public interface ItemChangeListener {
    void onItemSwapped(int fromPosition, int toPosition);
    void onItemMoved(int fromPosition, int toPosition);
    void onItemChanged(Object data);
}
