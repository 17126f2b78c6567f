/*
 * Measures a VideoView so the video keeps its aspect ratio while fitting inside the width and
 * height the parent offers. setVideoSize stores the video's pixel size, fixes the surface to that
 * size and requests a new layout. onMeasure then scales that size to the offered space. Until both
 * stored sizes are positive, the stock VideoView measurement is used.
 */
package com.quavevik.highlights.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Scales the video to fit inside the width and height the view is offered, keeping its aspect ratio.
 */
public class CCVideoView extends VideoView {
    /**
     * Video size in pixels, set only through setVideoSize; zero means unknown, so onMeasure defers
     * to VideoView.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public CCVideoView(Context context) {
        this(context, null);
    }

    public CCVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Each ratio says how many times larger the video is than the offered size on that
            // axis.
            float videoRatioOutHeight = (float) mVideoHeight / (float) MeasureSpec.getSize(heightMeasureSpec);
            float videoRatioOutWidth = (float) mVideoWidth / (float) MeasureSpec.getSize(widthMeasureSpec);
            int motionHeight, motionWidth;

            // Dividing both sides by the larger ratio makes the tighter axis fill its space
            // exactly and shrinks the other. For example, a 1920x1080 video offered 1080x1920 has
            // ratios 0.5625 (height) and about 1.78 (width), so it measures 1080 wide by about 608
            // tall.
            if (videoRatioOutHeight > videoRatioOutWidth) {
                motionHeight = (int) Math.ceil((float) mVideoHeight / videoRatioOutHeight);
                motionWidth = (int) Math.ceil((float) mVideoWidth / videoRatioOutHeight);
            } else {
                motionHeight = (int) Math.ceil((float) mVideoHeight / videoRatioOutWidth);
                motionWidth = (int) Math.ceil((float) mVideoWidth / videoRatioOutWidth);
            }
            setMeasuredDimension(motionWidth, motionHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The new layout pass runs onMeasure with these sizes; passing zero for either size brings
     * back default measuring.
     */
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }

}
