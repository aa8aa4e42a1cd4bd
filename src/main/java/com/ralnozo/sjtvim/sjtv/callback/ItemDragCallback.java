/*
 * ItemTouchHelper callback that lets RecyclerView items be dragged but never swiped.
 * getMovementFlags picks the allowed drag directions from the layout manager. onMove refuses to
 * move an item onto one of a different view type, and otherwise reports both adapter positions to
 * the ItemDragListener. Long-press dragging is off, so a drag starts only when code calls
 * startDrag on the ItemTouchHelper.
 */
package com.ralnozo.sjtvim.sjtv.callback;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragCallback extends ItemTouchHelper.Callback {
    private ItemDragListener listener;

    public ItemDragCallback(ItemDragListener listener) {
        this.listener = listener;
    }

    /**
     * Returning false stops ItemTouchHelper from starting drags on long press.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Never called, because swiping is disabled and the swipe flags are 0.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int drag;
        // Grids can move an item sideways as well as vertically. A linear list only moves it up or
        // down.
        if ((layoutManager instanceof GridLayoutManager) || (layoutManager instanceof StaggeredGridLayoutManager)) {
            drag = ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        } else {
            drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int type1 = viewHolder.getItemViewType();
        int type2 = target.getItemViewType();
        // Returning false keeps the dragged item in place when the target has another view type.
        // For example, a header and a normal row never trade places.
        if (type1 != type2) {
            return false;
        } else {
            // The listener must reorder its own data and notify the adapter. This callback only
            // passes the positions on: dragging the item at position 2 over position 3 calls
            // onItemMoved(2, 3).
            if (listener != null) {
                int position1 = viewHolder.getAdapterPosition();
                int position2 = target.getAdapterPosition();
                listener.onItemMoved(position1, position2);
            }
            // Returns true even without a listener, so ItemTouchHelper treats the move as done
            // whether or not any data changed.
            return true;
        }
    }
}
