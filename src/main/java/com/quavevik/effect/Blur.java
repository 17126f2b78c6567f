package com.quavevik.effect;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur : a blurred copy of a bitmap, for the side menu's header.
 *
 */
public class Blur {

	/**
	 * Box blur of the given radius, run horizontally and then vertically on a copy.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		pix = pass(pix, w, h, radius, w, 1);
		pix = pass(pix, h, w, radius, 1, w);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// Averages each line of length len along step; lines are count apart by lineStep.
	private static int[] pass(int[] pix, int len, int count, int radius, int lineStep, int step) {
		int[] out = new int[pix.length];
		for (int line = 0; line < count; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int p = pix[base + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
