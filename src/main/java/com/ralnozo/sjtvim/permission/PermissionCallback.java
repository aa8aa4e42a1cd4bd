/*
 * Supplies the permissions and request code to ask for, and the handler run when all are granted.
 */
package com.ralnozo.sjtvim.permission;

public interface PermissionCallback {
	void onAllGranted();

	String[] getPermissions();

	int getRequestCode();
}
