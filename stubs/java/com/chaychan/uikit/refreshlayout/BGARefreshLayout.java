// Stand-in for chaychan uikit's BGARefreshLayout (com.chaychan.uikit.refreshlayout, a copy of
// bingoogolapple's BGARefreshLayout): a vertical layout around one content view (a RecyclerView,
// or a view holding one). Pulling the content down past the header's height and letting go
// begins refreshing, and a RecyclerView scrolled to its end begins loading more; each calls the
// delegate on the main thread, and endRefreshing / endLoadingMore hide the header / footer again.
package com.chaychan.uikit.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {

    public enum RefreshStatus {
        IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING
    }

    public interface BGARefreshLayoutDelegate {
        /** Refreshing has begun. */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** Loading more is about to begin; return false when there is nothing more to load. */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    /** Child 0: holds the refresh header, hidden above the content by a negative top padding. */
    private final LinearLayout wholeHeaderView;
    private final int touchSlop;

    private BGANormalRefreshViewHolder refreshViewHolder;
    private View refreshHeaderView;
    private int refreshHeaderViewHeight;
    private View loadMoreFooterView;
    private BGARefreshLayoutDelegate delegate;
    private RefreshStatus currentRefreshStatus = RefreshStatus.IDLE;
    private boolean isLoadingMore = false;
    private boolean isShowLoadingMoreView = true;

    private View contentView;
    private RecyclerView recyclerView;
    private float downY = -1;

    private final RecyclerView.OnScrollListener loadMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if ((newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING)
                    && shouldHandleRecyclerViewLoadingMore(view)) {
                beginLoadingMore();
            }
        }
    };

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        wholeHeaderView = new LinearLayout(context);
        wholeHeaderView.setOrientation(VERTICAL);
        addView(wholeHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            contentView = getChildAt(1);
            recyclerView = findRecyclerView(contentView);
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(loadMoreScrollListener);
            }
        }
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setRefreshViewHolder(BGANormalRefreshViewHolder refreshViewHolder) {
        this.refreshViewHolder = refreshViewHolder;
        if (refreshHeaderView != null) {
            wholeHeaderView.removeView(refreshHeaderView);
        }
        refreshHeaderView = refreshViewHolder.getRefreshHeaderView();
        refreshHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        wholeHeaderView.addView(refreshHeaderView, 0);
        refreshHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        refreshHeaderViewHeight = refreshHeaderView.getMeasuredHeight();
        wholeHeaderView.setPadding(0, -refreshHeaderViewHeight, 0, 0);

        if (loadMoreFooterView != null) {
            removeView(loadMoreFooterView);
        }
        loadMoreFooterView = refreshViewHolder.getLoadMoreFooterView();
        if (loadMoreFooterView != null) {
            loadMoreFooterView.setVisibility(GONE);
            // The content takes the room between the header and the footer.
            if (contentView != null) {
                contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
            addView(loadMoreFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
        this.isShowLoadingMoreView = isShowLoadingMoreView;
    }

    public RefreshStatus getCurrentRefreshStatus() {
        return currentRefreshStatus;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    /** Whether loading more should begin for this RecyclerView: it has items and is scrolled to its end. */
    public boolean shouldHandleRecyclerViewLoadingMore(RecyclerView recyclerView) {
        if (isLoadingMore || currentRefreshStatus == RefreshStatus.REFRESHING || loadMoreFooterView == null
                || delegate == null || recyclerView == null || recyclerView.getAdapter() == null
                || recyclerView.getAdapter().getItemCount() == 0) {
            return false;
        }
        return !recyclerView.canScrollVertically(1);
    }

    private void beginRefreshing() {
        if (currentRefreshStatus != RefreshStatus.REFRESHING && delegate != null) {
            currentRefreshStatus = RefreshStatus.REFRESHING;
            wholeHeaderView.setPadding(0, 0, 0, 0);
            refreshViewHolder.changeToRefreshing();
            delegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        if (currentRefreshStatus == RefreshStatus.REFRESHING) {
            currentRefreshStatus = RefreshStatus.IDLE;
            wholeHeaderView.setPadding(0, -refreshHeaderViewHeight, 0, 0);
            refreshViewHolder.changeToIdle();
        }
    }

    private void beginLoadingMore() {
        if (!isLoadingMore && loadMoreFooterView != null && delegate != null
                && delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            isLoadingMore = true;
            if (isShowLoadingMoreView) {
                loadMoreFooterView.setVisibility(VISIBLE);
                if (recyclerView != null && recyclerView.getAdapter() != null
                        && recyclerView.getAdapter().getItemCount() > 0) {
                    recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                }
            }
        }
    }

    public void endLoadingMore() {
        if (isLoadingMore) {
            isLoadingMore = false;
            loadMoreFooterView.setVisibility(GONE);
        }
    }

    /** Refreshing can begin by a pull: nothing is in progress and the content is at its top. */
    private boolean shouldHandleRefresh() {
        if (isLoadingMore || currentRefreshStatus == RefreshStatus.REFRESHING || refreshHeaderView == null
                || delegate == null) {
            return false;
        }
        View target = recyclerView != null ? recyclerView : contentView;
        return target == null || !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY != -1 && event.getY() - downY > touchSlop && shouldHandleRefresh()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshHeaderView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downY == -1) {
                    downY = event.getY();
                }
                if (currentRefreshStatus == RefreshStatus.REFRESHING || isLoadingMore) {
                    return false;
                }
                // The header follows half the finger's distance.
                int pulled = (int) ((event.getY() - downY) / 2);
                if (pulled <= 0 || !shouldHandleRefresh()) {
                    if (currentRefreshStatus != RefreshStatus.IDLE) {
                        currentRefreshStatus = RefreshStatus.IDLE;
                        wholeHeaderView.setPadding(0, -refreshHeaderViewHeight, 0, 0);
                        refreshViewHolder.changeToIdle();
                    }
                    return super.onTouchEvent(event);
                }
                int paddingTop = Math.min(-refreshHeaderViewHeight + pulled, refreshHeaderViewHeight);
                wholeHeaderView.setPadding(0, paddingTop, 0, 0);
                if (paddingTop >= 0 && currentRefreshStatus != RefreshStatus.RELEASE_REFRESH) {
                    currentRefreshStatus = RefreshStatus.RELEASE_REFRESH;
                    refreshViewHolder.changeToReleaseRefresh();
                } else if (paddingTop < 0 && currentRefreshStatus != RefreshStatus.PULL_DOWN) {
                    currentRefreshStatus = RefreshStatus.PULL_DOWN;
                    refreshViewHolder.changeToPullDown();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (currentRefreshStatus == RefreshStatus.RELEASE_REFRESH) {
                    beginRefreshing();
                    return true;
                } else if (currentRefreshStatus == RefreshStatus.PULL_DOWN) {
                    currentRefreshStatus = RefreshStatus.IDLE;
                    wholeHeaderView.setPadding(0, -refreshHeaderViewHeight, 0, 0);
                    refreshViewHolder.changeToIdle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
