package com.ralnozo.sjtvim.business;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralnozo.sdkjar.http.ProgressListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Upload progress shown over the forward screen: a ring that fills with the percent sent, the
 * percent in its centre and the file name below. It also remembers the address each local file
 * was uploaded to, so a file forwarded to several contacts is uploaded once.
 */
public class CircleProgressDialog extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final Map<String, String> cachedUrls = new HashMap<String, String>();
    private long percent;
    private String fileName = "";

    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(final long progress, String path) {
            post(new Runnable() {
                @Override
                public void run() {
                    percent = progress;
                    invalidate();
                }
            });
        }
    };

    public CircleProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the progress from 0. */
    public void show() {
        percent = 0;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Sets the name shown under the ring; may be called from the uploading thread. */
    public void setFileName(final String name) {
        post(new Runnable() {
            @Override
            public void run() {
                fileName = name == null ? "" : name;
                percent = 0;
                invalidate();
            }
        });
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public String getCachedUrl(String path) {
        return cachedUrls.get(path);
    }

    public void putCachedUrl(String path, String url) {
        cachedUrls.put(path, url);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 4f;
        if (r <= 0) {
            return;
        }
        float stroke = 4 * density;
        ringPaint.setStrokeWidth(stroke);
        ring.set(cx - r, cy - r, cx + r, cy + r);
        ringPaint.setColor(0x66FFFFFF);
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(0xFF2D9CF0);
        canvas.drawArc(ring, -90, 360f * Math.min(percent, 100) / 100f, false, ringPaint);
        textPaint.setTextSize(16 * density);
        canvas.drawText(Math.min(percent, 100) + "%", cx, cy + 6 * density, textPaint);
        textPaint.setTextSize(13 * density);
        canvas.drawText(fileName, cx, cy + r + 24 * density, textPaint);
    }
}
