/*
 * Custom view that draws a white vertical dashed line, 1 dp thick and 2.5 dp from its left edge,
 * over its full height.
 */
package com.ralnozo.sjtvim.server;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.DeviceInfo;

public class DashedLine extends View {

	private Context context;

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.white));
		paint.setStrokeWidth(DeviceInfo.dpToPx(context, 1));
		int height = getHeight();
		int padding = DeviceInfo.dpToPx(context, 2.5f);
		// Heights of 10 px or less draw nothing. Each 24 px step draws a 16 px dash, leaving an 8
		// px gap, so a height of 50 gives dashes starting at 0, 24 and 48.
		if (height > 10) {
			for (int i = 0; i < height; i = i + 24) {
				canvas.drawLine(padding, i, padding, i + 16, paint);
			}
		}
	}
}
