package com.ralnozo.sjtvim.sjtv.my.listener;

import android.support.design.widget.AppBarLayout;

/**
 * Turns the AppBarLayout's vertical offset into a state: EXPANDED at offset 0, COLLAPSED once the
 * whole scroll range is used, IDLE in between. onStateChanged is called only when the state
 * changes; onOffsetRatioChanged on every offset, with how far the bar is collapsed (0 to 1).
 */
public abstract class OnOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

    public enum OffsetState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private OffsetState currentState = OffsetState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        int offset = Math.abs(verticalOffset);
        OffsetState state;
        if (offset == 0) {
            state = OffsetState.EXPANDED;
        } else if (offset >= range) {
            state = OffsetState.COLLAPSED;
        } else {
            state = OffsetState.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
        onOffsetRatioChanged(state, range == 0 ? 0f : (float) offset / range);
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, OffsetState state);

    public abstract void onOffsetRatioChanged(OffsetState state, float offset);
}
