/*
 * Holds a list of ContentItem entries together with paging cursors, a selected item, and separate
 * totals for remote and local mode. The mode is fixed by the constructor and decides which total
 * the total accessors use. getItems, setItems and trimItems synchronize on the instance, while the
 * other accessors do not. items is volatile, so a replacement list is visible to other threads.
 * onAttach and onDetach keep a counter that never drops below zero.
 */
package com.ralnozo.sdkjar.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemList {

    private int pageSize = 1;
    private String cacheKey = "";
    private boolean loaded = false;
    private String cursor = "";
    private String nextCursor = "";
    private int localTotal;
    private int remoteTotal;
    private boolean remote = false;
    private int activeCount = 0;
    private ContentItem selectedItem;
    private volatile List<ContentItem> items = new ArrayList<ContentItem>();
    private boolean paused = false;
    private boolean closed = false;

    /**
     * remote has no setter, so the mode chosen here lasts for the life of the object.
     */
    public ItemList(boolean remote) {
        this.remote = remote;
    }

    /**
     * True only when the current mode's total equals total and flag matches the mode. For a remote
     * list with remoteTotal 5, (5, true) gives true and (5, false) gives false.
     */
    public boolean matchesState(int total, boolean flag) {
        try {
            if (getTotal() == total && flag == remote) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public synchronized List<ContentItem> getItems() {
        return items;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setSelectedItem(ContentItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setCursor(String cursor) {
        // An empty or null cursor is ignored, so the previous cursor stays.
        if (TextUtils.isEmpty(cursor)) {
            return;
        }
        this.cursor = cursor;
    }

    public void onAttach(Context context) {
        try {
            activeCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onDetach(Context context) {
        try {
            // The counter is clamped at zero, so extra detaches cannot make it negative.
            --activeCount;
            if (activeCount < 0) {
                activeCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setItems(List<ContentItem> items) {
        this.items = items;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getCursor() {
        return cursor;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    /**
     * Writes only the current mode's total, so the other one keeps its last value, 0 by default.
     */
    public void setTotal(int total) {
        if (remote) {
            remoteTotal = total;
        } else {
            localTotal = total;
        }
    }

    public int getTotal() {
        return remote ? remoteTotal : localTotal;
    }

    /**
     * Negative input is stored as 0, the same floor that onDetach keeps.
     */
    public void setActiveCount(int activeCount) {
        if (activeCount < 0) {
            activeCount = 0;
        }
        this.activeCount = activeCount;
    }

    public ContentItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Keeps the last 20 entries in their original order. With 25 items, entries 5 through 24
     * remain. With 20 or fewer, the entries are the same but sit in a new list. items is replaced,
     * so anyone holding the old list still sees it untrimmed. A null list is printed, and null is
     * returned.
     */
    public synchronized List<ContentItem> trimItems() {
        try {
            List<ContentItem> contentList = items;
            List<ContentItem> resultList = new ArrayList<ContentItem>();
            int count = 0;
            int lastIndex = contentList.size() - 1;
            for (int i = lastIndex; i >= 0; i--) {
                count++;
                // The first entry taken is the last one, and each later entry is inserted at index
                // 0, which restores the original order.
                if (count == 1) {
                    resultList.add(contentList.get(i));
                } else {
                    resultList.add(0, contentList.get(i));
                }
                if (count == 20) {
                    break;
                }
            }
            items = resultList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

}
