/*
 * Static helpers that give the installed version name and the device's ANDROID_ID. They also
 * format a millisecond duration as a clock reading and a byte count with binary units.
 */
package com.quavevik.util;

import java.util.Locale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * StringUtils : the app's version and device id, and times and sizes as text.
 *
 */
public class StringUtils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The text "0" comes back if the package manager cannot find the app's own package.
			return "0";
		}
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String generateTime(long time) {
		// Example: 3,725,000 ms is 3725 s, which gives seconds 5, minutes 2, hours 1 and
		// "1:02:05". 125,000 ms gives "02:05". Minutes wrap at 60 because hours take the rest.
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * Bytes as "512B", "1.5KB", "2.0MB" or "1.2GB".
	 */
	public static String generateFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int unit = 0;
		// Divides by 1024 per step, going no higher than GB. So 1536 gives "1.5KB", 1023 stays
		// "1023B", and 2 TiB stops at "2048.0GB" because there is no larger unit.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", value, units[unit]);
	}
}
