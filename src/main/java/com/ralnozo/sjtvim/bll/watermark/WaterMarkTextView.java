package com.ralnozo.sjtvim.bll.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

/**
 * One cell of the watermark: faint text drawn at a slant.
 */
public class WaterMarkTextView extends TextView {

	public WaterMarkTextView(Context context) {
		super(context);
		setTextColor(Color.argb(40, 0, 0, 0));
		setTextSize(14);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(-20, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
