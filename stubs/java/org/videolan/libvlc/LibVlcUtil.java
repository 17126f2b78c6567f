/*
 * Stand-in for libVLC (a native player no registry serves): the platform checks it offers.
 */
package org.videolan.libvlc;

import android.os.Build;

public class LibVlcUtil {
	public static boolean isICSOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
