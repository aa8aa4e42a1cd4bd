/*
 * Shows an image clipped to a circle (shapeType 0, the default) or a rounded rectangle (shapeType
 * 1) by drawing the scaled drawable into an off-screen bitmap and masking it with a black shape
 * under DST_IN. onMeasure makes the view square for the circle, which getBitmap relies on. onDraw
 * reuses the cached result while it survives and matches the view size, and invalidate drops both
 * the cache and the mask so the next draw rebuilds them.
 */
package com.ralnozo.sjtvim.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ralnozo.sjtvim.R;

import java.lang.ref.WeakReference;

@SuppressLint("AppCompatCustomView")
public class RectImageView extends ImageView {
	private Paint paint;  
	/**
	 * DST_IN keeps the image pixels only where the mask is opaque, scaled by the mask's alpha.
	 */
	private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);  
	private int cornerRadius;  
	private Bitmap maskBitmap;  
	/**
	 * Weak so the garbage collector may reclaim the cached result; onDraw then rebuilds it.
	 */
	private WeakReference<Bitmap> cacheRef;  
	private int shapeType;  
	 
	
	public RectImageView(Context context,AttributeSet set){  
		super(context,set);  
		paint = new Paint();  
		 paint.setAntiAlias(true);  
		TypedArray ta = context.obtainStyledAttributes(set, R.styleable.RoundImageViewByXfermode);  
		// Default radius is 10dp in pixels, e.g. 30 px at density 3.
		cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundImageViewByXfermode_rectRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		Log.e("TAG", ""+cornerRadius);
		shapeType = ta.getInt(R.styleable.RoundImageViewByXfermode_rectShape,0);  
		ta.recycle();  
	}  
	
	public RectImageView(Context context) {  
		this(context,null);
		this.paint = new Paint();  
		this.paint.setAntiAlias(true);  
	}  
	
	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){  
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		// Circle mode keeps the shorter side: measured 200×120 becomes 120×120.
		if (shapeType == 0){  
			int w = Math.min(getMeasuredWidth(),getMeasuredHeight());  
			setMeasuredDimension(w, w);  
		}  
	} 
	
    @SuppressLint("DrawAllocation")  
    @Override  
    protected void onDraw(Canvas canvas){  
	    try{  
	        Bitmap cache = cacheRef == null ? null : cacheRef.get();  
	        // Rebuilds when there is no cache, it was recycled, or the view size changed.
	        if (cache == null || cache.isRecycled() || cache.getWidth() != getWidth() || cache.getHeight() != getHeight()){  
	            Drawable drawable = getDrawable();  
	            if (drawable != null){  
	                int dWidth = drawable.getIntrinsicWidth();  
	                int dHeight = drawable.getIntrinsicHeight();  
	                cache = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);  
	                Canvas cacheCanvas = new Canvas(cache);  
	                float scale;  
	                if (shapeType == 1){  
	                    // Covers the whole view from the top-left: view 300×200 with a 100×100
	                    // drawable gives scale max(3, 2) = 3, bounds 300×300, and the lower 100 px
	                    // falls outside.
	                    scale = Math.max((float) getWidth()  * 1.0f / dWidth, (float) getHeight() * 1.0F / dHeight);  
	                } else {  
                    	// Fits the shorter side to the width: width 120 with a 60×90 drawable
                    	// gives scale 2 and bounds 120×180.
                    	scale = (float) getWidth() * 1.0f / Math.min(dWidth,dHeight);  
	                }  
	                drawable.setBounds(0,0,(int) ((float) dWidth * scale),(int) ((float) dHeight * scale));  
	                drawable.draw(cacheCanvas);  
	                // The mask is reused while it exists and matches the view size.
	                if (maskBitmap == null || maskBitmap.isRecycled() || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()){  
	                    maskBitmap = getBitmap();  
	                }  
	                paint.reset();  
	                // The paint is reset first so that no earlier setting affects the mask step.
	                paint.setFilterBitmap(false);  
	                paint.setXfermode(xfermode);  
	                cacheCanvas.drawBitmap(maskBitmap, 0.0F, 0.0F,paint);  
	                paint.setXfermode(null);  
	                canvas.drawBitmap(cache, 0.0F, 0.0F, null);  
	                cacheRef = new WeakReference<>(cache);  
	                }  	
	        }  
	        if (cache != null){  
	            paint.setXfermode(null);  
	            // Also draws the cached result on later passes when the cache is still valid.
	            canvas.drawBitmap(cache, 0.0F, 0.0F,paint);  
	        }  
	    }catch (Exception e){
	        e.printStackTrace();
	    }  
    }  
    
    public Bitmap getBitmap(){  
        Bitmap bitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bitmap);  
        // The color does not matter under DST_IN; only the mask's alpha is used.
        int color = Color.BLACK;  
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
        paint.setColor(color);  
        if (shapeType == 1){  
            RectF rect = new RectF(0.0F, 0.0F,this.getWidth(),this.getHeight());  
            canvas.drawRoundRect(rect, (float) cornerRadius, (float) cornerRadius,paint);  
        }else{  
            // Uses width for both center coordinates and the radius, which fits only because
            // onMeasure made the view square: width 120 gives center (60, 60) and radius 60.
            canvas.drawCircle(getWidth()/2,getWidth()/2,getWidth()/2,paint);  
        }  
        return bitmap;  
    }  
  
    @Override  
    public void invalidate(){  
        // Each invalidate call drops both caches, so the next onDraw redraws the drawable and mask
        // from scratch.
        cacheRef = null;  
        if (this.maskBitmap != null){  
            this.maskBitmap.recycle();  
            this.maskBitmap = null;  
        }  
        super.invalidate();  
    }  
}
