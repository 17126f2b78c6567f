/*
 * Stand-in for the SuperSaiyanScrollView library (no registry serves it): the platform's SDK level.
 */
package com.talneria.supersaiyan.util;

import android.os.Build;

public class VersionHelper {
	public static int getVersionSdkIntCompat() {
		return Build.VERSION.SDK_INT;
	}
}
