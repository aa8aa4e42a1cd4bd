// Stand-in for ogaclejapan's SmartTabLayout (com.ogaclejapan.smarttablayout.SmartTabLayout, support-library
// 1.x line, built on android.support.v4.view.ViewPager): a horizontally scrolling row of one TextView tab per
// page title of the ViewPager's adapter, an underline under the selected tab that follows the pager, and tab
// clicks that report to the OnTabClickListener and move the pager.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTabLayout extends HorizontalScrollView {

    /** Told which tab was tapped, before the pager moves to it. */
    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private OnTabClickListener onTabClickListener;
    private int selectedPosition;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = tabStrip.indexOfChild(v);
            if (position < 0) {
                return;
            }
            if (onTabClickListener != null) {
                onTabClickListener.onTabClicked(position);
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }
    };

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Builds one tab per page title of the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = createTab(adapter.getPageTitle(i));
            tab.setOnClickListener(tabClickListener);
            tabStrip.addView(tab);
        }
        select(viewPager.getCurrentItem());
    }

    /** The tab view at this index (a TextView), or null when there is none. */
    public View getTabAt(int index) {
        return tabStrip.getChildAt(index);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(0xFF333333);
        tab.setSingleLine(true);
        tab.setPadding(padding, 0, padding, 0);
        tab.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tab;
    }

    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.invalidate();
        // After layout, so that the tab's place is known.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabStrip.getChildAt(selectedPosition);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    /** The row of tabs; draws the underline under the selected one. */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int indicatorThickness;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            indicatorThickness = (int) (2 * context.getResources().getDisplayMetrics().density);
            indicatorPaint.setColor(0xFFE53935);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selectedPosition);
            if (tab != null) {
                canvas.drawRect(tab.getLeft(), getHeight() - indicatorThickness, tab.getRight(), getHeight(),
                        indicatorPaint);
            }
        }
    }
}
