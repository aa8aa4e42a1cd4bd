/*
 * Checks the callback's permissions against the activity. It requests the denied ones with the
 * callback's request code, or calls onAllGranted at once when none are denied.
 */
package com.ralnozo.sjtvim.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

public class PermissionRequester {

	private Activity activity;
	private PermissionCallback callback;

	public PermissionRequester(@NonNull Activity activity, @NonNull PermissionCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void checkAndRequest(){
		String[] requestPermission =
				PermissionUtils.getDeniedPermissions(activity, callback.getPermissions());

		// Null means nothing is denied, which includes every device below Android 6.
		if (requestPermission != null && requestPermission.length > 0) {
			PermissionUtils.requestPermissions(activity, requestPermission, callback.getRequestCode());
		} else {
			callback.onAllGranted();
		}
	}
}
