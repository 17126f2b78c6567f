package com.quavevik.effect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * ImageUtils : the screen's size in pixels and storing a bitmap in a file.
 *
 */
public class ImageUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Writes the bitmap as PNG; returns false when it can't be written.
	 */
	public static boolean storeImage(Bitmap imageData, File file) {
		if (imageData == null) {
			return false;
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			imageData.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return true;
		} catch (IOException e) {
			Log.w("ImageUtils", "Error saving image file: " + e.getMessage());
			return false;
		}
	}
}
