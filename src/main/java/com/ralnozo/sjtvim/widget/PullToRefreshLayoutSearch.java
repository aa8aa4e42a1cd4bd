/*
 * Wraps one inflated scrolling child between a header bar and a footer bar in a vertical
 * LinearLayout, scrolled by one bar's height so only the child shows. A single state field drives
 * the touch handling. A drag at the child's top or bottom becomes PULL_DOWN or PULL_UP and scrolls
 * the layout to reveal a bar. A release past one bar's height moves to REFRESHING or LOADING and
 * calls the listener. Touches are then ignored until refreshFinish or loadMoreFinish, whose
 * delayed reset returns the state to IDLE.
 */
package com.ralnozo.sjtvim.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;

/**
 * Pull down to refresh and pull up to load more, around the list declared inside it. Pulling the
 * list past its top shows a header, past its bottom a footer; letting go past the header's height
 * calls onRefresh or onLoadMore. refreshFinish / loadMoreFinish show the result (0 done, 1 failed,
 * 100 nothing more) and hide the header or footer a moment later.
 */
public class PullToRefreshLayoutSearch extends LinearLayout {

    /**
     * These are result codes for the finish methods; any other value counts as a failure.
     */
    private static final int SUCCEED = 0;
    private static final int NO_MORE = 100;

    /**
     * IDLE, PULL_DOWN and PULL_UP cover a gesture in progress. REFRESHING and LOADING last until a
     * finish method's delayed reset runs.
     */
    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayoutSearch pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayoutSearch pullToRefreshLayout);
    }

    private final TextView headerView;
    private final TextView footerView;
    private final int barHeight;
    private final int touchSlop;
    private View content;
    private OnRefreshListener onRefreshListener;
    private int state = IDLE;
    private float initialY;
    private int pullDistance;

    public PullToRefreshLayoutSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // One bar's height is 56 dp, or 112 px at density 2. It is both the scroll offset that
        // hides the header and the pull needed to trigger.
        barHeight = (int) (56 * getResources().getDisplayMetrics().density);
        headerView = newBar(context, R.string.core_pull_refresh);
        footerView = newBar(context, R.string.core_pull_load);
    }

    private TextView newBar(Context context, int text) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setText(text);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void refreshFinish(int result) {
        headerView.setText(result == SUCCEED ? R.string.core_refresh_succeed : R.string.core_refresh_fail);
        hideLater();
    }

    public void loadMoreFinish(int result) {
        if (result == SUCCEED) {
            footerView.setText(R.string.core_load_succeed);
        } else if (result == NO_MORE) {
            footerView.setText(R.string.no_more);
        } else {
            footerView.setText(R.string.core_load_fail);
        }
        hideLater();
    }

    /**
     * Leaves the result text showing for 500 ms, then resets the texts and state and scrolls the
     * bars out of sight. Touches stay ignored until this runs.
     */
    private void hideLater() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = IDLE;
                headerView.setText(R.string.core_pull_refresh);
                footerView.setText(R.string.core_pull_load);
                scrollTo(0, barHeight);
            }
        }, 500);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bars are added only after inflation, so child 0 is the declared list and the final
        // order is header, list, footer.
        content = getChildAt(0);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the list fills the whole height, with the header above it and the footer below it
        if (content != null) {
            final LayoutParams lp = (LayoutParams) content.getLayoutParams();
            if (lp.height != h) {
                lp.height = h;
                // The list gets the layout's full height and no weight, so at a scroll of one bar
                // it fills the view and both bars lie outside it. The layout request is posted so
                // that it runs after the current size pass.
                lp.weight = 0;
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        }
        // During a refresh or load, the scroll that shows the bar is kept.
        if (state == IDLE || state == PULL_DOWN || state == PULL_UP) {
            scrollTo(0, barHeight);
        }
    }

    private boolean atTop() {
        // With no child, both end checks are false, so no pull ever starts.
        return content != null && !content.canScrollVertically(-1);
    }

    private boolean atBottom() {
        return content != null && !content.canScrollVertically(1);
    }

    /** Starts a pull when the finger has moved past the slop towards a free end of the list. */
    private boolean startPull(float y) {
        float dy = y - initialY;
        // A positive dy means the finger moved down. A move within the slop, or towards an end the
        // list can still scroll to, leaves the state unchanged.
        if (dy > touchSlop && atTop()) {
            state = PULL_DOWN;
        } else if (dy < -touchSlop && atBottom()) {
            state = PULL_UP;
        }
        return state == PULL_DOWN || state == PULL_UP;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == REFRESHING || state == LOADING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                // Each new touch starts from IDLE. The down event itself is left to the list so
                // that it can still scroll.
                state = IDLE;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once a pull has begun, every later move is intercepted.
                return state != IDLE || startPull(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == REFRESHING || state == LOADING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                // The gesture is claimed only when the list sits at one of its ends, so that later
                // moves reach this method.
                return atTop() || atBottom();
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE && !startPull(ev.getY())) {
                    return false;
                }
                // The bar moves half as far as the finger, capped at two bars. With 112 px bars, a
                // 300 px drag down gives 150, a scroll of -38 and the release text. A pull never
                // switches direction; moving back past the start just clamps to 0.
                float dy = (ev.getY() - initialY) / 2;
                if (state == PULL_DOWN) {
                    pullDistance = (int) Math.max(0, Math.min(dy, barHeight * 2));
                    scrollTo(0, barHeight - pullDistance);
                    headerView.setText(pullDistance >= barHeight ? R.string.core_release_refresh : R.string.core_pull_refresh);
                } else {
                    pullDistance = (int) Math.max(0, Math.min(-dy, barHeight * 2));
                    scrollTo(0, barHeight + pullDistance);
                    footerView.setText(pullDistance >= barHeight ? R.string.core_release_load : R.string.core_pull_load);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN && pullDistance >= barHeight) {
                    state = REFRESHING;
                    headerView.setText(R.string.core_refreshing);
                    scrollTo(0, 0);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else if (state == PULL_UP && pullDistance >= barHeight) {
                    state = LOADING;
                    footerView.setText(R.string.core_loading);
                    // A scroll of two bars shows the whole footer below the list.
                    scrollTo(0, barHeight * 2);
                    if (onRefreshListener != null) {
                        onRefreshListener.onLoadMore(this);
                    }
                } else {
                    // A release short of one bar's height, or with no pull in progress, just hides
                    // the bars.
                    state = IDLE;
                    scrollTo(0, barHeight);
                }
                pullDistance = 0;
                return true;
        }
        return false;
    }
}
