/*
 * Draws text with an optional outline. When stroke is on, onDraw paints the text twice: first as a
 * stroked shape in the outline colour, then normally in the text colour on top. Only the part of
 * the stroke outside the glyphs stays visible.
 */
package com.quavevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextViewOutline : a TextView whose text can be drawn with an outline around it.
 *
 */
public class TextViewOutline extends TextView {
	private boolean stroke = false;
	private float strokeWidth = 0;
	private int strokeColor;

	public TextViewOutline(Context context) {
		super(context);
	}

	public TextViewOutline(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStroke(boolean stroke, int width, int color) {
		this.stroke = stroke;
		this.strokeWidth = width;
		this.strokeColor = color;
		// invalidate makes the change show without waiting for some other redraw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stroke) {
			// The text colour is saved because setTextColor swaps it for the outline pass, and it
			// must be restored before the fill pass.
			int textColor = getCurrentTextColor();
			Paint paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			setTextColor(strokeColor);
			super.onDraw(canvas);
			// Style and colour are restored before the second draw; otherwise the text would also
			// be drawn as an outline in the stroke colour.
			paint.setStyle(Paint.Style.FILL);
			setTextColor(textColor);
		}
		super.onDraw(canvas);
	}
}
