package com.quavevik.effect;

/**
 * RoundedBitmapDisplayer : shows images with rounded corners, as the image loader's displayer does.
 *
 */
public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

	public RoundedBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
