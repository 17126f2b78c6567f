package com.quavevik.highlights.fragments;

import android.view.ScaleGestureDetector;

/**
 * ScaleListener : the pinch listener of the reading screen's pages; a pinch changes nothing there.
 *
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
}
