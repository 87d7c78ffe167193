package com.garrilin.streannott.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose height follows its width at a 16:9 ratio, so the player area keeps its shape
 * before any video is loaded. When the height is limited, the width is reduced instead.
 */
public class AspectRatioVideoView extends VideoView {

    private static final float ASPECT_RATIO = 16f / 9f;

    public AspectRatioVideoView(Context context) {
        super(context);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(width / ASPECT_RATIO);

        // A height that does not fit the limit given by the parent is cut down, and the width
        // follows so the ratio stays the same.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;
            width = Math.round(height * ASPECT_RATIO);
        }

        setMeasuredDimension(width, height);
    }
}
