/*
 * Measures the grid against an effectively unlimited AT_MOST height, so it reports the combined
 * height of all its rows and leaves scrolling to its parent.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the full height of its rows, for use inside a scrolling parent.
 */
public class MyGridViewTwo extends GridView {

    public MyGridViewTwo(Context context) {
        super(context);
    }

    public MyGridViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridViewTwo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that leaves the two MeasureSpec mode bits intact.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
