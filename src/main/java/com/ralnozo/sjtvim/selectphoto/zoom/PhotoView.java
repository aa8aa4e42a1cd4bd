package com.ralnozo.sjtvim.selectphoto.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView whose picture can be dragged and pinch-zoomed (through TransformGestureDetector)
 * while it is touchable. Taps and long presses still reach its click listeners.
 */
public class PhotoView extends ImageView implements TransformGestureDetector.TransformListener {

    private final TransformGestureDetector detector;
    private final Matrix transform = new Matrix();
    private boolean touchable = true;
    private ScaleType restoreScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = TransformGestureDetector.create(context, this);
    }

    /**
     * Whether drag and zoom are on. Switching them off shows the picture untransformed again.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        if (!touchable) {
            transform.reset();
            setImageMatrix(transform);
            if (restoreScaleType != null) {
                setScaleType(restoreScaleType);
                restoreScaleType = null;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchable) {
            detector.onTouchEvent(event);
        }
        return super.onTouchEvent(event) || touchable;
    }

    @Override
    public void onDrag(float dx, float dy) {
        applyTransform();
        transform.postTranslate(dx, dy);
        setImageMatrix(transform);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        applyTransform();
        transform.postScale(scaleFactor, scaleFactor, focusX, focusY);
        setImageMatrix(transform);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // A fling leaves the picture where the drag put it.
    }

    /**
     * The first transform starts from the picture as the scale type placed it.
     */
    private void applyTransform() {
        if (getScaleType() != ScaleType.MATRIX) {
            transform.set(getImageMatrix());
            restoreScaleType = getScaleType();
            setScaleType(ScaleType.MATRIX);
        }
    }
}
