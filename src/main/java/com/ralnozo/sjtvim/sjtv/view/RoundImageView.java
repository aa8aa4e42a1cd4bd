/*
 * An ImageView clipped to a rounded rectangle. draw paints a white rounded rectangle into an
 * offscreen layer, then draws the normal image into a second layer composited with SRC_IN, so only
 * the pixels inside that shape remain. onLayout sets bounds, and draw relies on it.
 */
package com.ralnozo.sjtvim.sjtv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

    //成员变量
    private final RectF bounds = new RectF();
    /**
     * The default of 90 is multiplied by screen density in initPaints, so at a density of 2.0 it
     * becomes 180 pixels; setRectAdius takes pixels and is not scaled.
     */
    private float cornerRadius = 90;
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();

    //构造函数
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundImageView(Context context) {
        super(context);
        initPaints();
    }

    // 初始化，画笔设置
    private void initPaints() {
        maskPaint.setAntiAlias(true);
        // With SRC_IN the image keeps only the pixels where the layer below already holds the
        // rounded shape.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setFilterBitmap(true);

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setFilterBitmap(true);

        float density = getResources().getDisplayMetrics().density;

        cornerRadius = cornerRadius * density;

    }

    //设置圆角半径
    public void setRectAdius(float rectAdius) {
        this.cornerRadius = rectAdius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        // Kept in sync with the view's current size so that both layers and the rounded rectangle
        // cover the whole view.
        bounds.set(0, 0, w, h);
    }

    //先画圆角底图，再以SRC_IN模式叠加原内容
    @Override
    public void draw(Canvas canvas) {
        // Each saveLayer has one matching restore: the inner restore merges the image through
        // maskPaint, and the outer one draws the clipped result onto the canvas.
        canvas.saveLayer(bounds, borderPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }
}
