/*
 * Fills a vertical layout with a grid of watermark text that pairs the app name with the current
 * user's nickname plus the tail of the account. Every constructor calls initWatermark. It reads
 * the current user and the app_name resource, then adds one row for each full rowHeight of screen
 * height. setWatermarkHeight later rebuilds the rows to cover a given height. Rows alternate their
 * text order, so the two strings form a checkerboard.
 */
package com.ralnozo.sjtvim.bll.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sdk.AccountManager;

public class WaterMarkLinearLayout extends LinearLayout {

	private Context context;
	private String appName = ""; // 软件名称
	private String watermarkText = ""; // 水印名称
	/**
	 * Row height in pixels. It is used both for each row's LayoutParams and to work out row
	 * counts.
	 */
	private final int rowHeight = 250; // 单行水印的高度
	private int screenHeight = 0; // 屏幕高度

	public WaterMarkLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initWatermark();
	}

	public WaterMarkLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initWatermark();
	}

	public WaterMarkLinearLayout(Context context) {
		super(context);
		this.context = context;
		initWatermark();
	}

	/*
	 * 初始化水印
	 */
	private void initWatermark() {
		UserInfo userInfo = AccountManager.getCurrentUser();

		appName = context.getResources().getString(R.string.app_name);

		// Keeps only the last four characters, so "13800001234" becomes "1234". Accounts of four
		// characters or fewer are used whole. A current user and an account must be present here.
		String accountTail = userInfo.getAccount();
		if (accountTail.length() > 4) {
			accountTail = accountTail.substring(accountTail.length() - 4, accountTail.length());
		}
		watermarkText = userInfo.getNickName() + accountTail;

		screenHeight = IMApplication.screenHeight;
		// Integer division rounds down. A height of 1920 gives 7 rows (1750 px), and below 250 px
		// it gives none.
		int row = screenHeight / rowHeight;// 行数
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.listViewCellBg);
		for (int i = 0; i < row; i++) {
			// Even rows begin with the watermark text and odd rows with the app name, which
			// offsets the columns.
			if (i % 2 == 0) {
				this.addView(createRow(false));
			} else {
				this.addView(createRow(true));
			}
		}
	}

	/**
	 * 初始化行
	 * 
	 * @param swapText
	 *            　文字顺序是否颠倒
	 */
	private LinearLayout createRow(boolean swapText) {
		LinearLayout line = new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, rowHeight);
		line.setLayoutParams(layoutParams);
		line.setOrientation(HORIZONTAL);

		// 每行显示的个数及文字的顺序
		for (int i = 0; i < 4; i++) {
			WaterMarkTextView tv = new WaterMarkTextView(context);

			if (swapText) {
				tv.setText(i % 2 == 0 ? appName : watermarkText);
			} else {
				tv.setText(i % 2 == 0 ? watermarkText : appName);
			}// end of if
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.weight = 1;
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.CENTER);
			line.addView(tv);
		}// end of for

		return line;
	}

	/**
	 * 根据给定高度重新生成水印行并设置高度
	 * @param height
	 *            水印LinearLayout高度
	 */
	public void setWatermarkHeight(int height) {
		// 需要显示的行数
		int rows = height / rowHeight;
		// Rounds up so the rows cover the whole height. 1000 gives 4 rows; 1100 gives 5 rows (1250
		// px), and the last one runs past the edge instead of leaving a gap.
		if (height % rowHeight != 0) {
			rows += 1;
		}
		this.removeAllViews();
		for (int i = 0; i < rows; i++) {
			if (i % 2 == 0) {
				this.addView(createRow(false));
			} else {
				this.addView(createRow(true));
			}
		}
		// Uses RelativeLayout params, so this layout is expected to sit inside a RelativeLayout.
		// These params replace the existing ones.
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height));
	}

}
