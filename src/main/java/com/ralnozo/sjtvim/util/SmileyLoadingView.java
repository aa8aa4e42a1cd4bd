/*
 * Draws a loading face each frame from one angle field. start() builds, once, an endless
 * ValueAnimator whose updates write the angle and request a redraw. onDraw sizes the face to the
 * padded content box and turns the mouth arc by that angle. stop() cancels the animator and resets
 * the angle so the face rests in its smiling pose, and detaching from the window calls stop() as
 * well.
 */
package com.ralnozo.sjtvim.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A loading indicator: a smiling face whose mouth turns round while it loads. start() sets it
 * turning and stop() halts it; showing and hiding are left to the caller.
 */
public class SmileyLoadingView extends View {

    private static final int COLOR = 0xFFF5A623;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mouth = new RectF();
    private ValueAnimator animator;
    private float angle;

    public SmileyLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(COLOR);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        // The animator is built once and reused across start and stop cycles; the isStarted check
        // below keeps a second start() from restarting a turn already running.
        if (animator == null) {
            // 0 to 360 degrees over 1000 ms, repeated with a linear interpolator: one full turn
            // per second at constant speed.
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
        // With angle 0 the mouth returns to its resting arc from 20 to 160 degrees, the lower part
        // of the circle.
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // size is the smaller padded side; e.g. a 100x60 view with 10 px padding all round gives
        // min(80, 40) = 40.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Centre of the padded box, so the face stays centred when the view is not square.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Continuing the example: stroke 4 and radius 40/2 - 4 = 16, so the stroke, drawn centred
        // on the circle, ends at 18 px from the centre, inside the 20 px half-size.
        float stroke = size / 10f;
        float r = size / 2f - stroke;
        paint.setStrokeWidth(stroke);

        // eyes
        paint.setStyle(Paint.Style.FILL);
        // Eyes sit r/2.5 to each side and r/3 above the centre, with radius 0.8 x stroke; with r =
        // 16 that is 6.4 px out, about 5.3 px up and radius 3.2.
        canvas.drawCircle(cx - r / 2.5f, cy - r / 3f, stroke * 0.8f, paint);
        canvas.drawCircle(cx + r / 2.5f, cy - r / 3f, stroke * 0.8f, paint);

        // mouth: a half-circle arc that turns with the animation
        paint.setStyle(Paint.Style.STROKE);
        mouth.set(cx - r, cy - r, cx + r, cy + r);
        // Angles grow clockwise from three o'clock, so a 140-degree sweep from 20 + angle is a
        // smile at rest and turns round as angle rises.
        canvas.drawArc(mouth, 20f + angle, 140f, false, paint);
    }
}
