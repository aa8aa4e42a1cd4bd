/*
 * Splash screen: it closes at once unless it is the task root. Otherwise it waits 2.5 seconds on a
 * background thread, then opens Login and finishes itself.
 */
package com.ralnozo.sjtvim.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;

public class Load extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);

        boolean isRootActive = isTaskRoot();
        // Not being task root means another activity already sits below this one, so no second
        // splash is shown.
        if (!isRootActive) {
            finish();
            return;
        } else {
            startSplash();
        }

	}

	private void startSplash() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				SystemClock.sleep(2500);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Load.this, Login.class);
						Load.this.startActivity(intent);
                        Load.this.finish();
					}
				});
			}
		}).start();
	}
}
