/*
 * Supplies a ScrollView as the pullable view of PullToRefreshBase, and reports it ready to pull
 * when it cannot scroll any further up.
 */
package com.ralnozo.sjtvim.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** Pull-to-refresh around a ScrollView; refreshes when the ScrollView is at its top. */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // Content shorter than the view is stretched to fill the whole visible height.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPull() {
        // canScrollVertically(-1) is false only at the top, which includes content shorter than
        // the view.
        return !refreshableView.canScrollVertically(-1);
    }
}
