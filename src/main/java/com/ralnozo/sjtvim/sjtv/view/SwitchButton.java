/*
 * Every change of state passes through setChecked, which ignores a value equal to the current one.
 * Otherwise it stores the value, schedules a redraw and calls the listener on the same thread.
 * onClick simply asks it for the opposite value. onMeasure proposes 50 by 30 dp, and onDraw
 * derives the track and knob from whatever size the view is given.
 */
package com.ralnozo.sjtvim.sjtv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (green when on, grey when off) with a white knob. A tap
 * toggles it; every change of state, by tap or by setChecked, is reported to the listener.
 */
public class SwitchButton extends View implements View.OnClickListener {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Starts unchecked, so the first draw shows the grey track with the knob on the left.
     */
    private boolean checked;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setmOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setChecked(boolean checked) {
        // Because an unchanged value returns here, a listener that sets the same value again
        // causes no further call and no redraw.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(checked);
        }
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the wish is 100 by 60 px; resolveSize keeps it under AT_MOST when it fits
        // and takes the given size under EXACTLY.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        track.set(0, 0, w, h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        float knobX = checked ? w - r : r;
        // The knob radius is r minus h/15: for h of 60, r is 30 and the knob 26, leaving a 4 px
        // rim of track colour around it.
        canvas.drawCircle(knobX, r, r - h / 15f, paint);
    }
}
