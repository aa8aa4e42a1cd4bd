/*
 * Reports whether the app may post notifications. It asks AppOpsManager, through reflection, for
 * the notification operation's mode for this app's uid and package, then compares that mode with
 * MODE_ALLOWED. Any reflection or lookup failure is thrown to the caller.
 */
package com.ralnozo.sjtvim.server.helper;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationChecker {

	public static boolean isNotificationEnabled(Context context) throws Exception {

		AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;

		Class appOpsClass = null;
		appOpsClass = Class.forName(AppOpsManager.class.getName());
		Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
		Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
		// The field is static, so the object passed to get is ignored.
		int value = (int) opPostNotificationValue.get(Integer.class);
		// checkOpNoThrow returns the mode instead of throwing when the operation is denied; any
		// mode other than MODE_ALLOWED gives false.
		return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

	}

}
