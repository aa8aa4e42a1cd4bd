/*
 * Stacks a fixed-height text header above a scrolling view T in a vertical LinearLayout, and keeps
 * the layout scrolled down by the header's height so only T shows. The touch methods share
 * initialY, beingDragged and pullDistance. onInterceptTouchEvent takes the gesture from T once a
 * downward pull starts at T's top, and onTouchEvent scrolls the layout up to reveal the header.
 * While refreshing is set, both methods ignore touches and the header stays shown until
 * onRefreshComplete.
 */
package com.ralnozo.sjtvim.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;

/**
 * Pull-to-refresh around a scrolling view T. Views declared inside it in a layout go into the
 * scrolling view. Pulling down while T is at its top shows a header; letting go past the header's
 * height starts a refresh and calls the listener, and onRefreshComplete() hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Set by the subclass hook during construction. Before that it is null, and instanceof is
     * false for null, so addView treats T as absent.
     */
    protected final T refreshableView;
    private final TextView headerView;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    private int pullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 56 dp in pixels; at density 2 it is 112 px. It is both the scroll offset that
        // hides the header and the pull needed to refresh.
        headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.core_pull_refresh);
        // super.addView puts the header and T directly into this layout, bypassing the addView
        // override below.
        super.addView(headerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The scrolling view that the layout's children go into. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether T is scrolled to its top, so a pull down refreshes. */
    protected abstract boolean isReadyForPull();

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Ends a refresh: the header is hidden again. */
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setText(R.string.core_pull_refresh);
        scrollTo(0, headerHeight);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children inflated from the layout go inside T when T is a ViewGroup, so the header and T
        // remain the only direct children.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // T fills the whole height; the header sits above it, out of sight.
        final LayoutParams lp = (LayoutParams) refreshableView.getLayoutParams();
        // T is sized to the layout's own height so that it fills the view once the header is
        // scrolled out. The layout request is posted so that it runs after the current size pass
        // rather than inside it.
        if (lp.height != h) {
            lp.height = h;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        // During an active refresh the scroll stays at 0, keeping the header shown.
        scrollTo(0, refreshing ? 0 : headerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only when T is at its top and the finger has moved down by more
                // than the touch slop. Returning true then routes the rest of the gesture to
                // onTouchEvent; during a refresh nothing is taken, so T scrolls normally.
                if (!beingDragged && isReadyForPull() && ev.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                // The gesture is claimed only when T is at its top, so that later moves reach this
                // method.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && isReadyForPull() && ev.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                if (beingDragged) {
                    // The layout moves half as far as the finger, capped at twice the header
                    // height. With a 112 px header, a 300 px move gives 150, which passes the
                    // threshold and scrolls to -38.
                    pullDistance = (int) Math.max(0, Math.min((ev.getY() - initialY) / 2, headerHeight * 2));
                    scrollTo(0, headerHeight - pullDistance);
                    headerView.setText(pullDistance >= headerHeight ? R.string.core_release_refresh : R.string.core_pull_refresh);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Letting go short of the header's height just hides the header again.
                    // Reaching it starts a refresh, which lasts until onRefreshComplete.
                    if (pullDistance >= headerHeight) {
                        refreshing = true;
                        headerView.setText(R.string.core_refreshing);
                        scrollTo(0, 0);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        scrollTo(0, headerHeight);
                    }
                    pullDistance = 0;
                    return true;
                }
                return false;
        }
        return false;
    }
}
