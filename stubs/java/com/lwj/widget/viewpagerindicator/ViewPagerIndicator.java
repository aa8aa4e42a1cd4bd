// Stand-in for lwj's ViewPagerIndicator (com.lwj.widget.viewpagerindicator): draws one marker a
// page (dots, lines, or dots with the current one drawn as a bar) and moves the highlighted marker
// as the ViewPager it is given scrolls.
package com.lwj.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerIndicator extends View {
    private static final int TYPE_LINE = 0;
    private static final int TYPE_CIRCLE = 1;
    private static final int TYPE_CIRCLE_LINE = 2;

    private final Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int type = TYPE_CIRCLE;
    private int num;
    private int position;
    private float offset;

    /**
     * Layout attributes are ignored in this stub: the radius and both colors are fixed. The
     * library reads them, along with the marker spacing and type, from its own styleable
     * attributes.
     */
    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        defaultPaint.setColor(0xFFCDCDCD);
        selectedPaint.setColor(0xFFFFFFFF);
        defaultPaint.setStrokeWidth(radius);
        selectedPaint.setStrokeWidth(radius);
        defaultPaint.setStrokeCap(Paint.Cap.ROUND);
        selectedPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** 0 lines, 1 dots, 2 dots with the current page as a bar. */
    public ViewPagerIndicator setType(int indicatorType) {
        type = indicatorType;
        invalidate();
        return this;
    }

    /** Follows this pager; cycleNumber is the number of real pages (page n shows marker n % cycleNumber). */
    public ViewPagerIndicator setViewPager(ViewPager viewPager, int cycleNumber) {
        num = cycleNumber;
        position = num > 0 ? viewPager.getCurrentItem() % num : 0;
        offset = 0;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                if (num > 0) {
                    position = pagePosition % num;
                    offset = position == num - 1 ? 0 : positionOffset;
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int pagePosition) {
                if (num > 0) {
                    position = pagePosition % num;
                    offset = 0;
                    invalidate();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (num <= 0) {
            return;
        }
        float distance = 4 * radius;
        float barLength = type == TYPE_CIRCLE_LINE ? 3 * radius : 0;
        float total = (num - 1) * distance + barLength;
        float startX = (getWidth() - total) / 2f;
        float cy = getHeight() / 2f;
        float selectedX = startX + (position + offset) * distance;
        for (int i = 0; i < num; i++) {
            float x = startX + i * distance;
            if (type == TYPE_CIRCLE_LINE && i > position) {
                x += barLength;
            }
            if (type == TYPE_LINE) {
                canvas.drawLine(x - radius, cy, x + radius, cy, defaultPaint);
            } else if (type != TYPE_CIRCLE_LINE || i != position) {
                canvas.drawCircle(x, cy, radius, defaultPaint);
            }
        }
        if (type == TYPE_LINE) {
            canvas.drawLine(selectedX - radius, cy, selectedX + radius, cy, selectedPaint);
        } else if (type == TYPE_CIRCLE_LINE) {
            RectF bar = new RectF(selectedX - radius, cy - radius, selectedX + barLength + radius, cy + radius);
            canvas.drawRoundRect(bar, radius, radius, selectedPaint);
        } else {
            canvas.drawCircle(selectedX, cy, radius, selectedPaint);
        }
    }
}
