package com.quavevik.util;

import android.content.Context;
import android.content.res.Configuration;

import com.quavevik.effect.ImageUtils;

/**
 * DeviceUtils : the screen's size in pixels and whether the device is a tablet.
 *
 */
public class DeviceUtils {

	public static int getScreenWidth(Context context) {
		return ImageUtils.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return ImageUtils.getScreenHeight(context);
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
