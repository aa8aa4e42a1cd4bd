/*
 * A progress dialog for updates that shows a progress bar and a size text. The views are looked up
 * in onCreate, so updateProgress only changes them after the dialog has been created.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.DeviceInfo;

public class UpdateProgressDialog extends Dialog{
	private ProgressBar progressBar;
	
	private TextView sizeText;
	
	private Context context;
	private int dialogWidth;
	private int dialogHeight;
	public UpdateProgressDialog(Context context) {
	        super(context, R.style.updateDialog);
	        this.context = context;
	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        Display diaplay = wm.getDefaultDisplay();
	        Point size = new Point();
	        diaplay.getSize(size);
	        dialogWidth = size.x;

	        // Width is the screen width minus 20 dp, and height is fixed at 50 dp, both converted
	        // to pixels.
	        dialogWidth = dialogWidth - DeviceInfo.dpToPx(context,20.0F);
	        dialogHeight = DeviceInfo.dpToPx(context,50.0F);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_progress_dialog);
		
		progressBar = (ProgressBar) findViewById(R.id.update_progress);
		sizeText = (TextView) findViewById(R.id.update_size);
	}
	
	/**
	 * Sets the bar progress and size text; before onCreate the views are still null, and the
	 * resulting exception is caught and printed, leaving nothing shown.
	 */
	public void updateProgress(int progress,String size){
		try{
			progressBar.setProgress(progress);
			sizeText.setText(size);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
