/*
 * Tracks whether this scroll view rests at its top or bottom edge and tells a registered
 * ScrollEdgeListener. onOverScrolled works out the edge from the clamp flag. Below API 9,
 * onScrollChanged works it out from the scroll offset and the child's height. Both then call
 * notifyScrollEdge, which reports top ahead of bottom and does nothing when neither flag is set or
 * no listener is registered.
 */
package com.ralnozo.sjtvim.bll.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SmartScrollView extends ScrollView {
	private boolean atTop = true;
	private boolean atBottom = false;

	public SmartScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ---定义个一个回调接口---
	public interface ScrollEdgeListener {
		void onBottomReached();

		void onTopReached();
	}

	private ScrollEdgeListener scrollListener;

	public void setScanScrollChangedListener(ScrollEdgeListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// An offset of 0 can only be the top edge, so clampedY there means top. A clamp at any
		// other offset is taken as the bottom. Example: scrollY 0 with clampedY true sets atTop.
		if (scrollY == 0) {
			atTop = clampedY;
			atBottom = false;
		} else {
			atBottom = clampedY;
			atTop = false;
		}
		notifyScrollEdge();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// React to scroll events
		// 仅在 API 9 以下生效
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
			if (getScrollY() == 0) {
				atTop = true;
				atBottom = false;
			} else if (getScrollY() + getHeight() - getPaddingTop()
					- getPaddingBottom() == getChildAt(0).getHeight()) {
				atBottom = true;
				atTop = false;
			} else {
				atTop = false;
				atBottom = false;
			}
			notifyScrollEdge();
		}
	}

	// 分发事件
	private void notifyScrollEdge() {
		// Runs on every scroll call made while at an edge, so the listener can be called many
		// times in a row.
		if (atTop) {
			if (scrollListener != null)
				scrollListener.onTopReached();
		} else if (atBottom) {
			if (scrollListener != null)
				scrollListener.onBottomReached();
		}
	}

}
